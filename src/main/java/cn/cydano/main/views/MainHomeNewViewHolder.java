/*
 * Shows a two-column grid of users from the paged "new" list endpoint. It autoplays a background
 * video for one fully visible item and lets the viewer start a paid video or voice call. init
 * wires the refresh view, the lazily built adapter and a scroll listener; setShowed, loadData, a
 * finished refresh and scroll-idle all lead to checkVisibleItems, which stops playback, gathers
 * fully visible items holding a type 1 photo entry and posts playVideoForUser for one of them. A
 * chat tap runs onChatClick, checkPermissions, chatClick, an optional price popup and then
 * chatAudToAncStart. release drops the listener, request, popup, presenter, adapter and refresh
 * view, after which the visibility and playback methods return early.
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
import cn.cydano.main.adapter.MainHomeNewAdapter;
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
 * 最新
 */

public class MainHomeNewViewHolder extends AbsMainHomeChildViewHolder implements OnItemClickListener<ChatLiveBean>, MainHomeNewAdapter.ActionListener {

    /**
     * Anchor view for the call-type popup, which is shown pinned to its bottom edge.
     */
    private ViewGroup mRoot;
    private CommonRefreshView mRefreshView;
    private MainHomeNewAdapter mAdapter;
    /**
     * Inflated once and reused by every popup; it has to be detached from any earlier popup before
     * a new PopupWindow wraps it.
     */
    private View mChooseCallTypeView;
    /**
     * A new PopupWindow is built on each chooseCallType call; this field keeps the latest so
     * button clicks and release can dismiss it.
     */
    private PopupWindow mPopupWindow;
    /**
     * User last tapped for a chat; chatAudToAncStart reads this field rather than a parameter, so
     * it must be set before the popup buttons act.
     */
    private ChatLiveBean mChatLiveBean;
    /**
     * Permission helper built from the context cast to MainActivity, so this holder only works
     * inside that activity.
     */
    private ProcessResultUtil mProcessResultUtil;
    /**
     * Created lazily on the first call request and cancelled in release.
     */
    private CheckChatPresenter mCheckChatPresenter;
    /**
     * Kept in a field so release can remove the same listener instance from the RecyclerView.
     */
    private RecyclerView.OnScrollListener mScrollListener;

    public MainHomeNewViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_main_home_new;
    }

    @Override
    public void init() {
        mRoot = (ViewGroup) findViewById(R.id.root);
        mProcessResultUtil = new ProcessResultUtil((MainActivity) mContext);
        mRefreshView = (CommonRefreshView) findViewById(R.id.refreshView);
        // Two columns laid out vertically; checkVisibleItems later casts the layout manager back
        // to GridLayoutManager.
        mRefreshView.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
        // Transparent spacing of 10 with offsets only, so items are spaced but no divider is
        // drawn.
        ItemDecoration itemDecoration = new ItemDecoration(mContext, Color.TRANSPARENT, 10, 0);
        itemDecoration.setOnlySetItemOffsetsButNoDraw(true);
        mRefreshView.setItemDecoration(itemDecoration);
        
        // 添加滚动监听器，实现滑动时自动播放/停止视频
        setupScrollListener();
        
        // The data helper drives paging: the refresh view asks it for the adapter, calls loadData
        // with a page number, and hands the response strings to processData.
        mRefreshView.setDataHelper(new CommonRefreshView.DataHelper<ChatLiveBean>() {
            @Override
            public RefreshAdapter<ChatLiveBean> getAdapter() {
                // The adapter is built only once and reused across refreshes; release sets it back
                // to null.
                if (mAdapter == null) {
                    mAdapter = new MainHomeNewAdapter(mContext);
                    mAdapter.setOnItemClickListener(MainHomeNewViewHolder.this);
                    mAdapter.setActionListener(MainHomeNewViewHolder.this);
                }
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                MainHttpUtil.getNew(p, callback);
            }

            @Override
            public List<ChatLiveBean> processData(String[] info) {
                // Arrays.toString joins the JSON object strings as "[a, b]", which is JSON array
                // text; for example {"{\"id\":1}","{\"id\":2}"} becomes "[{\"id\":1}, {\"id\":2}]"
                // and parses to two beans.
                return JSON.parseArray(Arrays.toString(info), ChatLiveBean.class);
            }

            @Override
            public void onRefreshSuccess(List<ChatLiveBean> list, int listCount) {
                // The 200 ms delay lets the grid lay out the new items before fully visible
                // positions are measured.
                if (isShowed()) {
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

    @Override
    public void setShowed(boolean showed) {
        // Only a real change of state acts; passing the same value again just reaches
        // super.setShowed.
        if (showed != isShowed()) {
            if (showed) {
                // Guarded because EventBus refuses to register the same subscriber twice.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                // The first load waits until both coordinates are nonzero. Otherwise the list is
                // filled later by onLocationEvent when a location arrives.
                if (CommonAppConfig.getInstance().getLng() != 0 && CommonAppConfig.getInstance().getLat() != 0) {
                    if (isFirstLoadData()) {
                        if (mRefreshView != null) {
                            mRefreshView.initData();
                        }
                    }
                }
                //开启定位
                if (((AbsActivity) mContext).hasLocationPermission() && ((AbsActivity) mContext).isLocationServiceEnabled()) {
                    LocationUtil.getInstance().startLocation();
                }
                // 当界面重新显示时，恢复可见项的视频播放
                if (mAdapter != null && mAdapter.getList().size() > 0) {
                    mRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkVisibleItems();
                        }
                    }, 200);
                }
            } else {
                // 当界面隐藏时，停止所有视频播放
                stopAllVideoPlayback();
            }
        }
        // Called last so isShowed() above still reports the previous state during the comparison.
        super.setShowed(showed);
    }

    @Override
    public void loadData() {
        // The first call fills the list; later calls only restart autoplay when the list is shown
        // and non-empty.
        if (isFirstLoadData() && mRefreshView != null) {
            mRefreshView.initData();
        } else {
            // 如果界面可见，则开始播放可见项的视频
            if (isShowed() && mAdapter != null && mAdapter.getList().size() > 0) {
                mRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkVisibleItems();
                    }
                }, 200);
            }
        }
    }

    @Override
    public void onItemClick(ChatLiveBean bean, int position) {
        // Tapping an item opens that user's home page by id.
        forwardUserHome(bean.getId());
    }

    @Override
    public void release() {
        // 取消事件订阅
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        
        // 停止所有视频播放
        stopAllVideoPlayback();
        
        // 移除滚动监听器
        if (mScrollListener != null && mRefreshView != null) {
            // The RecyclerView is looked up through mRefreshView, so this must run before
            // mRefreshView is cleared below.
            RecyclerView recyclerView = findRecyclerView(mRefreshView);
            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(mScrollListener);
            }
            mScrollListener = null;
        }
        
        // 取消网络请求
        MainHttpUtil.cancel("getNew");
        
        // 关闭通话方式弹窗
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
        
        // 释放presenters
        if (mCheckChatPresenter != null) {
            mCheckChatPresenter.cancel();
        }
        mCheckChatPresenter = null;
        
        // 释放工具类
        if (mProcessResultUtil != null) {
            mProcessResultUtil.release();
        }
        mProcessResultUtil = null;
        
        // 释放适配器
        mAdapter = null;
        
        // 释放view引用
        mRefreshView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs after the parent's own destroy step.
        release();
    }

    @Override
    public void onChatClick(ChatLiveBean bean) {
        // Stored before any check so the popup buttons and chatAudToAncStart act on this user.
        mChatLiveBean = bean;
        // A state value of 1 blocks calls with the teenager notice before any permission prompt
        // appears.
        if (CommonAppConfig.getInstance().getIsState() == 1) {
            ToastUtil.show(R.string.teenager_live_tip);
            return;
        }
        checkPermissions(bean);
    }


    /**
     * 视频聊天权限申请
     */
    private void checkPermissions(final ChatLiveBean bean) {
        // Camera and microphone are both requested; the call flow continues only when the callback
        // reports true, and a refusal ends it silently.
        mProcessResultUtil.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new CommonCallback<Boolean>() {
            @Override
            public void callback(Boolean checked) {
                if (checked) {
                    chatClick(bean);
                }
            }
        });
    }

    /**
     * 拨打给某人
     */
    private void chatClick(ChatLiveBean bean) {
        if (bean == null) {
            return;
        }
        // A do-not-disturb value of 1 stops the call with a notice.
        if (bean.getOpenDisturb() == 1) {
            ToastUtil.show(R.string.user_home_disturb);
            return;
        }
        boolean openVideo = bean.isOpenVideo();
        boolean openVoice = bean.isOpenVoice();
        // Both modes open shows the price popup; only video starts type 1, only voice starts type
        // 2, and neither shows a notice.
        if (openVideo && openVoice) {
            String coinName = CommonAppConfig.getInstance().getCoinName();
            // Price text is the bean's price joined with the app's coin name, for example "20" and
            // the coin name.
            String priceVideo = StringUtil.contact(bean.getPriceVideo(), coinName);
            String priceVoice = StringUtil.contact(bean.getPriceVoice(), coinName);
            chooseCallType(priceVideo, priceVoice);
        } else if (openVideo) {
            chatAudToAncStart(1);
        } else if (openVoice) {
            chatAudToAncStart(2);
        } else {
            ToastUtil.show(R.string.user_home_close_all);
        }
    }

    /**
     * 显示通话方式
     */
    private void chooseCallType(String priceVideo, String priceVoice) {
        // Listeners are attached only on first inflation; the cancel button falls through both ids
        // and just dismisses.
        if (mChooseCallTypeView == null) {
            mChooseCallTypeView = LayoutInflater.from(mContext).inflate(R.layout.view_user_home_choose_call, null, false);
            View.OnClickListener clickListener = new View.OnClickListener() {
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
        // Prices are refreshed on every call because the reused view may still show the previous
        // user's prices.
        TextView videoPrice = mChooseCallTypeView.findViewById(R.id.price_video);
        TextView voicePrice = mChooseCallTypeView.findViewById(R.id.price_voice);
        videoPrice.setText(String.format(WordUtil.getString(R.string.user_home_price_video), priceVideo));
        voicePrice.setText(String.format(WordUtil.getString(R.string.user_home_price_voice), priceVoice));
        // A view can have only one parent, and the container of an earlier popup may still hold
        // it.
        ViewParent viewParent = mChooseCallTypeView.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(mChooseCallTypeView);
        }
        // Full width, content height and focusable, so the popup takes key events such as back.
        mPopupWindow = new PopupWindow(mChooseCallTypeView
                , ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so outside touches can dismiss the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.bottomToTopAnim);
        mPopupWindow.showAtLocation(mRoot, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 拨打给某人，发起通话请求
     */
    private void chatAudToAncStart(int chatType) {
        // Does nothing if no user has been tapped yet.
        if (mChatLiveBean == null) {
            return;
        }
        if (mCheckChatPresenter == null) {
            mCheckChatPresenter = new CheckChatPresenter(mContext);
        }
        // chatType is 1 for video and 2 for voice, matching the choices in chatClick and
        // chooseCallType.
        mCheckChatPresenter.chatAudToAncStart(mChatLiveBean.getId(), chatType, mChatLiveBean);
    }

    /**
     * 定位改变时重新请求列表数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent e) {
        // Every location event restarts the list from its first page, not only the first one;
        // events arrive only while registered, from setShowed(true) until release.
        if (mRefreshView != null) {
            mRefreshView.initData();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Playback stops on pause; onResume does not restart it, which is left to the visibility
        // checks.
        stopAllVideoPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeVideoPlayback();
    }
    
    /**
     * 视频播放由可见性检查控制，这里无需额外操作
     */
    public void resumeVideoPlayback() {
    }
    
    /**
     * 刷新指定用户的dashan状态
     */
    public void onDashanChanged(String toUid) {
        if (mAdapter != null) {
            // Forwards the user id to the adapter with a second argument of 0.
            mAdapter.onDashanChanged(toUid, 0);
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
     * 设置滚动监听器
     */
    private void setupScrollListener() {
        // onScrolled adds nothing; all playback decisions happen on state changes.
        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
            
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                
                // Dragging stops video and idle re-checks; settling after a fling is ignored, so
                // video stays stopped until the list comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 开始滚动时，停止所有正在播放的视频
                    stopAllVideoPlayback();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止后，检查可见项并播放视频
                    checkVisibleItems();
                }
            }
        };
        
        // 将监听器添加到RecyclerView
        RecyclerView recyclerView = findRecyclerView(mRefreshView);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(mScrollListener);
        }
    }
    
    /**
     * 查找RecyclerView
     */
    private RecyclerView findRecyclerView(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return null;
        }
        
        // Depth-first search in child order, returning the first RecyclerView found or null when
        // there is none.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            } else if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    
    /**
     * 检查可见项并播放视频 - 只播放完全可见项的视频
     */
    private void checkVisibleItems() {
        if (mRefreshView == null || mAdapter == null) {
            return;
        }
        
        RecyclerView recyclerView = findRecyclerView(mRefreshView);
        if (recyclerView == null) {
            return;
        }
        
        // The cast depends on init having set a GridLayoutManager on this list.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (gridLayoutManager == null) {
            return;
        }
        
        // 停止所有视频播放
        stopAllVideoPlayback();
        
        // 获取完全可见项的位置
        int firstCompletelyVisible = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisible = gridLayoutManager.findLastCompletelyVisibleItemPosition();
        
        // 收集所有完全可见的包含视频的项
        List<ChatLiveBean> visibleVideoItems = getChatLiveBeans(firstCompletelyVisible, lastCompletelyVisible);
        
        if (visibleVideoItems.size() > 1) {
            // 多个完全可见的视频项，随机选择一个播放
            int randomIndex = (int) (Math.random() * visibleVideoItems.size());
            ChatLiveBean selectedBean = visibleVideoItems.get(randomIndex);
            
            // 短延迟后播放
            mRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideoForUser(selectedBean);
                }
            }, 100);
        } else if (!visibleVideoItems.isEmpty()) {
            // 只有一个完全可见的视频项，直接播放
            ChatLiveBean selectedBean = visibleVideoItems.get(0);
            
            mRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideoForUser(selectedBean);
                }
            }, 100);
        }
    }
    
    /**
     * 获取指定范围内包含视频的ChatLiveBean列表
     */
    private List<ChatLiveBean> getChatLiveBeans(int firstPosition, int lastPosition) {
        List<ChatLiveBean> visibleVideoItems = new ArrayList<>();
        
        // Positions come from the layout and may fall outside the adapter list, so each is
        // bounds-checked against the current list size.
        for (int i = firstPosition; i <= lastPosition; i++) {
            if (i >= 0 && i < mAdapter.getList().size()) {
                ChatLiveBean bean = mAdapter.getList().get(i);
                // 检查是否包含视频
                if (bean.getPhotosList() != null && !bean.getPhotosList().isEmpty()) {
                    for (WallBean wallBean : bean.getPhotosList()) {
                        // An entry of type 1 marks a video; one is enough to include the bean, so
                        // the inner loop stops at the first match.
                        if (wallBean.getType() == 1) { // 找到视频项
                            visibleVideoItems.add(bean);
                            break; // 添加后跳出内层循环
                        }
                    }
                }
            }
        }
        return visibleVideoItems;
    }
    
    /**
     * 获取所有完全可见的用户列表
     */
    public List<ChatLiveBean> getCompletelyVisibleUsers() {
        // Same fully visible range as checkVisibleItems but without the video filter; an empty
        // list comes back when the view, adapter or layout manager is absent.
        List<ChatLiveBean> completelyVisibleUsers = new ArrayList<>();
        
        if (mRefreshView == null || mAdapter == null) {
            return completelyVisibleUsers;
        }
        
        RecyclerView recyclerView = findRecyclerView(mRefreshView);
        if (recyclerView == null) {
            return completelyVisibleUsers;
        }
        
        // 使用GridLayoutManager的完全可见项方法
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (gridLayoutManager == null) {
            return completelyVisibleUsers;
        }
        
        int firstCompletelyVisible = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisible = gridLayoutManager.findLastCompletelyVisibleItemPosition();
        
        // 添加完全可见项到列表
        for (int i = firstCompletelyVisible; i <= lastCompletelyVisible; i++) {
            if (i >= 0 && i < mAdapter.getList().size()) {
                completelyVisibleUsers.add(mAdapter.getList().get(i));
            }
        }
        
        return completelyVisibleUsers;
    }
    
    /**
     * 获取可见比例(0.0-1.0)，表示item显示的百分比
     */
    private float getVisibilityRatio(int position) {
        if (mRefreshView == null) {
            return 0.0f;
        }
        
        // 查找RecyclerView
        RecyclerView recyclerView = findRecyclerView(mRefreshView);
        if (recyclerView == null) {
            return 0.0f;
        }
        
        // 找到指定位置的view
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return 0.0f;
        }
        
        View view = holder.itemView;
        if (view == null) {
            return 0.0f;
        }
        
        // 获取view的可见区域
        Rect visibleRect = new Rect();
        // The rect receives the part of the item on screen in global coordinates, so only its
        // height is compared.
        view.getGlobalVisibleRect(visibleRect);
        
        // 计算可见区域高度对总高度的比例
        int viewHeight = view.getHeight();
        
        float visibleHeight = visibleRect.height();
        // For example, a 300 px item with 150 px on screen gives 150 / 300 = 0.5.
        return visibleHeight / viewHeight;
    }
    
    /**
     * 为指定用户播放视频
     */
    private void playVideoForUser(ChatLiveBean targetBean) {
        // Runs from a delayed post, so the adapter or list may already be gone by the time it
        // executes.
        if (mAdapter == null || targetBean == null) {
            return;
        }
        
        RecyclerView recyclerView = findRecyclerView(mRefreshView);
        if (recyclerView == null) {
            return;
        }
        
        // 停止所有其他视频播放
        stopAllVideoPlayback();
        
        // 遍历所有ViewHolder，找到目标用户的ViewHolder并播放视频
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            
            // Holders of other types are skipped.
            if (holder instanceof MainHomeNewAdapter.Vh) {
                MainHomeNewAdapter.Vh vh = (MainHomeNewAdapter.Vh) holder;
                // An adapter position of -1, as during a pending layout, fails the bounds check
                // and is skipped.
                int position = holder.getAdapterPosition();
                
                if (position >= 0 && position < mAdapter.getList().size()) {
                    ChatLiveBean bean = mAdapter.getList().get(position);
                    // 查找匹配的用户
                    if (bean.getId().equals(targetBean.getId())) {
                        // 确保video相关控件不为空
                        if (vh.mVodPlayer != null && vh.mPlayerView != null && vh.mCover != null) {
                            // 播放用户背景视频
                            VideoPlayerUtil.playUserBackgroundVideo(
                                mContext,
                                bean.getPhotosList(),
                                vh.mCover,
                                vh.mPlayerView,
                                vh.mVodPlayer
                            );
                            Log.d("VideoPlayer", "New页面开始播放用户视频: " + bean.getUserNiceName());
                        }
                        // Stops at the first holder with a matching id even when its player views
                        // were missing and nothing played.
                        break; // 找到并播放后跳出循环
                    }
                }
            }
        }
    }
}
