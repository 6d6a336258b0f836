/*
 * Nearby list adapter that inherits all behavior from MainHomeNewAdapter unchanged.
 */
package cn.cydano.main.adapter;

import android.content.Context;

/**
 * 首页附近列表，与最新共用同一实现
 */
public class MainHomeNearAdapter extends MainHomeNewAdapter {

    public MainHomeNearAdapter(Context context) {
        super(context);
    }
}
