/*
 * Resolves a string resource id through the shared CommonAppContext.sInstance context.
 */
package cn.cydano.common.utils;

import cn.cydano.common.CommonAppContext;

public class WordUtil {

    public static String getString(int res) {
        return CommonAppContext.sInstance.getString(res);
    }
}
