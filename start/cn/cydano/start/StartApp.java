package cn.cydano.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.cydano.common.CommonAppConfig;
import cn.cydano.common.bean.UserBean;
import cn.cydano.main.activity.MainActivity;
import cn.cydano.main.activity.SetProfileActivity;
import stub.StubServer;

/**
 * Starts the app on this machine: Robolectric is the Android host, the stub server from stubs/server
 * is the app's server. Opens MainActivity (the launcher) and SetProfileActivity (as the login flow
 * does) and saves a PNG of each screen under target/.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            CommonAppConfig config = CommonAppConfig.getInstance();
            config.setServerUrl(server.url());
            config.setLocationInfo(116.40, 39.90, "北京市", "北京市", "朝阳区");
            config.setLoginInfo("100", "token100", false);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idleUntil(() -> {
                RecyclerView list = findList(main.getWindow().getDecorView());
                return list != null && list.getChildCount() > 0;
            });
            save(main, "MainActivity");

            UserBean u = new UserBean();
            u.setUserNiceName("新用户");
            SetProfileActivity.forward(main, u, false, 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            SetProfileActivity profile = Robolectric.buildActivity(SetProfileActivity.class, intent).setup().get();
            idleUntil(() -> false);
            save(profile, "SetProfileActivity");
        } finally {
            server.stop();
        }
    }

    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView && v.isShown()) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findList(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
