/*
 * Shows one school bus loaded from the server by the BusId intent extra and lets the user edit its
 * name, plate code, description and photo. The edit checkbox drives the flow: checking it unlocks
 * the fields and the image, and unchecking it locks them and starts a save. A save with no new
 * photo goes straight to the record update. A save with a new photo first uploads the image, then
 * updates the record under the uploaded photo name. Photos come from the camera or an album screen
 * through onActivityResult, which decodes them downscaled and upright and sets mImageFilePath, the
 * field that decides which save path runs.
 */
package com.galnefen.kindergarten.activity;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolbusDetail extends ActivityBase implements View.OnClickListener {
    private Button back;
    private TextView titTxt;
    private CheckBox edit;
    private EditText busName;
    private EditText busCode;
    private EditText busDescribe;
    private ImageView busImage;
    /**
     * Set by getBusInfo from the intent and sent back as BusId by updateSchoolBus; it is null if
     * the extra is absent.
     */
    private String busId;
    /**
     * Path of the photo chosen for upload. It stays null until a camera or album result decodes,
     * and while it is null a save skips the photo upload.
     */
    private String mImageFilePath;
    /**
     * Target file handed to the camera. It is kept in the instance state so it survives if the
     * activity is rebuilt while the camera is open.
     */
    private String mCameraFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schoolbus_detail);
        initView();
        initData();
        // onActivityResult runs only after onCreate returns, so restoring the camera path here,
        // after the views are set up, is still in time for the camera result.
        if (savedInstanceState != null) {
            mCameraFilePath = savedInstanceState.getString("camera_file_path");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_file_path", mCameraFilePath);
    }

    private void initView() {
        back = (Button) findViewById(R.id.backlog_tit_back);
        back.setOnClickListener(this);
        titTxt = (TextView) findViewById(R.id.backlog_tit_txt);
        titTxt.setText("校车详情");
        edit = (CheckBox) findViewById(R.id.school_bus_complete_edit);
        edit.setOnClickListener(this);
        // Starts unchecked, so the first tap checks it and enters edit mode; onClick reads the
        // state the tap has just set.
        edit.setChecked(false);
        busName = (EditText) findViewById(R.id.bus_name);
        // The fields start read-only and are unlocked only in edit mode. The image also gets its
        // click listener only then.
        busName.setEnabled(false);
        busCode = (EditText) findViewById(R.id.bus_code);
        busCode.setEnabled(false);
        busDescribe = (EditText) findViewById(R.id.bus_describe);
        busDescribe.setEnabled(false);
        busImage = (ImageView) findViewById(R.id.bus_image);
    }

    private void initData() {
        getBusInfo();
    }

    private void getBusInfo() {
        // Kept in a field because updateSchoolBus sends the same id back when saving.
        busId = getIntent().getStringExtra("BusId");

        RequestParams params = new RequestParams();
        params.put("BusId", busId);
        // Fills the three fields and the image only when m_istatus is 1. Any other status or a
        // missing key leaves the fields as they were, with no message.
        Client.post("findBusMsgById", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                try {
                    if (response.getInt("m_istatus") == 1) {
                        JSONObject jb = response.getJSONObject("m_object");
                        busName.setText(jb.getString("BUSNAME"));
                        busCode.setText(jb.getString("BUSCODE"));
                        busDescribe.setText(jb.getString("BUSCONTENT"));
                        // The stub drawable shows while loading and the error drawable shows for
                        // an empty PHOTOURL. The image is cached in memory and on disk.
                        ImageLoader.getInstance().displayImage(jb.getString("PHOTOURL"), busImage, new DisplayImageOptions
                                .Builder().showStubImage(R.drawable.photo_loading).showImageForEmptyUri(R.drawable
                                .photo_error).cacheInMemory(true).cacheOnDisc(true).build());
                    }
                } catch (JSONException e) {
                    return;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // A failed load only hides the dialog; unlike the save requests, it does not pass
                // the failure to FailureHandle.
                progressDialog.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog shown here is dismissed in onSuccess or onFailure.
                progressDialog.show();
            }
        });
    }

    /**
     * Validates the fields, then uploads the image currently shown in busImage as a JPEG at
     * quality 100. mImageFilePath is only checked for presence. On status 1 it calls
     * updateSchoolBus with the same photo name, so the record points at the uploaded file.
     */
    private void addOneBusPhtot() {
        final String bus_name = busName.getText() + "";
        final String bus_code = busCode.getText() + "";
        final String bus_describe = busDescribe.getText() + "";
        // The name is the current time in milliseconds plus .jpg. It serves as the upload's
        // PhotoName and as the name later stored on the record.
        final String photoName = System.currentTimeMillis() + ".jpg";
        // The checks run in the order name, code, photo, description, and only the first one that
        // fails shows its hint.
        if (isNull(bus_name)) {
            showToast("请为校车取一个名字");
        } else if (isNull(bus_code)) {
            showToast("请输入校车车牌号");
        } else if (isNull(mImageFilePath)) {
            showToast("请选择校车照片");
        } else if (isNull(bus_describe)) {
            showToast("描述一下校车吧");
        } else {
            RequestParams params = new RequestParams();
            Drawable drawable = null;
            if (busImage != null) {
                drawable = busImage.getDrawable();
            }
            // The kindergarten id and partition code come from the user_info preferences and are
            // null when those keys were never stored.
            params.put("KindId", getSharedPreferences("user_info", MODE_PRIVATE).getString("kindgarten_id", null));
            params.put("PhotoName", photoName);
            params.put("PartitionCode", getSharedPreferences("user_info", MODE_PRIVATE).getString("partition_code", null));
            // The displayed bitmap is reused, so the upload sends the photo as getBitmapFromPath
            // downscaled and rotated it, not the original file.
            Bitmap bit = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // The whole JPEG is held in memory and wrapped as a stream for the photoRes part of
            // the upload.
            ByteArrayInputStream bis = new ByteArrayInputStream(baos.toByteArray());
            params.put("photoRes", bis);
            Client.upLoadPhoto("kindBusPhotoUpload", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getInt("m_istatus") == 1) {
                            // Only status 1 goes on to save the record. The finally below still
                            // dismisses the dialog, and updateSchoolBus shows it again in its own
                            // onStart.
                            updateSchoolBus(photoName, bus_name, bus_code, bus_describe);
                        }
                    } catch (JSONException e) {
                        return;
                    } finally {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    progressDialog.dismiss();
                    // FailureHandle receives the raw failure details together with this activity.
                    FailureHandle.failureHandle(statusCode, headers, responseBody, error, SchoolbusDetail.this);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * Sends the record update. photoName is null when no new photo was uploaded. On m_istatus 1
     * the activity finishes; otherwise it stays open with the edits in place.
     */
    private void updateSchoolBus(String photoName, String busname, String buscode, String busdescribe) {
        RequestParams params = new RequestParams();
        params.put("BusId", busId);
        // UserId is the teacher_id stored in the user_info preferences.
        params.put("UserId", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
        params.put("PhotoName", photoName);
        params.put("BusName", busname);
        params.put("BusCode", buscode);
        params.put("BusContent", busdescribe);
        Client.post("kindBusUpdate", params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                try {
                    if (response.getInt("m_istatus") == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    return;
                } finally {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                progressDialog.dismiss();
                FailureHandle.failureHandle(statusCode, headers, responseBody, error, SchoolbusDetail.this);
            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }
        });
    }

    /**
     * Chooses the save path. With no new photo it checks the name and code and then updates the
     * record directly. With a photo it leaves every check to addOneBusPhtot.
     */
    private void updataBusInfo() {
        if (isNull(mImageFilePath)) {
            final String bus_name = busName.getText() + "";
            final String bus_code = busCode.getText() + "";
            final String bus_describe = busDescribe.getText() + "";
            if (isNull(bus_name)) {
                showToast("请为校车取一个名字");
            } else if (isNull(bus_code)) {
                showToast("请输入校车车牌号");
            } else {
                // Here an empty description only shows a hint and the update still runs. In
                // addOneBusPhtot the same case stops the save.
                if (isNull(bus_describe)) {
                    showToast("描述一下校车吧");
                }
                updateSchoolBus(null, bus_name, bus_code, bus_describe);
            }
        } else {
            addOneBusPhtot();
        }

    }

    /**
     * Builds a bottom-anchored chooser with three actions: cancel, take a picture (request code 8)
     * or pick from the album (request code 10). Each action dismisses the dialog.
     */
    private void showUploadPhotoDialog() {
        final UploadPhotoDialog dialog = new UploadPhotoDialog(this, R.style.uploadPhotoDialogTheme);
        dialog.setOnCancel(new UploadPhotoDialog.CancelOnClick() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });

        dialog.setOnPhoto(new UploadPhotoDialog.PhotoOnclick() {
            @Override
            public void onClick() {

                //判断是否挂载了SD卡
                String savePath = "";
                String storageState = Environment.getExternalStorageState();
                boolean sdCardExist = storageState.equals(Environment.MEDIA_MOUNTED);
                if (sdCardExist) {
                    //创建跳转至拍照界面的Intent
                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //用于保存调用相机拍照后所生成的文件
                    savePath = "/mnt/sdcard/xxtyImageCache/";
                    // mkdir creates only the last directory level, so this needs the parent path
                    // to exist already.
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    // The file name has one-second resolution, so two shots taken in the same
                    // second share one file name.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    String timeStamp = formatter.format(new Date());
                    File mOutPhotoFile = new File(savePath, timeStamp + ".png");
                    Uri uri = Uri.fromFile(mOutPhotoFile);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intentCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 画质

                    // The path is recorded before the camera starts so that onActivityResult can
                    // decode the file the camera writes. It becomes the photo to upload only once
                    // that file decodes.
                    mCameraFilePath = mOutPhotoFile.getAbsolutePath();

                    //设置跳转至拍照界面的Intent请求码
                    startActivityForResult(intentCamera, 8);
                } else {
                    //若无SD卡则提示先插入SD卡
                    Toast.makeText(SchoolbusDetail.this, "对不起，请先插入SD卡", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnMany(new UploadPhotoDialog.ManyOnClick() {
            @Override
            public void onClick() {

                // Opens AlbumActivity in single-selection mode; its result comes back under
                // request code 10.
                Intent intent = new Intent(); // 多张相册动作从这里添加
                intent.putExtra("flag", 10);
                intent.setClass(SchoolbusDetail.this, AlbumActivity.class);
                intent.putExtra("selection_type", AlbumActivity.SINGLE_SELECTION);// 选择类型
                intent.putExtra("key_max_select", 10);
                startActivityForResult(intent, 10);
                dialog.dismiss();
            }
        });

        // Places the dialog at the bottom centre, offset one pixel from the edge and sized to its
        // content.
        dialog.setShowProcess(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        lp.y = 1;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so mImageFilePath keeps any photo that was
        // chosen before.
        if (resultCode == RESULT_OK) {
            //判断是否触发相机跳转的请求码
            if (requestCode == 8) {
            /*
             * Uri类是一个统一资源定位符（Universal Resource Identifier），
			 * 使用它用于在Provider中以类似于表路径的形式来存取数据
			 */
                Uri imageFileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // imageFileUri is a fixed content URI, so the decode result decides the outcome:
                // only a file that decodes becomes mImageFilePath and is shown.
                Bitmap bitmap = getBitmapFromPath(mCameraFilePath);
                if (imageFileUri != null && bitmap != null) {
                    mImageFilePath = mCameraFilePath;
                    busImage.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(this, "照片没找到", Toast.LENGTH_LONG).show();
                }
            }
            if (requestCode == 10) { // 相册选择的请求码
                try {
                    if (data != null) {
                        // The returned URI's path is used as a file path. A file that does not
                        // decode gets the format hint, and any exception, such as a null URI, ends
                        // in the same hint.
                        String path = data.getData().getPath();
                        Bitmap bitmap = getBitmapFromPath(path);
                        if (bitmap == null) {
                            Toast.makeText(this, "对不起，您选择的文件格式有误！", Toast.LENGTH_LONG).show();
                            return;
                        }
                        mImageFilePath = path;
                        busImage.setImageBitmap(bitmap);
                    } else {
                        Toast.makeText(this, "照片没找到", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "对不起，您选择的文件格式有误！", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Decodes at a quarter of each dimension, then rotates by the EXIF angle. For example, a
     * 4000x3000 photo tagged ROTATE_90 decodes to 1000x750 and comes back as 750x1000.
     */
    private Bitmap getBitmapFromPath(String path) {
        int angle = getExifOrientation(path);

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = 4;
        Bitmap bit = BitmapFactory.decodeFile(path, bitmapOptions);
        if (angle != 0) {
            // 下面的方法主要作用是把图片转一个角度，也可以放大缩小等
            Matrix m = new Matrix();
            m.postRotate(angle);
            // createBitmap returns a new bitmap with the rotated width and height, and filtering
            // smooths the rotated pixels.
            bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, true);
        }
        return bit;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, a missing tag (-1)
     * or an unreadable file gives 0, which means no rotation.
     */
    private int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            Log.e("test", "cannot read exif", ex);
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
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
                    default:
                        break;
                }
            }
        }

        return degree;
    }

    @Override
    public void onClick(View v) {
        // A tap on the checkbox flips its state before this runs. Checked means edit mode has just
        // begun; unchecked means the user pressed 完成 and a save starts.
        if (v == back) {
            this.finish();
        } else if (v == edit) {
            if (edit.isChecked()) {
                edit.setText("完成");
                busName.setEnabled(true);
                busCode.setEnabled(true);
                busDescribe.setEnabled(true);
                // From here on, tapping the image opens the photo chooser.
                busImage.setOnClickListener(this);
            } else if (!edit.isChecked()) {
                edit.setText("编辑");
                busName.setEnabled(false);
                busCode.setEnabled(false);
                busDescribe.setEnabled(false);
                updataBusInfo();
            }
        } else if (v == busImage) {
            showUploadPhotoDialog();
        }
    }
}
