/*
 * A dialog with buttons for a camera photo, multiple photos, upload progress and cancel. Callers
 * register one callback per action; a click runs the matching callback and then dismisses the
 * dialog. The upload progress row is made visible only when the upload service is running and
 * progress display has not been turned off.
 */
package com.galnefen.kindergarten.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.utils.AndroidUtils;

public class UploadPhotoDialog extends Dialog implements
        android.view.View.OnClickListener {


    Button uploadScheduleBt;
    Button cameraPhoto, photoCancel, manyPhoto;
    private LinearLayout uploadScheduleLL;

    /**
     * Read in onCreate, so setShowProcess affects the dialog only if it is called before the
     * dialog is first shown.
     */
    private boolean isShowProcess = true;
    public Context context;
    private PhotoOnclick photoOnclick = null;
    private CancelOnClick cancelOnClick = null;
    private ManyOnClick manyOnClick = null;

    private UploadSchedule uploadSchedule = null;

    public UploadPhotoDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public UploadPhotoDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setShowProcess(boolean isShowProcess) {
        this.isShowProcess = isShowProcess;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_photo_dialog);
        uploadScheduleBt = (Button) findViewById(R.id.photo_upload_schedule);
        cameraPhoto = (Button) findViewById(R.id.photo_upload);
        manyPhoto = (Button) findViewById(R.id.many_photo_upload);
        photoCancel = (Button) findViewById(R.id.photo_upload_dialog_cancel);
        uploadScheduleLL = (LinearLayout) findViewById(R.id.photo_upload_schedule_ll);
        // The service is checked by class name once, when the dialog is created; the row's
        // visibility is not updated afterwards.
        if (AndroidUtils.isServiceRunning(context, "com.galnefen.kindergarten.service.UploadService") && isShowProcess) {
            uploadScheduleLL.setVisibility(View.VISIBLE);
        }
        uploadScheduleBt.setOnClickListener(this);
        cameraPhoto.setOnClickListener(this);
        manyPhoto.setOnClickListener(this);
        photoCancel.setOnClickListener(this);
    }

    /**
     * The buttons exist only after onCreate, so setBtn1Text and setBtn2Text work only once the
     * dialog has been shown.
     */
    public void setBtn1Text(String str) {
        cameraPhoto.setText(str);
    }

    public void setBtn2Text(String str) {
        manyPhoto.setText(str);
    }

    public interface PhotoOnclick {
        public void onClick();
    }

    public interface CancelOnClick {
        public void onClick();
    }

    public interface ManyOnClick {
        public void onClick();
    }

    public interface UploadSchedule {
        public void onClick();
    }

    public void setUploadSchedule(UploadSchedule t) {
        uploadSchedule = t;
    }

    public void setOnPhoto(PhotoOnclick t) {
        photoOnclick = t;
    }

    public void setOnCancel(CancelOnClick t) {
        cancelOnClick = t;
    }

    public void setOnMany(ManyOnClick t) {
        manyOnClick = t;
    }

    @Override
    public void onClick(View v) {
        // The clicked button's callback must have been registered, since it is invoked directly.
        // Cancel runs no callback, and every click, cancel included, ends in dismiss.
        if (v == cameraPhoto) {
            photoOnclick.onClick();
        } else if (v == manyPhoto) {
            manyOnClick.onClick();
        } else if (v != photoCancel && v == uploadScheduleBt) {
            uploadSchedule.onClick();
        }

        dismiss();
    }
}
