/*
 * Exercises the settings screens as logged-in teachers: logout from two screens, password change,
 * notification switches, refreshing the cached students, the update check, feedback and three info
 * pages. Most tests observe their effects through the user_info and main_setting preferences, the
 * store, the local user record and database, and Robolectric's records of started and stopped
 * components, dialogs and toasts. Two tests change shared store data and then put it back, so
 * later tests see the seeded data.
 */
package com.galnefen.kindergarten.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.About;
import com.galnefen.kindergarten.activity.ChangePassword;
import com.galnefen.kindergarten.activity.Feedback;
import com.galnefen.kindergarten.activity.LoginActivity;
import com.galnefen.kindergarten.activity.MainSetting;
import com.galnefen.kindergarten.activity.NewFeaturesIntroduce;
import com.galnefen.kindergarten.activity.NormalSetting;
import com.galnefen.kindergarten.activity.OnlineAssistence;
import com.galnefen.kindergarten.activity.Setting;
import com.galnefen.kindergarten.common.bean.Student;
import com.galnefen.kindergarten.common.dao.XXTYUserDao;
import com.galnefen.kindergarten.common.db.ORMDBOpenHelper;
import com.galnefen.kindergarten.service.GetMessageService;
import com.galnefen.stubserver.StubServer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTest {

    static App app() {
        return App.getInstance();
    }

    @Test
    public void logoutClearsSessionStopsPollingAndOpensLogin() {
        login("li", "123456");
        Setting setting = start(Setting.class, null);
        setting.findViewById(R.id.log_out).performClick();
        // Idling the main looper runs the work queued by the logout click before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The session counts as ended when teacher_id is gone from user_info.
        assertNull(app().getSharedPreferences("user_info", 0).getString("teacher_id", null));
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The Login Intent started by this screen carries mainSet=true.
        assertTrue(next.getBooleanExtra("mainSet", false));
        assertTrue(setting.isFinishing());
        // the STOP broadcast reached PushMessageReceiver, which stopped the poller
        assertEquals("com.galnefen.kindergarten.service.GetMessageService",
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void olderSettingScreenLogsOutAndStopsThePoller() {
        login("li", "123456");
        MainSetting screen = start(MainSetting.class, null);
        // This screen's logout takes effect without idling the looper, so its results are checked
        // right after the click.
        screen.findViewById(R.id.out_login).performClick();
        assertNull(app().getSharedPreferences("user_info", 0).getString("teacher_id", null));
        assertEquals(GetMessageService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs in and asks to change the password from old to 654321. */
    static ChangePassword changePassword(String account, String old) {
        // The login always uses 123456, so any other value for old makes the typed current
        // password wrong.
        login(account, "123456");
        ChangePassword screen = start(ChangePassword.class, null);
        ((EditText) screen.findViewById(R.id.current_password_setting)).setText(old);
        ((EditText) screen.findViewById(R.id.new_password_setting)).setText("654321");
        ((EditText) screen.findViewById(R.id.verify_password_setting)).setText("654321");
        screen.findViewById(R.id.complete_change_password).performClick();
        return screen;
    }

    @Test
    public void changedPasswordIsStoredAndSessionEnds() {
        ChangePassword screen = changePassword("zhao", "123456");
        // A successful change ends with the screen finishing, and waiting for that puts the store
        // check after the request.
        waitFor(screen::isFinishing);
        Map<String, Object> zhao = StubServer.store.first("teacher", "account", "zhao");
        assertEquals("654321", zhao.get("password"));
        // The seeded password is restored so that other tests can still log in as zhao with
        // 123456.
        zhao.put("password", "123456");
        // The password change also ends the session.
        assertNull(app().getSharedPreferences("user_info", 0).getString("teacher_id", null));
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        changePassword("li", "000000");
        // A wrong old password is refused with a toast and leaves li's stored password unchanged.
        assertEquals("输入密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", StubServer.store.first("teacher", "account", "li").get("password"));
    }

    /** A tap on the left half of a switch turns it on, on the right half off. */
    static void slide(View view, boolean on) {
        // The tap lands 1 px from the chosen edge; for a width of 100 the off tap is at x=99.
        float x = on ? 1 : view.getWidth() - 1;
        // Both events use one timestamp and one point, so together they form a single tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void notificationSwitchOffIsStoredForTheNotifier() {
        login("li", "123456");
        NormalSetting screen = start(NormalSetting.class, null);
        // Turning notifications off is stored in the main_setting preferences and in the user
        // record, where sound is also set to "false".
        slide(screen.findViewById(R.id.msg_hint), false);
        // The default of true means a missing key fails this check.
        assertTrue(!app().getSharedPreferences("main_setting", 0).getBoolean("SETTINGS_NOTIFICATION_ENABLED", true));
        Map<String, ?> user = XXTYUserDao.getIstance().query();
        assertEquals("false", user.get("SETTINGS_NOTIFICATION_ENABLED"));
        assertEquals("false", user.get("SETTINGS_SOUND_ENABLED"));
        slide(screen.findViewById(R.id.voice_hint), true);
        // With notifications off, turning the sound switch on still leaves the stored sound
        // setting at "false".
        assertEquals("false", XXTYUserDao.getIstance().query().get("SETTINGS_SOUND_ENABLED"));
    }

    @Test
    public void updateKindergartenInfoCachesTheTeachersStudents() throws Exception {
        login("li", "123456");
        Setting setting = start(Setting.class, null);
        setting.findViewById(R.id.update_Kindergarten_Info_ll).performClick();
        // The toast marks the end of the update, so the cache is read only after it appears.
        waitFor(() -> "学生信息已更新".equals(ShadowToast.getTextOfLatestToast()));
        java.util.List<Student> cached = ORMDBOpenHelper.getHelper(app()).getDao(Student.class).queryForAll();
        // li's students are cached as two rows, and the first is in class 大一班.
        assertEquals(2, cached.size());
        assertEquals("大一班", cached.get(0).getClassname());
    }

    @Test
    public void checkUpdateOffersANewerVersion() {
        login("li", "123456");
        // The added version row must be offered by the check as version 3.0.0; it is removed at
        // the end.
        Map<String, Object> v = StubServer.store.add("appVersion", "VersionCode", 99999, "VersionName", "3.0.0",
                "Url", "http://127.0.0.1/app.apk", "Description", "新版本");
        Setting setting = start(Setting.class, null);
        setting.findViewById(R.id.chack_update_ll).performClick();
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本 3.0.0"));
        StubServer.store.table("appVersion").remove(v);
    }

    @Test
    public void feedbackIsSent() {
        login("li", "123456");
        Feedback screen = start(Feedback.class, null);
        ((EditText) screen.findViewById(R.id.opinion_content)).setText("希望增加请假审批");
        screen.findViewById(R.id.feedback_submit).performClick();
        waitFor(() -> "谢谢您的建议".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> row = StubServer.store.first("opinion", "Content", "希望增加请假审批");
        // The feedback row is stored under li's user id T2.
        assertEquals("T2", row.get("UserId"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutNewFeaturesAndHelpOpenFromSetting() {
        login("li", "123456");
        Setting setting = start(Setting.class, null);
        // The three arrays are parallel: the same index gives the row to click, the screen it
        // opens and that screen's title.
        int[] rows = {R.id.about_me_ll, R.id.new_features_introduce, R.id.online_assistence_ll};
        Class<?>[] screens = {About.class, NewFeaturesIntroduce.class, OnlineAssistence.class};
        String[] titles = {"关于我们", "新功能介绍", "在线帮助"};
        for (int i = 0; i < rows.length; i++) {
            setting.findViewById(rows[i]).performClick();
            Intent next = shadowOf(setting).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // asSubclass only works because each of the three screens is a subclass of About; for
            // any other class it would throw.
            About page = start(screens[i].asSubclass(About.class), next);
            // The window text must begin with the back label, followed by the page's title.
            assertTrue(texts(page.getWindow().getDecorView()).startsWith("返回\n" + titles[i]));
        }
    }
}
