/*
 * Home screen that holds three tab views (new, near, follow) in one container and shows exactly
 * one at a time. main builds the holders and the tab labels in the same order, so index i ties tab
 * i to holder i; it attaches all holders and shows the tab named by the MainType extra. showTab
 * recolors the labels, hides the other holders, marks visibility through setShowed, and loads the
 * chosen tab only once a location is known. Pause, resume and destroy are passed on to all three
 * holders, visible or not.
 */
package cn.cydano.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cydano.common.CommonAppConfig;
import cn.cydano.common.activity.AbsActivity;
import cn.cydano.main.R;
import cn.cydano.main.views.AbsMainHomeChildViewHolder;
import cn.cydano.main.views.MainHomeFollowViewHolder;
import cn.cydano.main.views.MainHomeNearViewHolder;
import cn.cydano.main.views.MainHomeNewViewHolder;

/**
 * 首页：最新、附近、关注三个标签页，同一时间只显示一个
 */
public class MainActivity extends AbsActivity {

    private AbsMainHomeChildViewHolder[] mViewHolders;
    private TextView[] mTabs;

    public static void forward(Context context, boolean b, boolean showRecommend, int mainType) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("FromLogin", b);
        intent.putExtra("ShowRecommend", showRecommend);
        intent.putExtra("MainType", mainType);
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void main() {
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        // Order matters: it must match mTabs and the 0 to 2 range accepted for MainType.
        mViewHolders = new AbsMainHomeChildViewHolder[]{
                new MainHomeNewViewHolder(this, container),
                new MainHomeNearViewHolder(this, container),
                new MainHomeFollowViewHolder(this, container)
        };
        mTabs = new TextView[]{
                (TextView) findViewById(R.id.tab_new),
                (TextView) findViewById(R.id.tab_near),
                (TextView) findViewById(R.id.tab_follow)
        };
        // The bound of 3 assumes both arrays hold exactly three entries.
        for (int i = 0; i < 3; i++) {
            // Copy of the loop index that the click listener can capture.
            final int index = i;
            mViewHolders[i].addToParent();
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        int mainType = getIntent().getIntExtra("MainType", 0);
        // Values outside 0 to 2 fall back to the first tab: a MainType of 5, or the default 0,
        // both show the new tab.
        showTab(mainType >= 0 && mainType <= 2 ? mainType : 0);
    }

    private void showTab(int index) {
        for (int i = 0; i < 3; i++) {
            // The selected label is pink and the others grey.
            mTabs[i].setTextColor(i == index ? 0xffff5a88 : 0xff666666);
            if (i != index) {
                mViewHolders[i].getContentView().setVisibility(View.GONE);
                mViewHolders[i].setShowed(false);
            }
        }
        AbsMainHomeChildViewHolder vh = mViewHolders[index];
        vh.getContentView().setVisibility(View.VISIBLE);
        vh.setShowed(true);
        // 没有位置时等定位成功后由 LocationEvent 加载
        if (CommonAppConfig.getInstance().getLng() != 0 && CommonAppConfig.getInstance().getLat() != 0) {
            // Runs on every switch to this tab, not only the first; holders can use
            // isFirstLoadData to tell the first load apart.
            vh.loadData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (AbsMainHomeChildViewHolder vh : mViewHolders) {
            vh.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (AbsMainHomeChildViewHolder vh : mViewHolders) {
            vh.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Holders are destroyed before the activity's own teardown.
        for (AbsMainHomeChildViewHolder vh : mViewHolders) {
            vh.onDestroy();
        }
        super.onDestroy();
    }
}
