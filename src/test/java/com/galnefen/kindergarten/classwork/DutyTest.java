/*
 * Drives the duty screen for class 大一班 against the stub server. Each test opens it through
 * openDuty, which waits for the two-child list. The test then taps rows or buttons and confirms
 * through the latest alert dialog. Finally it checks both the screen and the records the stub
 * keeps in its examine or holiday table. The @Before step empties those tables, so no record from
 * one test reaches the next. stored reads a child's record back, and lit tells whether a row
 * button shows its clicked background.
 */
package com.galnefen.kindergarten.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.DutyActivity;
import com.galnefen.stubserver.StubServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DutyTest extends AppTest {

    @Before
    public void noAttendanceYet() {
        // Both tables are emptied so that openDuty finds a fresh two-row duty list, not a day that
        // an earlier test already submitted or marked as a holiday.
        StubServer.store.table("examine").clear();
        StubServer.store.table("holiday").clear();
    }

    static DutyActivity openDuty() {
        DutyActivity duty = start(DutyActivity.class, ClassInfoTest.pickClass(ClassInfoTest.entry("考勤"), "大班", "大一班"));
        ListView list = duty.findViewById(R.id.duty_list_view);
        // Waits both for the adapter to be set and for exactly two rows. The list loads
        // asynchronously, so getView calls made before this would see no adapter.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
        return duty;
    }

    /**
     * The confirmation dialogs used here carry their go-ahead action on BUTTON_NEGATIVE, so
     * clicking that button is what lets each submit, cancel or holiday request proceed.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    static Map<String, Object> stored(String studentId) {
        return StubServer.store.first("examine", "STUDENTID", studentId);
    }

    @Test
    public void markedChildrenAreSubmittedAndReadBack() {
        DutyActivity duty = openDuty();
        ListView list = duty.findViewById(R.id.duty_list_view);
        // Position 1 is the second child, whose record is stored under student id S2. Row 0 is
        // left untouched so that its defaults can be checked later.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.bingjia).performClick();
        row.findViewById(R.id.fashao).performClick();
        row.findViewById(R.id.cough).performClick();
        row.findViewById(R.id.bohao).performClick();
        // The bohao button starts a dial intent with the row's contact number rather than changing
        // the record.
        assertEquals("tel:13900000002", shadowOf(duty).getNextStartedActivity().getData().toString());
        row.findViewById(R.id.show_temperature).performClick();
        View wheelDialog = ShadowAlertDialog.getLatestDialog().findViewById(R.id.ll_temperature);
        ((ViewGroup) ((ViewGroup) wheelDialog.findViewById(R.id.number_select)).getChildAt(0)).getChildAt(2 + 31).performClick();
        wheelDialog.findViewById(R.id.btn_comfirm).performClick();
        duty.findViewById(R.id.submit_check).performClick();
        confirm();
        ListView dutied = duty.findViewById(R.id.dutied_list_view);
        waitFor(() -> dutied.getVisibility() == View.VISIBLE && dutied.getCount() == 2);
        assertEquals("病假", stored("S2").get("EXAMINESTATE"));
        // The symptom buttons end up in TEMPERATURE as a comma-terminated list, and the wheel
        // value ends up in HEALTHY. The asserts fix these field names exactly as the stub stores
        // them.
        assertEquals("发烧,咳嗽,", stored("S2").get("TEMPERATURE"));
        assertEquals("38.1", stored("S2").get("HEALTHY"));
        // S1 was never touched, so its record shows the defaults a row submits without any tap: 到校
        // and 健康.
        assertEquals("到校", stored("S1").get("EXAMINESTATE"));
        assertEquals("健康", stored("S1").get("TEMPERATURE"));
        assertTrue(texts(dutied).contains("刘小红\n病假\n刘妈妈\n13900000002"));
        // The submit button is hidden once the day is on record.
        assertEquals(View.GONE, duty.findViewById(R.id.submit_check).getVisibility());
    }

    static boolean lit(View row, int button) {
        // A button counts as selected when its background was inflated from record_clicked_bg.
        return shadowOf(row.findViewById(button).getBackground()).getCreatedFromResId() == R.drawable.record_clicked_bg;
    }

    @Test
    public void rowReusedForAnotherChildShowsThatChildsRemarkAndButtons() {
        DutyActivity duty = openDuty();
        ListView list = duty.findViewById(R.id.duty_list_view);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.daoxiao).performClick();
        EditText remarks = row.findViewById(R.id.checkWorkRemarks);
        remarks.setText("堵车");
        // Calling the focus listener with false simulates leaving the field. That is the moment
        // the typed remark is written to the child the row shows, here S1.
        remarks.getOnFocusChangeListener().onFocusChange(remarks, false);
        // Rebinding the same row to the same position must keep S1's daoxiao selection lit.
        list.getAdapter().getView(0, row, list);
        assertTrue(lit(row, R.id.daoxiao));
        View other = list.getAdapter().getView(1, null, list);
        other.findViewById(R.id.fashao).performClick();
        other.findViewById(R.id.cough).performClick();
        // Passes the S1 row back as convertView for position 1. Binding must replace the remark
        // text and the highlights with S2's own state, which is empty remarks with fashao and
        // cough lit.
        list.getAdapter().getView(1, row, list);
        assertEquals("", remarks.getText().toString());
        assertTrue(!lit(row, R.id.daoxiao) && lit(row, R.id.fashao) && lit(row, R.id.cough));
        // Leaving the field again after the rebind must not copy S1's remark onto S2. The stored
        // REMARKS checked below prove that each child kept its own value.
        remarks.getOnFocusChangeListener().onFocusChange(remarks, false);
        duty.findViewById(R.id.submit_check).performClick();
        confirm();
        ListView dutied = duty.findViewById(R.id.dutied_list_view);
        waitFor(() -> dutied.getVisibility() == View.VISIBLE && dutied.getCount() == 2);
        assertEquals("堵车", stored("S1").get("REMARKS"));
        assertEquals("", stored("S2").get("REMARKS"));
    }

    @Test
    public void oneChildIsEditedAfterSubmittingThenTheDayIsCancelled() {
        DutyActivity duty = openDuty();
        duty.findViewById(R.id.submit_check).performClick();
        confirm();
        ListView dutied = duty.findViewById(R.id.dutied_list_view);
        View cancel = duty.findViewById(R.id.cancle_check);
        waitFor(() -> dutied.getCount() == 2 && cancel.getVisibility() == View.VISIBLE);
        // A long press on the first submitted row opens a dialog for editing that one child after
        // the day has been submitted.
        dutied.getOnItemLongClickListener().onItemLongClick(dutied, null, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.check_one_chidao).performClick();
        ((EditText) edit.findViewById(R.id.check_one_remarks)).setText("堵车");
        edit.findViewById(R.id.check_one_yes).performClick();
        // The edit reaches the stub and the submitted list asynchronously, so the test waits for
        // both before reading REMARKS.
        waitFor(() -> "迟到".equals(stored("S1").get("EXAMINESTATE")) && texts(dutied).contains("张小明\n迟到"));
        assertEquals("堵车", stored("S1").get("REMARKS"));
        // Cancelling the day deletes the stored records and brings back the editable duty list.
        cancel.performClick();
        confirm();
        ListView list = duty.findViewById(R.id.duty_list_view);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertNull(stored("S1"));
    }

    @Test
    public void holidayShowsEveryChildOnHoliday() {
        DutyActivity duty = openDuty();
        duty.findViewById(R.id.recess_check).performClick();
        confirm();
        ListView recess = duty.findViewById(R.id.duty_recess_list_view);
        // The holiday list also shows both children, while the stub records only a single holiday
        // row for the class.
        waitFor(() -> recess.getVisibility() == View.VISIBLE && recess.getCount() == 2);
        assertEquals(1, StubServer.store.table("holiday").size());
        assertEquals(View.VISIBLE, duty.findViewById(R.id.cancle_check).getVisibility());
    }
}
