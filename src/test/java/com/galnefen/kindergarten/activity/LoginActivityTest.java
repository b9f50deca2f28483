/*
 * Exercises the login screen. A good account stores the session in the user_info preferences and
 * in the user table, then leads to the main screen. A wrong or empty password is refused with a
 * toast. A stored teacher id skips the login unless the screen was opened with the mainSet extra.
 */
package com.galnefen.kindergarten.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.dao.XXTYUserDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void seededTeacherLogsInToMainWithSessionStored() {
        // login returns the intent the login screen starts, or null when the login is refused; the
        // next test relies on the null.
        Intent next = login("li", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences user = App.getInstance().getSharedPreferences("user_info", 0);
        assertEquals("T2", user.getString("teacher_id", null));
        assertEquals("K1", user.getString("kindgarten_id", null));
        assertEquals("123456", user.getString("teacher_pwd", null));
        // Permission holds JSON text; the test only looks for RoleType 2 inside it and does not
        // parse it.
        assertTrue(user.getString("Permission", "").contains("\"RoleType\":2"));
        assertEquals("T2", XXTYUserDao.getIstance().query().get("userId"));
        MainActivity main = start(MainActivity.class, next);
        assertTrue(texts(main.getWindow().getDecorView()).contains("幼儿园教师"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        assertNull(login("li", "wrong"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login must store no teacher_id, because a stored id is what sends the login
        // screen straight to main in the last test.
        assertNull(App.getInstance().getSharedPreferences("user_info", 0).getString("teacher_id", null));
    }

    @Test
    public void emptyPasswordIsRefusedWithoutAsking() {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_account)).setText("li");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // An empty password stops before any screen is started, so nothing is queued as the next
        // activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void startsLoggedInStraightToMainUnlessOpenedAfterLogout() {
        App.getInstance().getSharedPreferences("user_info", 0).edit().putString("teacher_id", "T2").commit();
        LoginActivity login = start(LoginActivity.class, null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // With mainSet true, the same stored id no longer forwards to main.
        LoginActivity afterLogout = start(LoginActivity.class, new Intent().putExtra("mainSet", true));
        assertNull(shadowOf(afterLogout).getNextStartedActivity());
    }
}
