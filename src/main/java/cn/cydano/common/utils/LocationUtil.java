/*
 * startLocation registers mListener with the first enabled provider, preferring GPS over network,
 * and sets mRunning so repeated calls do nothing while a fix is pending. The first fix unregisters
 * the listener and clears mLocationManager. A background thread then reverse-geocodes, and the
 * main thread writes CommonAppConfig, clears mRunning and posts LocationEvent. If no fix ever
 * arrives, mRunning stays true and later startLocation calls do nothing.
 */
package cn.cydano.common.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.cydano.common.CommonAppConfig;
import cn.cydano.common.CommonAppContext;
import cn.cydano.common.event.LocationEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

/**
 * 系统定位：取到第一次位置后停止，保存经纬度和省市区，发送 LocationEvent
 */
public class LocationUtil {

    private static LocationUtil sInstance;
    private boolean mRunning;
    private LocationManager mLocationManager;
    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        // Android 10 及以下这三个方法没有默认实现
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static synchronized LocationUtil getInstance() {
        if (sInstance == null) {
            sInstance = new LocationUtil();
        }
        return sInstance;
    }

    public void startLocation() {
        if (mRunning) {
            return;
        }
        // The application context is used, so the listener is not tied to any activity.
        LocationManager lm = (LocationManager) CommonAppContext.sInstance.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        // With both providers off, nothing is requested and mRunning stays false, so a later call
        // can try again.
        if (provider == null) {
            return;
        }
        // Without location permission, requestLocationUpdates throws SecurityException; it is
        // swallowed and mRunning stays false. The 0 ms and 0 m limits ask for the first fix as
        // soon as possible, delivered on the main looper.
        try {
            lm.requestLocationUpdates(provider, 0L, 0f, mListener, Looper.getMainLooper());
            mLocationManager = lm;
            mRunning = true;
        } catch (SecurityException ignored) {
        }
    }

    private void onLocation(Location location) {
        // Callbacks already queued before removeUpdates took effect find this null and are
        // ignored.
        if (mLocationManager == null) {
            return; // 第一次定位已处理
        }
        mLocationManager.removeUpdates(mListener);
        mLocationManager = null;
        final double lng = location.getLongitude(), lat = location.getLatitude();
        // 反查地址可能访问网络，放到子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonAppConfig config = CommonAppConfig.getInstance();
                // Starting from the stored names means a failed or empty geocode keeps the last
                // saved province, city and district, while longitude and latitude are still
                // updated.
                String province = config.getProvince(), city = config.getCity(), district = config.getDistrict();
                if (Geocoder.isPresent()) {
                    try {
                        List<Address> list = new Geocoder(CommonAppContext.sInstance, Locale.getDefault()).getFromLocation(lat, lng, 1);
                        // A result without a locality is skipped, so the names are replaced
                        // together or not at all; the sub-locality may still be null.
                        if (list != null && list.size() > 0 && list.get(0).getLocality() != null) {
                            Address a = list.get(0);
                            province = a.getAdminArea();
                            city = a.getLocality();
                            district = a.getSubLocality();
                        }
                    } catch (Exception ignored) {
                    }
                }
                final String p = province, c = city, d = district;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Saved before the event is posted, so listeners reading CommonAppConfig
                        // see the new values.
                        CommonAppConfig.getInstance().setLocationInfo(lng, lat, p, c, d);
                        mRunning = false;
                        EventBus.getDefault().post(new LocationEvent());
                    }
                });
            }
        }).start();
    }
}
