/*
 * Base for a view piece that inflates its layout without attaching it and then calls init; the
 * caller attaches it later with addToParent, and subclasses may override the empty lifecycle
 * hooks.
 */
package cn.cydano.common.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表页等子视图的基类：把布局填充进 mContentView，再调用 init()
 */
public abstract class AbsViewHolder {

    protected Context mContext;
    protected ViewGroup mParentView;
    protected View mContentView;

    public AbsViewHolder(Context context, ViewGroup parentView) {
        mContext = context;
        mParentView = parentView;
        // getLayoutId and init run inside this constructor, before any subclass constructor body
        // or field initializer, so subclass fields are still unset within them.
        mContentView = LayoutInflater.from(context).inflate(getLayoutId(), parentView, false);
        init();
    }

    protected abstract int getLayoutId();

    public abstract void init();

    protected View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    public View getContentView() {
        return mContentView;
    }

    public void addToParent() {
        // Attaches the view that was inflated with attachToRoot false; a second call fails because
        // the view already has a parent.
        mParentView.addView(mContentView);
    }

    public void release() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
