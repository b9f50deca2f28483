/*
 * Shows one picture, given as a file path in the "picUri" extra, for the user to confirm before
 * upload. Confirming compresses the picture into the external cache, posts the compressed and
 * original paths as a sticky event, and opens the multi-picture upload screen with request code 6;
 * when that returns, this activity closes. Cancel or back sets result 5 and closes.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.common.utils.BitmapUtilities;
import com.galnefen.kindergarten.event.PhotoUrlEevent;
import com.galnefen.util.PictureUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import uk.co.senab.photoview.PhotoView;

public class ImageUploadActivity extends ActivityBase implements View.OnClickListener{

	private Button pull;
	private Button cancle;
	private PhotoView photo;
	private String uri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_photo_chioce);
		photo=(PhotoView) findViewById(R.id.pull_photo_chioce_img);
		pull=(Button) findViewById(R.id.pull_photo_chioce_pull);
		cancle=(Button) findViewById(R.id.pull_photo_chioce_cancle);
		pull.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The extra is read again on each resume; when getBit returns null, only a toast is shown
		// and the view stays empty.
		uri=this.getIntent().getStringExtra("picUri");
		Bitmap bitmap=BitmapUtilities.getBit(this, uri);
		if (bitmap!=null) {
			photo.setImageBitmap(bitmap);
		} else {
			ShowToast.showToast(this, "对不起，图片格式有误，请重新上传", 1);
		}
	}
	public void onClick(View v) {//提交图片
		if (v==pull) {
			// 上传表单从粘性 PhotoUrlEevent 取图片: 压缩图与原图各一张, 同相册选择器的命名
			String compress=PictureUtils.create().from(uri).compress(getExternalCacheDir()+File.separator+"c_"+uri.substring(uri.lastIndexOf("/")+1));
			// Posted as sticky so the upload screen can read it after it starts; each list holds
			// one path, with the compressed list first.
			EventBus.getDefault().postSticky(new PhotoUrlEevent(new ArrayList<String>(Collections.singletonList(compress)), new ArrayList<String>(Collections.singletonList(uri))));
			Intent intent=new Intent();
			intent.setClass(this, ManyPicUploadActivity.class);
			startActivityForResult(intent, 6);
			System.out.println("===================");
		} else if (v==cancle) {//放弃提交图片
			setResult(5);
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		setResult(5);//设置返回值，5为放弃发表状态码
		super.onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the upload screen closes this activity, and no result code is set here
		// on that path.
		if (requestCode==6) {
			finish();
		}
	}
}
