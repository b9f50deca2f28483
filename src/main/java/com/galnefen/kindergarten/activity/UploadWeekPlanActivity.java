/*
 * Lets the user pick a week, a class and up to 30 images, then uploads them as a week plan under
 * the id stored as teacher_id. Chosen images live in mSelectedImgs, whose last entry is the
 * add-image placeholder; the grid adapter draws that list, and camera and album results are
 * inserted just before the placeholder. On upload the images are compressed on a worker thread,
 * and a CompressImgEvent then arrives on the main thread while the activity is registered with
 * EventBus between onStart and onStop. The handler checks the week with the server, then requests
 * a batch number using MD5s of the compressed files, and finally hands those files to
 * uploadManager.
 */
package com.galnefen.kindergarten.activity;

import android.content.Context;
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
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.ClassUploadInfo;
import com.galnefen.kindergarten.common.dao.ShowToast;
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

/**
 * 上传周计划
 */
public class UploadWeekPlanActivity extends ActivityBase {
    @Bind(R.id.backlog_tit_back)
    Button mBacklogTitBack;
    @Bind(R.id.backlog_tit_txt)
    TextView mBacklogTitTxt;
    @Bind(R.id.upload)
    TextView mUpload;
    @Bind(R.id.action_bar)
    RelativeLayout mActionBar;
    /**
     * Week-mode date picker; the first and last entries of getSelectedDate become the start and
     * end of the plan in both requests.
     */
    private DateTimeFragment mFragment;
    @Bind(R.id.grid_view)
    DbGridView mGridView;
    private ImageAdapter mAdapter;
    /**
     * Paths of the chosen images followed by the placeholder entry, so the real image count is
     * size() - 1.
     */
    private List<String> mSelectedImgs = new ArrayList<String>();
    /**
     * Compressed output paths in the same order as mSelectedImgs. They are rebuilt by each
     * compressImgs call and used for hashing and the upload itself.
     */
    private List<String> mUploadFiles = new ArrayList<String>();
    /**
     * Full path of the pending camera photo, kept in the instance state so a recreated activity
     * can still find the file when the camera returns.
     */
    private String mImageFilePath;
    @Bind(R.id.class_name)
    TextView mClassName;
    /**
     * Null until ClassActivity returns a class; the upload click is refused while it is null.
     */
    private ClassUploadInfo mClassUploadInfo;
    private String guid;
    /**
     * Cap on real images, not counting the placeholder.
     */
    private final int UOPLOAD_SIZE = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_plan_upload);
        ButterKnife.bind(this);

        mBacklogTitTxt.setText("上传周计划");

        mFragment = new DateTimeFragment();
        Bundle b = new Bundle();
        b.putInt(DateTimeFragment.KEY_DATE_SELECT_TYPE, DateTimeFragment.TAG_DATE_SELECT_TYPE_WEEK);
        b.putBoolean(DateTimeFragment.KEY_DATE_SELECT_TYPE_TOOGLE, false);
        mFragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment).commit();

        mAdapter = new ImageAdapter();
        mGridView.setAdapter(mAdapter);

        // guid is read once here for Upload; onEventMainThread reads the same preference again
        // into a local.
        SharedPreferences sp = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        guid = sp.getString("teacher_id", null);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell, the placeholder, reacts to clicks.
                if (position == mSelectedImgs.size() - 1) {
                    // A size of at least 31 means 30 real images plus the placeholder, so the
                    // limit is reached.
                    if (mSelectedImgs.size() >= (UOPLOAD_SIZE + 1)) {
                        showToast("最多能选择" + UOPLOAD_SIZE + "张图片");
                    } else {
                        showUploadPhotoDialog();
                    }
                }
            }
        });
        // last item is the "add image" placeholder, given as a drawable resource id
        mSelectedImgs.add(String.valueOf(R.drawable.selector_add_img));
        // Restores the camera target path saved before recreation.
        if (savedInstanceState != null) {
            mImageFilePath = savedInstanceState.getString("image_file_path");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration in onStart and removal in onStop means CompressImgEvent is received only
        // while the activity is started.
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
     * Builds a bottom dialog with camera, album, upload-progress and cancel actions; each action
     * dismisses the dialog.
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
                // The camera path is used only when external storage is mounted; otherwise a toast
                // is shown.
                boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (sdCardExist) {
                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    mImageFilePath = "/mnt/sdcard/xxtyImageCache/";
                    File f = new File(mImageFilePath);
                    if (!f.exists()) {
                        // mkdir creates only the last directory level.
                        f.mkdir();
                    }
                    // The 14-digit second-resolution timestamp names the photo file.
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 格式化时间
                    String uristr = df.format(new Date());
                    File mOutPhotoFile = new File(mImageFilePath, uristr + ".png");
                    Uri uri = Uri.fromFile(mOutPhotoFile);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intentCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    // The field now holds the full file path, which the request-code-8 branch of
                    // onActivityResult checks for existence.
                    mImageFilePath = mOutPhotoFile.getAbsolutePath();
                    startActivityForResult(intentCamera, 8);
                } else {
                    Toast.makeText(UploadWeekPlanActivity.this, "对不起，请先插入SD卡", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnMany(new UploadPhotoDialog.ManyOnClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setClass(UploadWeekPlanActivity.this, AlbumActivity.class);
                intent.putExtra("selection_type", AlbumActivity.MULTI_SELECT);
                // Remaining slots: UOPLOAD_SIZE - (size() - 1). For example, 5 real images give
                // size 6, so 30 - 6 + 1 = 25.
                intent.putExtra("key_max_select", UOPLOAD_SIZE - mSelectedImgs.size() + 1);
                startActivityForResult(intent, 10);
                dialog.dismiss();
            }
        });
        dialog.setUploadSchedule(new UploadPhotoDialog.UploadSchedule() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setClass(UploadWeekPlanActivity.this, PhotoUploadProcessActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With bottom gravity, lp.y offsets the window from the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.y = 1;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing; mImageFilePath keeps its last value.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10:
                // Inserting at size() - 1 keeps the placeholder last.
                mSelectedImgs.addAll(mSelectedImgs.size() - 1, data.getStringArrayListExtra("photoUrlList"));
                mAdapter.notifyDataSetChanged();
                break;
            case 11:
                mClassUploadInfo = data.getParcelableExtra("key_selected_class");
                mClassName.setText(mClassUploadInfo.CLASSNAME);
                break;
            case 8:
                // The camera can report success without writing the file, so the file's existence
                // is checked before the path is added.
                if (mImageFilePath != null && new File(mImageFilePath).exists()) {
                    mSelectedImgs.add(mSelectedImgs.size() - 1, mImageFilePath);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(UploadWeekPlanActivity.this, "照片没找到", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @OnClick({R.id.backlog_tit_back, R.id.classes, R.id.upload})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlog_tit_back:
                finish();
                break;
            case R.id.upload:
                // A class is required before any image work starts.
                if (mClassUploadInfo == null) {
                    ShowToast.showToast(UploadWeekPlanActivity.this, "请先选择班级", Toast.LENGTH_LONG);
                } else {
                    saveImgs();
                }
                break;
            case R.id.classes:
                Intent i = new Intent(this, ClassActivity.class);
                i.putExtra("key_to_next_activity", 6);
                // Request code 11 is handled in onActivityResult, where it sets mClassUploadInfo
                // and the class label.
                startActivityForResult(i, 11);
                break;
        }
    }

    private void saveImgs() {
        // A size of 1 or less means only the placeholder is present.
        if ((mSelectedImgs == null) || (mSelectedImgs.size() <= 1)) {
            ShowToast.showToast(UploadWeekPlanActivity.this, "请选择周计划", Toast.LENGTH_LONG);
        } else {
            // The dialog cannot be cancelled and is dismissed on every outcome path of
            // onEventMainThread or Upload.
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Compression runs off the UI thread; the result reaches onEventMainThread
                    // through the event.
                    EventBus.getDefault().post(new CompressImgEvent(compressImgs()));
                }
            }).start();

        }
    }

    /**
     * The loop stops before the last index, skipping the placeholder. The result is false if any
     * output file is missing, yet every output path is still added to mUploadFiles.
     */
    public boolean compressImgs() {
        boolean res = true;
        mUploadFiles.clear();
        for (int i = 0; i < mSelectedImgs.size() - 1; i++) {
            String path = mSelectedImgs.get(i);
            // Output goes to the app files directory with a "c_" prefix and the index, e.g. "/x/a.png"
            // first in the list becomes "<filesDir>/c_0_a.png".
            String name = path.substring(path.lastIndexOf("/") + 1);
            // The index in the name keeps outputs distinct when two sources share a file name.
            String out = PictureUtils.create().from(path).compress(getFilesDir() + File.separator + "c_" + i + "_" + name);
            if (!new File(out).exists()) {
                res = false;
            }
            mUploadFiles.add(out);
        }
        return res;
    }

    /**
     * EventBus delivers methods named onEventMainThread on the UI thread, so the views and dialogs
     * below can be touched directly.
     */
    public void onEventMainThread(CompressImgEvent img) {
        if (img.isSuccess) {
            SharedPreferences sp = getSharedPreferences("user_info",
                    Context.MODE_PRIVATE);
            String guid = sp.getString("teacher_id", null);
            // The server checks the week span given by the first and last selected dates for this
            // class.
            List<String> dates = mFragment.getSelectedDate();

            RequestParams rp = new RequestParams();
            rp.put("UserId", guid);
            rp.put("ClassId", mClassUploadInfo.CLASSID);
            rp.put("StartTime", dates.get(0));
            rp.put("EndTime", dates.get(dates.size() - 1));
            Client.post("validateWeekPlanByWeek", rp, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The dialog is dismissed here because Upload shows it again.
                    progressDialog.dismiss();
                    try {
                        int istatus = response.getInt("m_istatus");
                        // A status of 1 moves on to Upload; any other status shows the server's
                        // m_strMessage.
                        if (istatus == 1) {
                            Upload();
                        } else {
                            Toast.makeText(UploadWeekPlanActivity.this, response.getString("m_strMessage"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(UploadWeekPlanActivity.this, "网络异常,请重试", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                    progressDialog.dismiss();
                }
            });

        } else {
            progressDialog.dismiss();
            Toast.makeText(this, "压缩图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A file that throws while hashing is skipped, so the list can be shorter than mUploadFiles.
     */
    private List<String> calcMd5() {
        List<String> md5 = new ArrayList<String>();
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
     * Second request: it registers the batch with the same week, class and user and receives a
     * batch number.
     */
    private void Upload() {
        List<String> dates = mFragment.getSelectedDate();
        String startTime = dates.get(0);
        String endTime = dates.get(dates.size() - 1);
        RequestParams rp = new RequestParams();
        rp.add("type", "1");
        rp.add("userId", guid);
        rp.add("startTime", startTime);
        rp.add("classId", mClassUploadInfo.CLASSID);
        rp.add("stopTime", endTime);
        rp.add("fileType", "2");
        // Gson turns the list into a JSON array string, such as ["h1","h2"] for two files.
        rp.add("fileMd5", new Gson().toJson(calcMd5()));
        progressDialog.setCancelable(false);
        progressDialog.show();
        Client.sktAddData(rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Timber.e("=======>" + response.toString());
                try {
                    if (response.getInt("m_istatus") == 1) {
                        String batchIdf = response.getJSONObject("m_object").getString("batchNumber");
                        // uploadManager receives the batch number and the compressed paths. The
                        // activity then opens the progress screen and finishes.
                        uploadManager.batchId(batchIdf).files(mUploadFiles).guid(guid).priority(0).desc("上传周计划").start();
                        progressDialog.dismiss();
                        startActivity(new Intent(UploadWeekPlanActivity.this, PhotoUploadProcessActivity.class));
                        finish();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(UploadWeekPlanActivity.this, "网络异常,请重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(UploadWeekPlanActivity.this, "网络异常,请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                progressDialog.dismiss();
                Toast.makeText(UploadWeekPlanActivity.this, "网络异常,请重试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Adapts mSelectedImgs to the grid; each row caches its ImageView as the view tag, so recycled
     * views skip findViewById.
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
            ImageView img;
            if (convertView == null) {
                convertView = LayoutInflater.from(UploadWeekPlanActivity.this).inflate(R.layout.item_upload_img, parent,
                        false);
                img = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(img);
            } else {
                img = (ImageView) convertView.getTag();
            }

            String path = getItem(position).toString();

            String prefix = "file://";
            if (position == getCount() - 1) {
                img.setImageDrawable(getResources().getDrawable(R.drawable.selector_add_img));
                prefix = "drawable://";
            }

            // Images are cached in memory and on disk, and EXIF orientation is applied.
            ImageLoader.getInstance().displayImage(prefix + path, img, new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.photo_loading)
                            .showImageForEmptyUri(R.drawable.notexist_photo)
                            .showImageOnFail(R.drawable.notexist_photo)
                            .cacheInMemory(true)
                            .cacheOnDisc(true)
                            .displayer(new SimpleBitmapDisplayer())
                            .considerExifParams(true)
                            .build()
            );

            return convertView;
        }
    }
}
