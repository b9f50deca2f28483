/*
 * Lets a teacher write a notice, with title, content, expiry in days and recipients, and post it
 * to the server. The permission extra sets up the screen: "1" lets the user choose a send type and
 * recipients, while "2" hides the type, sets the shared SendMSGDialog.sendTypeId to 6 and offers
 * the classNameIds passed in. The type and recipient choices live in SendMSGDialog. onClick
 * collects them through returnMSG, adds the expiry date and title, and validates them before
 * sendMSG builds the request from the static sendTypeId. isClick blocks a second send until the
 * first request answers.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.adapter.SendMSGDialog;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.SendMSGInfo;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.view.SendMsgDeadlineDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMSGActivity extends ActivityBase implements View.OnClickListener {
    private Button back;
    private Button send_cancle;
    private Button send_sure;
    private TextView send_type;
    private TextView receive_user;
    private EditText no_title;
    private EditText no_content;
    private SendMSGInfo msg;
    private SendMSGDialog msgDialog;
    private TextView title;
    private TextView deadLine;
    private SendMsgDeadlineDialog deadLineDialog;
    /**
     * Stays null until a day count is picked in the deadline dialog, and onClick refuses to send
     * while it is null.
     */
    private String expiryDate = null;
    /**
     * Only "1" and "2" are handled. The screen setup, the recipient dialog and the send type all
     * branch on this value.
     */
    String permission = null;
    List<String> classNameIds = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.send_notification);
        title = (TextView) findViewById(R.id.backlog_tit_txt);
        back = (Button) findViewById(R.id.backlog_tit_back);
        send_type = (TextView) findViewById(R.id.send_type);
        receive_user = (TextView) findViewById(R.id.receive_user);
        no_title = (EditText) findViewById(R.id.no_title);
        deadLine = (TextView) findViewById(R.id.deadLine);
        deadLine.setText("请选择有效天数");
        no_content = (EditText) findViewById(R.id.no_content);
        send_sure = (Button) findViewById(R.id.send_sure);
        send_cancle = (Button) findViewById(R.id.send_cancle);
        Intent intent = getIntent();
        permission = intent.getStringExtra("permission");
        // sendTypeId is a static field of SendMSGDialog, so the value set here is what sendMSG
        // reads later, and it is shared beyond this instance.
        if (permission.equals("1")) {
            SendMSGDialog.sendTypeId = 0;
        } else if (permission.equals("2")) {
            SendMSGDialog.sendTypeId = 6;
            send_type.setVisibility(View.INVISIBLE);
            receive_user.setVisibility(View.VISIBLE);
            classNameIds = intent.getStringArrayListExtra("classNameIds");
        }

        send_sure.setOnClickListener(this);
        deadLineDialog = new SendMsgDeadlineDialog(this, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is 0-based, so position 2 shows "3 天" and sets expiryDate to the date
                // three days after today as yyyy-MM-dd.
                deadLine.setText(String.valueOf("  " + (position + 1) + "  天"));

                Calendar.getInstance();
                Calendar strDate = Calendar.getInstance();
                strDate.add(Calendar.DATE, position + 1);// +1是今天加1天,着是明天的时间
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                expiryDate = sdf.format(strDate.getTime());
                deadLineDialog.dismiss();
            }
        });
        initData();
    }

    private void initData() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("发送通知");

        msgDialog = new SendMSGDialog(this);
        msg = new SendMSGInfo();
        String list[] = new String[30];
        for (int i = 0; i < list.length; i++) {
            list[i] = (i + 1) + "(天)";
        }
        receive_user.setText("请选择...");
    }

    /**
     * Dispatches taps by view id. For the receiver view, "2" chooses among the passed class ids,
     * while "1" opens the general recipient dialog, which is also given the send type view.
     */
    public void onAction(final View v) {
        switch (v.getId()) {
            case R.id.send_cancle: {
                finish();
                break;
            }
            case R.id.send_type: {
                msgDialog.sendTypeDialog(send_type, receive_user, new SendMSGDialog.ItemClickListener() {
                    // The callback does nothing; the chosen type is read later from the dialog
                    // through returnMSG.
                    @Override
                    public void onClick(int which) {
                    }
                });
                break;
            }
            case R.id.receive_user: {
                if (permission.equals("2")) {
                    msgDialog.ToneDialog(classNameIds, receive_user);
                } else if (permission.equals("1")) {
                    msgDialog.receviceDialog(send_type, receive_user);
                }
                break;
            }
            case R.id.deadLine:
                deadLineDialog.show();
                break;
        }
    }

    /**
     * Builds the request from msg. With sendTypeId 0 the recipient fields are sent empty. With a
     * positive id the semicolon-separated receiver lists are sent comma-separated, so "12;15"
     * becomes "12,15".
     */
    private void sendMSG() {

        RequestParams params = null;
        if (SendMSGDialog.sendTypeId == 0) {
            params = new RequestParams();
            params.put("typeId", "" + msg.getSendTypeId());
            params.put("typeName", "" + msg.getSendTypeName());
            params.put("typeDataId", "");
            params.put("typeDataName", "");
        } else if (SendMSGDialog.sendTypeId > 0) {
            params = new RequestParams();
            params.put("typeId", "" + msg.getSendTypeId());
            params.put("typeName", msg.getSendTypeName());
            params.put("typeDataId", msg.getReceiverIds().replace(";", ","));
            params.put("typeDataName", msg.getReceiverNames().replace(";", ","));
        }

        params.put("pnTitle", msg.getStrTitle());
        params.put("pnContent", msg.getStrMessage());
        // The user and kindergarten ids come from the user_info preferences, and m_strTime is the
        // yyyy-MM-dd expiry date.
        params.put("m_strUserID", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
        params.put("kindId", "" + getSharedPreferences("user_info", MODE_PRIVATE).getString("kindgarten_id", null));
        params.put("m_strTime", msg.getStrDate());

        Client.post("pnMessageAdd", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                progressDialog.dismiss();
                // isClick is cleared on success and on failure, so the send button works again
                // either way.
                isClick = false;
                try {
                    int state = response.getInt("m_istatus");
                    if (state == 1) {
                        // Both outcomes show the server's m_strMessage, but only status 1 closes
                        // the screen.
                        ShowToast.showToast(SendMSGActivity.this, "" + response.getString("m_strMessage"), Gravity.BOTTOM);
                        finish();
                    } else {
                        ShowToast.showToast(SendMSGActivity.this, "" + response.getString("m_strMessage"), Gravity.BOTTOM);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
                // Not cancelable, so the user cannot dismiss the dialog while the send is in
                // progress.
                progressDialog.setCancelable(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                progressDialog.dismiss();
                isClick = false;
                FailureHandle.failureHandle(statusCode, headers, responseBody, error, SendMSGActivity.this);
            }
        });
    }

    /**
     * Set just before sendMSG and cleared in its callbacks, so taps on send while a request is
     * pending are ignored.
     */
    private boolean isClick = false;

    @Override
    public void onClick(View v) {
        if (v == send_sure && !isClick) {
            msg = msgDialog.returnMSG();
            msg.setStrDate(expiryDate);
            if (permission.equals("2")) {
                // Permission "2" always sends with type id 3, whatever the dialog returned.
                msg.setSendTypeId(3);
            }
            // Recipients are required unless the type id is 0. After that the checks run in the
            // order expiry date, then title; the content may be empty.
            if (msg.getSendTypeId() == 0 || msg.getReceiverNames() != null) {
                if (expiryDate == null) {
                    ShowToast.showToast(this, "请选择正确的有效天数", 0);
                }else if (no_title.getText().toString().equals("")) {
                    ShowToast.showToast(this, "通知标题不能为空", Gravity.BOTTOM);
                } else {
                    msg.setStrTitle(no_title.getText().toString());
                    msg.setStrMessage(no_content.getText().toString());
                    isClick = true;
                    sendMSG();
                }
            } else {
                ShowToast.showToast(this, "请选择接收人", 0);
            }
        }
    }
}
