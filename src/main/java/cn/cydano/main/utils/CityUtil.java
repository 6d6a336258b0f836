/*
 * Loads the province list from assets/city.json on a worker thread, caches it in the singleton,
 * and delivers it on the main thread. load is synchronized, so concurrent requests read the file
 * once and later calls return the cache. getCityList returns the cache directly and stays null
 * until a load succeeds.
 */
package cn.cydano.main.utils;

import android.os.Handler;
import android.os.Looper;

import cn.cydano.common.CommonAppContext;
import cn.cydano.common.interfaces.CommonCallback;
import cn.qqtheme.framework.entity.Province;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表：从 assets/city.json 读取一次并缓存
 */
public class CityUtil {

    private static CityUtil sInstance;
    /**
     * Volatile so a list set by the worker thread is seen by getCityList on other threads.
     */
    private volatile ArrayList<Province> mCityList;

    private CityUtil() {
    }

    public static synchronized CityUtil getInstance() {
        if (sInstance == null) {
            sInstance = new CityUtil();
        }
        return sInstance;
    }

    // 已缓存的列表，未加载时为 null
    public ArrayList<Province> getCityList() {
        return mCityList;
    }

    // 在子线程读取并解析，主线程回调；失败回调 null
    public void getCityListFromAssets(final CommonCallback<ArrayList<Province>> callback) {
        // Each call starts its own thread; calls share work only through the cache.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Province> list = load();
                // Results are posted to the main looper, so callbacks can touch views; with a null
                // callback the list is still cached.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.callback(list);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null if reading or parsing fails or the parser yields null; a failed load is tried
     * again on the next call.
     */
    private synchronized ArrayList<Province> load() {
        if (mCityList != null) {
            return mCityList;
        }
        try (InputStream in = CommonAppContext.sInstance.getAssets().open("city.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The whole file is gathered as bytes before decoding, so UTF-8 characters split
            // across 4096-byte reads are decoded intact.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            List<Province> list = JSON.parseArray(new String(out.toByteArray(), StandardCharsets.UTF_8), Province.class);
            if (list != null) {
                mCityList = new ArrayList<>(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCityList;
    }
}
