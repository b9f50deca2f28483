/*
 * A plain Dialog subclass that only forwards its context to the base constructor and sets no
 * content of its own.
 */
package com.galnefen.kindergarten.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 上传对象选择弹窗(点播视频界面声明,未使用)
 */
public class UploadSelectDialog extends Dialog {

    public UploadSelectDialog(Context context) {
        super(context);
    }
}
