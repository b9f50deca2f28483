/*
 * Lets the user crop a square region of an image, given as a file path in the launching intent's
 * data, and returns the crop as a JPEG file. The rotate button turns the image 90 degrees per tap.
 * The confirm button crops, writes the file and finishes on a worker thread. A result Uri is set
 * only when writing succeeds; on a write error, or when external storage is not mounted, the
 * dialog closes and the activity stays open with no result.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.galnefen.cropper.CropImageView;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.utils.BitmapUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CroppedPhotoActivity extends ActivityBase{
	private Button sure,rotate;
	private Bitmap croppedImage;
	private String savePath;
	/**
	 * Used for both sides of the aspect ratio, so with the fixed ratio the crop box stays square.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static final int ROTATE_NINETY_DEGREES = 90;
	private static final int ON_TOUCH = 1;

	@Override
	protected void onCreate(Bundle saves) {
		super.onCreate(saves);
		findView();
	}
	private void findView() {
		setContentView(R.layout.activity_cropped_photo);
		sure = (Button) findViewById(R.id.local_list_sure);
		// The intent data must be a Uri whose path names a readable image file.
		String url = getIntent().getData().getPath();
		Bitmap bitmap =BitmapUtilities.getBit(this, url);
		final CropImageView cropImageView = (CropImageView) findViewById(R.id.CropImageView );
		cropImageView.setFixedAspectRatio(true);
		cropImageView.setImageBitmap(bitmap);
		
		cropImageView.setGuidelines(ON_TOUCH);  
		
		rotate = (Button) findViewById(R.id.local_list_preview);
		rotate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
			}
		});   
		
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,DEFAULT_ASPECT_RATIO_VALUES);
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog.show();
				new Thread(){

					@Override
					public void run() {
						// Cropping and file I/O run on this thread to keep them off the UI thread.
						croppedImage = cropImageView.getCroppedImage();
				        if (Environment.getExternalStorageState().equals(
				                Environment.MEDIA_MOUNTED)) {
				        	// savePath stays null when storage is not mounted, which skips the
				        	// write below.
				        	savePath =Environment.getExternalStorageDirectory().getAbsolutePath() + "/kindergarten/Update/"; 
				            File path = new File(savePath);  
				            if (!path.exists()) {  
				                path.mkdirs();  
				            }
				        }
						if(savePath!=null){
							// The name is fixed, so each confirm overwrites the previous crop.
							File f = new File(savePath+"headPhoto1.tmp");
							if (f.exists())
								f.delete();
							FileOutputStream out;
							try {
								out = new FileOutputStream(f);
								// JPEG quality 30 on a 0–100 scale. The bitmap is recycled
								// afterwards because only the file is returned.
								croppedImage.compress(Bitmap.CompressFormat.JPEG, 30, out);
									out.flush();
									out.close();
									if(!croppedImage.isRecycled()){
										croppedImage.recycle();
									}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								progressDialog.dismiss();
								return;
							} catch (IOException e) {
								e.printStackTrace();
								progressDialog.dismiss();
								return;
							}
							// The caller receives a file Uri for the written crop with RESULT_OK.
							Intent intent = new Intent();
							intent.setData(Uri.fromFile(f));
							setResult(RESULT_OK, intent);
							finish();
							progressDialog.dismiss();
						} else {
							progressDialog.dismiss();
						}
						
					}
					
				}.start(); 
			}
		});
	}
	

}
