/*
 * Hooks for an image flow: one before the camera starts, one with the resulting File, and one for
 * failure.
 */
package cn.cydano.common.interfaces;

import java.io.File;

public interface ImageResultCallback {
    //拍照前
    void beforeCamera();

    void onSuccess(File file);

    void onFailure();
}
