/*
 * Lets a teacher compose a post of text plus up to 30 pictures and submit it. Pictures come from
 * an optional intent extra, the camera or an album screen and are kept in pictureList, whose last
 * entry is the add-picture drawable; ImgAdapter renders that list in the grid, and the add and
 * delete listeners edit it. mUploadFiles holds the picture paths to send. sendSpeak posts the text
 * with their MD5 hashes, and on server success hands the files to uploadManager under the returned
 * batch number and closes. The send button stays disabled while a request is running and is
 * re-enabled when it succeeds or fails.
 */
package com.galnefen.kindergarten.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.provider.ImagePickerContentProvider;
import com.galnefen.kindergarten.view.UploadPhotoDialog;
import com.galnefen.uploadlib.MD5;
import com.galnefen.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendSpeakActivity extends ActivityBase {
    /**
     * Second references to the bound title, back, send and input views, looked up again with
     * findViewById in onCreate; the listeners and sendSpeak use these.
     */
    private TextView title;
    private Button backBtn;
    private Button sendBtn;
    @Bind(R.id.sendspeak_tvtitle)
    TextView mSendspeakTvtitle;
    @Bind(R.id.sendspeak_btnback)
    Button mSendspeakBtnback;
    private EditText et;
    @Bind(R.id.send)
    Button mSend;
    @Bind(R.id.speach_content)
    EditText mSpeachContent;
    /**
     * Text read from the input when send is tapped; sendSpeak posts this value.
     */
    String speachContent;
    @Bind(R.id.grid_view)
    GridView mGridView;

    /**
     * Path of the latest picture: the intent extra at creation, then each captured camera file.
     */
    private String mImageFilePath;
    /**
     * Grid contents: picture paths first, then as the last entry the string form of a drawable id,
     * so the picture count is size() - 1. For example, two pictures give size 3 with the add item
     * at index 2.
     */
    private List<String> pictureList = new LinkedList<String>();
    /**
     * Paths to upload, rebuilt from every entry of pictureList except the last after a camera or
     * album result, and trimmed by the delete listener.
     */
    private List<String> mUploadFiles = new ArrayList<>();
    /**
     * MD5 hashes of mUploadFiles, refilled by calcMD5 on each send.
     */
    private List<String> mMD5Files = new ArrayList<>();
    /**
     * Maximum number of pictures; checks against pictureList add one for the add item.
     */
    private final int UOPLOAD_SIZE = 30;

    private ImgAdapter mImgAdapter;
    /**
     * Bottom picture-source dialog, built on first use and reused until onDestroy.
     */
    private UploadPhotoDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_speak);
        ButterKnife.bind(this);

        // Optional picture path passed in by the launching screen; when present it goes in front
        // of the add item.
        mImageFilePath = getIntent().getStringExtra("caonima");
        // last entry is the drawable id of the "add picture" item
        pictureList.add(String.valueOf(R.drawable.selector_add_img));
        if (mImageFilePath != null) {
            pictureList.add(0, mImageFilePath);
        }
        mImgAdapter = new ImgAdapter();
        mGridView.setAdapter(mImgAdapter);
        title = (TextView) findViewById(R.id.sendspeak_tvtitle);
        title.setText("写说说");

        sendBtn = (Button) findViewById(R.id.send);

        et = (EditText) findViewById(R.id.speach_content);

        backBtn = (Button) findViewById(R.id.sendspeak_btnback);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speachContent = et.getText().toString();
                // Refuses to send only when the text is blank and no picture is present;
                // pictureList.size() - 1 is the picture count, so a list holding just the add item
                // counts as empty.
                if (StringUtils.isBlank(speachContent)
                        && (pictureList == null || pictureList.size() - 1 <= 0)) {
                    Toast.makeText(SendSpeakActivity.this, "您的说说还没有内容哦",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled here so further taps cannot start a second request while this one
                    // runs.
                    sendBtn.setEnabled(false);
                    sendSpeak();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void sendSpeak() {
        // The user id comes from the teacher_id entry of the user_info preferences, which Setting
        // removes on logout.
        SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        final String userId = settings.getString("teacher_id", null);
        RequestParams rp = new RequestParams();
        rp.add("userId", userId);
        rp.add("talkContent", speachContent); //说说内容
        // photoNames is the JSON array of file hashes from calcMD5, computed before the request
        // starts.
        rp.add("photoNames", calcMD5());
        // Not cancelable, so the user waits on this screen until a callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Client.sktSendSpeech(rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Re-enabled first so the button works again whichever JSON branch follows.
                sendBtn.setEnabled(true);
                super.onSuccess(statusCode, headers, response);
                try {
                    // Status 1 marks success; any other value, or a missing key that throws
                    // JSONException, shows the error toast and keeps the activity open.
                    if (response.getInt("m_istatus") == 1) {
                        progressDialog.dismiss();
                        // With no files the post is complete; otherwise the files are uploaded
                        // after this response under the server's batch number.
                        if (mUploadFiles.size() == 0) {
                            finish();//直接finish
                        } else {//文件分发
                            String batchIdf = response.getJSONObject("m_object").getString("batchNumber");
                            // Queues the files with uploadManager rather than uploading here: the
                            // batch id ties them to the post, the user id is the guid, and the
                            // activity finishes right after start without waiting for the upload.
                            uploadManager
                                    .batchId(batchIdf)
                                    .files(mUploadFiles)
                                    .guid(userId)
                                    .priority(9)
                                    .desc("发表说说")
                                    .start();
                            progressDialog.dismiss();
                            finish();
                        }

                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(SendSpeakActivity.this, "服务器异常,请重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(SendSpeakActivity.this, "服务器异常,请重试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressDialog.dismiss();
                sendBtn.setEnabled(true);
                Toast.makeText(SendSpeakActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Every failure enters here; without super the JSON overloads do not run a second
                // time.
                progressDialog.dismiss();
                sendBtn.setEnabled(true);
                Toast.makeText(SendSpeakActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hashes each path in mUploadFiles in order; a file that throws is logged and skipped, so the
     * array can be shorter than the file list. Two readable files give a two-element JSON string
     * array, and no files give [].
     */
    private String calcMD5() {
        mMD5Files.clear();
        for (String filePath : mUploadFiles) {
            try {
                mMD5Files.add(MD5.encode(new File(filePath)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Gson().toJson(mMD5Files);
    }

    /**
     * 弹出底部显示框
     */
    private void showGetLocalPictureDialog() {
        // pictureList includes the add item, so size 31 means 30 pictures are already chosen and
        // no more are offered.
        if (pictureList.size() >= UOPLOAD_SIZE + 1) {
            showToast("最多能选择30张图片");
        } else {
            // The dialog and its three handlers are set up once; later calls only show it again.
            if (dialog == null) {
                dialog = new UploadPhotoDialog(this, R.style.uploadPhotoDialogTheme);
                dialog.setOnCancel(new UploadPhotoDialog.CancelOnClick() {
                    @Override
                    public void onClick() {
                        dialog.hide();
                    }
                });
                dialog.setOnPhoto(new UploadPhotoDialog.PhotoOnclick() {
                    @SuppressLint("SdCardPath")
                    @Override
                    public void onClick() {
                        String status = Environment.getExternalStorageState();
                        if (status.equals(Environment.MEDIA_MOUNTED)) {
                            // The camera is asked to write into a content URI from
                            // ImagePickerContentProvider named by the current time; the result
                            // arrives as request 201.
                            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                i.putExtra(MediaStore.EXTRA_OUTPUT, ImagePickerContentProvider.getContentUri(SendSpeakActivity.this,
                                        String.valueOf(System.currentTimeMillis())));
                                startActivityForResult(i, 201);
                            } else {
                                Toast.makeText(getBaseContext(), "Camera is not available", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(SendSpeakActivity.this, "对不起，请先插入SD卡",
                                    Toast.LENGTH_LONG).show();
                        }
                        // Hidden rather than dismissed, in every branch, so the same dialog can be
                        // shown again.
                        dialog.hide();
                    }
                });
                dialog.setOnMany(new UploadPhotoDialog.ManyOnClick() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(SendSpeakActivity.this,
                                AlbumActivity.class);
                        intent.putExtra("selection_type", AlbumActivity.MULTI_SELECT);
                        // Limits the album selection to the free slots, 31 - size: 5 pictures give
                        // size 6 and allow 25 more.
                        intent.putExtra("key_max_select", (UOPLOAD_SIZE + 1) - pictureList.size());
                        startActivityForResult(intent, 101);
                        dialog.dismiss();
                    }
                });
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Anchors the dialog to the bottom center, sized to its content.
                dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                lp.y = 1;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);

            }
            dialog.show();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // The dialog is dismissed before the activity goes away and the field cleared.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Deletes a temp.jpg in external storage when it is mounted, else in the app files
        // directory; any exception is ignored so super.onDestroy still runs.
        try {
            File file;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                file = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
            } else {
                file = new File(getFilesDir().getAbsolutePath() + "/temp.jpg");
            }
            file.delete();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // size is taken before any insert, so index size - 1 is the add item's slot and new
        // pictures go just before it.
        int size = pictureList.size();
        // Only the RESULT_OK branches clear and refill mUploadFiles.
        switch (requestCode) {
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    // Album paths are inserted as one block before the add item, keeping it last.
                    pictureList.addAll(size - 1, data.getStringArrayListExtra("photoUrlList"));
                    mUploadFiles.clear();
                    // Rebuilds the upload list from every entry but the add item, so it matches
                    // the grid.
                    for (int i = 0; i < pictureList.size() - 1; i++) {
                        mUploadFiles.add(pictureList.get(i));
                    }
                    mImgAdapter.notifyDataSetChanged();
                }
                break;
            case 201:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    if (uri != null) {
                        // The captured file is looked up in the app's files directory under the
                        // provider's file name; if it is absent the toast is shown and both lists
                        // stay unchanged.
                        File out = new File(getFilesDir(), ImagePickerContentProvider.getFileName());
                        if (!out.exists()) {
                            Toast.makeText(SendSpeakActivity.this, "Error while capturing image",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mImageFilePath = out.getAbsolutePath();
                        pictureList.add(size - 1, mImageFilePath);

                        mUploadFiles.clear();
                        for (int i = 0; i < pictureList.size() - 1; i++) {
                            mUploadFiles.add(pictureList.get(i));
                        }
                        mImgAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(SendSpeakActivity.this, "照片没找到", Toast.LENGTH_LONG).show();
                    }

                }
                break;
            default:
                break;

        }
    }

    /**
     * Adapts pictureList to the grid: positions match list indices, and the last position is the
     * add button.
     */
    private class ImgAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pictureList.size();
        }

        @Override
        public Object getItem(int i) {
            return pictureList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row gets a ViewHolder stored as its tag, and a reused row
            // takes the holder back from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_choose_picture, parent, false);
                holder = new ViewHolder(convertView);
                holder.mIvChoosePicture = (ImageView) convertView.findViewById(R.id.ivChoosePicture);
                holder.mIvDeletePicture = (ImageView) convertView.findViewById(R.id.ivDeletePicture);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == pictureList.size() - 1) {
                holder.mIvChoosePicture.setImageResource(R.drawable.selector_img_add);
                holder.mIvDeletePicture.setVisibility(View.GONE);
                holder.mIvChoosePicture.setOnClickListener(new ImageOnClickListener(position));
                ImageLoader.getInstance().displayImage("drawable://" + pictureList.get(position),
                        holder.mIvChoosePicture);
            } else {
                ImageLoader.getInstance().displayImage("file:///" + pictureList.get(position),
                        holder.mIvChoosePicture);
                holder.mIvChoosePicture.setOnClickListener(null);
                holder.mIvDeletePicture.setVisibility(View.VISIBLE);
                holder.mIvDeletePicture.setOnClickListener(new ImageDeleteClickListener(position));
            }

            return convertView;
        }
    }

    /**
     * Holds a grid row's two image views; ButterKnife fills them in the constructor.
     */
    static class ViewHolder {
        @Bind(R.id.ivChoosePicture)
        ImageView mIvChoosePicture;
        @Bind(R.id.ivDeletePicture)
        ImageView mIvDeletePicture;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Removes the picture at the position captured when the row was drawn.
     */
    private class ImageDeleteClickListener implements View.OnClickListener {
        private int mPosition;

        public ImageDeleteClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // pictureList.remove returns the removed path, which is then removed from mUploadFiles
            // by equality; a path not in mUploadFiles leaves that list unchanged. The refresh
            // redraws the rows, so each listener gets its new position.
            mUploadFiles.remove(pictureList.remove(mPosition));
            mImgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the picture-source dialog; the stored position is not read.
     */
    private class ImageOnClickListener implements View.OnClickListener {
        private int mPosition;

        public ImageOnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            showGetLocalPictureDialog();
        }
    }
}
