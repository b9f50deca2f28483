/*
 * Provides a centred, screen-wide modal dialog with a title, a message, a cancel button and an OK
 * button. The constructor sets the layout and binds the widget fields, so every show method can
 * use them at once. Each show method fills in the texts and installs button handlers, then calls
 * show(). A handler forwards to the caller's DialogInterface listener with BUTTON2 for cancel or
 * BUTTON1 for OK, or dismisses the dialog when that listener is null. The OK-only and cancel-only
 * variants hide the other button.
 */
package com.galnefen.kindergarten.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.R;

public class DialogView extends Dialog {

    @Bind(R.id.dialog_title)
    TextView mDialogTitle;
    @Bind(R.id.dialog_message)
    TextView mDialogMessage;
    @Bind(R.id.dialog_cancel)
    Button mDialogCancel;
    @Bind(R.id.dialog_ok)
    Button mDialogOk;

    /**
     * Kept so that the int-title overloads can turn a string resource id into text.
     */
    private Context mContext;

    public DialogView(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setContentView(R.layout.view_dialog);
        ButterKnife.bind(this);
        // Window attributes are changed after setContentView and binding, which centres the dialog
        // and makes it as wide as App reports the screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = App.getInstance().getScreenWidth();
        getWindow().setAttributes(lp);
    }


    /**
     * Shows both buttons' handlers and returns this, so a caller can keep the instance and dismiss
     * it later.
     */
    public DialogView showCustomMessage(final String pTitle, final String pMsg,
                                        final DialogInterface.OnClickListener cancelClickListener,
                                        final DialogInterface.OnClickListener okClickListener) {
        mDialogTitle.setText(pTitle);
        mDialogMessage.setText(pMsg);
        mDialogCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-null listener replaces the default dismiss, so that listener must
                        // call dismiss() itself if the dialog should close.
                        if (cancelClickListener != null) {
                            cancelClickListener.onClick(DialogView.this, DialogInterface.BUTTON2);
                        }
                        else {
                            DialogView.this.dismiss();
                        }
                    }
                }
        );
        mDialogOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (okClickListener != null) {
                            okClickListener.onClick(DialogView.this, DialogInterface.BUTTON1);
                        }
                        else {
                            DialogView.this.dismiss();
                        }
                    }
                }
        );
        show();
        return this;
    }

    /**
     * Passes a null cancel listener, so cancel simply dismisses while OK goes to the given
     * listener.
     */
    public DialogView showCustomMessage(final String pTitle, final String pMsg, final DialogInterface.OnClickListener okClickListener) {
        return showCustomMessage(pTitle, pMsg, null, okClickListener);
    }


    /**
     * The title is a string resource id, resolved through the stored context.
     */
    public void showCustomMessageOK(int title, String msg) {
        showCustomMessageOK(mContext.getString(title), msg, null);
    }

    public void showCustomMessageOK(String title, String msg) {
        showCustomMessageOK(title, msg, null);
    }

    public void showCustomMessageOK(int title, String msg, final DialogInterface.OnClickListener okClickListener) {
        showCustomMessageOK(mContext.getString(title), msg, okClickListener);
    }

    /**
     * Makes the dialog non-cancelable, so back or an outside touch cannot close it. It hides
     * cancel, which leaves OK (or its listener) as the only way out.
     */
    public void showCustomMessageOK(String title, String msg, final DialogInterface.OnClickListener okClickListener) {
        setCancelable(false);
        mDialogCancel.setVisibility(View.GONE);
        mDialogTitle.setText(title);
        mDialogMessage.setText(msg);
        mDialogOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (okClickListener != null) {
                            okClickListener.onClick(DialogView.this, DialogInterface.BUTTON1);
                        }
                        else {
                            DialogView.this.dismiss();
                        }
                    }
                }
        );
        show();
    }

    /**
     * Hides OK; unlike the OK-only variant, it leaves the cancelable flag unchanged.
     */
    public void showCustomMessageCancel(String title, String msg, final DialogInterface.OnClickListener cancelClickListener) {
        mDialogOk.setVisibility(View.GONE);
        mDialogTitle.setText(title);
        mDialogMessage.setText(msg);
        mDialogCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cancelClickListener != null) {
                            cancelClickListener.onClick(DialogView.this, DialogInterface.BUTTON2);
                        }
                        else {
                            DialogView.this.dismiss();
                        }
                    }
                }
        );
        show();
    }
}
