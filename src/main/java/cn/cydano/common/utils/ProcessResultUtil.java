/*
 * Launches an ActivityResultContract on the activity's registry with a one-off registration and
 * returns the result through a callback; the permission helper is built on top of it. Each launch
 * registers under a fresh key and keeps its launcher in mLaunchers. The launcher is unregistered
 * as soon as its result arrives. release unregisters whatever is still pending, such as launches
 * whose result never came back.
 */
package cn.cydano.common.utils;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.cydano.common.interfaces.CommonCallback;

/**
 * 通过 Activity 的 ActivityResultRegistry 申请权限、获取返回结果
 */
public class ProcessResultUtil {

    /**
     * Shared by all instances and only ever incremented, so every registration key is distinct,
     * e.g. ProcessResultUtil0, then ProcessResultUtil1.
     */
    private static int sKey;
    private final FragmentActivity mActivity;
    private final List<ActivityResultLauncher<?>> mLaunchers = new ArrayList<>();

    public ProcessResultUtil(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * 全部权限都已授予或全部同意后回调 true，否则 false
     */
    public void requestPermissions(String[] permissions, final CommonCallback<Boolean> callback) {
        // If every permission is already granted, the callback runs synchronously with true and no
        // request is launched; an empty array also gives true.
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            callback.callback(true);
            return;
        }
        launch(new ActivityResultContracts.RequestMultiplePermissions(), permissions, new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                // An empty result map counts as denied; otherwise a single false denies the whole
                // request.
                callback.callback(!result.isEmpty() && !result.containsValue(false));
            }
        });
    }

    /**
     * 启动并在结果返回后回调，用完即注销
     */
    public <I, O> void launch(ActivityResultContract<I, O> contract, I input, final ActivityResultCallback<O> callback) {
        ActivityResultRegistry registry = mActivity.getActivityResultRegistry();
        // The inner callback must unregister its own launcher, but register returns that launcher
        // only afterwards. This one-slot array lets the callback read the launcher once it is
        // assigned below, which happens before launch, so before any result.
        final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        // This register overload takes no LifecycleOwner, so the registration lasts until
        // unregister is called; that is why each launcher is tracked here and freed in the
        // callback or in release.
        ActivityResultLauncher<I> launcher = registry.register("ProcessResultUtil" + (sKey++), contract, new ActivityResultCallback<O>() {
            @Override
            public void onActivityResult(O result) {
                // Unregistering before forwarding the result means this launcher is used only
                // once, and it is dropped from the pending list.
                holder[0].unregister();
                mLaunchers.remove(holder[0]);
                callback.onActivityResult(result);
            }
        });
        holder[0] = launcher;
        mLaunchers.add(launcher);
        launcher.launch(input);
    }

    /**
     * Call when the owner goes away, to unregister launches still waiting for a result.
     */
    public void release() {
        for (ActivityResultLauncher<?> launcher : mLaunchers) {
            launcher.unregister();
        }
        mLaunchers.clear();
    }
}
