/*
 * Sets the order every app test depends on: reset shared state, start the server, configure the
 * app, and only then let the subclass's own @Before run. The helpers let a test pump the main
 * looper until a condition holds, fetch the newest dialog, and search a view tree for a widget
 * type.
 */
package cn.cydano;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.cydano.common.CommonAppConfig;
import cn.cydano.common.http.HttpClient;
import cn.cydano.common.utils.LocationUtil;
import cn.cydano.im.utils.ImMessageUtil;
import cn.cydano.main.utils.CityUtil;
import stub.StubServer;

/**
 * Starts the stub server for each test, points the app at it and logs in a new user "100".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void startServer() {
        // The app's singletons outlive one test in Robolectric's class loader.
        for (Class<?> c : new Class<?>[]{CommonAppConfig.class, HttpClient.class, LocationUtil.class, CityUtil.class, ImMessageUtil.class}) {
            // Each listed class has its static sInstance set to null. This runs before the config
            // calls below so they are not made on an instance left over from an earlier test.
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        }
        // Dropping EventBus's default instance also drops subscribers that an earlier test's
        // screens left registered.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        server = StubServer.start(0);
        CommonAppConfig.getInstance().setServerUrl(server.url());
        CommonAppConfig.getInstance().setLoginInfo("100", "token100", false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (advancing its clock) until done holds, while the server answers. */
    protected static void idleUntil(BooleanSupplier done) {
        // Allows at most 200 rounds of a 50 ms looper advance plus a 10 ms real sleep. That gives
        // a condition about 10 s of looper time and at least 2 s of wall time before the assertion
        // below fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    protected static void idle() {
        // Moves the main looper's clock forward 50 ms and runs everything due by then, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The first view of that type under v, depth first. */
    protected static <T extends View> T find(View v, Class<T> type) {
        // The root itself is tested first. Children are searched in index order, and null means
        // nothing in the tree matched.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
