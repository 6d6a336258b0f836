/*
 * Shows short toasts through the shared CommonAppContext.sInstance context, so no activity is
 * needed; null or empty text, including a resource that resolves to empty, shows nothing.
 */
package cn.cydano.common.utils;

import android.text.TextUtils;
import android.widget.Toast;

import cn.cydano.common.CommonAppContext;

public class ToastUtil {

    public static void show(int res) {
        show(WordUtil.getString(res));
    }

    public static void show(String s) {
        if (!TextUtils.isEmpty(s)) {
            Toast.makeText(CommonAppContext.sInstance, s, Toast.LENGTH_SHORT).show();
        }
    }
}
