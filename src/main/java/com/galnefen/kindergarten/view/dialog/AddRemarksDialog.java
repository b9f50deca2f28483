/*
 * Shows a dialog with one text field and two buttons, and both buttons report to the single
 * listener passed in by the caller. The window is sized in the constructor from the display size
 * and applied in onCreate. The caller reads the text with getRemarksString before dismissing,
 * because dismiss clears the field.
 */
package com.galnefen.kindergarten.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.galnefen.kindergarten.R;

/**
 * 添加备注弹窗
 */
public class AddRemarksDialog extends Dialog {
    private Context contxt;
    private Button okButton;
    private Button noButton;
    private EditText editeText;
    private View.OnClickListener listener;


    private int width;
    private int height;

    public AddRemarksDialog(Activity context, View.OnClickListener listener) {
        super(context, R.style.NoTitle_NoContent);
        this.contxt = context;
        setCanceledOnTouchOutside(true);
        this.listener = listener;

        // 弹窗的大小
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        // Dividing before multiplying truncates first. For example, 1080 / 5 * 4 = 216 * 4 = 864
        // px wide, and 1920 / 5 * 2 = 768 px high.
        width = wm.getDefaultDisplay().getWidth() / 5 * 4;
        height = wm.getDefaultDisplay().getHeight() / 5 * 2;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remarks_dialog);
        getWindow().setLayout(width, height);

        okButton = (Button) findViewById(R.id.add_remarks_ok_btn);
        noButton = (Button) findViewById(R.id.add_remarks_no_btn);
        editeText = (EditText) findViewById(R.id.add_remarks_dialog_edite);

        //为按键绑定事件监听
        okButton.setOnClickListener(listener);
        // Both buttons share one listener, so the listener must tell them apart by the clicked
        // view.
        noButton.setOnClickListener(listener);

    }

    public String getRemarksString() {
        // editeText is assigned in onCreate, so this works only after the dialog has been shown
        // once.
        return editeText.getText().toString();
    }
    private void reset()
    {
        editeText.setText("");
    }
    @Override
    public void dismiss() {
        // The text is cleared before closing, so a reused dialog opens empty. Any text not read
        // before dismiss is lost.
        reset();
        super.dismiss();
    }
}
