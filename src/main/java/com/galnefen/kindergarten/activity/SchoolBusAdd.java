/*
 * Collects a name, plate number, description and photo for a new school bus and registers it with
 * the server in two steps. The photo comes either from the camera, which writes a timestamped file
 * under /mnt/sdcard/xxtyImageCache/, or from AlbumActivity. It is decoded at reduced size, rotated
 * by its EXIF orientation and shown in busImage. On submit, addOneBusPhtot validates the fields
 * and uploads the bitmap shown in busImage under a millisecond-based name. Only after the upload
 * reports m_istatus 1 does it call addOneSchoolBus with that same name to create the bus record,
 * whose success closes the screen.
 */
package com.galnefen.kindergarten.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.view.UploadPhotoDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class SchoolBusAdd extends ActivityBase implements android.view.View.OnClickListener{
	private Button back;
	private TextView titText;
	private Button complete;
	private ImageView busImage;
	private EditText busName;
	private EditText busCode;
	private EditText busDescribe;
	
	/**
	 * Path of the chosen photo, set only after the file decodes. It serves solely to check that a
	 * photo was picked, since the upload reads the bitmap from busImage.
	 */
	private String mImageFilePath;
	/**
	 * Target file of the pending camera capture; it is saved in the instance state so the result
	 * can still be found if the activity is recreated while the camera app is in front.
	 */
	private String mCameraFilePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_bus_add);
		findView();
		if (savedInstanceState != null) {
			mCameraFilePath = savedInstanceState.getString("camera_file_path");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera_file_path", mCameraFilePath);
	}
	private void findView(){
		back = (Button) findViewById(R.id.backlog_tit_back);
		back.setOnClickListener(this);
		titText = (TextView) findViewById(R.id.backlog_tit_txt);
		titText.setText("添加校车");
		complete = (Button) findViewById(R.id.school_bus_complete_edit);
		complete.setOnClickListener(this);
		busImage = (ImageView) findViewById(R.id.bus_image);
		busImage.setOnClickListener(this);
		busName = (EditText) findViewById(R.id.bus_name);
		busCode = (EditText) findViewById(R.id.bus_code);
		busDescribe = (EditText) findViewById(R.id.bus_describe);		
	}

	private void addOneBusPhtot(){
		// Concatenating with an empty string turns each Editable into a String.
		final String bus_name = busName.getText()+"";
		final String bus_code = busCode.getText()+"";
		final String bus_describe = busDescribe.getText()+"";
		// The name is generated once and passed both to the photo upload and to addOneSchoolBus,
		// so both requests carry the same photo name.
		final String photoName = System.currentTimeMillis()+".jpg";
		// Checks stop at the first failing field, so one tap shows at most one toast; the photo is
		// checked before the description.
		if (isNull(bus_name)) {
			showToast("请为校车取一个名字");
		} else if (isNull(bus_code)) {
			showToast("请输入校车车牌号");
		}else if(isNull(mImageFilePath)){
			showToast("请选择校车照片");
		}else if(isNull(bus_describe)){
			showToast("描述一下校车吧");
		}else{
		 RequestParams params = new RequestParams();		
	          Drawable drawable = null;
              if(busImage!=null){
            	  drawable = busImage.getDrawable();
              }
            params.put("KindId", getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("kindgarten_id", null));
            params.put("PhotoName",photoName);
            params.put("PartitionCode", getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("partition_code", null));
            // setImageBitmap leaves a BitmapDrawable in busImage, which this cast relies on. The
            // bitmap is the displayed one, already downsampled and rotated by getBitmapFromPath;
            // it is re-encoded as JPEG at quality 100 into memory and sent as a stream under
            // photoRes.
            Bitmap bit = ((BitmapDrawable)drawable).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            ByteArrayInputStream bis = new ByteArrayInputStream(baos.toByteArray());
            
            params.put("photoRes", bis);            
	          Client.upLoadPhoto("kindBusPhotoUpload", params, new JsonHttpResponseHandler() {
	          		public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
	          			super.onSuccess(statusCode, headers, response);			
	          			try {
	          				// The bus record is created only after the photo upload succeeds; on
	          				// any other status the screen stays open with the entered data.
	          				if(response.getInt("m_istatus") == 1){
	          				   addOneSchoolBus(photoName, bus_name, bus_code, bus_describe);
	          				}
	          			} catch (JSONException e) {			
	          				// malformed response is ignored
	          			}finally{
	          				progressDialog.dismiss();
	          			}
	          		}
	          		
      	        public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
	          			super.onFailure(statusCode, headers, responseBody, error);
	          			progressDialog.dismiss();
	          			FailureHandle.failureHandle(statusCode,headers, responseBody, error,SchoolBusAdd.this);
	          		}
	          		
      	        public void onStart() {
	          			super.onStart();
	          			progressDialog.show();
	          		}
	          });
		}
	}
	
    /**
     * This second request posts the texts, the teacher id and the upload's photo name to
     * kindBusAdd. On m_istatus 1 the activity finishes, and SchoolBus reloads its list in its
     * onStart.
     */
    private void addOneSchoolBus(String photoName,String busname,String buscode,String busdescribe){
     RequestParams params = new RequestParams();
          params.put("UserId", getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("teacher_id", null));
          params.put("PhotoName",photoName);
          params.put("BusName", busname);
          params.put("BusCode", buscode);
          params.put("BusContent", busdescribe);
    	  Client.post("kindBusAdd", params, new JsonHttpResponseHandler() {
				public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
					super.onSuccess(statusCode, headers, response);					
					progressDialog.dismiss();
					try {			
						if(response.getInt("m_istatus") == 1){					  
						    	finish();
						}
					} catch (JSONException e) {
						// malformed response is ignored
					}finally{
						progressDialog.dismiss();
					}
				}
				public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					progressDialog.dismiss();
					FailureHandle.failureHandle(statusCode,headers, responseBody, error,SchoolBusAdd.this);
				};
				public void onStart() {
					super.onStart();
					progressDialog.show();
				};
			});
 }
    
    private void getPhoto() {	
    	 showUploadPhotoDialog();
	}
    
    private void showUploadPhotoDialog() {
    	final UploadPhotoDialog dialog = new UploadPhotoDialog(SchoolBusAdd.this, R.style.uploadPhotoDialogTheme);
    	dialog.setOnCancel(new UploadPhotoDialog.CancelOnClick() {			
			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});
    	dialog.setOnPhoto(new UploadPhotoDialog.PhotoOnclick() {			
			@Override
			public void onClick() {
			    // The camera is offered only when external storage is mounted, because the capture
			    // is written to a file there.
			    boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	            if (sdCardExist) {
	                Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");
	                // mCameraFilePath first holds the cache directory so it can be created, then
	                // is replaced with the full path of the output file, which onActivityResult
	                // reads for request code 8; mkdir creates only the last directory level.
	                mCameraFilePath = "/mnt/sdcard/xxtyImageCache/";
                    File file = new File(mCameraFilePath);
                    if (!file.exists())                    
                    file.mkdir();   
                    // The file name is the current time formatted as fourteen digits, from year to
                    // second, plus .png, so captures taken in different seconds get different
                    // files.
                    SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMddHHmmss");
	                String uristr = s1.format(new Date());
	                File mOutPhotoFile = new File(mCameraFilePath,uristr+".png");
	                    Uri uri = Uri.fromFile(mOutPhotoFile);
	                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	                    intentCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
	                    mCameraFilePath = mOutPhotoFile.getAbsolutePath();
	                    // Request code 8 marks a camera capture in onActivityResult.
	                    startActivityForResult(intentCamera, 8);	
	            } else {
	                Toast.makeText(SchoolBusAdd.this, "对不起，请先插入SD卡", Toast.LENGTH_LONG).show();
	            }
	            dialog.dismiss();
			}
		});
    	dialog.setOnMany(new UploadPhotoDialog.ManyOnClick() {			
			@Override
			public void onClick() {
				Intent intent = new Intent();
                // Request code 10 marks an album pick. AlbumActivity is asked for single
                // selection, and the path of the result Intent's data URI is later used as the
                // file path.
                intent.putExtra("flag", 10);
                intent.setClass(SchoolBusAdd.this, AlbumActivity.class);
                intent.putExtra("key_max_select", 10);
                intent.putExtra("selection_type", AlbumActivity.SINGLE_SELECTION);
                startActivityForResult(intent, 10);
                dialog.dismiss();
			}
    	});
    	dialog.setShowProcess(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The dialog sits at the bottom centre of the screen, sized to its content and offset 1 px
        // from the bottom.
        lp.y = 1;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result leaves the current photo and path unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 8) {
				// The photo is read from mCameraFilePath, the file handed to the camera as
				// EXTRA_OUTPUT, because a capture with EXTRA_OUTPUT writes its image there rather
				// than returning it in data.
				Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				if (null != uri) {
					Bitmap bitmap = getBitmapFromPath(mCameraFilePath);
					if (bitmap != null) {
						// The path is recorded only when the file decodes, so a failed capture
						// leaves the form's photo check unsatisfied.
						mImageFilePath = mCameraFilePath;
						busImage.setImageBitmap(bitmap);
					} else {
						Toast.makeText(this, "照片没找到", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "照片没找到", Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == 10) {
                 try{
                     if(data!=null){
                         // Any exception from reading the URI or decoding it, including a missing
                         // data URI, falls to the catch below and shows the format toast.
                         String path = data.getData().getPath();
                         Bitmap bitmap = getBitmapFromPath(path);
                         if (bitmap != null) {
                             mImageFilePath = path;
                             busImage.setImageBitmap(bitmap);
                         } else {
                             Toast.makeText(this, "对不起，您选择的文件格式有误！", Toast.LENGTH_LONG).show();
                         }
                     }else{
                         Toast.makeText(this,"照片没找到",Toast.LENGTH_LONG).show();
                     }
                 }catch (Exception e){
                     Toast.makeText(this, "对不起，您选择的文件格式有误！", Toast.LENGTH_LONG).show();
                 }
			}
		}
	}
	
	/**
	 * Decodes at a quarter of the width and height (inSampleSize 4, so a 4000 by 3000 photo
	 * becomes 1000 by 750, about a sixteenth of the pixels). It then rotates by the EXIF angle
	 * with filtering so the image appears upright.
	 */
	private Bitmap getBitmapFromPath(String path) {
        int angle = getExifOrientation(path);
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
        if (angle != 0) {
            Matrix m = new Matrix();
            m.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
        }
        return bitmap;
	}

	/**
	 * Maps the EXIF orientation tag to a rotation in degrees: ROTATE_90, ROTATE_180 and ROTATE_270
	 * give 90, 180 and 270. A missing tag (read as -1), any other value such as a mirrored
	 * orientation, or an unreadable file gives 0.
	 */
	private int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            Log.e("test", "cannot read exif", ex);
        }
        if (null != exif) {
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                }
            }
        }
        return degree;
    }
	
	/**
	 * Shared click handler: the photo opens the source dialog, back closes the screen, and
	 * complete starts validation and upload.
	 */
	@Override
	public void onClick(View v) {
		if(v==busImage){
			getPhoto();
		}else if(v==back){
			finish();
		}else if(v ==complete){
			addOneBusPhtot();
		}
	}
}
