/*
 * Static request helpers for the main module. Each posts a service name that also serves as its
 * tag, so calling cancel with the same name, e.g. cancel("getNear"), targets that request. The
 * three home lists share getList. getBaseInfo parses its response into a UserBean before reaching
 * the caller.
 */
package cn.cydano.main.http;

import com.alibaba.fastjson.JSON;

import cn.cydano.common.CommonAppConfig;
import cn.cydano.common.bean.UserBean;
import cn.cydano.common.http.HttpCallback;
import cn.cydano.common.http.HttpClient;
import cn.cydano.common.interfaces.CommonCallback;
import cn.cydano.common.utils.ToastUtil;

public class MainHttpUtil {

    /**
     * 首页最新
     */
    public static void getNew(int p, HttpCallback callback) {
        getList("getNew", p, callback);
    }

    /**
     * 首页附近，服务器按与当前位置的距离排序
     */
    public static void getNear(int p, HttpCallback callback) {
        getList("getNear", p, callback);
    }

    /**
     * 首页关注
     */
    public static void getFollow(int p, HttpCallback callback) {
        getList("getFollow", p, callback);
    }

    /**
     * Every list request, not only the nearby one, sends page p with the current lng and lat from
     * CommonAppConfig, read when the request is made.
     */
    private static void getList(String service, int p, HttpCallback callback) {
        HttpClient.getInstance().post(service, service)
                .params("p", p)
                .params("lng", CommonAppConfig.getInstance().getLng())
                .params("lat", CommonAppConfig.getInstance().getLat())
                .execute(callback);
    }

    /**
     * 用户主页
     */
    public static void getUserHome(String touid, HttpCallback callback) {
        HttpClient.getInstance().post("getUserHome", "getUserHome")
                .params("touid", touid)
                .execute(callback);
    }

    /**
     * 设置资料
     */
    public static void setUserProfile(String avatar, String nickname, int height, int weight, int sex, String birthday,
                                      String constellation, String province, String city, String district, String intro,
                                      HttpCallback callback) {
        // All profile fields are sent together in one request.
        HttpClient.getInstance().post("setUserProfile", "setUserProfile")
                .params("avatar", avatar)
                .params("nickname", nickname)
                .params("height", height)
                .params("weight", weight)
                .params("sex", sex)
                .params("birthday", birthday)
                .params("constellation", constellation)
                .params("province", province)
                .params("city", city)
                .params("district", district)
                .params("intro", intro)
                .execute(callback);
    }

    /**
     * 获取自己的资料，args[0] 为 UserBean，失败时为 null
     */
    public static void getBaseInfo(final CommonCallback<Object[]> commonCallback) {
        HttpClient.getInstance().post("getBaseInfo", "getBaseInfo").execute(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                UserBean u = null;
                // On success the first info element is parsed as a UserBean; otherwise the server
                // message is toasted.
                if (code == 0 && info.length > 0) {
                    u = JSON.parseObject(info[0], UserBean.class);
                } else {
                    ToastUtil.show(msg);
                }
                // The callback always runs once, with a one-element array whose element is null on
                // failure, so callers must check args[0].
                commonCallback.callback(new Object[]{u});
            }
        });
    }

    public static void cancel(String tag) {
        HttpClient.getInstance().cancel(tag);
    }
}
