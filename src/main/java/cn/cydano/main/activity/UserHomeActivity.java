/*
 * Shows another user's nickname and avatar. forward passes the user id as the toUid extra. main
 * sets up the title and back button, then requests the profile under the getUserHome tag and fills
 * the views from the first info element. onDestroy cancels that same tag before the activity is
 * torn down.
 */
package cn.cydano.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydano.common.activity.AbsActivity;
import cn.cydano.common.glide.ImgLoader;
import cn.cydano.common.http.HttpCallback;
import cn.cydano.common.utils.ToastUtil;
import cn.cydano.common.utils.WordUtil;
import cn.cydano.main.R;
import cn.cydano.main.http.MainHttpUtil;
import cn.cydano.one.bean.ChatLiveBean;

import com.alibaba.fastjson.JSON;

/**
 * 用户主页：按 id 从服务器加载，显示昵称和头像
 */
public class UserHomeActivity extends AbsActivity {

    public static void forward(Context context, String toUid) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("toUid", toUid);
        // Needed when the screen is started from a non-Activity context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_home;
    }

    @Override
    protected void main() {
        setTitle(WordUtil.getString(R.string.user_home_title));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Final so the asynchronous callback below can reach the views.
        final ImageView avatar = (ImageView) findViewById(R.id.avatar);
        final TextView nickname = (TextView) findViewById(R.id.nickname);
        MainHttpUtil.getUserHome(getIntent().getStringExtra("toUid"), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A non-zero code or missing info toasts the server message and leaves the views
                // unfilled.
                if (code != 0 || info == null || info.length == 0) {
                    ToastUtil.show(msg);
                    return;
                }
                // Only the first info element is read, and it is parsed as a ChatLiveBean.
                ChatLiveBean bean = JSON.parseObject(info[0], ChatLiveBean.class);
                nickname.setText(bean.getUserNiceName());
                ImgLoader.display(mContext, bean.getAvatar(), avatar);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This tag must match the one MainHttpUtil.getUserHome posts with.
        MainHttpUtil.cancel("getUserHome");
        super.onDestroy();
    }
}
