/*
 * Exercises SetProfileActivity as the login step reaches it. open builds a UserBean, has a plain
 * Activity call SetProfileActivity.forward and launches the captured intent. Helpers work each
 * picker through the newest dialog, answer runtime permission requests, and feed a picked image or
 * camera photo back as an activity result. The tests cover the age prompt shown on open, the
 * avatar sources and refused permissions, picker output, the checks save makes in turn, the avatar
 * upload and profile save, and the logout done by back. LoginListener counts LoginSuccessEvent
 * posts on the default EventBus.
 */
package cn.cydano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import cn.cydano.common.CommonAppConfig;
import cn.cydano.common.bean.UserBean;
import cn.cydano.common.event.LoginSuccessEvent;
import cn.cydano.common.interfaces.CommonCallback;
import cn.cydano.main.R;
import cn.cydano.main.activity.MainActivity;
import cn.cydano.main.activity.SetProfileActivity;
import cn.cydano.main.http.MainHttpUtil;
import imsdk.ImClient;

public class SetProfileActivityTest extends AppTestBase {

    public static class LoginListener {
        /**
         * The save test expects exactly one event over the whole run, failed upload included.
         */
        int events;

        @Subscribe
        public void onLogin(LoginSuccessEvent e) {
            events++;
        }
    }

    private SetProfileActivity open(String nickname, String avatar, int loginType) {
        UserBean u = new UserBean();
        u.setUserNiceName(nickname);
        u.setAvatar(avatar);
        u.setLoginType(loginType);
        // The login screen opens it.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        SetProfileActivity.forward(login, u, true, 1);
        // The intent that forward started is replayed unchanged, so the screen gets exactly what
        // forward put into it.
        Intent intent = shadowOf(login).getNextStartedActivity();
        SetProfileActivity a = Robolectric.buildActivity(SetProfileActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static DialogFragment ageDialog(SetProfileActivity a) {
        // The age prompt is found by its fragment tag. A null result means it was removed or never
        // added.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CommonConfirmDialogFragment");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a button of the newest dialog, which must be an AlertDialog, then lets the click's
     * work run.
     */
    private static void confirm(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        idle();
    }

    /** The permission request that the screen just made, answered. */
    private static void answerPermission(Activity a, boolean grant) {
        // Only the most recent request is answered. Granting in the shadow application first makes
        // later permission checks agree with the result sent.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        }
        // A single result value is sent, so this suits only requests for one permission.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    /** Avatar -> album -> explanation -> grant -> the system picker hands back an image. */
    private static void pickAvatarFromAlbum(SetProfileActivity a) throws Exception {
        a.findViewById(R.id.avatar).performClick();
        // Item 1 of the avatar menu is the album; item 0, used in the camera test, is the camera.
        shadowOf((AlertDialog) latestDialog()).clickOnItem(1);
        idle();
        assertEquals("申请相册访问权限", shadowOf((AlertDialog) latestDialog()).getTitle());
        confirm(DialogInterface.BUTTON_POSITIVE);
        answerPermission(a, true);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/1");
        // The path is relative to the working directory, so the test must run from the module
        // root. Real PNG bytes let the picked image decode.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap-xxhdpi/app_logo.png"));
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        // receiveResult pairs RESULT_OK with the intent the screen started, as the system picker
        // would.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /**
     * month is zero-based, as in DatePickerDialog.updateDate, so (1990, 0, 1) shows as 1990-01-01
     * and (1995, 5, 15) falls in June.
     */
    private static void pickBirthday(SetProfileActivity a, int year, int month, int day) {
        a.findViewById(R.id.birthday).performClick();
        ((DatePickerDialog) latestDialog()).updateDate(year, month, day);
        confirm(DialogInterface.BUTTON_POSITIVE);
    }

    private static void pickConstellation(SetProfileActivity a, int index) {
        a.findViewById(R.id.select_constellation).performClick();
        // The NumberPicker value is the constellation's index; index 4 reads 狮子座.
        find(latestDialog().getWindow().getDecorView(), NumberPicker.class).setValue(index);
        confirm(DialogInterface.BUTTON_POSITIVE);
    }

    private static void pickCity(SetProfileActivity a) {
        a.findViewById(R.id.select_city).performClick();
        // The city dialog appears only once its data has loaded. The wait is for an AlertDialog
        // holding a NumberPicker before its preselected value is confirmed.
        idleUntil(() -> latestDialog() instanceof AlertDialog && find(latestDialog().getWindow().getDecorView(), NumberPicker.class) != null);
        confirm(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Fills every field that save checks after the avatar with values it accepts: height 170,
     * weight 52, the preselected city, constellation index 4 and a non-empty intro.
     */
    private static void fillAllButAvatar(SetProfileActivity a) {
        pickBirthday(a, 1995, 5, 15);
        ((TextView) a.findViewById(R.id.height)).setText("170");
        ((TextView) a.findViewById(R.id.weight)).setText("52");
        pickCity(a);
        pickConstellation(a, 4);
        ((TextView) a.findViewById(R.id.intro)).setText("喜欢旅行");
    }

    private static void saveExpecting(SetProfileActivity a, String toast) {
        a.findViewById(R.id.btn_save).performClick();
        idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // A refusal must never close the screen.
        assertFalse(a.isFinishing());
    }

    @Test
    public void opensWithUserAndDefaultAvatar_ageDialogAgreeStaysDeclineFinishes() {
        SetProfileActivity a = open("小明", "", 0);
        assertEquals("小明", text(a, R.id.nickname));
        assertEquals("完善资料", text(a, R.id.titleView));
        ImageView avatar = a.findViewById(R.id.avatar);
        idleUntil(() -> avatar.getDrawable() != null);
        // The prompt shows on open. Agreeing removes it and keeps the screen, and declining
        // finishes it.
        assertTrue(ageDialog(a).getDialog().isShowing());
        ageDialog(a).getDialog().findViewById(R.id.btn_agree).performClick();
        idle();
        assertFalse(a.isFinishing());
        assertTrue(ageDialog(a) == null || ageDialog(a).getDialog() == null);

        SetProfileActivity b = open("小明", "", 0);
        TextView decline = ageDialog(b).getDialog().findViewById(R.id.btn_cancel);
        assertEquals("否", decline.getText().toString());
        decline.performClick();
        idle();
        assertTrue(b.isFinishing());
    }

    @Test
    public void avatarFromCameraShowsAfterPermission() {
        SetProfileActivity a = open("小明", "", 0);
        a.findViewById(R.id.avatar).performClick();
        shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
        idle();
        assertEquals("申请相机权限", shadowOf((AlertDialog) latestDialog()).getTitle());
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The camera permission is asked for only after the explanation dialog is confirmed.
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(a, true);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", started.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The capture result carries a bitmap in the data extra. The screen has to write it to
        // mAvatarFile, which must then be non-empty.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();
        File file = ReflectionHelpers.getField(a, "mAvatarFile");
        assertTrue(file.length() > 0);
    }

    @Test
    public void avatarNotTakenWhenPermissionRefused() {
        SetProfileActivity a = open("小明", "", 0);
        a.findViewById(R.id.avatar).performClick();
        shadowOf((AlertDialog) latestDialog()).clickOnItem(1);
        idle();
        confirm(DialogInterface.BUTTON_POSITIVE);
        answerPermission(a, false);
        ShadowActivity.IntentForResult last = shadowOf(a).getNextStartedActivityForResult();
        // A refused permission must not lead on to the album picker.
        assertNotEquals(Intent.ACTION_GET_CONTENT, last.intent.getAction());
    }

    @Test
    public void birthdayConstellationCityAndIntroCounter() {
        // The stored province, city and district seed the city picker. Its label joins all three,
        // while mZoneVal keeps only the district.
        CommonAppConfig.getInstance().setLocationInfo(116.4, 39.9, "广东省", "广州市", "天河区");
        SetProfileActivity a = open("小明", "", 0);
        pickBirthday(a, 1990, 0, 1);
        assertEquals("1990-01-01", text(a, R.id.birthday));
        // The stored birthday is the same date with no separators.
        assertEquals("19900101", ReflectionHelpers.getField(a, "mBirthdayVal"));

        pickConstellation(a, 4);
        assertEquals("狮子座", text(a, R.id.select_constellation));

        // The picker starts at the stored location.
        pickCity(a);
        assertEquals("广东省广州市天河区", text(a, R.id.select_city));
        assertEquals("天河区", ReflectionHelpers.getField(a, "mZoneVal"));

        ((TextView) a.findViewById(R.id.intro)).setText("你好呀");
        // The counter shows characters typed out of 100, so three characters give 3/100.
        assertEquals("3/100", text(a, R.id.intro_num));
    }

    @Test
    public void saveUploadsAvatarStoresProfileAndOpensMain() throws Exception {
        LoginListener listener = new LoginListener();
        // Registered before the screen opens, so the one LoginSuccessEvent posted by a successful
        // save is counted.
        EventBus.getDefault().register(listener);
        SetProfileActivity a = open("小明", "", 0);
        pickAvatarFromAlbum(a);
        ((TextView) a.findViewById(R.id.nickname)).setText("小雪");
        a.findViewById(R.id.rb_select_boy).performClick();
        fillAllButAvatar(a);
        // A failed upload closes the loading dialog and tells so; the screen stays.
        CommonAppConfig.getInstance().setServerUrl(server.url() + "/down");
        saveExpecting(a, "头像上传失败");
        assertFalse(latestDialog().isShowing());
        CommonAppConfig.getInstance().setServerUrl(server.url());
        a.findViewById(R.id.btn_save).performClick();
        // Success finishes the screen, starts MainActivity with MainType 1, keeps user 100 logged
        // in and posts one login event.
        idleUntil(a::isFinishing);

        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("MainType", -1));
        assertTrue(CommonAppConfig.getInstance().isLogin());
        assertEquals("100", CommonAppConfig.getInstance().getUid());
        assertEquals(1, listener.events);

        // The server keeps what was sent, with the uploaded avatar.
        Object[][] got = new Object[1][];
        // The profile is read back through the app's own request, and its callback comes through
        // the looper, so the test waits for it.
        MainHttpUtil.getBaseInfo(new CommonCallback<Object[]>() {
            @Override
            public void callback(Object[] args) {
                got[0] = args;
            }
        });
        idleUntil(() -> got[0] != null);
        UserBean saved = (UserBean) got[0][0];
        assertEquals("小雪", saved.getUserNiceName());
        // The saved avatar is a URL under the stub's files path, so the upload's result replaced
        // the empty starting avatar.
        assertTrue(saved.getAvatar().startsWith(server.url() + "/files/"));
    }

    @Test
    public void saveChecksEachValueInOrderAndShowsServerRefusal() {
        // Save reports only the first field that fails, in a fixed order. Each step fixes one
        // field and expects the next message.
        SetProfileActivity a = open("", "", 0);
        saveExpecting(a, "请填写昵称");
        ((TextView) a.findViewById(R.id.nickname)).setText("小雪");
        // Login type 0 needs a picked avatar.
        saveExpecting(a, "请上传头像");

        // Another login type may keep its avatar URL.
        a = open("小雪", "http://127.0.0.1/a.png", 1);
        saveExpecting(a, "请选择生日");
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH), d = c.get(Calendar.DAY_OF_MONTH);
        // Birthdays are set relative to today. Exactly 18 years ago passes, one day later fails,
        // 101 years ago fails and 100 years ago passes.
        pickBirthday(a, y - 18, m, d);
        // 18 today passes the age check.
        saveExpecting(a, "请填写身高");
        c.add(Calendar.DAY_OF_MONTH, 1);
        pickBirthday(a, c.get(Calendar.YEAR) - 18, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        saveExpecting(a, "年龄必须在 18 岁到 100 岁之间");
        pickBirthday(a, y - 101, m, d);
        saveExpecting(a, "年龄必须在 18 岁到 100 岁之间");
        pickBirthday(a, y - 100, m, d);
        saveExpecting(a, "请填写身高");
        ((TextView) a.findViewById(R.id.height)).setText("0");
        saveExpecting(a, "请填写体重");
        ((TextView) a.findViewById(R.id.weight)).setText("50");
        saveExpecting(a, "请选择居住城市");
        pickCity(a);
        saveExpecting(a, "请选择星座");
        pickConstellation(a, 0);
        saveExpecting(a, "请填写个人介绍");
        ((TextView) a.findViewById(R.id.intro)).setText("你好");
        // The server refuses a height of 0 and the screen stays.
        saveExpecting(a, "请填写正确的身高和体重");
        // The server's refusal leaves isLogin false, unlike the successful save.
        assertFalse(CommonAppConfig.getInstance().isLogin());
    }

    @Test
    public void backClearsLoginAndLogsOutIm() {
        int logouts = ImClient.getInstance().getLogoutCount();
        SetProfileActivity a = open("小明", "", 0);
        a.findViewById(R.id.btn_back).performClick();
        // Back sets the stored uid to an empty string, logs out of ImClient once and finishes the
        // screen.
        assertEquals("", CommonAppConfig.getInstance().getUid());
        assertEquals(logouts + 1, ImClient.getInstance().getLogoutCount());
        assertTrue(a.isFinishing());
        assertNotNull(a);
    }
}
