/*
 * Shows a two-button chooser as soon as it is built. The constructor calls show(), which makes the
 * framework run onCreate to inflate the layout and register this object as click listener for both
 * buttons. Every click dismisses the dialog first, and only the local-video button then reports 2
 * to the listener.
 */
package com.galnefen.kindergarten.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galnefen.kindergarten.R;

/**
 * 视频来源选择弹窗,创建即显示。选择本地视频回调 onSelect(2)
 */
public class VideoSelectDialog extends Dialog implements View.OnClickListener {
    private IVideoSelectDialogListener listener;

    public VideoSelectDialog(Context context, IVideoSelectDialogListener listener) {
        super(context);
        this.listener = listener;
        setCanceledOnTouchOutside(true);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_select);
        findViewById(R.id.video_select_local).setOnClickListener(this);
        findViewById(R.id.video_select_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cancel button needs no branch of its own, because dismissing here is all it does.
        dismiss();
        if (v.getId() == R.id.video_select_local) {
            listener.onSelect(2);
        }
    }

    public interface IVideoSelectDialogListener {
        void onSelect(int selectedType);
    }
}
