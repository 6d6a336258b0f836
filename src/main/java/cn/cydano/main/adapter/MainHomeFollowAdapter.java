/*
 * Follow list adapter with exactly the behavior of MainHomeNewAdapter, kept as its own type.
 */
package cn.cydano.main.adapter;

import android.content.Context;

/**
 * 首页关注列表，与最新共用同一实现
 */
public class MainHomeFollowAdapter extends MainHomeNewAdapter {

    public MainHomeFollowAdapter(Context context) {
        super(context);
    }
}
