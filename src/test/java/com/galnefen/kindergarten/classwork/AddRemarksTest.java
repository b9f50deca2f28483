/*
 * Checks that the remarks screen lists only children whose duty result is not 到校. It also checks
 * that a remark typed into an item's dialog shows up in that child's row. The children and an
 * empty title object are passed as intent extras.
 */
package com.galnefen.kindergarten.classwork;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.AddRemarksActivity;
import com.galnefen.kindergarten.common.bean.AddMoringExamineTitleInfo;
import com.galnefen.kindergarten.common.bean.duty.DutingInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AddRemarksTest extends AppTest {

    static DutingInfo child(String name, String result) {
        DutingInfo info = new DutingInfo();
        info.setStudentName(name);
        info.setDutyResult(result);
        return info;
    }

    @Test
    public void onlyChildrenWhoDidNotComeGetARemark() {
        ArrayList<DutingInfo> children = new ArrayList<>();
        children.add(child("张小明", "到校"));
        children.add(child("刘小红", "病假"));
        AddRemarksActivity remarks = start(AddRemarksActivity.class, new Intent()
                .putExtra("dutingInfo", children).putExtra("titleInfo", new AddMoringExamineTitleInfo()));
        ListView list = remarks.findViewById(R.id.add_remarks_listview);
        // Of the two children only 刘小红, on 病假, is listed, so position 0 is hers.
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_remarks_dialog_edite)).setText("发烧在家");
        dialog.findViewById(R.id.add_remarks_ok_btn).performClick();
        // The texts of the row's views each end with a newline, in the order name, duty result,
        // remark.
        assertEquals("刘小红\n病假\n发烧在家\n", texts(list.getAdapter().getView(0, null, list)));
    }
}
