/*
 * Keeps login identity, last known location, a mode flag, a coin name and the server base address
 * in one private SharedPreferences file, reached through a lazily created singleton. The
 * constructor reads CommonAppContext.sInstance, so getInstance must not be called before the
 * application's onCreate has run. Every setter uses apply(), so getters see new values at once
 * while the disk write finishes later. HttpClient reads uid, token and the server address from
 * here on every request, and LocationUtil writes the location values.
 */
package cn.cydano.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置，保存在 SharedPreferences 中
 */
public class CommonAppConfig {

    private static final String UID = "uid";
    private static final String TOKEN = "token";
    private static final String LOGIN = "login";
    private static CommonAppConfig sInstance;
    private final SharedPreferences mSp;

    private CommonAppConfig() {
        // Every getter and setter uses this one file name; renaming it would make all previously
        // stored values unreachable.
        mSp = CommonAppContext.sInstance.getSharedPreferences("CommonAppConfig", Context.MODE_PRIVATE);
    }

    public static CommonAppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new CommonAppConfig();
        }
        return sInstance;
    }

    public String getUid() {
        return mSp.getString(UID, "");
    }

    public String getToken() {
        return mSp.getString(TOKEN, "");
    }

    public boolean isLogin() {
        return mSp.getBoolean(LOGIN, false);
    }

    /**
     * save 为 true 时登录才算完成
     */
    public void setLoginInfo(String uid, String token, boolean save) {
        // All three keys change in one edit, so uid, token and the login flag never go out of
        // step; with save false, isLogin stays false even though uid and token are stored and
        // HttpClient still sends them.
        mSp.edit().putString(UID, uid).putString(TOKEN, token).putBoolean(LOGIN, save).apply();
    }

    public void clearLoginInfo() {
        mSp.edit().remove(UID).remove(TOKEN).remove(LOGIN).apply();
    }

    public double getLng() {
        // SharedPreferences has no double type, so doubles are stored as their raw long bits; a
        // missing key gives bits 0, which reads back as 0.0.
        return Double.longBitsToDouble(mSp.getLong("lng", 0));
    }

    public double getLat() {
        return Double.longBitsToDouble(mSp.getLong("lat", 0));
    }

    public String getProvince() {
        return mSp.getString("province", "");
    }

    public String getCity() {
        return mSp.getString("city", "");
    }

    public String getDistrict() {
        return mSp.getString("district", "");
    }

    public void setLocationInfo(double lng, double lat, String province, String city, String district) {
        mSp.edit().putLong("lng", Double.doubleToLongBits(lng)).putLong("lat", Double.doubleToLongBits(lat))
                .putString("province", province).putString("city", city).putString("district", district).apply();
    }

    /**
     * 1 为青少年模式
     */
    public int getIsState() {
        return mSp.getInt("isState", 0);
    }

    public void setIsState(int isState) {
        mSp.edit().putInt("isState", isState).apply();
    }

    public String getCoinName() {
        return mSp.getString("coinName", "钻石");
    }

    /**
     * 服务器地址，默认本机
     */
    public String getServerUrl() {
        return mSp.getString("serverUrl", "http://127.0.0.1:8080");
    }

    public void setServerUrl(String url) {
        mSp.edit().putString("serverUrl", url).apply();
    }
}
