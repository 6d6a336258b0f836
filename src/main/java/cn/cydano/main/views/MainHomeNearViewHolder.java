/*
 * Shows nearby users in a two-column grid loaded page by page through MainHttpUtil.getNear, and
 * plays the background video of one fully visible user who has a video entry. CommonRefreshView
 * drives loading through the DataHelper set in init. A scroll listener on the inner RecyclerView
 * stops playback when dragging starts; when scrolling goes idle, checkVisibleItems uses
 * getChatLiveBeans to collect candidates and playVideoForUser to start one. Becoming visible
 * registers with EventBus so location events can reload the list. A chat tap on an item checks
 * teenager mode, then camera and microphone permissions, then the user's open call types, before
 * handing off to CheckChatPresenter.
 */
package cn.cydano.main.views;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cydano.common.CommonAppConfig;
import cn.cydano.common.activity.AbsActivity;
import cn.cydano.common.adapter.RefreshAdapter;
import cn.cydano.common.custom.CommonRefreshView;
import cn.cydano.common.custom.ItemDecoration;
import cn.cydano.common.event.LocationEvent;
import cn.cydano.common.http.HttpCallback;
import cn.cydano.common.interfaces.CommonCallback;
import cn.cydano.common.interfaces.OnItemClickListener;
import cn.cydano.common.utils.LocationUtil;
import cn.cydano.common.utils.ProcessResultUtil;
import cn.cydano.common.utils.StringUtil;
import cn.cydano.common.utils.ToastUtil;
import cn.cydano.common.utils.WordUtil;
import cn.cydano.im.presenter.CheckChatPresenter;
import cn.cydano.main.R;
import cn.cydano.main.activity.MainActivity;
import cn.cydano.main.adapter.MainHomeNearAdapter;
import cn.cydano.main.http.MainHttpUtil;
import cn.cydano.main.utils.VideoPlayerUtil;
import cn.cydano.one.bean.ChatLiveBean;
import cn.cydano.one.bean.WallBean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页 广场 附近
 */

public class MainHomeNearViewHolder extends AbsMainHomeChildViewHolder implements OnItemClickListener<ChatLiveBean>, MainHomeNearAdapter.ActionListener {

    /**
     * Wraps the RecyclerView, which is reached through findRecyclerView; release nulls it, so
     * delayed checks posted earlier return early.
     */
    private CommonRefreshView mRefreshView;
    private MainHomeNearAdapter mAdapter;
    private ProcessResultUtil mProcessResultUtil;
    private CheckChatPresenter mCheckChatPresenter;
    private ViewGroup mRoot;
    /**
     * Inflated once on the first chooseCallType call and reused for every later popup.
     */
    private View mChooseCallTypeView;
    /**
     * A new instance is built on each chooseCallType call; a popup button click or release
     * dismisses it.
     */
    private PopupWindow mPopupWindow;
    /**
     * The user from the last chat tap; chatAudToAncStart reads this field rather than taking a
     * user argument, so the popup buttons act on that user.
     */
    private ChatLiveBean mChatLiveBean;
    /**
     * Kept so release can remove the same listener instance it added.
     */
    private RecyclerView.OnScrollListener mScrollListener;  // 滚动监听器引用


    public MainHomeNearViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_main_home_near;
    }

    /**
     * setupScrollListener runs only after mRefreshView is assigned, because it searches that
     * view's children for the RecyclerView; if none exists yet, the listener is never attached.
     */
    @Override
    public void init() {

        mRoot=(ViewGroup)findViewById(R.id.root);
        mProcessResultUtil = new ProcessResultUtil((MainActivity)mContext);
        mRefreshView = (CommonRefreshView) findViewById(R.id.refreshView);
        // Two columns stacked vertically; checkVisibleItems later casts the layout manager back to
        // GridLayoutManager, so changing this type breaks that cast.
        mRefreshView.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
        ItemDecoration decoration = new ItemDecoration(mContext, Color.TRANSPARENT,
                10.0f,0);
        // The decoration only adds item offsets and draws nothing, so the transparent colour has
        // no visible effect.
        decoration.setOnlySetItemOffsetsButNoDraw(true);
        mRefreshView.setItemDecoration(decoration);

        // 设置滚动监听器
        setupScrollListener();
        mRefreshView.setDataHelper(new CommonRefreshView.DataHelper<ChatLiveBean>() {
            @Override
            public RefreshAdapter<ChatLiveBean> getAdapter() {
                // The adapter is created lazily on the first getAdapter call and reused after
                // that, with this holder as both item-click and action listener.
                if (mAdapter == null) {
                    mAdapter = new MainHomeNearAdapter(mContext);
                    mAdapter.setOnItemClickListener(MainHomeNearViewHolder.this);
                    mAdapter.setActionListener(MainHomeNearViewHolder.this);
                }
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                MainHttpUtil.getNear(p, callback);
            }

            @Override
            public List<ChatLiveBean> processData(String[] info) {
                // Arrays.toString joins the element strings into one bracketed, comma-separated
                // text, so fastjson can parse it as a single JSON array; for example {"id":"1"}
                // and {"id":"2"} become [{"id":"1"}, {"id":"2"}], and an empty array becomes []
                // and yields an empty list.
                return JSON.parseArray(Arrays.toString(info), ChatLiveBean.class);
            }

            @Override
            public void onRefreshSuccess(List<ChatLiveBean> list, int listCount) {
                // The check runs only while the page is shown; the 200 ms delay gives the new rows
                // time to lay out before visible positions are read.
                if (isShowed()) {
                    // 延迟检查可见项，确保布局已更新完成
                    mRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkVisibleItems();
                        }
                    }, 200);
                }
            }

            @Override
            public void onRefreshFailure() {

            }

            @Override
            public void onLoadMoreSuccess(List<ChatLiveBean> loadItemList, int loadItemCount) {

            }

            @Override
            public void onLoadMoreFailure() {

            }
        });
    }

    /**
     * 页面是否可见
     */
    @Override
    public void setShowed(boolean showed) {
        // Acts only when the value actually changes, and super.setShowed is called last, so
        // isShowed() still returns the old value during these checks.
        if (showed != isShowed()) {
            if (showed) {
                // EventBus rejects a second registration of the same subscriber, so registration
                // is guarded.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                // The first load runs only when both longitude and latitude are non-zero.
                // Otherwise the list waits for a LocationEvent, and onLocationEvent then calls
                // initData.
                if (CommonAppConfig.getInstance().getLng() != 0 && CommonAppConfig.getInstance().getLat() != 0
                        && isFirstLoadData() && mRefreshView != null) {
                    mRefreshView.initData();
                }
                // Location starts only when both permission and service are available; the result
                // comes back as a LocationEvent, which reloads the list in onLocationEvent.
                if (((AbsActivity) mContext).hasLocationPermission()  && ((AbsActivity) mContext).isLocationServiceEnabled()) {
                    LocationUtil.getInstance().startLocation();
                }
                // 页面可见时检查并播放可见用户的视频
                if (mAdapter != null && mAdapter.getList().size() > 0) {
                    mRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkVisibleItems();
                        }
                    }, 200);
                }
            } else {
                // 页面不可见时停止所有视频播放
                stopAllVideoPlayback();
            }
        }
        super.setShowed(showed);
    }

    @Override
    public void loadData() {
        // Unlike setShowed, this path loads without checking whether longitude and latitude are
        // set.
        if (isFirstLoadData() && mRefreshView != null) {
            mRefreshView.initData();
        }
    }

    @Override
    public void onItemClick(ChatLiveBean bean, int position) {
        forwardUserHome(bean.getId());
    }


    @Override
    public void release() {
        // Teardown order matters: the scroll listener must be removed while mRefreshView is still
        // set, because findRecyclerView needs it, and mRefreshView is nulled only at the end.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // 停止所有视频播放
        stopAllVideoPlayback();
        // 移除RecyclerView滚动监听器
        if (mScrollListener != null && mRefreshView != null) {
            RecyclerView recyclerView = findRecyclerView(mRefreshView);
            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(mScrollListener);
            }
            mScrollListener = null;
        }
        // Cancels any pending list requests by their "getNear" tag, so a late response cannot
        // reach the refresh view after it is dropped.
        MainHttpUtil.cancel("getNear");
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
        if (mCheckChatPresenter != null) {
            mCheckChatPresenter.cancel();
        }
        mCheckChatPresenter = null;
        if (mProcessResultUtil != null) {
            mProcessResultUtil.release();
        }
        mProcessResultUtil = null;
        // Nulling the adapter and refresh view makes checkVisibleItems, playVideoForUser and
        // stopAllVideoPlayback return early if a posted runnable fires later.
        mAdapter = null;
        mRefreshView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release checks its fields for null before each step, so it also runs after release has
        // already been called directly.
        release();
    }

    @Override
    public void onChatClick(ChatLiveBean bean) {
        // The bean is stored before any check, so a popup choice made after the permission prompt
        // still refers to this user.
        this.mChatLiveBean = bean;
        // A state value of 1 blocks calls and shows the teenager tip instead; any other value
        // continues to the permission request.
        if (CommonAppConfig.getInstance().getIsState() == 1) {
            ToastUtil.show(R.string.teenager_live_tip);
        } else {
            checkPermissions(bean);
        }


    }

    private void checkPermissions(final ChatLiveBean liveBean) {
        // Camera and microphone are requested together; chatClick runs only when the callback
        // reports true, and a denial does nothing more.
        mProcessResultUtil.requestPermissions(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                },
                new CommonCallback<Boolean>() {
                    @Override
                    public void callback(Boolean result) {
                        if (result) {
                            chatClick(liveBean);
                        }
                    }
                });
    }

    private void chatClick(ChatLiveBean liveBean) {
        if (liveBean == null) {
            return;
        }
        // The do-not-disturb flag wins over everything else. With video and voice both open, the
        // user chooses in a popup showing both prices; with only one open, the matching type
        // starts directly (1 for video, 2 for voice); with neither open, a toast is shown.
        if (liveBean.getOpenDisturb() == 1) {
            ToastUtil.show(R.string.user_home_disturb);
            return;
        }
        boolean openVideo = liveBean.isOpenVideo();
        boolean openVoice = liveBean.isOpenVoice();
        if (openVideo && openVoice) {
            String coinName = CommonAppConfig.getInstance().getCoinName();
            // Each price label is built by StringUtil.contact from the user's price and the
            // configured coin name.
            chooseCallType(
                    StringUtil.contact(liveBean.getPriceVideo(), coinName),
                    StringUtil.contact(liveBean.getPriceVoice(), coinName));
        } else if (openVideo) {
            chatAudToAncStart(1);
        } else if (openVoice) {
            chatAudToAncStart(2);
        } else {
            ToastUtil.show(R.string.user_home_close_all);
        }
    }

    private void chooseCallType(String priceVideo, String priceVoice) {
        if (mChooseCallTypeView == null) {
            mChooseCallTypeView = LayoutInflater.from(mContext).inflate(R.layout.view_user_home_choose_call,null,false);
            // One listener serves all three buttons: video starts type 1, voice starts type 2, and
            // cancel falls through to the dismiss alone.
            View.OnClickListener clickListener= new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.btn_video) {
                        chatAudToAncStart(1);

                    } else if (id == R.id.btn_voice) {
                        chatAudToAncStart(2);

                    }
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
            };
            mChooseCallTypeView.findViewById(R.id.btn_video).setOnClickListener(clickListener);
            mChooseCallTypeView.findViewById(R.id.btn_voice).setOnClickListener(clickListener);
            mChooseCallTypeView.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
        }
        TextView videoPrice = mChooseCallTypeView.findViewById(R.id.price_video);
        TextView voicePrice = mChooseCallTypeView.findViewById(R.id.price_voice);
        // Each string resource is used as a format pattern, with the price label filling its
        // placeholder.
        videoPrice.setText(String.format(WordUtil.getString(R.string.user_home_price_video), priceVideo));
        voicePrice.setText(String.format(WordUtil.getString(R.string.user_home_price_voice), priceVoice));
        // A view can have only one parent, so the reused content view is detached from the
        // previous popup's container before it is handed to a new PopupWindow.
        ViewParent parent = mChooseCallTypeView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(mChooseCallTypeView);
        }
        // Full width, height fitted to the content, and focusable; a background drawable together
        // with outside touchability lets a tap outside close the popup.
        mPopupWindow = new PopupWindow(mChooseCallTypeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.bottomToTopAnim);
        mPopupWindow.showAtLocation(mRoot, Gravity.BOTTOM, 0, 0);
    }

    /**
     * chatType is 1 for video and 2 for voice, as chosen in chatClick or by the popup buttons; the
     * presenter is created on first use and cancelled in release.
     */
    private void chatAudToAncStart(int chatType) {
        if (mChatLiveBean == null) {
            return;
        }
        if (mCheckChatPresenter == null) {
            mCheckChatPresenter = new CheckChatPresenter(mContext);
        }
        mCheckChatPresenter.chatAudToAncStart(mChatLiveBean.getId(),chatType,mChatLiveBean);
    }

    /**
     * Delivered on the main thread. It calls initData on every location event, so each location
     * update reloads the list, not only the first one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent e) {
        if (mRefreshView != null) {
            mRefreshView.initData();
        }
    }
    /**
     * 生命周期管理 - 页面暂停时停止视频播放
     */
    @Override
    public void onPause() {
        super.onPause();
        // 页面暂停时停止所有视频播放
        stopAllVideoPlayback();
    }

    /**
     * 生命周期管理 - 页面恢复时的处理
     */
    @Override
    public void onResume() {
        super.onResume();
        // 页面恢复时不需要立即播放，等待滑动停止后再播放
        resumeVideoPlayback();
    }

    /**
     * Passes the id on to the adapter with a fixed second argument of 0.
     */
    public void onDashanChanged(String dashanId) {
        if (mAdapter != null) {
            mAdapter.onDashanChanged(dashanId, 0);
        }
    }

    /**
     * 停止所有视频播放
     */
    public void stopAllVideoPlayback() {
        if (mAdapter != null) {
            mAdapter.stopAllVideoPlayback();
        }
    }

    /**
     * 恢复视频播放
     */
    public void resumeVideoPlayback() {
        // 不在这里自动播放视频，让滑动停止时的逻辑处理
    }

    /**
     * 设置滚动监听器
     */
    private void setupScrollListener() {
        // Only two states act: dragging stops playback, and idle picks a new video. Settling does
        // nothing, so after a fling no video plays until the list comes to rest.
        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 开始滑动时停止所有视频播放
                    stopAllVideoPlayback();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滑动停止时检查可见项并随机播放符合条件的视频
                    checkVisibleItems();
                }
            }
        };

        // 将滚动监听器添加到RecyclerView
        RecyclerView recyclerView = findRecyclerView(mRefreshView);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(mScrollListener);
        }
    }

    /**
     * 递归查找RecyclerView
     */
    private RecyclerView findRecyclerView(ViewGroup viewGroup) {
        // Depth-first search in child order that returns the first RecyclerView found among the
        // descendants; the group passed in is never itself returned.
        if (viewGroup == null) return null;

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            } else if (child instanceof ViewGroup) {
                RecyclerView result = findRecyclerView((ViewGroup) child);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * 检查可见项并随机播放一个完全可见用户的视频
     */
    private void checkVisibleItems() {
        // Guards against delayed runnables that fire after release has nulled these fields.
        if (mRefreshView == null || mAdapter == null) {
            return;
        }

        RecyclerView recyclerView = findRecyclerView(mRefreshView);
        if (recyclerView == null) {
            return;
        }

        // The cast relies on the GridLayoutManager set in init.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        // Stopping first means that at most the one chosen video is playing when the check ends,
        // even if nothing qualifies.
        stopAllVideoPlayback();

        // 获取完全可见项范围
        int firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

        // 获取完全可见的符合条件的用户列表
        List<ChatLiveBean> completelyVisibleUsersWithVideo = getChatLiveBeans(firstCompletelyVisiblePosition, lastCompletelyVisiblePosition);

        // 如果有多个完全可见的符合条件的用户，播放一个随机选中的；如果只有一个，也播放
        if (completelyVisibleUsersWithVideo.size() > 1) {
            // 随机选择一个完全可见的符合条件的用户
            int randomIndex = (int) (Math.random() * completelyVisibleUsersWithVideo.size());
            ChatLiveBean selectedUser = completelyVisibleUsersWithVideo.get(randomIndex);
            playVideoForUser(selectedUser);
        } else if (!completelyVisibleUsersWithVideo.isEmpty()) {
            // 只有一个完全可见的符合条件的用户，也播放（不限制面积要求）
            ChatLiveBean singleUser = completelyVisibleUsersWithVideo.get(0);
            // 延迟播放，避免在滑动过程中频繁触发
            mRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideoForUser(singleUser);
                }
            }, 100); // 延迟100ms播放
        }
    }

    /**
     * Helper method to get a list of ChatLiveBean objects within a given range.
     */
    private List<ChatLiveBean> getChatLiveBeans(int start, int end) {
        // The range is inclusive at both ends, and each index is checked against the adapter's
        // current list size. A user qualifies when any wall entry has type 1; for example,
        // positions 2..5 where only items 3 and 5 have such an entry return those two in position
        // order.
        List<ChatLiveBean> users = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            if (i >= 0 && i < mAdapter.getList().size()) {
                ChatLiveBean user = mAdapter.getList().get(i);
                // 检查用户是否有视频
                if (user.getPhotosList() != null && !user.getPhotosList().isEmpty()) {
                    boolean hasVideo = false;
                    for (WallBean wall : user.getPhotosList()) {
                        if (wall.getType() == 1) { // 1表示视频
                            hasVideo = true;
                            break;
                        }
                    }
                    if (hasVideo) {
                        users.add(user);
                    }
                }
            }
        }
        return users;
    }

    /**
     * 获取完全可见的用户列表（不考虑视频和面积要求）
     */
    public List<ChatLiveBean> getCompletelyVisibleUsers() {
        // Same inclusive range as checkVisibleItems, but without the video filter; returns an
        // empty list, never null, when any view piece is missing.
        List<ChatLiveBean> users = new ArrayList<>();
        if (mRefreshView == null || mAdapter == null) {
            return users;
        }

        RecyclerView recyclerView = findRecyclerView(mRefreshView);
        if (recyclerView == null) {
            return users;
        }

        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return users;
        }

        // 获取完全可见项范围
        int firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

        // 获取完全可见的所有用户列表
        for (int i = firstCompletelyVisiblePosition; i <= lastCompletelyVisiblePosition; i++) {
            if (i >= 0 && i < mAdapter.getList().size()) {
                users.add(mAdapter.getList().get(i));
            }
        }

        return users;
    }

    /**
     * 计算ViewHolder的可见比例
     */
    private float getVisibilityRatio(int position) {
        if (mRefreshView == null) return 0f;

        RecyclerView recyclerView = findRecyclerView(mRefreshView);
        if (recyclerView == null) return 0f;

        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) return 0f;

        View itemView = holder.itemView;
        if (itemView == null) return 0f;

        Rect itemRect = new Rect();
        itemView.getGlobalVisibleRect(itemRect);

        int itemHeight = itemView.getHeight();
        int visibleHeight = itemRect.height();

        return (float) visibleHeight / itemHeight;
    }

    /**
     * 为特定用户播放视频
     */
    private void playVideoForUser(ChatLiveBean targetUser) {
        // Searches only the rows currently attached to the RecyclerView and matches by id rather
        // than by object, so it still finds the user after a reload replaces the bean instances.
        if (mAdapter == null || targetUser == null) {
            return;
        }

        RecyclerView recyclerView = findRecyclerView(mRefreshView);
        if (recyclerView == null) {
            return;
        }

        // Stops playback again because the single-candidate path arrives 100 ms later, when
        // another video may have started in between.
        stopAllVideoPlayback();

        // 查找对应的ViewHolder并开始播放
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);

            if (holder instanceof MainHomeNearAdapter.Vh) {
                MainHomeNearAdapter.Vh vh = (MainHomeNearAdapter.Vh) holder;
                // The adapter position is -1 while an update is pending, and the bounds check
                // skips such a row.
                int position = holder.getAdapterPosition();
                
                if (position >= 0 && position < mAdapter.getList().size()) {
                    ChatLiveBean user = mAdapter.getList().get(position);
                    if (user.getId().equals(targetUser.getId())) {
                        // 找到目标用户，开始播放视频
                        if (vh.mVodPlayer != null && vh.mPlayerView != null && vh.mCover != null) {
                            VideoPlayerUtil.playUserBackgroundVideo(mContext, user.getPhotosList(), vh.mCover, vh.mPlayerView, vh.mVodPlayer);
                            Log.d("VideoPlayer", "Near页面开始播放用户视频: " + user.getUserNiceName());
                        }
                        break;
                    }
                }
            }
        }
    }
}
