/*
 * Reaches the class screens from the main screen as teacher wang and checks how classes and
 * children are picked. The entry helpers log in, start the main screen and tap a named entry. The
 * two-argument form also runs the class picker and feeds its result back to the main screen, which
 * then starts the next screen. pickClass taps a grade button and then a class button on the class
 * info screen. DayRecordTest reuses these helpers.
 */
package com.galnefen.kindergarten.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.ClassActivity;
import com.galnefen.kindergarten.activity.ClassInfoActivity;
import com.galnefen.kindergarten.activity.MainActivity;
import com.galnefen.kindergarten.activity.StudentInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ClassInfoTest extends AppTest {

    /** Opens an entry of the main screen and returns the intent it starts. */
    static Intent entry(String name) {
        // Each call logs in again and starts a new main screen, so the returned intent is the
        // first one that screen started.
        MainActivity main = start(MainActivity.class, login("wang", "123456"));
        ListView list = main.findViewById(R.id.main_list);
        tapItem(list, name);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps an entry that asks for a class first, picks the class, and returns the screen the main screen then opens. */
    static Intent entry(String name, String className) {
        MainActivity main = start(MainActivity.class, login("wang", "123456"));
        ListView list = main.findViewById(R.id.main_list);
        tapItem(list, name);
        Intent pick = shadowOf(main).getNextStartedActivity();
        ClassActivity classes = start(ClassActivity.class, pick);
        ListView classList = classes.findViewById(R.id.class_list);
        tapItem(classList, className);
        // The picker's result code and intent are handed to the main screen by hand. The next
        // started activity is therefore the main screen's response to the chosen class.
        shadowOf(main).receiveResult(pick, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
        return shadowOf(main).getNextStartedActivity();
    }

    /** Picks a class on the class screen (its grade first) and returns the intent it starts. */
    static Intent pickClass(Intent classScreen, String grade, String className) {
        ClassInfoActivity classes = start(ClassInfoActivity.class, classScreen);
        LinearLayout grades = classes.findViewById(R.id.class_type_list);
        for (int i = 0; i < grades.getChildCount(); i++) {
            // Grade buttons are matched by exact text. Tapping a grade is expected to fill
            // class_layout with that grade's class buttons, which the next loop searches.
            if (((Button) grades.getChildAt(i)).getText().toString().equals(grade)) {
                grades.getChildAt(i).performClick();
            }
        }
        LinearLayout buttons = classes.findViewById(R.id.class_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(className)) {
                buttons.getChildAt(i).performClick();
            }
        }
        return shadowOf(classes).getNextStartedActivity();
    }

    @Test
    public void gradeThenClassOpensItsChildren() {
        Intent next = pickClass(entry("照片浏览"), "中班", "中一班");
        // Choosing 中一班 sets the static App.SELECTED_CLASS_ID to C2 before the children screen
        // starts.
        assertEquals("C2", App.SELECTED_CLASS_ID);
        StudentInfoActivity students = start(StudentInfoActivity.class, next);
        ListView list = students.findViewById(R.id.student_info_list);
        waitFor(() -> list.getCount() == 2);
        assertTrue(texts(students.getWindow().getDecorView()).contains("陈小刚\n周小丽"));
        // Position 1 is the second child, 周小丽, whose id S4 is sent as selectStudentId.
        list.performItemClick(null, 1, 1);
        assertEquals("S4", shadowOf(students).getNextStartedActivity().getStringExtra("selectStudentId"));
    }

    @Test
    public void pickingChildrenReturnsTheirIdsAndNames() {
        // With target 3, tapping the first class button opens a dialog with select-all and OK, and
        // the screen finishes with result code 3.
        Intent classScreen = entry("考勤").putExtra("target", 3);
        ClassInfoActivity classes = start(ClassInfoActivity.class, classScreen);
        ((LinearLayout) classes.findViewById(R.id.class_layout)).getChildAt(0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.allCheckAll) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.allCheckAll).performClick();
        dialog.findViewById(R.id.allCheckOk).performClick();
        assertEquals(3, shadowOf(classes).getResultCode());
        Intent result = shadowOf(classes).getResultIntent();
        assertEquals("C1", result.getStringExtra("classId"));
        // The ids and the names each come back as one string, every entry followed by a semicolon,
        // with both lists in the same order.
        assertEquals("S1;S2;", result.getStringExtra("stuIds"));
        assertEquals("张小明;刘小红;", result.getStringExtra("stuName"));
    }
}
