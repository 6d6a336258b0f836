/*
 * Exercises the cells of the first home tab. Each test stores a location, opens MainActivity and
 * waits for a first page of ten rows. It then taps cells or chat buttons, or calls the tab's
 * onChatClick and onDashanChanged directly. Results are read from toasts, the next started
 * activity, the popup taken from the tab by reflection, and the messages ImClient records as sent.
 * Rows are looked up by id so a test can change a bean's flags before acting on it.
 */
package cn.cydano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import cn.cydano.common.CommonAppConfig;
import cn.cydano.common.adapter.RefreshAdapter;
import cn.cydano.main.R;
import cn.cydano.main.activity.MainActivity;
import cn.cydano.main.activity.UserHomeActivity;
import cn.cydano.main.adapter.MainHomeNewAdapter;
import cn.cydano.main.views.MainHomeNewViewHolder;
import cn.cydano.one.bean.ChatLiveBean;
import imsdk.ImClient;

public class HomeCellActionsTest extends AppTestBase {

    private ActivityController<MainActivity> mController;
    private MainHomeNewViewHolder mTab;
    private RecyclerView mList;

    @Before
    public void openNewTab() {
        // A stored location lets the tab load at once instead of waiting for a location fix.
        CommonAppConfig.getInstance().setLocationInfo(116.40, 39.90, "", "", "");
        mController = MainActivityTest.start();
        mTab = (MainHomeNewViewHolder) MainActivityTest.tab(mController.get(), 0);
        mList = MainActivityTest.list(mController.get(), 0);
        // Later steps rely on this first page: row 1 is user 13, whose nickname is 雨桐.
        idleUntil(() -> MainActivityTest.ids(mList).size() == 10);
    }

    @SuppressWarnings("unchecked")
    private ChatLiveBean bean(String id) {
        // Searches the adapter's live list, so setters called on the returned bean change what the
        // adapter binds next. An unknown id fails with that id as the message.
        for (ChatLiveBean b : ((RefreshAdapter<ChatLiveBean>) mList.getAdapter()).getList()) {
            if (b.getId().equals(id)) {
                return b;
            }
        }
        throw new AssertionError(id);
    }

    private static void grantCallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private void expectToast(String text) {
        // Polls the latest toast's text rather than checking once, because the toast may come
        // after a server reply.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String[] lastInvite() {
        List<String[]> sent = ImClient.getInstance().getSentMessages();
        // Each entry is a string array. Index 0 is read as the callee id, and index 1 as a JSON
        // payload whose type is 1 for video and 2 for voice. An empty list throws here.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void tappingCellOpensThatUsersHome() {
        // A click on the whole cell, not its chat button, must start UserHomeActivity.
        mList.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent is replayed into a real activity, so its own request reaches the
        // stub server and fills the nickname.
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
        TextView nickname = home.findViewById(R.id.nickname);
        idleUntil(() -> "雨桐".equals(nickname.getText().toString()));
    }

    @Test
    public void chatButtonWithBothTypesOpenOffersPricesAndSendsInvite() {
        // Granting camera and audio up front lets onChatClick skip the permission request and show
        // the popup.
        grantCallPermissions();
        mList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_chat).performClick();
        idle();
        PopupWindow popup = ReflectionHelpers.getField(mTab, "mPopupWindow");
        assertTrue(popup.isShowing());
        TextView price = popup.getContentView().findViewById(R.id.price_video);
        assertEquals("视频通话 40钻石/分钟", price.getText().toString());
        popup.getContentView().findViewById(R.id.btn_voice).performClick();
        // Choosing voice closes the popup before the invite goes out to callee 13 with type 2.
        assertFalse(popup.isShowing());
        expectToast("已向雨桐发起通话邀请");
        assertEquals("13", lastInvite()[0]);
        assertTrue(lastInvite()[1].contains("\"type\":2"));

        // Cancel only closes the popup; release dismisses an open one.
        int sent = ImClient.getInstance().getSentMessages().size();
        // The count taken just above must stay the same, because neither of the next two popups
        // leads to a choice.
        mTab.onChatClick(bean("12"));
        popup = ReflectionHelpers.getField(mTab, "mPopupWindow");
        // The reused popup shows this user's prices, not the first one's.
        price = popup.getContentView().findViewById(R.id.price_video);
        assertEquals("视频通话 55钻石/分钟", price.getText().toString());
        popup.getContentView().findViewById(R.id.btn_cancel).performClick();
        mTab.onChatClick(bean("10"));
        PopupWindow open = ReflectionHelpers.getField(mTab, "mPopupWindow");
        // Tearing down the activity while user 10's popup is open must dismiss it. The idle
        // afterwards checks that nothing is sent late.
        mController.pause().stop().destroy();
        assertFalse(open.isShowing());
        idle();
        assertEquals(sent, ImClient.getInstance().getSentMessages().size());
    }

    @Test
    public void chatBranchesTeenagerPermissionDisturbOneOrNoTypeAndRefusal() {
        // State 1 blocks calls before any permission is asked, so no request is recorded.
        CommonAppConfig.getInstance().setIsState(1);
        mTab.onChatClick(bean("11"));
        expectToast("青少年模式下无法使用通话功能");
        assertEquals(null, shadowOf(mController.get()).getLastRequestedPermission());

        CommonAppConfig.getInstance().setIsState(0);
        int sent = ImClient.getInstance().getSentMessages().size();
        mTab.onChatClick(bean("11"));
        ShadowActivity.PermissionsRequest request = shadowOf(mController.get()).getLastRequestedPermission();
        // Both permissions come back denied, and no invite may follow.
        mController.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(sent, ImClient.getInstance().getSentMessages().size());

        grantCallPermissions();
        // Users 7 and 14 cover do-not-disturb and neither call type open. Each ends at its own
        // toast.
        mTab.onChatClick(bean("7"));
        expectToast("对方开启了勿扰模式");
        mTab.onChatClick(bean("14"));
        expectToast("对方未开启视频和语音通话");
        // Video only: called at once as video.
        mTab.onChatClick(bean("11"));
        expectToast("已向浩然发起通话邀请");
        assertEquals("11", lastInvite()[0]);
        assertTrue(lastInvite()[1].contains("\"type\":1"));

        // The server refuses what the callee has closed, whatever the list said.
        ChatLiveBean voiceOnly = bean("9");
        // Only the local bean is flipped to video-only. The refusal shows up as a toast, and the
        // last invite is still the earlier one to 11.
        voiceOnly.setOpenVoice(false);
        voiceOnly.setOpenVideo(true);
        mTab.onChatClick(voiceOnly);
        expectToast("对方未开启视频通话");
        assertEquals("11", lastInvite()[0]);
    }

    @Test
    public void dashanChangeRebindsCell() {
        // User 13 is at row 1, and notifyItemChanged rebinds that row from the changed bean.
        ChatLiveBean b = bean("13");
        b.setDashan(1);
        mList.getAdapter().notifyItemChanged(1);
        idle();
        TextView chat = mList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_chat);
        assertEquals("已搭讪", chat.getText().toString());
        // Takes an id, resets that bean's dashan to 0 and rebinds it, so the button shows the chat
        // label again.
        mTab.onDashanChanged("13");
        idle();
        assertEquals(0, b.getDashan());
        chat = mList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_chat);
        assertEquals("聊天", chat.getText().toString());
    }
}
