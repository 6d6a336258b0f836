/*
 * Drives MainActivity's three home tabs against the stub server. Static helpers start the
 * activity, reach a tab's view holder through the private mViewHolders array, find its
 * RecyclerView, list its row ids and click a tab button; HomeCellActionsTest reuses them. The
 * tests cover paging, loading and ordering driven by location, the follow list and its empty view,
 * and video playback tied to scroll state and lifecycle. Several end by destroying the activity to
 * check that tabs leave the default EventBus.
 */
package cn.cydano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.cydano.common.CommonAppConfig;
import cn.cydano.common.adapter.RefreshAdapter;
import cn.cydano.common.event.LocationEvent;
import cn.cydano.main.R;
import cn.cydano.main.activity.MainActivity;
import cn.cydano.main.adapter.MainHomeNewAdapter;
import cn.cydano.main.views.AbsMainHomeChildViewHolder;
import cn.cydano.one.bean.ChatLiveBean;

public class MainActivityTest extends AppTestBase {

    static ActivityController<MainActivity> start() {
        // setup takes the activity through create, start and resume to a visible layout. The idle
        // then lets posted work such as first-page requests start.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return c;
    }

    static AbsMainHomeChildViewHolder tab(MainActivity a, int index) {
        // Indexes 0, 1 and 2 line up with the buttons clicked in showTab.
        return ReflectionHelpers.<AbsMainHomeChildViewHolder[]>getField(a, "mViewHolders")[index];
    }

    static RecyclerView list(MainActivity a, int index) {
        // Takes the first RecyclerView found depth first in the tab's content view.
        return find(tab(a, index).getContentView(), RecyclerView.class);
    }

    @SuppressWarnings("unchecked")
    static List<String> ids(RecyclerView rv) {
        List<String> ids = new ArrayList<>();
        // Reads the adapter's backing list, so rows not yet laid out are included too.
        for (ChatLiveBean b : ((RefreshAdapter<ChatLiveBean>) rv.getAdapter()).getList()) {
            ids.add(b.getId());
        }
        return ids;
    }

    static void showTab(MainActivity a, int index) {
        // The index picks tab_new, tab_near or tab_follow. Any index past 2 throws
        // ArrayIndexOutOfBoundsException.
        a.findViewById(new int[]{R.id.tab_new, R.id.tab_near, R.id.tab_follow}[index]).performClick();
        idle();
    }

    @Test
    public void newTabLoadsWithLocationAndPagesOnScroll() {
        CommonAppConfig.getInstance().setLocationInfo(116.40, 39.90, "", "", "");
        MainActivity a = start().get();
        RecyclerView rv = list(a, 0);
        idleUntil(() -> ids(rv).size() == 10);
        // The first page runs from 14 to 5. Scrolling to its last row, position 9, fetches four
        // more ending at 1, for 14 in all.
        assertEquals("14", ids(rv).get(0));
        assertEquals("5", ids(rv).get(9));
        rv.scrollToPosition(9);
        idleUntil(() -> ids(rv).size() == 14);
        assertEquals("1", ids(rv).get(13));
        // A tab shown again does not load its first page again.
        showTab(a, 1);
        showTab(a, 0);
        idle();
        // Still 14, so the tab kept both loaded pages when shown again.
        assertEquals(14, ids(rv).size());
    }

    @Test
    public void withoutLocationTabWaitsForLocationUtil() {
        // No location is stored here. Fine location is granted and GPS enabled, so only a fix can
        // fill tab 1, and the tab stays empty until one arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity a = start().get();
        showTab(a, 1);
        idle();
        assertTrue(ids(list(a, 1)).isEmpty());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(113.26);
        here.setLatitude(23.13);
        // The simulated fix both fills the tab and is written into CommonAppConfig, as the
        // longitude check shows.
        shadowOf(lm).simulateLocation(here);
        idleUntil(() -> !ids(list(a, 1)).isEmpty());
        assertEquals(113.26, CommonAppConfig.getInstance().getLng(), 1e-9);
        // Near answers from the new location: Guangzhou users first.
        assertEquals("5", ids(list(a, 1)).get(0));
    }

    @Test
    public void nearOrderFollowsLocation() {
        CommonAppConfig.getInstance().setLocationInfo(121.47, 31.23, "", "", "");
        // MainType 1 opens the activity on tab 1, so no showTab call is needed.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new android.content.Intent().putExtra("MainType", 1)).setup();
        RecyclerView rv = list(c.get(), 1);
        idleUntil(() -> ids(rv).size() == 10);
        // With these coordinates the stub puts 3, 4 and 10 first.
        assertEquals(List.of("3", "4", "10"), ids(rv).subList(0, 3));

        CommonAppConfig.getInstance().setLocationInfo(104.07, 30.67, "", "", "");
        // Changing the stored coordinates alone does nothing until LocationEvent is posted. The
        // tab then reloads, and 7, 8 and 12 lead.
        EventBus.getDefault().post(new LocationEvent());
        idleUntil(() -> ids(rv).get(0).equals("7"));
        assertEquals(List.of("7", "8", "12"), ids(rv).subList(0, 3));
    }

    @Test
    public void followTabShowsFollowedUsersOrEmptyView() {
        CommonAppConfig.getInstance().setLocationInfo(116.40, 39.90, "", "", "");
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        showTab(a, 2);
        View root = tab(a, 2).getContentView();
        // The first TextView in the follow tab is the empty-state message, because user 100
        // follows nobody.
        idleUntil(() -> find(root, android.widget.TextView.class) != null);
        android.widget.TextView empty = find(root, android.widget.TextView.class);
        assertEquals("你还没有关注任何人", empty.getText().toString());
        assertTrue(empty.isShown());

        // Switching the login to user 1 and posting LocationEvent reloads the follow list for that
        // user. It shows 3, 5 and 8, and the empty view hides.
        CommonAppConfig.getInstance().setLoginInfo("1", "token1", true);
        EventBus.getDefault().post(new LocationEvent());
        idleUntil(() -> ids(list(a, 2)).size() == 3);
        assertEquals(List.of("3", "5", "8"), ids(list(a, 2)));
        assertFalse(empty.isShown());
        // A destroyed tab no longer hears location events.
        AbsMainHomeChildViewHolder follow = tab(a, 2);
        c.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(follow));
    }

    @Test
    public void visibleVideoCellPlaysAndStopsOnDragPauseAndRelease() {
        CommonAppConfig.getInstance().setLocationInfo(116.40, 39.90, "", "", "");
        // Registers a 5000 ms entry with no preparation delay for each of the fourteen files, so
        // ShadowMediaPlayer can prepare whichever video a cell asks for.
        for (int i = 1; i <= 14; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/files/v" + i + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        ActivityController<MainActivity> c = start();
        RecyclerView rv = list(c.get(), 0);
        idleUntil(() -> ids(rv).size() == 10);
        // Only the first row is fully visible; of 14 and 13 only 14 has a video.
        MainHomeNewAdapter.Vh first = (MainHomeNewAdapter.Vh) rv.findViewHolderForAdapterPosition(0);
        // Row 0 is user 14. Its player must start looping and its cover must hide.
        idleUntil(() -> first.mVodPlayer.isPlaying());
        assertEquals(View.INVISIBLE, first.mCover.getVisibility());
        assertTrue(first.mVodPlayer.isLooping());
        MainHomeNewAdapter.Vh second = (MainHomeNewAdapter.Vh) rv.findViewHolderForAdapterPosition(1);
        assertFalse(second.mVodPlayer.isPlaying());

        long t = SystemClock.uptimeMillis();
        // A touch down and two 50 px moves up, from y 300 to 250 to 200, put the list into
        // dragging. Dragging must stop every player and show the cover again.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 250, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
        assertEquals(RecyclerView.SCROLL_STATE_DRAGGING, rv.getScrollState());
        assertEquals(0, playing(rv).size());
        assertEquals(View.VISIBLE, first.mCover.getVisibility());

        // Held still, then let go: the second row (12 with a video, 11) is fully visible and 12 plays.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 200, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 510, MotionEvent.ACTION_UP, 100, 200, 0));
        idleUntil(() -> playing(rv).size() == 1);
        assertTrue(((MainHomeNewAdapter.Vh) rv.findViewHolderForAdapterPosition(2)).mVodPlayer.isPlaying());
        // Pausing the activity stops playback at once.
        c.pause();
        assertEquals(0, playing(rv).size());

        c.resume();
        // Leaving tab 0 keeps its players stopped, and coming back lets the visible cell play
        // again.
        showTab(c.get(), 1);
        assertEquals(0, playing(rv).size());
        showTab(c.get(), 0);
        idleUntil(() -> playing(rv).size() == 1);
        List<MediaPlayer> players = playing(rv);
        // The players are captured before destroy so they can still be checked once the activity
        // is gone. No tab may stay registered with EventBus.
        c.pause().stop().destroy();
        assertFalse(players.get(0).isPlaying());
        for (int i = 0; i < 3; i++) {
            assertFalse(EventBus.getDefault().isRegistered(tab(c.get(), i)));
        }
    }

    /**
     * Only attached children are checked, so rows scrolled off screen never count.
     */
    private static List<MediaPlayer> playing(RecyclerView rv) {
        List<MediaPlayer> players = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            MediaPlayer p = ((MainHomeNewAdapter.Vh) rv.getChildViewHolder(rv.getChildAt(i))).mVodPlayer;
            if (p.isPlaying()) {
                players.add(p);
            }
        }
        return players;
    }
}
