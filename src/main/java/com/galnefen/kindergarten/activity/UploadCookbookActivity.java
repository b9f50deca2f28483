/*
 * Lets a teacher pick cookbook photos from the camera or an album and choose a day or a week in an
 * embedded DateTimeFragment, then uploads them. The grid's backing list always ends with an "add"
 * tile, so real photos sit before it. Pressing upload first checks the dates with the server. On
 * success a background thread compresses the photos and posts the result through EventBus. The
 * main-thread handler then registers the batch with their MD5 hashes and hands the files to the
 * upload manager.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnefen.kindergarten.ImageLoaderConfig;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.enumeration.DateSelectType;
import com.galnefen.kindergarten.event.CompressImgEvent;
import com.galnefen.kindergarten.view.DbGridView;
import com.galnefen.kindergarten.view.UploadPhotoDialog;
import com.galnefen.uploadlib.MD5;
import com.galnefen.util.PictureUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class UploadCookbookActivity extends ActivityBase {

    @Bind(R.id.backlog_tit_back)
    Button mBacklogTitBack;
    @Bind(R.id.backlog_tit_txt)
    TextView mBacklogTitTxt;
    @Bind(R.id.upload)
    TextView mUpload;
    @Bind(R.id.action_bar)
    RelativeLayout mActionBar;
    @Bind(R.id.grid_view)
    DbGridView mGridView;

    /**
     * Teacher id from the "user_info" preferences; it is null if none was saved.
     */
    private String guid;
    private ImageAdapter mAdapter;
    private DateTimeFragment mFragment;
    /**
     * Invariant: the last element is the add-tile sentinel (a drawable id as a string), so real
     * photo paths are indices 0 to size-2.
     */
    private List<String> mSelectedImgs = new ArrayList<>();
    /**
     * Paths of compressed copies, filled by compressImgs and then hashed and uploaded.
     */
    private List<String> mUploadFiles = new ArrayList<>();

    /**
     * Output path of the pending camera shot, read back when the camera result arrives.
     */
    private String mImageFilePath;

    /**
     * Maximum number of real photos; the sentinel is not counted.
     */
    private final int UOPLOAD_SIZE = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cookbook_upload);
        ButterKnife.bind(this);
        // The activity can be recreated while the camera app is in front, so the pending photo
        // path is restored here.
        if (savedInstanceState != null) {
            mImageFilePath = savedInstanceState.getString("image_file_path");
        }

        mBacklogTitTxt.setText("上传食谱");

        // Starts the date picker in day mode with its toggle flag set; its selected dates and type
        // are read again at upload time.
        mFragment = new DateTimeFragment();
        Bundle args = new Bundle();
        args.putInt(DateTimeFragment.KEY_DATE_SELECT_TYPE,
                DateTimeFragment.TAG_DATE_SELECT_TYPE_DAY);
        args.putBoolean(DateTimeFragment.KEY_DATE_SELECT_TYPE_TOOGLE, true);
        mFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment).commit();

        mAdapter = new ImageAdapter();
        mGridView.setAdapter(mAdapter);

        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        guid = sp.getString("teacher_id", null);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell, the add tile, reacts. Example: 30 photos plus the sentinel
                // gives size 31, which reaches the limit of 31, so a toast is shown instead of the
                // dialog.
                if (position == mSelectedImgs.size() - 1) {
                    if (mSelectedImgs.size() >= (UOPLOAD_SIZE+1)) {
                        showToast("最多能选择" + UOPLOAD_SIZE + "张图片");
                    } else {
                        showUploadPhotoDialog();
                    }
                }
            }
        });
        // The last item is the "add photo" button, stored as its drawable resource id
        mSelectedImgs.add(String.valueOf(R.drawable.selector_add_img));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so CompressImgEvent is delivered to onEventMainThread
        // only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_file_path", mImageFilePath);
    }

    /**
     * Bottom-anchored sheet with four actions: camera, album multi-select, open the
     * upload-progress screen, or cancel.
     */
    private void showUploadPhotoDialog() {
        final UploadPhotoDialog dialog = new UploadPhotoDialog(UploadCookbookActivity.this, R.style.uploadPhotoDialogTheme);
        dialog.setOnCancel(new UploadPhotoDialog.CancelOnClick() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.setOnPhoto(new UploadPhotoDialog.PhotoOnclick() {
            @Override
            public void onClick() {
                // The camera writes into external storage, so nothing is launched unless it is
                // mounted.
                boolean sdCardExist = Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED);
                if (sdCardExist) {

                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // This first holds the cache directory and is replaced below by the full file
                    // path before the camera starts.
                    mImageFilePath = "/mnt/sdcard/xxtyImageCache/";
                    File file = new File(mImageFilePath);
                    if (!file.exists()) file.mkdir();
                    // The file name is the timestamp to the second plus ".png", so two shots in
                    // the same second would get the same name.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    String fileName = dateFormat.format(new Date());
                    File mOutPhotoFile = new File(mImageFilePath, fileName
                            + ".png");
                    Uri uri = Uri.fromFile(mOutPhotoFile);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                            uri);
                    intentCamera.putExtra(
                            MediaStore.EXTRA_VIDEO_QUALITY,
                            1);
                    // Saved before launching so that onActivityResult and onSaveInstanceState see
                    // the exact output file.
                    mImageFilePath = mOutPhotoFile.getAbsolutePath();
                    // Request code 8 marks a camera result in onActivityResult.
                    startActivityForResult(intentCamera, 8);
                } else {
                    Toast.makeText(UploadCookbookActivity.this, "对不起，请先插入SD卡", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnMany(new UploadPhotoDialog.ManyOnClick() {

            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setClass(UploadCookbookActivity.this, AlbumActivity.class);
                intent.putExtra("selection_type", AlbumActivity.MULTI_SELECT);
                // Remaining capacity: with 5 photos the list size is 6, so 30 - 6 + 1 = 25 more
                // can be picked.
                intent.putExtra("key_max_select", UOPLOAD_SIZE - mSelectedImgs.size() + 1);
                startActivityForResult(intent, 10);
                dialog.dismiss();
            }
        });
        dialog.setUploadSchedule(new UploadPhotoDialog.UploadSchedule() {

            @Override
            public void onClick() {
                Intent scheduleIntent = new Intent();
                scheduleIntent.setClass(UploadCookbookActivity.this, PhotoUploadProcessActivity.class);
                startActivity(scheduleIntent);
                dialog.dismiss();
            }
        });
        // Places the dialog at the bottom, centred horizontally, sized to its content.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        layoutParams.y = 1;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8:
                        // The camera app may return OK without writing the file, so the file's
                        // existence is checked before it is added.
                        if (mImageFilePath != null && new File(mImageFilePath).exists()) {
                            // Inserting at size-1 puts the new photo just before the add tile, so
                            // the sentinel stays last.
                            mSelectedImgs.add(mSelectedImgs.size() - 1, mImageFilePath);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(UploadCookbookActivity.this, "照片没找到", Toast.LENGTH_LONG).show();
                        }
                    break;
                case 10:

                    ArrayList<String> list = data
                            .getStringArrayListExtra("photoUrlList");
                    // Album paths go in as a block before the sentinel, in the order the album
                    // returned them.
                    mSelectedImgs.addAll(mSelectedImgs.size() - 1, list);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @OnClick({R.id.backlog_tit_back, R.id.upload})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlog_tit_back:
                finish();
                break;
            case R.id.upload:

                // Disabled to block a second submit while the request is in flight; both network
                // callbacks enable it again.
                mUpload.setEnabled(false);

                List<String> dates = mFragment.getSelectedDate();
                String guid = getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null);
                // Day mode maps to CookType 1 and any other mode to 2. The range is the first and
                // last selected date, which are the same date when only one is selected.
                int cookType = (mFragment.getDateSelectType() == DateSelectType.DAY) ? 1 : 2;

                RequestParams params = new RequestParams();
                params.put("UserId", guid);
                params.put("StartTime", dates.get(0));
                params.put("EndTime", dates.get(dates.size() - 1));
                params.put("CookType", cookType + "");

                progressDialog.show();
                Client.post("validateCook", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        mUpload.setEnabled(true);
                        try {
                            JSONObject jo = new JSONObject(new String(responseBody));
                            // m_istatus 1 means the dates were accepted. The progress dialog then
                            // stays open while saveImgs continues the flow.
                            if (jo.getInt("m_istatus") == 1) {
                                saveImgs();
                            } else {
                                progressDialog.dismiss();
                                // On rejection the server's own message is shown.
                                Toast.makeText(UploadCookbookActivity.this, jo.getString("m_strMessage"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(UploadCookbookActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        mUpload.setEnabled(true);
                        super.onFailure(statusCode, headers, responseBody, error);
                        progressDialog.dismiss();
                        Toast.makeText(UploadCookbookActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }


    /**
     * Shows the photos followed by the add tile, reusing recycled cells through the ImageView kept
     * in the tag.
     */
    private class ImageAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mSelectedImgs.size();
        }

        @Override
        public Object getItem(int position) {
            return mSelectedImgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imageView;
            if (convertView == null) {
                convertView = LayoutInflater.from(UploadCookbookActivity.this).inflate(R.layout.item_upload_img, parent, false);
                imageView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(imageView);
            } else {
                imageView = (ImageView) convertView.getTag();
            }

            String path = getItem(position).toString();
            String url = getCount() - 1 == position ? "drawable://" : "file://";
            ImageLoader.getInstance().displayImage(url + path, imageView, ImageLoaderConfig.getColorfulDisplayImageOptions().build());
            return convertView;
        }
    }

    private void saveImgs() {
        // A size above 1 means at least one real photo besides the sentinel.
        if ((mSelectedImgs != null) && mSelectedImgs.size() > 1) {
            // Made non-cancellable so the dialog stays up until the compression event arrives.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Compression runs off the UI thread, and the result comes back through EventBus
            // instead of a direct callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new CompressImgEvent(compressImgs()));
                }
            }).start();
        } else {
            progressDialog.dismiss();
            ShowToast.showToast(UploadCookbookActivity.this, "请选择上传图片", Toast.LENGTH_LONG);
        }
    }

    /**
     * Compresses each real photo into the app's private files directory and collects the outputs
     * in mUploadFiles. Example: "/x/a.jpg" becomes "<files>/<millis>c_a.jpg". It returns false if
     * any output is missing, but outputs that were written are still kept.
     */
    public boolean compressImgs() {
        boolean res = true;
        mUploadFiles.clear();
        // Stops at size-1 so the sentinel is never compressed.
        for (int i = 0; i < mSelectedImgs.size() - 1; i++) {
            String path = mSelectedImgs.get(i);
            String name = path.substring(path.lastIndexOf("/") + 1);
            String out = PictureUtils.create().from(path).compress(
                    getFilesDir() + File.separator + System.currentTimeMillis() + "c_" + name);
            if (!new File(out).exists()) {
                res = false;
            } else {
                mUploadFiles.add(out);
            }

        }
        return res;
    }

    /**
     * Hashes the compressed files in mUploadFiles order; a file whose hash throws is left out of
     * the list.
     */
    private List<String> calcMD5() {
        List<String> md5 = new ArrayList<>();
        for (String s : mUploadFiles) {
            try {
                md5.add(MD5.encode(new File(s)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return md5;
    }

    /**
     * Runs on the main thread after compressImgs finishes and registers the batch with the server.
     */
    public void onEventMainThread(CompressImgEvent event) {
        if (event.isSuccess) {
            String endTime = "";
            String uploadType = "";
            String startTime = "";
            switch (mFragment.getDateSelectType()) {
                // Day uploads send only the start date and leave stopTime empty.
                case DAY:
                    Timber.e("========DAY=======");
                    uploadType = "1";
                    startTime = mFragment.getSelectedDate().get(0);
                    break;
                // Week uploads send the first and last selected dates.
                case WEEK:
                    Timber.e("========WEEK=======");
                    List<String> dates = mFragment.getSelectedDate();
                    uploadType = "2";
                    startTime = dates.get(0);
                    endTime = dates.get(dates.size() - 1);
                    break;
            }

            RequestParams params = new RequestParams();
            params.add("type", "2");
            params.add("userId", guid);
            params.add("startTime", startTime);
            params.add("stopTime", endTime);
            // The hashes are sent as a JSON array string.
            params.add("fileMd5", new Gson().toJson(calcMD5()));
            params.add("cookMsgType", uploadType);

            Client.sktAddData(params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    mUpload.setEnabled(true);
                    super.onSuccess(statusCode, headers, response);
                    Timber.e("=======>" + response.toString());
                    try {
                        // The server returns a batch number in m_object, which ties the queued
                        // files to this cookbook record.
                        if (response.getInt("m_istatus") == 1) {
                            String batchIdf = response.getJSONObject("m_object").getString("batchNumber");
                            // The upload runs in the inherited uploadManager, so this activity can
                            // finish right after and show the progress screen instead.
                            uploadManager.batchId(batchIdf).files(mUploadFiles).guid(guid).priority(0).desc("上传食谱").start();
                            progressDialog.dismiss();
                            startActivity(new Intent(UploadCookbookActivity.this, PhotoUploadProcessActivity.class));
                            finish();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(UploadCookbookActivity.this, "网络异常,请重试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(UploadCookbookActivity.this, "网络异常,请重试", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    mUpload.setEnabled(true);
                    super.onFailure(statusCode, headers, e, errorResponse);
                    progressDialog.dismiss();
                    Toast.makeText(UploadCookbookActivity.this, "网络异常,请重试", Toast.LENGTH_SHORT).show();


                }
            });

        } else {
            // Compression failed, so nothing is sent to the server.
            progressDialog.dismiss();
            Toast.makeText(UploadCookbookActivity.this, "压缩图片失败", Toast.LENGTH_SHORT).show();
        }
    }
}
