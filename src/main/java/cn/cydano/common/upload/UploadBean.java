/*
 * Pairs a local file to upload with the remote name that ServerUploadImpl fills in; the remote
 * name stays null until that file's upload succeeds.
 */
package cn.cydano.common.upload;

import java.io.File;

public class UploadBean {

    private final File mOriginFile;
    private String mRemoteFileName;//上传后的地址

    public UploadBean(File originFile) {
        mOriginFile = originFile;
    }

    public File getOriginFile() {
        return mOriginFile;
    }

    public String getRemoteFileName() {
        return mRemoteFileName;
    }

    public void setRemoteFileName(String remoteFileName) {
        mRemoteFileName = remoteFileName;
    }
}
