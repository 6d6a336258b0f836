/*
 * Uploads files one after another through HttpClient's upload service, starting the next index
 * only from the previous success callback. The first failure stops the chain and reports false
 * with the list as it is: earlier beans keep their URLs and later ones keep a null remote name.
 */
package cn.cydano.common.upload;

import com.alibaba.fastjson.JSON;

import java.util.List;

import cn.cydano.common.http.HttpCallback;
import cn.cydano.common.http.HttpClient;

/**
 * 上传到服务器的 upload 接口，返回的 url 作为远程文件名
 */
public class ServerUploadImpl implements UploadStrategy {

    @Override
    public void upload(List<UploadBean> list, boolean needCompress, UploadCallback callback) {
        uploadNext(list, 0, callback);
    }

    private void uploadNext(final List<UploadBean> list, final int index, final UploadCallback callback) {
        // An empty list reports success at once without sending any request.
        if (index >= list.size()) {
            callback.onFinish(list, true);
            return;
        }
        final UploadBean bean = list.get(index);
        // Every upload uses the tag "upload", so HttpClient.cancel("upload") stops the chain; a
        // cancelled call gets no callback, so onFinish is then never reached.
        HttpClient.getInstance().post("upload", "upload").upload(bean.getOriginFile(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Success needs code 0 and at least one info element, whose "url" field becomes
                // the remote name.
                if (code == 0 && info.length > 0) {
                    bean.setRemoteFileName(JSON.parseObject(info[0]).getString("url"));
                    uploadNext(list, index + 1, callback);
                } else {
                    callback.onFinish(list, false);
                }
            }

            @Override
            public void onError() {
                callback.onFinish(list, false);
            }
        });
    }
}
