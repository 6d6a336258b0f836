/*
 * Asks the server to start a call. On approval it sends the call invitation over IM, using the
 * first info element as the session, and toasts a calling message with the callee's nickname. Any
 * other response toasts the server message. The request is tagged startCall, the same tag cancel
 * uses.
 */
package cn.cydano.im.presenter;

import android.content.Context;

import cn.cydano.common.http.HttpCallback;
import cn.cydano.common.http.HttpClient;
import cn.cydano.common.utils.ToastUtil;
import cn.cydano.common.utils.WordUtil;
import cn.cydano.im.R;
import cn.cydano.im.utils.ImMessageUtil;
import cn.cydano.one.bean.ChatLiveBean;

/**
 * 发起通话：服务器同意后通过 IM 给对方发送通话邀请
 */
public class CheckChatPresenter {

    /**
     * The context is not kept.
     */
    public CheckChatPresenter(Context context) {
    }

    /**
     * type 1 视频 2 语音
     */
    public void chatAudToAncStart(final String toUid, final int type, final ChatLiveBean bean) {
        HttpClient.getInstance().post("startCall", "startCall")
                .params("touid", toUid)
                .params("type", type)
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // Approval needs code 0 and at least one info element; bean is used only
                        // for its nickname.
                        if (code == 0 && info.length > 0) {
                            ImMessageUtil.getInstance().sendCallInvite(toUid, type, info[0]);
                            ToastUtil.show(String.format(WordUtil.getString(R.string.chat_calling), bean.getUserNiceName()));
                        } else {
                            ToastUtil.show(msg);
                        }
                    }
                });
    }

    public void cancel() {
        HttpClient.getInstance().cancel("startCall");
    }
}
