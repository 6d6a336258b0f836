/*
 * Pluggable upload backend; FileUploadManager supplies ServerUploadImpl as the implementation.
 */
package cn.cydano.common.upload;

import java.util.List;

public interface UploadStrategy {

    /**
     * 依次上传，全部成功后 success 为 true
     */
    void upload(List<UploadBean> list, boolean needCompress, UploadCallback callback);
}
