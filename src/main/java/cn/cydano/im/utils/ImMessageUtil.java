/*
 * Wraps ImClient to log out and to send call invitations as custom messages.
 */
package cn.cydano.im.utils;

import com.alibaba.fastjson.JSONObject;

import imsdk.ImClient;

/**
 * IM 消息，通过 IM SDK 发送
 */
public class ImMessageUtil {

    private static ImMessageUtil sInstance;

    public static ImMessageUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ImMessageUtil();
        }
        return sInstance;
    }

    public void logoutImClient() {
        ImClient.getInstance().logout();
    }

    /**
     * 给对方发送通话邀请，session 为服务器返回的通话信息
     */
    public void sendCallInvite(String toUid, int type, String session) {
        // Builds {"method":"call","type":type,"session":...}. The session string is parsed first,
        // so it is embedded as a nested JSON object rather than a quoted string, and it must be
        // valid JSON.
        JSONObject obj = new JSONObject();
        obj.put("method", "call");
        obj.put("type", type);
        obj.put("session", JSONObject.parseObject(session));
        ImClient.getInstance().sendCustomMessage(toUid, obj.toJSONString());
    }
}
