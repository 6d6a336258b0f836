/*
 * Lazy singleton that hands out an UploadStrategy through a callback. It calls back synchronously
 * with a new ServerUploadImpl before createUploadImpl returns.
 */
package cn.cydano.common.upload;

import android.content.Context;

import cn.cydano.common.interfaces.CommonCallback;

public class FileUploadManager {

    private static FileUploadManager sInstance;

    public static FileUploadManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileUploadManager();
        }
        return sInstance;
    }

    /**
     * 得到上传方式，目前只有上传到自己的服务器
     */
    public void createUploadImpl(Context context, CommonCallback<UploadStrategy> callback) {
        callback.callback(new ServerUploadImpl());
    }
}
