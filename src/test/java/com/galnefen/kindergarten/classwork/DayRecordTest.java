/*
 * Tests the daily record screens for class 大一班, C1, against the stub server. Before each test the
 * record, holiday and examine tables are cleared, and one morning check for S1 dated today is
 * added; the record screen refuses a class without one. openDayRecord reaches the screen through
 * ClassInfoTest's helpers. openChild and choose fill in one child's record, and stored reads back
 * what was saved. The last two tests drive the older RecordActivity screen directly.
 */
package com.galnefen.kindergarten.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.DayRecord;
import com.galnefen.kindergarten.activity.RecordActivity;
import com.galnefen.kindergarten.activity.RecordContents;
import com.galnefen.stubserver.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DayRecordTest extends AppTest {

    @Before
    public void morningCheckDoneNoRecordYet() {
        StubServer.store.table("dayRecord").clear();
        StubServer.store.table("holiday").clear();
        StubServer.store.table("examine").clear();
        // The date is today's, formatted as yyyy-MM-dd in the default time zone, so the check
        // belongs to the day the test runs.
        StubServer.store.add("examine", "classId", "C1", "date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                "STUDENTID", "S1", "EXAMINESTATE", "到校");
    }

    static DayRecord openDayRecord(String button) {
        DayRecord record = start(DayRecord.class, ClassInfoTest.pickClass(ClassInfoTest.entry("一日记录"), "大班", "大一班"));
        ListView list = record.findViewById(R.id.lvStuList);
        TextView submit = record.findViewById(R.id.btnSubmit);
        // The submit label shows the state: 提交 before a record is saved and 重打 after it, as the
        // tests below rely on.
        waitFor(() -> list.getCount() == 2 && submit.getText().toString().equals(button));
        return record;
    }

    /** Opens a child's record from the list, as the list's item click does. */
    static RecordContents openChild(DayRecord record, int position) {
        ListView list = record.findViewById(R.id.lvStuList);
        list.performItemClick(null, position, position);
        // The child screen is started for a result, so its intent is read from the for-result
        // record.
        return start(RecordContents.class, shadowOf(record).getNextStartedActivityForResult().intent);
    }

    static void choose(RecordContents contents, int group, String label) {
        ViewGroup options = contents.findViewById(group);
        for (int i = 0; i < options.getChildCount(); i++) {
            // Options are matched by exact label; a label that is missing taps nothing.
            if (((CheckedTextView) options.getChildAt(i)).getText().toString().equals(label)) {
                options.getChildAt(i).performClick();
            }
        }
    }

    static Map<String, Object> stored(String studentId) {
        // Returns the first dayRecord row for the child, or null when none is stored, as the redo
        // test expects after the record is withdrawn.
        return StubServer.store.first("dayRecord", "STUDENTID", studentId);
    }

    @Test
    public void filledRecordIsSubmittedAndReadBack() {
        DayRecord record = openDayRecord("提交");
        // Position 1 is S2. S1 is left untouched and is saved with defaults, such as 适量 for
        // eating, when the whole record is submitted.
        RecordContents contents = openChild(record, 1);
        choose(contents, R.id.rlDine, "偏多");
        choose(contents, R.id.rlLearn, "专注力强");
        ((EditText) contents.findViewById(R.id.etRecord)).setText("午饭吃得好");
        contents.findViewById(R.id.btnSubmit).performClick();
        assertEquals(RecordContents.RESULT_OK_CODE, shadowOf(contents).getResultCode());
        record.findViewById(R.id.btnSubmit).performClick();
        TextView submit = record.findViewById(R.id.btnSubmit);
        waitFor(() -> submit.getText().toString().equals("重打"));
        assertEquals("偏多", stored("S2").get("EXAMINEEAT"));
        // The chosen item is added after 喜欢看书, which S2 already had, and each item ends with a
        // semicolon.
        assertEquals("喜欢看书;专注力强;", stored("S2").get("EXAMINETEACH"));
        assertEquals("适量", stored("S1").get("EXAMINEEAT"));
        ListView list = record.findViewById(R.id.lvStuList);
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("用餐:偏多\n饮水:300-400ML\n学习:喜欢看书;专注力强;"));
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("午饭吃得好"));
    }

    @Test
    public void submittedChildIsEditedAloneThenTheRecordIsRedone() {
        DayRecord record = openDayRecord("提交");
        TextView submit = record.findViewById(R.id.btnSubmit);
        submit.performClick();
        waitFor(() -> submit.getText().toString().equals("重打"));
        // Once the record is submitted, one child can be edited on its own: S1 is saved by itself
        // and S2 keeps its default.
        RecordContents contents = openChild(record, 0);
        choose(contents, R.id.rlDine, "挑食");
        contents.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> contents.isFinishing());
        assertEquals("挑食", stored("S1").get("EXAMINEEAT"));
        assertEquals("适量", stored("S2").get("EXAMINEEAT"));
        // Tapping the button again, now labelled 重打, removes the stored rows and brings back 提交.
        submit.performClick();
        waitFor(() -> submit.getText().toString().equals("提交"));
        assertNull(stored("S1"));
    }

    @Test
    public void noRecordBeforeTheMorningCheck() {
        // The examine rows are copied before the table is cleared and restored in finally, so the
        // table is refilled even if an assertion fails.
        List<Map<String, Object>> examines = new ArrayList<>(StubServer.store.table("examine"));
        StubServer.store.table("examine").clear();
        try {
            DayRecord record = start(DayRecord.class, ClassInfoTest.pickClass(ClassInfoTest.entry("一日记录"), "大班", "大一班"));
            waitFor(() -> ShadowToast.getLatestToast() != null);
            // This toast uses a custom TextView as its view, so the text is read from that view.
            assertEquals("晨检信息未添加，请添加晨检信息", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
            assertEquals(0, ((ListView) record.findViewById(R.id.lvStuList)).getCount());
        } finally {
            StubServer.store.table("examine").addAll(examines);
        }
    }

    @Test
    public void olderRecordScreenSubmitsAndEditsOneChild() {
        login("li", "123456");
        // No picker runs here, so the class id is set directly on the static field before the
        // screen starts.
        App.SELECTED_CLASS_ID = "C1";
        RecordActivity record = start(RecordActivity.class, null);
        ListView list = record.findViewById(R.id.record_list);
        waitFor(() -> list.getCount() == 2);
        list.getAdapter().getView(1, null, list).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.eat_tiaoshi).performClick();
        record.findViewById(R.id.record_submit).performClick();
        View cancel = record.findViewById(R.id.cancle_submit);
        // The cancel button becomes visible after the submit is saved, so the wait ends only when
        // the store holds the rows.
        waitFor(() -> cancel.getVisibility() == View.VISIBLE);
        assertEquals("挑食", stored("S2").get("EXAMINEEAT"));
        assertEquals("很好", stored("S1").get("EXAMINEWATER"));
        // The long-click listener is called directly for row 0, S1, which opens the dialog for
        // editing one child.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.sleep_cha).performClick();
        edit.findViewById(R.id.record_one_dialog_sure).performClick();
        // Both the store and the list text must show the new sleep value before the wait ends.
        waitFor(() -> "差".equals(stored("S1").get("EXAMINESLEEP")) && texts(list).contains("睡眠状况：差"));
    }

    @Test
    public void olderRecordScreenSendsARemarkStillBeingTypedWhenSubmitIsTapped() {
        login("li", "123456");
        App.SELECTED_CLASS_ID = "C1";
        RecordActivity record = start(RecordActivity.class, null);
        ListView list = record.findViewById(R.id.record_list);
        waitFor(() -> list.getCount() == 2);
        list.getAdapter().getView(1, null, list).performClick();
        // Waits until the tapped row shows its remark field. The text is then typed into the
        // focused field and submit is tapped without leaving it.
        waitFor(() -> list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.recordEdit) != null);
        EditText remark = list.getChildAt(1).findViewById(R.id.recordEdit);
        assertTrue(remark.requestFocus());
        remark.setText("午睡好");
        record.findViewById(R.id.record_submit).performClick();
        View cancel = record.findViewById(R.id.cancle_submit);
        waitFor(() -> cancel.getVisibility() == View.VISIBLE);
        assertEquals("午睡好", stored("S2").get("REMARKS"));
    }
}
