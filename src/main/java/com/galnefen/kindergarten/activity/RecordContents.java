/*
 * Shows one child's day record as option groups the teacher can tick, and returns the result to
 * the launching screen. The mode comes from the intent, and the student comes from a map in App's
 * shared data. Options are built from string array resources first, then ticked to match the
 * stored RecordListItem, so the order of those two steps matters. On confirm, mode UNDO writes the
 * selections straight into the shared record. Mode DONE posts them to the server and copies them
 * into that record only after the server reports success.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.RecordListItem;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.common.utils.AndroidUtils;
import com.galnefen.kindergarten.view.AutoNewlineLayout;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back button, the submit label, the dial button and every option view,
 * because addView registers this activity as each option's click listener.
 */
public class RecordContents extends ActivityBase implements View.OnClickListener {
    
    /**
     * These are result codes for the caller. RESULT_OK_CODE comes with an "attendance" extra of
     * DayRecord.UNDO or DayRecord.DONE that says which path saved the record.
     */
    public static final int RESULT_OK_CODE = 101;
    /**
     * Set for the back button, for a swipe outside mode UNDO, and when no student map is found; it
     * carries no extras.
     */
    public static final int RESULT_FAIL_CODE = 102;
    
    private ScrollView sv;
    
    private Button tit_back;
    private TextView tit_txt;
    private TextView btnSubmit;
    private TextView tvName;
    private TextView tvPhone;
    
    private Button btnDial;
    
    /**
     * Fed by the scroll view's touch listener, and only its fling callback acts.
     */
    private GestureDetector mGestureDetector;
    /** X轴滑动加速度的限定值   */
    private final int VELOCITY_X_LIMIT = 800;
    /** X轴滑动的距离限定值    */
    private final float DISTANCE_X_LIMIT = 150;
    
    private AutoNewlineLayout rlDine;  // 吃饭
    private AutoNewlineLayout rlDrinkWater; // 喝水
    private AutoNewlineLayout rlLearn; // 学习
    private AutoNewlineLayout rlNoonCheck; // 午检
    private AutoNewlineLayout rlHealth;    // 健康
    private AutoNewlineLayout rlSleep;     // 睡眠
    private AutoNewlineLayout rlDiscipline; // 礼仪
    private AutoNewlineLayout rlSocialize; // 社交
    
    private CheckedTextView ctvDine[];
    private CheckedTextView ctvDrinkWater[];
    private CheckedTextView ctvLearn[];
    private CheckedTextView ctvNoonCheck[];
    private CheckedTextView ctvHealth[];
    private CheckedTextView ctvSleep[];
    private CheckedTextView ctvDiscipline[];
    private CheckedTextView ctvSocialize[];
    
    private EditText etRecord;
    
    /**
     * Date text from the launching intent, shown as the title and sent to the server as
     * examineDate.
     */
    private String attendanceTime;
    
    private int isAttendance = 0; // 是否可以考勤
    
    /**
     * The record object held inside the shared student map. UNDO edits it in place, and a
     * successful DONE submission copies the sent values into it, so any holder of that map sees
     * the new values through the same object.
     */
    private RecordListItem rliInfo;
    
    /**
     * Shared student map read under DayRecordStuInfo. It must hold StuName, Phone and
     * StuDetailInfo, and Status is set to true after an UNDO save.
     */
    private Map<String, Object> stu;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        if (data != null) {
            // UNDO keeps edits locally, and DONE submits them to the server. Any other value,
            // including the default 0, opens the screen read-only with no submit button.
            isAttendance = data.getIntExtra("attendance", 0);
            attendanceTime = data.getStringExtra("attendanceTime");
        }
        // The extras must be read before findView, because findView picks the title and the submit
        // label from them.
        findView();

        // An unchecked cast of App's shared data; a missing entry closes the screen at once with
        // RESULT_FAIL_CODE.
        stu = (Map<String, Object>) App.getInstance().getData("DayRecordStuInfo");
        if (stu != null) {
            // Options must exist before initData runs, since initData ticks them by matching their
            // text.
            addCategoryContentView();
            initData();
            
            // The detector is assigned a few lines below, which is enough because touches only
            // arrive after onCreate returns.
            sv.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGestureDetector.onTouchEvent(event);
                    // Returning false leaves the event to the scroll view, so scrolling still
                    // works while flings are watched.
                    return false;
                }
            });
            
            mGestureDetector = new GestureDetector(RecordContents.this, new GestureDetector.SimpleOnGestureListener() {
                
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Only a left-to-right swipe counts: x speed above 800, x travel above 150 and
                    // y drift under 150. For example, from (100,500) to (300,540) at 1200 px/s
                    // passes, while the same path right-to-left fails on both speed and travel.
                    if (e1 != null && e2 != null && velocityX > VELOCITY_X_LIMIT && (e2.getX() - e1.getX()) > DISTANCE_X_LIMIT
                            && Math.abs(e2.getY() - e1.getY()) < DISTANCE_X_LIMIT) {
                        
                        // A swipe acts like the confirm button only in mode UNDO. In every other
                        // mode, including DONE, it closes without sending or keeping the edits.
                        if (isAttendance == DayRecord.UNDO) { // 记录可编辑
                            saveData(rliInfo);
                            // Marks the student as recorded in the shared map for the launching
                            // screen.
                            stu.put("Status", true);
                            Intent data = new Intent();
                            data.putExtra("attendance", DayRecord.UNDO);
                            setResult(RESULT_OK_CODE, data);
                        } else { // 不可编辑
                            setResult(RESULT_FAIL_CODE);
                        }
                        RecordContents.this.finish();
                    }
                    // The fling is reported as consumed whether or not it met the limits.
                    return true;
                }
            });
        } else {
            setResult(RESULT_FAIL_CODE);
            RecordContents.this.finish();
        }
    }
    
    /**
     * Sets the layout and binds the views; it relies on isAttendance and attendanceTime having
     * been read from the intent already.
     */
    private void findView() {
        setContentView(R.layout.activity_record_contents);
        
        sv = (ScrollView) findViewById(R.id.sv);
        tit_back = (Button) findViewById(R.id.backlog_tit_back);
        tit_txt = (TextView) findViewById(R.id.backlog_tit_txt);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        btnDial = (Button) findViewById(R.id.btnDial);
        
        rlDine = (AutoNewlineLayout) findViewById(R.id.rlDine);
        rlDrinkWater = (AutoNewlineLayout) findViewById(R.id.rlDrinkWater);
        rlLearn = (AutoNewlineLayout) findViewById(R.id.rlLearn);
        rlNoonCheck = (AutoNewlineLayout) findViewById(R.id.rlNoonCheck);
        rlHealth = (AutoNewlineLayout) findViewById(R.id.rlHealth);
        rlSleep = (AutoNewlineLayout) findViewById(R.id.rlSleep);
        rlDiscipline = (AutoNewlineLayout) findViewById(R.id.rlDiscipline);
        rlSocialize = (AutoNewlineLayout) findViewById(R.id.rlSocialize);
        
        etRecord = (EditText) findViewById(R.id.etRecord);
        
        tit_txt.setText(attendanceTime);
        tit_back.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnDial.setOnClickListener(this);
        if (isAttendance == DayRecord.UNDO) {
            btnSubmit.setText("确定");
        } else if (isAttendance == DayRecord.DONE) {
            btnSubmit.setText("提交");
        } else {
            btnSubmit.setVisibility(View.GONE);
        }
    }
    
    /**
     * Fills in name and phone and ticks the options that match the stored record. toString is
     * called on StuName and Phone, so both must be present, and StuDetailInfo must be a
     * RecordListItem.
     */
    private void initData() {
        tvName.setText(stu.get("StuName").toString());
        tvPhone.setText(stu.get("Phone").toString());
        rliInfo = (RecordListItem) stu.get("StuDetailInfo");
        int i;
        // Eating and water each hold a single value, so the first child whose text equals it is
        // ticked and the loop stops.
        if (rliInfo.getEatState() != null && !"".equals(rliInfo.getEatState())) {
            for (i = 0; i < rlDine.getChildCount(); i++) {
                View child = rlDine.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    if (rliInfo.getEatState().equals(ctvChild.getText().toString())) {
                        rlDine.check(ctvChild.getId());
                        break;
                    }
                }
            }
        }
        
        if (rliInfo.getWaterState() != null && !"".equals(rliInfo.getWaterState())) {
            for (i = 0; i < rlDrinkWater.getChildCount(); i++) {
                View child = rlDrinkWater.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    if (rliInfo.getWaterState().equals(ctvChild.getText().toString())) {
                        rlDrinkWater.check(ctvChild.getId());
                        break;
                    }
                }
            }
        }
        
        if (rliInfo.getStudyState() != null && !"".equals(rliInfo.getStudyState())) {
            // Multi-value fields are stored as ;-joined text. "A;B;" splits to ["A","B"] because
            // String.split drops trailing empty strings, so the format saveData writes reads back
            // cleanly.
            String[] selecteds = rliInfo.getStudyState().split(";");
            for (i = 0; i < rlLearn.getChildCount(); i++) {
                View child = rlLearn.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    // This break only leaves the inner loop; the outer loop goes on, so several
                    // options in one group can be ticked.
                    for (String s : selecteds) {
                        if (s.equals(ctvChild.getText().toString())) {
                            rlLearn.check(ctvChild.getId());
                            break;
                        }
                    }
                }
            }
        }
        
        /* 初始设置 正常 */
        rlNoonCheck.setMutexId(0);
        // The setMutexId call above passes 0, which is the id of the first noon-check option,
        // since addView uses the array index as the id.
        if (rliInfo.getNoonState() != null && !"".equals(rliInfo.getNoonState())) {
            String[] selecteds = rliInfo.getNoonState().split(";");
            for (i = 0; i < rlNoonCheck.getChildCount(); i++) {
                View child = rlNoonCheck.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    for (String s : selecteds) {
                        if (s.equals(ctvChild.getText().toString())) {
                            rlNoonCheck.check(ctvChild.getId());
                            break;
                        }
                    }
                }
            }
        }
        
        if (rliInfo.getHealthState() != null && !"".equals(rliInfo.getHealthState())) {
            String[] selecteds = rliInfo.getHealthState().split(";");
            for (i = 0; i < rlHealth.getChildCount(); i++) {
                View child = rlHealth.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    for (String s : selecteds) {
                        if (s.equals(ctvChild.getText().toString())) {
                            rlHealth.check(ctvChild.getId());
                            break;
                        }
                    }
                }
            }
        }
        
        /** 初始化设置 良好  */
        rlSleep.setMutexId(1);
        // Here setMutexId gets 1, the id of the second sleep option under the same index-as-id
        // scheme.
        if (rliInfo.getSleepState() != null && !"".equals(rliInfo.getSleepState())) {
            String[] selecteds = rliInfo.getSleepState().split(";");
            for (i = 0; i < rlSleep.getChildCount(); i++) {
                View child = rlSleep.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    for (String s : selecteds) {
                        if (s.equals(ctvChild.getText().toString())) {
                            rlSleep.check(ctvChild.getId());
                            break;
                        }
                    }
                }
            }
        }
        
        if (rliInfo.getDisciplineState() != null && !"".equals(rliInfo.getDisciplineState())) {
            String[] selecteds = rliInfo.getDisciplineState().split(";");
            for (i = 0; i < rlDiscipline.getChildCount(); i++) {
                View child = rlDiscipline.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    for (String s : selecteds) {
                        if (s.equals(ctvChild.getText().toString())) {
                            rlDiscipline.check(ctvChild.getId());
                            break;
                        }
                    }
                }
            }
        }
        
        if (rliInfo.getExsocial() != null && !"".equals(rliInfo.getExsocial())) {
            String[] selecteds = rliInfo.getExsocial().split(";");
            for (i = 0; i < rlSocialize.getChildCount(); i++) {
                View child = rlSocialize.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    for (String s : selecteds) {
                        if (s.equals(ctvChild.getText().toString())) {
                            rlSocialize.check(ctvChild.getId());
                            break;
                        }
                    }
                }
            }
        }
        // A null remark leaves the text box as the layout set it.
        if (rliInfo.getRemark() != null) {
            etRecord.setText(rliInfo.getRemark());
        }
    }
    
    /**
     * 填充各个分类
     */
    private void addCategoryContentView() {
        
        /** 填充(吃饭)分类 */
        String dine[] = getResources().getStringArray(R.array.dine);
        // Eating and water are put in radio mode and are read and saved as one value; the other
        // six groups are not, and they are saved as ;-joined lists.
        rlDine.setRadio(true);
        // Each array resource needs at least one entry, since index 0 is read unconditionally. The
        // children get ids 0 to n-1 within each layout.
        addView(0, dine[0], true, rlDine);
        int i;
        for (i = 1; i < dine.length; i++) {
            addView(i, dine[i], false, rlDine);
        }
        
        /** 填充(喝水)分类 */
        String drinkwater[] = getResources().getStringArray(R.array.drinkwater);
        rlDrinkWater.setRadio(true);
        addView(0, drinkwater[0], true, rlDrinkWater);
        for (i = 1; i < drinkwater.length; i++) {
            addView(i, drinkwater[i], false, rlDrinkWater);
        }
        /** 填充(学习)分类  */
        String learn[] = getResources().getStringArray(R.array.learn);
        rlLearn.setRadio(false);
        addView(0, learn[0], true, rlLearn);
        for (i = 1; i < learn.length; i++) {
            addView(i, learn[i], false, rlLearn);
        }
        /** 填充(午检)分类  */
        String nooncheck[] = getResources().getStringArray(R.array.nooncheck);
        rlNoonCheck.setRadio(false);
        addView(0, nooncheck[0], true, rlNoonCheck);
        for (i = 1; i < nooncheck.length; i++) {
            addView(i, nooncheck[i], false, rlNoonCheck);
        }
        /** 填充(健康)分类  */
        String health[] = getResources().getStringArray(R.array.health);
        rlHealth.setRadio(false);
        addView(0, health[0], true, rlHealth);
        for (i = 1; i < health.length; i++) {
            addView(i, health[i], false, rlHealth);
        }
        /** 填充(睡眠)分类  */
        String sleep[] = getResources().getStringArray(R.array.sleep);
        rlSleep.setRadio(false);
        addView(0, sleep[0], true, rlSleep);
        for (i = 1; i < sleep.length; i++) {
            addView(i, sleep[i], false, rlSleep);
        }
        /** 填充(礼仪)分类  */
        String discipline[] = getResources().getStringArray(R.array.discipline);
        rlDiscipline.setRadio(false);
        addView(0, discipline[0], true, rlDiscipline);
        for (i = 1; i < discipline.length; i++) {
            addView(i, discipline[i], false, rlDiscipline);
        }
        /** 填充(社交)分类  */
        String socialize[] = getResources().getStringArray(R.array.socialize);
        rlSocialize.setRadio(false);
        addView(0, socialize[0], true, rlSocialize);
        // After this loop all eight groups hold one option per array entry, in resource order.
        for (i = 1; i < socialize.length; i++) {
            addView(i, socialize[i], false, rlSocialize);
        }
    }
    /**
     * 手动添加CheckedTextView到自定义的RelativeLayout
     */
    private CheckedTextView addView(int id, String text, boolean selected , AutoNewlineLayout rl) {
        // Builds one option view with its array index as id. The same ids repeat in every layout,
        // which is why onClick finds the owning layout through the parent.
        CheckedTextView ctv = new CheckedTextView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ctv.setLayoutParams(lp);
        // A 10dp right padding, converted to pixels, spaces the options apart inside the wrapping
        // layout.
        ctv.setPadding(0, 0, AndroidUtils.dip2px(this, 10), 0);
        ctv.setText(text);
        // The text color comes from a color state list, so it follows the view's state, such as
        // checked.
        ctv.setTextColor(getResources().getColorStateList(R.color.record_contents_selector));
        ctv.setOnClickListener(this);
        // The id must be set before the view is added, because initData and onClick pass it to the
        // layout's check method.
        ctv.setId(id);
        rl.addView(ctv);
        return ctv;
    }
    
    @Override
    public void onClick(View v) {
        // The fixed resource ids are matched first. Any other id is treated as an option view and
        // goes to the default branch.
        switch (v.getId()) {
        case R.id.backlog_tit_back:
            setResult(RESULT_FAIL_CODE);
            RecordContents.this.finish();
            break;
        case R.id.btnSubmit:
            if (isAttendance == DayRecord.UNDO) { // 可以编辑
                saveData(rliInfo);
                stu.put("Status", true);
                Intent data = new Intent();
                data.putExtra("attendance", DayRecord.UNDO);
                setResult(RESULT_OK_CODE, data);
                RecordContents.this.finish();
                
            } else if (isAttendance == DayRecord.DONE) { // 没有编辑过
                // A fresh item is filled so the shared rliInfo stays untouched until the server
                // accepts the update. A failed or rejected request therefore leaves the stored
                // record as it was.
                RecordListItem rli = new RecordListItem();
                rli.setStuId(rliInfo.getStuId());
                saveData(rli);
                // The activity stays open while the request runs; the callback decides whether it
                // closes.
                updataOneStudent(rli);
            }
            break;
        case R.id.btnDial:
            // Only an all-digit phone opens the dialer. "13800000000" opens it, while "138-0000"
            // or an empty string does nothing. ACTION_DIAL only fills in the number and does not
            // place the call.
            String phone = tvPhone.getText().toString();
            if (isNumeric(phone)) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));  
                startActivity(intent);
            }
            break;
        default://AutoNewlineLayout选择设置
            // Option clicks are passed to their own layout's check method, since option ids are
            // only unique within one layout.
            ViewGroup vg = (ViewGroup) v.getParent();
            if (vg instanceof AutoNewlineLayout) {
                ((AutoNewlineLayout) vg).check(v.getId());
            }
            break;
        } 
    }
    
    /**
     * True only when the whole string is one or more ASCII digits. Null and "" both give false,
     * and the pattern is compiled afresh on each call.
     */
    private boolean isNumeric(String str) {
        if (str != null) {
            Pattern pattern = Pattern.compile("[0-9]+");  
            Matcher isNum = pattern.matcher(str);  
            if (isNum.matches()) {  
                return true;  
            }  
        }
        return false;  
    }
    
    /**
     * Copies the on-screen choices into the given item; a null item is ignored. Single-value
     * groups take the first ticked option, and multi-value groups join their ticked texts with
     * ";".
     */
    private void saveData(RecordListItem saveHere) {
        if (saveHere != null) {
            StringBuffer sBuffer = new StringBuffer();
            int i;
            // If no option is ticked, the eating field is not written. It keeps its old value on
            // rliInfo and its initial value on a fresh item.
            for (i = 0; i < rlDine.getChildCount(); i++) {
                View child = rlDine.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    if (ctvChild.isChecked()) {
                        saveHere.setEatState(ctvChild.getText().toString());
                        break;
                    }
                }
            }
            for (i = 0; i < rlDrinkWater.getChildCount(); i++) {
                View child = rlDrinkWater.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    if (ctvChild.isChecked()) {
                        saveHere.setWaterState(ctvChild.getText().toString());
                        break;
                    }
                }
            }
            // The buffer is emptied before each multi-value group so texts never carry over.
            // Ticked options "A" and "C" give "A;C;", with the trailing separator that initData's
            // split tolerates.
            sBuffer.delete(0, sBuffer.length());
            for (i = 0; i < rlLearn.getChildCount(); i++) {
                View child = rlLearn.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    if (ctvChild.isChecked()) {
                        sBuffer.append(ctvChild.getText().toString()).append(";");
                    }
                }
            }
            // With nothing ticked, the field becomes "", unlike the single-value fields, which
            // stay unchanged.
            saveHere.setStudyState(sBuffer.toString());
            
            sBuffer.delete(0, sBuffer.length());
            for (i = 0; i < rlNoonCheck.getChildCount(); i++) {
                View child = rlNoonCheck.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    if (ctvChild.isChecked()) {
                        sBuffer.append(ctvChild.getText().toString()).append(";");
                    }
                }
            }
            saveHere.setNoonState(sBuffer.toString());
            
            sBuffer.delete(0, sBuffer.length());
            for (i = 0; i < rlHealth.getChildCount(); i++) {
                View child = rlHealth.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    if (ctvChild.isChecked()) {
                        sBuffer.append(ctvChild.getText().toString()).append(";");
                    }
                }
            }
            saveHere.setHealthState(sBuffer.toString());
            
            sBuffer.delete(0, sBuffer.length());
            for (i = 0; i < rlSleep.getChildCount(); i++) {
                View child = rlSleep.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    if (ctvChild.isChecked()) {
                        sBuffer.append(ctvChild.getText().toString()).append(";");
                    }
                }
            }
            saveHere.setSleepState(sBuffer.toString());
            
            sBuffer.delete(0, sBuffer.length());
            for (i = 0; i < rlDiscipline.getChildCount(); i++) {
                View child = rlDiscipline.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    if (ctvChild.isChecked()) {
                        sBuffer.append(ctvChild.getText().toString()).append(";");
                    }
                }
            }
            saveHere.setDisciplineState(sBuffer.toString());
            
            sBuffer.delete(0, sBuffer.length());
            for (i = 0; i < rlSocialize.getChildCount(); i++) {
                View child = rlSocialize.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView ctvChild = (CheckedTextView) child;
                    if (ctvChild.isChecked()) {
                        sBuffer.append(ctvChild.getText().toString()).append(";");
                    }
                }
            }
            saveHere.setExsocial(sBuffer.toString());
            if (etRecord.getText() != null && !"".equals(etRecord.getText())) {
                // The remark is stored as plain text taken from the edit box.
                saveHere.setRemark(etRecord.getText().toString());
            }
        }
    }
    
    /**
     * Posts one student's day record and, on a reported success, mirrors it into rliInfo and
     * returns DONE.
     */
    private void updataOneStudent(final RecordListItem info) {
        RequestParams params = new RequestParams();
        // Teacher and kindergarten ids come from the user_info preferences. Prefixing "" turns a
        // missing value (null) into the text "null" rather than dropping the parameter.
        params.put("userId", "" + getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
        params.put("studentId", info.getStuId());
        params.put("kindId", "" + getSharedPreferences("user_info", MODE_PRIVATE).getString("kindgarten_id", null));
        params.put("classId", "" + App.SELECTED_CLASS_ID);
        // The date sent is the one shown in the title, taken from the launching intent.
        params.put("examineDate", "" + attendanceTime);
        params.put("examineEat", info.getEatState());
        params.put("examineWater", info.getWaterState());
        params.put("examineTeach", info.getStudyState());
        params.put("examineNooncheck", info.getNoonState());
        params.put("examineHealth", info.getHealthState());
        params.put("examineSleep", info.getSleepState());
        params.put("examinePoliteness", info.getDisciplineState());
        params.put("exSocial", info.getExsocial());
        params.put("remark", info.getRemark());
        
        // The callbacks run on this activity, so they can touch the dialog, the views and the
        // result.
        Client.post("examineOneDayUpdateNew", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The check keeps the dialog from being shown a second time if it is already
                // visible.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
            
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    // Status 1 is the only success. On success each field is copied into the
                    // shared rliInfo before returning DONE. The server's message is shown on
                    // success and on failure alike.
                    if (response.getInt("m_istatus") == 1) {
                        rliInfo.setEatState(info.getEatState());
                        rliInfo.setWaterState(info.getWaterState());
                        rliInfo.setStudyState(info.getStudyState());
                        rliInfo.setNoonState(info.getNoonState());;
                        rliInfo.setHealthState(info.getHealthState());
                        rliInfo.setSleepState(info.getSleepState());
                        rliInfo.setDisciplineState(info.getDisciplineState());
                        rliInfo.setExsocial(info.getExsocial());
                        rliInfo.setRemark(info.getRemark());
                        Intent data = new Intent();
                        data.putExtra("attendance", DayRecord.DONE);
                        setResult(RESULT_OK_CODE, data);
                        RecordContents.this.finish();
                    }
                    ShowToast.showToast(RecordContents.this, response.getString("m_strMessage"), Toast.LENGTH_SHORT);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The dialog is closed in finally so that success, rejection and parse errors
                    // all dismiss it.
                    progressDialog.dismiss();
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // The dialog is dismissed before FailureHandle reports the error, so the two never
                // overlap.
                progressDialog.dismiss();
                FailureHandle.failureHandle(statusCode, headers, responseBody, error, RecordContents.this);
            }
        });
    }
    
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fast_slide_right_in, R.anim.fast_slide_right_out);
    }
}
