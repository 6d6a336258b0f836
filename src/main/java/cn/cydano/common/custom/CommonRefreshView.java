/*
 * List view that puts a RecyclerView inside a SwipeRefreshLayout and pages through a DataHelper.
 * initData or a pull-to-refresh loads page 1 and replaces the adapter's data, while scrolling to
 * the last item loads mPage + 1 and appends. Each load bumps mRequestId, and its callback drops
 * any result that is not from the latest request, so a refresh started during a load-more wins.
 * setDataHelper must be called before loading, since load returns early without a helper and the
 * scroll listener reads the adapter.
 */
package cn.cydano.common.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.cydano.common.adapter.RefreshAdapter;
import cn.cydano.common.http.HttpCallback;
import cn.cydano.common.utils.ToastUtil;

import java.util.List;

/**
 * 下拉刷新 + 滑到底部加载更多的列表，第一页为空时显示空布局
 */
public class CommonRefreshView extends FrameLayout {

    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private final RecyclerView mRecyclerView;
    private DataHelper<Object> mDataHelper;
    private int mEmptyLayoutId;
    private View mEmptyView;
    private int mPage;
    private boolean mLoading;
    private boolean mHasMore = true;
    private int mRequestId; // 只处理最后一次请求的结果

    public CommonRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mSwipeRefreshLayout.addView(mRecyclerView);
        addView(mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 最后一项可见、没在加载、上一页不为空时加载下一页
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // mPage > 0 keeps paging off until page 1 has succeeded. An empty page sets
                // mHasMore false, which stops load-more until the next refresh.
                if (!mLoading && mHasMore && mPage > 0
                        && lm.findLastVisibleItemPosition() >= recyclerView.getAdapter().getItemCount() - 1) {
                    load(mPage + 1);
                }
            }
        });
    }

    public void setEmptyLayoutId(int emptyLayoutId) {
        mEmptyLayoutId = emptyLayoutId;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    @SuppressWarnings("unchecked")
    public <T> void setDataHelper(DataHelper<T> dataHelper) {
        mDataHelper = (DataHelper<Object>) dataHelper;
        mRecyclerView.setAdapter(dataHelper.getAdapter());
    }

    // 加载第一页（刷新）
    public void initData() {
        load(1);
    }

    private void load(final int p) {
        if (mDataHelper == null) {
            return;
        }
        final DataHelper<Object> helper = mDataHelper;
        // Incremented before the request, so any later load makes this requestId stale; stale
        // results return without touching mLoading.
        final int requestId = ++mRequestId;
        mLoading = true;
        helper.loadData(p, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (requestId != mRequestId) {
                    return;
                }
                // A nonzero code is a server-side failure: msg is shown as a toast and then
                // handled like a network error.
                if (code != 0) {
                    ToastUtil.show(msg);
                    fail(p, helper);
                    return;
                }
                mLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                List<Object> list = helper.processData(info);
                int size = list == null ? 0 : list.size();
                // Any nonempty page allows another load-more; for example, page 3 returning 0
                // items sets mHasMore false and leaves mPage at 2.
                mHasMore = size > 0;
                if (p == 1) {
                    mPage = 1;
                    // Page 1 always resets mPage to 1 and replaces all rows, even when the new
                    // list is empty.
                    helper.getAdapter().refreshData(list);
                    showEmpty(size == 0);
                    helper.onRefreshSuccess(list, size);
                } else {
                    // An empty later page leaves mPage and the rows unchanged, but
                    // onLoadMoreSuccess still runs with count 0.
                    if (size > 0) {
                        mPage = p;
                        helper.getAdapter().insertList(list);
                    }
                    helper.onLoadMoreSuccess(list, size);
                }
            }

            @Override
            public void onError() {
                // Network errors from stale requests are dropped, like stale successes.
                if (requestId == mRequestId) {
                    fail(p, helper);
                }
            }
        });
    }

    private void fail(int p, DataHelper<Object> helper) {
        mLoading = false;
        mSwipeRefreshLayout.setRefreshing(false);
        if (p == 1) {
            helper.onRefreshFailure();
        } else {
            helper.onLoadMoreFailure();
        }
    }

    private void showEmpty(boolean show) {
        // The empty view is inflated lazily on the first empty page 1 and laid over the list; with
        // mEmptyLayoutId 0, nothing is ever shown.
        if (show && mEmptyView == null && mEmptyLayoutId != 0) {
            mEmptyView = LayoutInflater.from(getContext()).inflate(mEmptyLayoutId, this, false);
            addView(mEmptyView);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Hooks the view drives. loadData must eventually call the callback on the main thread, or
     * mLoading stays true and paging stops. processData turns the info JSON strings into items.
     * The success and failure hooks run after the adapter and mPage have been updated.
     */
    public interface DataHelper<T> {
        RefreshAdapter<T> getAdapter();
        void loadData(int p, HttpCallback callback);
        List<T> processData(String[] info);
        void onRefreshSuccess(List<T> list, int listCount);
        void onRefreshFailure();
        void onLoadMoreSuccess(List<T> loadItemList, int loadItemCount);
        void onLoadMoreFailure();
    }
}
