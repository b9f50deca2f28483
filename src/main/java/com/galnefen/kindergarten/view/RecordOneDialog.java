/*
 * Shows a dialog for recording one student's daily status in seven categories, each a group of
 * buttons from which one is picked. A click in a group copies that button's label into a fresh
 * RecordListItem, and changeBg highlights the button. On confirm, sureClick checks that every
 * category has a choice. It then adds the remark and the student's id and name from the record
 * given to the constructor, hands the item to the registered listener and closes. A listener must
 * be set through setOnSureListener before the user confirms.
 */
package com.galnefen.kindergarten.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.RecordListItem;
import com.galnefen.kindergarten.common.dao.ShowToast;

public class RecordOneDialog extends Dialog implements android.view.View.OnClickListener {
    private Button eat_a, eat_b, eat_c, eat_d, eat_e;
    private Button water_a, water_b, water_c;
    private Button study_a, study_b, study_c;
    private Button noon_a, noon_b;
    private Button health_a, health_b;
    private Button sleep_a, sleep_b, sleep_c;
    private Button discipline_a, discipline_b;
    private Button sure, cancle;
    private TextView stuName;
    private EditText remarkEdit;
    /**
     * The record being filled in by clicks; it is created in initView, so every state starts null
     * and stays null until a button in that category is clicked.
     */
    RecordListItem item = null;
    private Context context;
    private onSureListener onSure = null;
    /**
     * The student passed in; only its name is shown, and its id and name are copied into the
     * result on confirm.
     */
    RecordListItem info;

    public RecordOneDialog(Context context, RecordListItem info) {
        super(context, R.style.NoTitle_NoContent_NoFrame);
        this.info = info;
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_one_dialog_layout);
        // initView needs the content view set first, because it looks up every button by id in
        // that layout.
        initView();
    }

    private void initView() {
        remarkEdit = (EditText) findViewById(R.id.recordEdit);
        eat_a = (Button) findViewById(R.id.eat_shiliang);
        eat_b = (Button) findViewById(R.id.eat_tiaoshi);
        eat_c = (Button) findViewById(R.id.eat_baofan);
        eat_d = (Button) findViewById(R.id.eat_shao);
        eat_e = (Button) findViewById(R.id.eat_duo);
        water_a = (Button) findViewById(R.id.water_hao);
        water_b = (Button) findViewById(R.id.water_zhong);
        water_c = (Button) findViewById(R.id.water_shao);
        study_a = (Button) findViewById(R.id.study_gao);
        study_b = (Button) findViewById(R.id.study_hao);
        study_c = (Button) findViewById(R.id.study_di);
        noon_a = (Button) findViewById(R.id.noon_hao);
        noon_b = (Button) findViewById(R.id.noon_fashao);
        health_a = (Button) findViewById(R.id.helth_hao);
        health_b = (Button) findViewById(R.id.helth_cha);
        sleep_a = (Button) findViewById(R.id.sleep_hao);
        sleep_b = (Button) findViewById(R.id.sleep_yiban);
        sleep_c = (Button) findViewById(R.id.sleep_cha);
        discipline_a = (Button) findViewById(R.id.jilv_hao);
        discipline_b = (Button) findViewById(R.id.jilv_cha);
        stuName = (TextView) findViewById(R.id.record_one_dialog_name);
        sure = (Button) findViewById(R.id.record_one_dialog_sure);
        cancle = (Button) findViewById(R.id.record_one_dialog_cancle);
        cancle.setOnClickListener(this);
        sure.setOnClickListener(this);
        eat_a.setOnClickListener(this);
        eat_b.setOnClickListener(this);
        eat_c.setOnClickListener(this);
        eat_d.setOnClickListener(this);
        eat_e.setOnClickListener(this);
        water_a.setOnClickListener(this);
        water_b.setOnClickListener(this);
        water_c.setOnClickListener(this);
        study_a.setOnClickListener(this);
        study_b.setOnClickListener(this);
        study_c.setOnClickListener(this);
        noon_a.setOnClickListener(this);
        noon_b.setOnClickListener(this);
        health_a.setOnClickListener(this);
        health_b.setOnClickListener(this);
        sleep_a.setOnClickListener(this);
        sleep_b.setOnClickListener(this);
        sleep_c.setOnClickListener(this);
        discipline_a.setOnClickListener(this);
        discipline_b.setOnClickListener(this);
        // Starts the record empty; sureClick treats a still-null state as an unanswered category.
        item = new RecordListItem();
        // Concatenating with "" turns the name into a String, so a null name shows as the text
        // "null".
        stuName.setText("" + info.getStuName());
    }

    @Override
    public void onClick(View v) {
        // Each branch stores the clicked button's label as that category's state, so the saved
        // value is whatever text the layout gives the button. For example, clicking water_b sets
        // waterState to water_b's label, and changeBg highlights water_b while resetting water_a
        // and water_c. A later click in the same group overwrites the earlier choice.
        if (v == eat_a || v == eat_b || v == eat_c || v == eat_d || v == eat_e) {
            item.setEatState("" + ((Button) v).getText());
            changeBg((Button) v, eat_a, eat_b, eat_c, eat_d, eat_e);
        } else if (v == water_a || v == water_b || v == water_c) {
            item.setWaterState("" + ((Button) v).getText());
            changeBg((Button) v, water_a, water_b, water_c);
        } else if (v == study_a || v == study_b || v == study_c) {
            item.setStudyState("" + ((Button) v).getText());
            changeBg((Button) v, study_a, study_b, study_c);
        } else if (v == noon_a || v == noon_b) {
            item.setNoonState("" + ((Button) v).getText());
            changeBg((Button) v, noon_a, noon_b);
        } else if (v == health_a || v == health_b) {
            item.setHealthState("" + ((Button) v).getText());
            changeBg((Button) v, health_a, health_b);
        } else if (v == sleep_a || v == sleep_b || v == sleep_c) {
            item.setSleepState("" + ((Button) v).getText());
            changeBg((Button) v, sleep_a, sleep_b, sleep_c);
        } else if (v == discipline_a || v == discipline_b) {
            item.setDisciplineState("" + ((Button) v).getText());
            changeBg((Button) v, discipline_a, discipline_b);
        } else if (v == cancle) {
            // Cancel closes without calling the listener, so the selections are discarded.
            dismiss();
        } else if (v == sure) {
            sureClick(item);
        }
    }

    /**
     * Callback that receives the completed record; sureClick always passes null for the view.
     */
    public interface onSureListener {
        void onClick(RecordListItem item, View v);
    }

    public void setOnSureListener(onSureListener t) {
        onSure = t;
    }

    /**
     * Checks the categories in a fixed order (eat, water, study, noon, health, sleep, discipline)
     * and reports only the first one still null, so the user sees one toast at a time. The dialog
     * stays open until all seven are set.
     */
    private void sureClick(RecordListItem r) {
        if (r.getEatState() == null) {
            ShowToast.showToast(context, "请选择用餐状况", 0);
        } else if (r.getWaterState() == null) {
            ShowToast.showToast(context, "请选择饮水状况", 0);
        } else if (r.getStudyState() == null) {
            ShowToast.showToast(context, "请选择学习状况", 0);
        } else if (r.getNoonState() == null) {
            ShowToast.showToast(context, "请选择午检状况", 0);
        } else if (r.getHealthState() == null) {
            ShowToast.showToast(context, "请选择卫生状况", 0);
        } else if (r.getSleepState() == null) {
            ShowToast.showToast(context, "请选择睡眠状况", 0);
        } else if (r.getDisciplineState() == null) {
            ShowToast.showToast(context, "请选择礼貌状况", 0);
        } else {
            // The remark is taken as typed and may be empty; the id and name come from the
            // constructor's record, not from the buttons.
            r.setRemark(remarkEdit.getText().toString());
            r.setStuId(info.getStuId());
            r.setStuName(info.getStuName());
            // The listener runs before dismiss, so the dialog is still showing while it handles
            // the record.
            onSure.onClick(r, null);
            dismiss();
        }
    }

    /**
     * Highlights the clicked button and resets every other button in the group. If clicked is not
     * in group, every button in the group is reset.
     */
    private void changeBg(Button clicked, Button... group) {
        for (int i = 0; i < group.length; i++) {
            if (clicked == group[i]) {
                group[i].setBackgroundResource(R.drawable.record_clicked_bg);
            } else {
                group[i].setBackgroundResource(R.drawable.record_btn_bg);
            }
        }
    }
}
