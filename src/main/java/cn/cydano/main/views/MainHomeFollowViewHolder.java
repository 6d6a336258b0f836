/*
 * Shows the followed users in a two-column grid, loaded page by page through
 * MainHttpUtil.getFollow, and plays at most one background video among the cells that are fully on
 * screen. init connects a CommonRefreshView data helper to a lazily created MainHomeFollowAdapter
 * and adds a scroll listener. Dragging stops all playback. Scroll idle, a successful refresh
 * (after 200 ms) and showing the page with data (after 200 ms) each run checkVisibleItems, which
 * picks one fully visible user with a type-1 wall item. A chat click passes the teenager-mode
 * check, a permission request and the do-not-disturb and video/voice flags, then either opens a
 * bottom popup to choose the call type or starts the call directly through CheckChatPresenter.
 * release removes the listener, cancels requests and nulls the fields that the guarded methods
 * check before doing work.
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

import androidx.annotation.NonNull;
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
import cn.cydano.main.adapter.MainHomeFollowAdapter;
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
 * 主页-关注
 */

public class MainHomeFollowViewHolder extends AbsMainHomeChildViewHolder implements
        OnItemClickListener<ChatLiveBean>, MainHomeFollowAdapter.ActionListener {

    /**
     * Set to null by release; checkVisibleItems, getCompletelyVisibleUsers, getVisibilityRatio and
     * onLocationEvent check for null first.
     */
    private CommonRefreshView mRefreshView;
    private MainHomeFollowAdapter mAdapter;
    private ViewGroup mRoot;
    /**
     * Inflated on the first chooseCallType call and reused by every later popup.
     */
    private View mChooseCallTypeView;
    /**
     * A new PopupWindow is built on every chooseCallType call; release dismisses the one currently
     * shown.
     */
    private PopupWindow mPopupWindow;
    private CheckChatPresenter mCheckChatPresenter;
    /**
     * The user from the latest chat click. chatAudToAncStart reads this field rather than taking a
     * parameter, so popup buttons always call the last clicked user.
     */
    private ChatLiveBean mChatLiveBean;
    private ProcessResultUtil mProcessResultUtil;
    /**
     * Kept as a field so release can remove the same listener instance from the RecyclerView.
     */
    private RecyclerView.OnScrollListener mScrollListener;

    public MainHomeFollowViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.view_main_home_follow;
    }

    @Override
    public void init() {
        mRoot = (ViewGroup) findViewById(R.id.root);
        // The cast requires the hosting context to be a MainActivity; any other context throws
        // ClassCastException here.
        mProcessResultUtil = new ProcessResultUtil((MainActivity) mContext);
        mRefreshView = (CommonRefreshView) findViewById(R.id.refreshView);
        mRefreshView.setEmptyLayoutId(R.layout.view_no_data_live_follow);
        // With two spans per row, adapter positions 0 and 1 share the first row, 2 and 3 the
        // second, and so on.
        mRefreshView.setLayoutManager(new GridLayoutManager(mContext, 2,
                GridLayoutManager.VERTICAL, false));
        // The decoration is transparent and, with the next line, only adds item offsets and never
        // draws.
        ItemDecoration decoration = new ItemDecoration(mContext, Color.TRANSPARENT, 10, 0);
        decoration.setOnlySetItemOffsetsButNoDraw(true);
        mRefreshView.setItemDecoration(decoration);
        
        // 设置滚动监听器，用于在滚动时停止视频播放
        setupScrollListener();
        
        mRefreshView.setDataHelper(new CommonRefreshView.DataHelper<ChatLiveBean>() {
            @Override
            public RefreshAdapter<ChatLiveBean> getAdapter() {
                // The adapter is created on the first getAdapter call only, so the click and
                // action listeners are attached once.
                if (mAdapter == null) {
                    mAdapter = new MainHomeFollowAdapter(mContext);
                    mAdapter.setOnItemClickListener(MainHomeFollowViewHolder.this);
                    mAdapter.setActionListener(MainHomeFollowViewHolder.this);
                }
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                MainHttpUtil.getFollow(p, callback);
            }

            @Override
            public List<ChatLiveBean> processData(String[] info) {
                // Arrays.toString joins the elements as "[a, b]"; when each element is a JSON
                // object string, the result is a JSON array, e.g. {"{…}","{…}"} becomes "[{…},
                // {…}]", and an empty array becomes "[]", an empty list.
                return JSON.parseArray(Arrays.toString(info), ChatLiveBean.class);
            }

            @Override
            public void onRefreshSuccess(List<ChatLiveBean> list, int listCount) {
                // 数据加载完成后，检查可见项并播放视频
                if (isShowed()) {
                    // The delay lets the grid bind the new items before the completely visible
                    // positions are read.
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

            // A newly loaded page does not rerun video selection; playback changes only at the
            // next scroll idle, refresh or show.
            @Override
            public void onLoadMoreSuccess(List<ChatLiveBean> loadItemList, int loadItemCount) {

            }

            @Override
            public void onLoadMoreFailure() {

            }
        });
    }

    @Override
    public void setShowed(boolean showed) {
        // Acts only on a change of state. super.setShowed runs after this block, so isShowed()
        // inside it still returns the old value.
        if (showed != isShowed()) {
            if (showed) {
                // Guarded because registering the same subscriber twice with EventBus throws.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                // The first load waits for non-zero coordinates. Until then, the list is filled by
                // initData in onLocationEvent once a location arrives.
                if (CommonAppConfig.getInstance().getLng() != 0 &&
                        CommonAppConfig.getInstance().getLat() != 0 && isFirstLoadData()) {
                    if (mRefreshView != null) {
                        mRefreshView.initData();
                    }
                }
                // Without location permission and an enabled location service, no new location is
                // requested, so no LocationEvent triggers onLocationEvent here.
                if (((AbsActivity) mContext).hasLocationPermission() && ((AbsActivity) mContext).isLocationServiceEnabled()) {
                    LocationUtil.getInstance().startLocation();
                }
                // 页面显示时，如果已有数据，重新检查可见项并播放视频
                if (mAdapter != null && mAdapter.getList().size() > 0) {
                    mRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkVisibleItems();
                        }
                    }, 200);
                }
            } else {
                // 页面隐藏时，停止所有视频播放
                stopAllVideoPlayback();
            }
        }
        // Stores the new state for later isShowed() calls, including the one in onRefreshSuccess.
        super.setShowed(showed);
    }

    @Override
    public void loadData() {
        // Unlike setShowed, this path loads on the first call without checking the stored
        // coordinates.
        if (isFirstLoadData()) {
            if (mRefreshView != null) {
                mRefreshView.initData();
            }
        }
    }

    @Override
    public void onItemClick(ChatLiveBean bean, int position) {
        forwardUserHome(bean.getId());
    }

    @Override
    public void release() {
        // 停止所有视频播放
        stopAllVideoPlayback();
        // Stopping playback first, while mAdapter is still set, is needed because
        // stopAllVideoPlayback does nothing once mAdapter is null.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        
        // 移除滚动监听器
        if (mScrollListener != null && mRefreshView != null) {
            // The listener must be removed before mRefreshView is nulled below, since
            // findRecyclerView searches from mRefreshView.
            RecyclerView recyclerView = findRecyclerView(mRefreshView);
            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(mScrollListener);
            }
            mScrollListener = null;
        }
        
        // Cancels any pending follow-list request by its "getFollow" tag so its callback does not
        // arrive after teardown.
        MainHttpUtil.cancel("getFollow");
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
        // After these assignments the guarded methods return early, and onLocationEvent no longer
        // reloads.
        mAdapter = null;
        mRefreshView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown is shared with direct release calls; each step checks for null, so running
        // release twice does nothing more.
        release();
    }

    /**
     * 私聊
     */
    @Override
    public void onChatClick(ChatLiveBean bean) {
        // Stored before the teenager check, so a blocked click still replaces the previously
        // selected user.
        mChatLiveBean = bean;
        //已开启青少年模式
        if (CommonAppConfig.getInstance().getIsState() == 1) {
            ToastUtil.show(R.string.teenager_live_tip);
            return;
        }
        checkPermissions(bean);
    }

    private void checkPermissions(final ChatLiveBean bean) {
        // All four permissions are requested together; chatClick runs only when the callback
        // reports true, otherwise nothing happens.
        mProcessResultUtil.requestPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO}, new CommonCallback<Boolean>() {
            @Override
            public void callback(Boolean result) {
                if (result) {
                    chatClick(bean);
                }
            }
        });
    }

    private void chatClick(ChatLiveBean bean) {
        if (bean == null) {
            return;
        }
        int isOpenDisturb = bean.getOpenDisturb();// 1 开启了勿扰
        if (isOpenDisturb == 1) {
            // 主播开启了 勿扰模式
            ToastUtil.show(R.string.user_home_disturb);
            return;
        }
        boolean openVideo = bean.isOpenVideo();
        boolean openVoice = bean.isOpenVoice();
        // Both enabled opens the chooser with each price combined with the coin name. Only video
        // starts call type 1, only voice starts type 2, and neither shows a toast.
        if (openVideo && openVoice) {
            String coinName = CommonAppConfig.getInstance().getCoinName();
            chooseCallType(StringUtil.contact(bean.getPriceVideo(), coinName),
                    StringUtil.contact(bean.getPriceVoice(), coinName));
        } else {
            if (openVideo) {
                chatAudToAncStart(1);// 视频
            } else {
                if (openVoice) {
                    chatAudToAncStart(2);// 语音
                } else {
                    ToastUtil.show(R.string.user_home_close_all);
                }
            }
        }
    }

    // 选择呼叫类型
    private void chooseCallType(String priceVideo, String priceVoice) {
        // The popup content is inflated once and reused, so its click listeners are set only at
        // that first inflation; the price texts are set for each user.
        if (mChooseCallTypeView == null) {
            mChooseCallTypeView = LayoutInflater.from(mContext).inflate(R.layout.view_user_home_choose_call, null, false);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel button matches neither id, so it only dismisses the popup.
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
            mChooseCallTypeView.findViewById(R.id.btn_video).setOnClickListener(onClickListener);
            mChooseCallTypeView.findViewById(R.id.btn_voice).setOnClickListener(onClickListener);
            mChooseCallTypeView.findViewById(R.id.btn_cancel).setOnClickListener(onClickListener);
        }
        TextView priceVideoTextView = mChooseCallTypeView.findViewById(R.id.price_video);
        TextView priceVoiceTextView = mChooseCallTypeView.findViewById(R.id.price_voice);
        priceVideoTextView.setText(String.format(WordUtil.getString(R.string.user_home_price_video), priceVideo));
        priceVoiceTextView.setText(String.format(WordUtil.getString(R.string.user_home_price_voice), priceVoice));
        // A view can have only one parent; the reused content view may still be attached from an
        // earlier popup, and adding it again without removal throws IllegalStateException.
        ViewParent parent = mChooseCallTypeView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(mChooseCallTypeView);
        }

        // Focusable, with a background drawable and outside touch enabled, so tapping outside
        // dismisses the popup.
        mPopupWindow = new PopupWindow(mChooseCallTypeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.bottomToTopAnim);
        // Shown at the bottom of the root view.
        mPopupWindow.showAtLocation(mRoot, Gravity.BOTTOM, 0, 0);
    }

    private void chatAudToAncStart(int callType) {//callType 1视频 2语音
        if (mChatLiveBean == null) {
            return;
        }
        // Created lazily and reused for later calls; release cancels it and drops the reference.
        if (mCheckChatPresenter == null) {
            mCheckChatPresenter = new CheckChatPresenter(mContext);
        }
        // callType is 1 for video and 2 for voice, matching the buttons and the single-option
        // branches in chatClick.
        mCheckChatPresenter.chatAudToAncStart(mChatLiveBean.getId(), callType, mChatLiveBean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent e) {
        // Every LocationEvent reinitializes the list, not only the first one, while this holder is
        // registered.
        if (mRefreshView != null) {
            mRefreshView.initData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause时，停止所有视频播放
        stopAllVideoPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeVideoPlayback();
    }

    public void onDashanChanged(String uid) {
        if (mAdapter != null) {
            // Forwards the uid to the adapter with a second argument of 0.
            mAdapter.onDashanChanged(uid, 0);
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
     * Left empty: after onResume, playback restarts only on the next scroll idle, refresh success
     * or show of the page.
     */
    public void resumeVideoPlayback() {
        // 不立即恢复，等待滚动检测来决定
    }
    
    /**
     * 设置滚动监听器
     */
    private void setupScrollListener() {
        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
            
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                
                // SCROLL_STATE_SETTLING during a fling is ignored, so videos stay stopped until
                // the list comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 开始滚动时，停止所有视频播放
                    stopAllVideoPlayback();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止时，检查可见项并播放其中一个视频
                    checkVisibleItems();
                }
            }
        };
        
        // 需要获取到RecyclerView并添加监听器
        RecyclerView recyclerView = findRecyclerView(mRefreshView);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(mScrollListener);
        }
    }
    
    /**
     * 查找RecyclerView
     */
    private RecyclerView findRecyclerView(ViewGroup parent) {
        // Depth-first over the children in order; returns the first RecyclerView found, or null if
        // there is none.
        if (parent == null) return null;
        
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView result = findRecyclerView((ViewGroup) child);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }
    
    /**
     * 检查可见项并播放随机视频
     */
    private void checkVisibleItems() {
        if (mRefreshView == null || mAdapter == null) return;
        
        RecyclerView recyclerView = findRecyclerView(mRefreshView);
        if (recyclerView == null) return;
        
        // The cast relies on the GridLayoutManager set in init.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        
        // 停止所有视频播放
        stopAllVideoPlayback();
        
        // 找到所有可见项中完全可见的用户（只播放完全可见的用户）
        int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        
        // 找到完全可见的用户中有视频的用户
        List<ChatLiveBean> completelyVisibleUsersWithVideo = getChatLiveBeans(firstVisiblePosition, lastVisiblePosition);
        
        // 在完全可见的用户中最多播放1个视频
        if (completelyVisibleUsersWithVideo.size() > 1) {
            // 如果有多个完全可见的用户有视频，随机选择一个
            int randomIndex = (int) (Math.random() * completelyVisibleUsersWithVideo.size());
            ChatLiveBean selectedUser = completelyVisibleUsersWithVideo.get(randomIndex);
            playVideoForUser(selectedUser);
        } else if (!completelyVisibleUsersWithVideo.isEmpty()) {
            // 如果只有1个完全可见的用户有视频，直接播放它
            ChatLiveBean selectedUser = completelyVisibleUsersWithVideo.get(0);
            // A single candidate plays after 100 ms, while a random pick plays at once. If the
            // cell has scrolled away by then, playVideoForUser finds no attached holder and plays
            // nothing.
            mRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideoForUser(selectedUser);
                }
            }, 100);
        }
        
        // 如果没有完全可见的用户有视频，不播放任何视频（已经停止了所有视频）
    }
    
    @NonNull
    private List<ChatLiveBean> getChatLiveBeans(int firstVisiblePosition, int lastVisiblePosition) {
        // 找到所有可见项中有视频的用户
        List<ChatLiveBean> usersWithVideo = new ArrayList<>();
        // The range is inclusive, so first 2 and last 5 check positions 2, 3, 4 and 5; indexes
        // outside the adapter list are skipped.
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            if (i >= 0 && i < mAdapter.getList().size()) {
                ChatLiveBean userBean = mAdapter.getList().get(i);
                if (userBean.getPhotosList() != null && !userBean.getPhotosList().isEmpty()) {
                    // 检查是否有视频
                    for (WallBean wallBean : userBean.getPhotosList()) {
                        // The break adds each user at most once, however many type-1 items their
                        // photo list has.
                        if (wallBean.getType() == 1) { // 视频类型
                            usersWithVideo.add(userBean);
                            break;
                        }
                    }
                }
            }
        }
        return usersWithVideo;
    }

    /**
     * 获取当前可见且完全显示的用户
     */
    public List<ChatLiveBean> getCompletelyVisibleUsers() {
        // Same inclusive range as getChatLiveBeans but without the video filter; returns an empty
        // list when the view, adapter or layout manager is missing.
        List<ChatLiveBean> completelyVisibleUsers = new ArrayList<>();
        if (mRefreshView == null || mAdapter == null) return completelyVisibleUsers;
        
        RecyclerView recyclerView = findRecyclerView(mRefreshView);
        if (recyclerView == null) return completelyVisibleUsers;
        
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return completelyVisibleUsers;
        
        // 找到完全可见的用户
        int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            if (i >= 0 && i < mAdapter.getList().size()) {
                completelyVisibleUsers.add(mAdapter.getList().get(i));
            }
        }
        
        return completelyVisibleUsers;
    }
    
    /**
     * 获取用户视图的可见比例（0.0-1.0）
     */
    private float getVisibilityRatio(int position) {
        if (mRefreshView == null) return 0f;
        
        RecyclerView recyclerView = findRecyclerView(mRefreshView);
        if (recyclerView == null) return 0f;
        
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) return 0f;
        
        View itemView = viewHolder.itemView;
        if (itemView == null) return 0f;
        
        // 获取视图在屏幕中的位置
        Rect visibleRect = new Rect();
        // Only the height of the on-screen rectangle is used; e.g. an item 300 px high with 150 px
        // visible gives 150 / 300 = 0.5.
        itemView.getGlobalVisibleRect(visibleRect);
        
        // 获取视图的总高度
        int totalHeight = itemView.getHeight();
        
        // 计算可见高度
        int visibleHeight = visibleRect.height();
        
        // 返回可见比例
        return (float) visibleHeight / totalHeight;
    }
    
    /**
     * 为指定用户播放视频
     */
    private void playVideoForUser(ChatLiveBean targetUser) {
        if (mAdapter == null || targetUser == null) return;
        
        // mRefreshView null after release also returns here, because findRecyclerView returns null
        // for a null parent.
        RecyclerView recyclerView = findRecyclerView(mRefreshView);
        if (recyclerView == null) return;
        
        // 停止所有视频播放
        stopAllVideoPlayback();
        
        // 找到对应的ViewHolder并播放视频
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            
            if (viewHolder instanceof MainHomeFollowAdapter.Vh) {
                MainHomeFollowAdapter.Vh vh = (MainHomeFollowAdapter.Vh) viewHolder;
                
                // 通过position找到对应的数据
                int position = viewHolder.getAdapterPosition();
                if (position >= 0 && position < mAdapter.getList().size()) {
                    ChatLiveBean userBean = mAdapter.getList().get(position);
                    
                    // 检查是否是目标用户
                    if (userBean.getId().equals(targetUser.getId())) {
                        if (vh.mVodPlayer != null && vh.mPlayerView != null && vh.mCover != null) {
                            // 开始播放视频
                            VideoPlayerUtil.playUserBackgroundVideo(
                                mContext,
                                userBean.getPhotosList(),
                                vh.mCover,
                                vh.mPlayerView,
                                vh.mVodPlayer
                            );
                            Log.d("VideoPlayer", "Follow页面开始播放用户视频: " + userBean.getUserNiceName());
                        }
                        // Stops at the first holder with the target id, even when its player
                        // fields were null and nothing started.
                        break; // 找到目标用户后退出循环
                    }
                }
            }
        }
    }
}
