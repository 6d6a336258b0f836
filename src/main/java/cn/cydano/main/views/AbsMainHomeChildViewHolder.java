/*
 * Base for the home tab views: tracks whether the tab is showing, offers a one-shot first-load
 * flag, and opens a user's home page from its context.
 */
package cn.cydano.main.views;

import android.content.Context;
import android.view.ViewGroup;

import cn.cydano.common.views.AbsViewHolder;
import cn.cydano.main.activity.UserHomeActivity;

/**
 * 首页各个标签页的基类
 */
public abstract class AbsMainHomeChildViewHolder extends AbsViewHolder {

    private boolean mShowed;
    /**
     * Turns false on the first isFirstLoadData call and never back, so repeated loadData calls can
     * skip first-time work.
     */
    private boolean mFirstLoadData = true;

    public AbsMainHomeChildViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    public void setShowed(boolean showed) {
        // MainActivity.showTab sets this whenever the tabs switch.
        mShowed = showed;
    }

    public boolean isShowed() {
        return mShowed;
    }

    /**
     * 只有第一次调用返回 true
     */
    protected boolean isFirstLoadData() {
        if (mFirstLoadData) {
            mFirstLoadData = false;
            return true;
        }
        return false;
    }

    public abstract void loadData();

    protected void forwardUserHome(String toUid) {
        UserHomeActivity.forward(mContext, toUid);
    }
}
