/*
 * Previews a ShareModel's title, content and optional image in a frameless dialog that closes on
 * an outside touch. The send button builds a plain-text ACTION_SEND intent, opens the system
 * chooser and dismisses the dialog.
 */
package com.galnefen.kindergarten.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnefen.kindergarten.ImageLoaderConfig;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.model.ShareModel;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 分享弹窗: 显示要分享的文字和图片，点击分享交给系统的分享
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private ShareModel mModel;

    public ShareDialog(Activity activity, ShareModel model) {
        super(activity, R.style.NoTitle_NoContent_NoFrame);
        mActivity = activity;
        mModel = model;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        ((TextView) findViewById(R.id.share_title)).setText(mModel.title);
        ((TextView) findViewById(R.id.share_content)).setText(mModel.content);
        ImageView image = (ImageView) findViewById(R.id.share_image);
        // A null image hides the view; otherwise the image loads into it using the app icon with
        // the default display options.
        if (mModel.shareImage == null) {
            image.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(mModel.shareImage, image,
                    ImageLoaderConfig.getDefDisplayImageOptions(R.drawable.app_icon).build());
        }
        findViewById(R.id.share_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mModel.title);
        // The link is appended after one space only when targetUrl is non-empty; e.g. content "Hi"
        // with targetUrl "x" gives "Hi x".
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(mModel.targetUrl) ? mModel.content : mModel.content + " " + mModel.targetUrl);
        // The chooser is titled with the share title and started from the owning activity, which
        // the dialog holds for this call.
        mActivity.startActivity(Intent.createChooser(send, mModel.title));
        dismiss();
    }

    /**
     * 分享界面返回: 分享结束，关闭弹窗
     */
    public void onSinaActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores all three arguments and only closes the dialog.
        dismiss();
    }
}
