/*
 * Gets an image either from the camera preview or from a content picker, and copies it into a new
 * .jpg file in the app cache directory. Both paths launch their contract through the shared
 * ProcessResultUtil. Both then pass the outcome to onResult, which sends a non-null file to
 * onSuccess and null to onFailure on the registered ImageResultCallback. Set the callback before
 * launching, because it is read only when the result arrives; with none set, results are dropped.
 */
package cn.cydano.common.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import cn.cydano.common.interfaces.ImageResultCallback;

/**
 * 拍照或从相册选取图片，结果保存为缓存目录中的文件
 */
public class ProcessImageUtil {

    private final FragmentActivity mActivity;
    private final ProcessResultUtil mProcessResultUtil;
    /**
     * Optional; while null, results are discarded and beforeCamera is skipped.
     */
    private ImageResultCallback mResultCallback;

    public ProcessImageUtil(FragmentActivity activity) {
        mActivity = activity;
        mProcessResultUtil = new ProcessResultUtil(activity);
    }

    public void setImageResultCallback(ImageResultCallback resultCallback) {
        mResultCallback = resultCallback;
    }

    public void getImageByCamera() {
        if (mResultCallback != null) {
            // Runs before the camera contract is launched, so the caller can act before the camera
            // screen opens.
            mResultCallback.beforeCamera();
        }
        mProcessResultUtil.launch(new ActivityResultContracts.TakePicturePreview(), null, new ActivityResultCallback<Bitmap>() {
            @Override
            public void onActivityResult(Bitmap bitmap) {
                File file = newFile();
                try (OutputStream out = new FileOutputStream(file)) {
                    // A null bitmap, meaning no picture was returned, and a failed JPEG
                    // compression at quality 90 both count as failure.
                    if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                        file = null;
                    }
                } catch (Exception e) {
                    file = null;
                }
                onResult(file);
            }
        });
    }

    public void getImageByAlumb() {
        mProcessResultUtil.launch(new ActivityResultContracts.GetContent(), "image/*", new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                File file = newFile();
                // Any exception while opening the picked uri or copying its bytes maps to failure;
                // try-with-resources closes both streams either way.
                try (InputStream in = mActivity.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    file = null;
                }
                onResult(file);
            }
        });
    }

    private File newFile() {
        // The millisecond timestamp gives each call a new name of the form avatar_<millis>.jpg in
        // the cache directory.
        return new File(mActivity.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
    }

    private void onResult(File file) {
        if (mResultCallback == null) {
            return;
        }
        if (file != null) {
            mResultCallback.onSuccess(file);
        } else {
            mResultCallback.onFailure();
        }
    }
}
