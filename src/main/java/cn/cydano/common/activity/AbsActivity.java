/*
 * Base activity that sets the layout from getLayoutId, then calls the main() hook, and offers
 * runtime-permission helpers and location checks. Permission requests go through a
 * ProcessResultUtil created in onCreate and released in onDestroy, so the helpers only work
 * between those two callbacks. A check runs the given action at once when the permission is
 * already granted. Otherwise it first shows a dialog explaining the use, and requests the
 * permission only after the user taps OK.
 */
package cn.cydano.common.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.cydano.common.R;
import cn.cydano.common.interfaces.CommonCallback;
import cn.cydano.common.utils.ProcessResultUtil;

public abstract class AbsActivity extends FragmentActivity {

    protected Context mContext;
    private ProcessResultUtil mPermissionUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Created before setContentView and main(), so subclasses can call checkCameraPermission
        // or checkStoragePermission from inside main().
        mPermissionUtil = new ProcessResultUtil(this);
        setContentView(getLayoutId());
        main();
    }

    protected abstract int getLayoutId();

    protected void main() {
    }

    public void setTitle(String title) {
        TextView titleView = findViewById(R.id.titleView);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void checkCameraPermission(Runnable runnable, String title, String msg) {
        checkPermission(Manifest.permission.CAMERA, runnable, title, msg);
    }

    public void checkStoragePermission(Runnable runnable, String title, String msg) {
        // From API 33, reading images needs READ_MEDIA_IMAGES, and older versions use
        // READ_EXTERNAL_STORAGE, so one call covers both.
        checkPermission(Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE, runnable, title, msg);
    }

    /**
     * 没有权限时先说明用途，同意后再申请，授予后执行
     */
    private void checkPermission(final String permission, final Runnable runnable, String title, String msg) {
        // When already granted, the runnable runs synchronously and no dialog appears. Cancel in
        // the dialog does nothing, and a denied request drops the runnable without any message.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            runnable.run();
            return;
        }
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPermissionUtil.requestPermissions(new String[]{permission}, new CommonCallback<Boolean>() {
                            @Override
                            public void callback(Boolean granted) {
                                if (granted) {
                                    runnable.run();
                                }
                            }
                        });
                    }
                }).show();
    }

    public boolean hasLocationPermission() {
        // Either fine or coarse location is enough to return true.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isLocationServiceEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // True if the GPS or the network provider is on, the same two providers LocationUtil
        // chooses from; a null manager counts as disabled.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @Override
    protected void onDestroy() {
        mPermissionUtil.release();
        super.onDestroy();
    }
}
