/*
 * Lets a teacher pick a video, give it a title, description, category and retention, and send it
 * either to selected classes or to selected students. Targets arrive through the launching intent,
 * ClassActivity results or an EventBus event, and setSelectedInfo keeps the two target lists
 * exclusive and the category consistent with them. On upload, uploadVideo validates the form and
 * asks the server for space, and getMediaInfo reads the source metadata and prepares the FFmpeg
 * clips. onCompressor then transcodes on a worker thread while myHandler feeds the progress
 * dialog, and launchUploadTask registers the compressed file and hands it to uploadManager. A
 * compressed copy already in the external cache is reused without re-encoding.
 */
package com.galnefen.kindergarten.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelredex.ffmpeg.android.Clip;
import com.pelredex.ffmpeg.android.FfmpegController;
import com.pelredex.ffmpeg.android.ShellUtils;
import com.galnefen.kindergarten.ImageLoaderConfig;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.ClassMembersInfo;
import com.galnefen.kindergarten.common.bean.ClassUploadInfo;
import com.galnefen.kindergarten.common.bean.VideoTypeInfo;
import com.galnefen.kindergarten.event.UploadVideoPersonalSelectedEvent;
import com.galnefen.kindergarten.view.UploadDialogView;
import com.galnefen.kindergarten.view.dialog.VideoSelectDialog;
import com.galnefen.uploadlib.MD5;
import com.galnefen.util.FileUtils;
import com.galnefen.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * progressDialog and uploadManager are not declared here and come from ActivityBase.
 */
public class UploadVideoActivity extends ActivityBase {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * REQUEST_CODE_SELECT_PERSONAL has no case there; member picks come back as an
     * UploadVideoPersonalSelectedEvent instead.
     */
    public static final int REQUEST_CODE_SELECT_CLASS = 1;
    public static final int REQUEST_CODE_SELECT_PERSONAL = 2;
    public static final int REQUEST_CODE_SELECT_VIDEO_TYPE = 3;
    public static final int REQUEST_CODE_SELECT_VIDEO = 4;
    public static final int REQUEST_CODE_CAPTURE_VIDEO = 5;
    /**
     * Message.what values handled by myHandler: progress updates from the compression callback,
     * and cancellation from the dialog.
     */
    public final static int GUIUPDATEIDENTIFIER = 0x1;
    public final static int KILLPROCESSOR = 0x2;
    /**
     * Intent extra keys under which the launcher may pass preselected classes or class members;
     * onCreate reads both.
     */
    public static final String KEY_CLASS_DATA = "key_class_data";
    public static final String KEY_CLASS_MEMBERS_DATA = "KEY_CLASS_MEMBERS_DATA";
    public static final String KEY_SELECTED_STUDENT = "key_class_member";
    /**
     * Bundle keys for the remaining-time text and the scaled progress value carried in a
     * GUIUPDATEIDENTIFIER message.
     */
    private static final String MSG = "msg";
    private static final String PROGRESS = "progress";
    @Bind(R.id.video_title_require)
    TextView mVideoTitleRequire;
    @Bind(R.id.max_num_tip)
    TextView mMaxNumTip;
    @Bind(R.id.video_type)
    RelativeLayout mVideoType;
    @Bind(R.id.classes)
    Button mClasses;
    @Bind(R.id.personal)
    Button mPersonal;
    @Bind(R.id.button_ll)
    LinearLayout mButtonLl;
    @Bind(R.id.selected_info)
    TextView mSelectedInfo;
    @Bind(R.id.select_video)
    TextView mSelectVideo;
    @Bind(R.id.et_name)
    EditText mEtName;
    @Bind(R.id.tv_upload_type)
    TextView mTvUploadType;
    @Bind(R.id.et_description)
    EditText mEtDescription;
    @Bind(R.id.img_video)
    ImageView mImgVideo;
    @Bind(R.id.time_radio_group)
    RadioGroup mTimeRadioGroup;
    @Bind(R.id.backlog_tit_back)
    Button mBacklogTitBack;
    @Bind(R.id.backlog_tit_txt)
    TextView mBacklogTitTxt;
    @Bind(R.id.upload)
    TextView mUpload;
    @Bind(R.id.action_bar)
    RelativeLayout mActionBar;
    /**
     * After any selection, at most one of these lists has entries: choosing classes clears the
     * members, and choosing members clears the classes. uploadVideo uses classes whenever that
     * list is non-empty.
     */
    private ArrayList<ClassUploadInfo> mClassData;
    private ArrayList<ClassMembersInfo> mClassMembersData;
    /**
     * Null until a category is chosen. setSelectedInfo resets it for class targets and fixes it to
     * id "4" for student targets.
     */
    private VideoTypeInfo mVideoTypeInfo;
    /**
     * Filesystem path resolved from the picked media URI; while it is blank, uploadVideo refuses
     * to continue.
     */
    private String mVideoPath;
    private UploadDialogView mDialog;
    /**
     * "1" when uploading to classes, "2" when uploading to students; sent as videoStatus.
     */
    private String SelectedType;
    /**
     * Only the FFmpeg output callback writes these five values, turning successive time= readings
     * into a remaining-time estimate. A lastProgressMillis of 0 means no sample has been seen yet.
     */
    private int processedMillisDelta = 0;//上次处理的毫秒偏移
    private int lastProcessedMillis = 0;//已经处理的毫秒数
    private long millisDelta = 0;//两次处理的时间差
    private long lastProgressMillis = 0;//上次处理的时间戳
    private int videoDurationMillis = 0;//视频总时长
    /**
     * Created during construction on the main thread, so handleMessage runs there. This lets the
     * compression callbacks and the cancel button reach the dialog and FFmpeg from one thread.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) { //Handler机制，用于更新UI
            switch (msg.what) {
                case GUIUPDATEIDENTIFIER:
                    Bundle b = msg.peekData();
                    int progress = b.getInt(PROGRESS);//压缩进度
                    String hms = b.getString(MSG);//剩余时间
                    mDialog.setProgress(progress, hms);
                    break;
                case KILLPROCESSOR:
                    try {
                        Log.d("___>", "killVideoProcessor");
                        // Stops the FFmpeg process, then deletes the partly written output.
                        // Otherwise a later upload would find the file and skip compression.
                        ffmpegController.killVideoProcessor(false, false);
                        if (new File(ffmpegController.getOutPath()).exists()) {
                            FileUtils.deleteFile(ffmpegController.getOutPath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private File fileAppRoot;
    private Clip clip_in, clip_out;
    private FfmpegController ffmpegController;
    /**
     * Set in uploadVideo: 1 when the permanent radio button is checked, otherwise 0. Sent both in
     * the space check and in the upload request.
     */
    private int permanent;
    /**
     * Id lists serialised to JSON for the upload request; each attempt clears and refills only the
     * list matching SelectedType.
     */
    private List<String> classIds = new ArrayList<>();
    private List<String> studentIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives member
        // selections while this activity exists.
        EventBus.getDefault().register(this);
        // Must run before any @Bind field is used; the title on the next line depends on it.
        ButterKnife.bind(this);
        mBacklogTitTxt.setText(R.string.title_activity_upload_video);
        Intent intent = getIntent();
        // Either extra may be missing and come back null; setSelectedInfo and uploadVideo treat
        // null like an empty list.
        mClassData = intent.getParcelableArrayListExtra(KEY_CLASS_DATA);
        mClassMembersData = intent.getParcelableArrayListExtra(KEY_CLASS_MEMBERS_DATA);

        mEtDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current character count against 100; for example, 37 characters
                // display as "37/100".
                mMaxNumTip.setText(s.length() + "/100");
            }
        });
        // Fills the target summary and category from whatever the intent supplied.
        setSelectedInfo();
    }

    /**
     * A member selection replaces the targets and clears any classes, keeping the lists exclusive.
     * setSelectedInfo then locks the category to the student one.
     */
    public void onEventMainThread(UploadVideoPersonalSelectedEvent event) {
        mClassMembersData = event.list;
        if (mClassData != null) mClassData.clear();
        setSelectedInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.backlog_tit_back, R.id.upload, R.id.classes, R.id.personal, R.id.video_type, R.id.select_video, R.id.img_video})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlog_tit_back:
                finish();
                break;
            case R.id.upload:
                // Disabled to block repeat taps during validation and the space check. Each
                // rejection path and each server reply enable it again.
                mUpload.setEnabled(false);
                uploadVideo();
                break;
            case R.id.classes: {
                Intent intent = new Intent(this, ClassActivity.class);
                // Passes the current class selection so it appears preselected, with multiple
                // choice allowed.
                intent.putParcelableArrayListExtra("key_selected_class", mClassData);
                intent.putExtra("key_selected_multi", true);
                startActivityForResult(intent, REQUEST_CODE_SELECT_CLASS);
                break;
            }
            case R.id.personal: {
                Intent intent = new Intent(this, ClassActivity.class);
                // Single-choice class picker tagged for the video-upload member flow. No
                // onActivityResult case handles this request code; the result arrives through the
                // EventBus event.
                intent.putExtra("key_to_next_activity", ClassMembersActivity.TAG_NEXT_ACTIVITY_VIDEO_UPLOAD);
                intent.putExtra("key_selected_multi", false);
                startActivityForResult(intent, REQUEST_CODE_SELECT_PERSONAL);
                break;
            }
            case R.id.video_type:
                Intent intent = new Intent(this, VideoTypeActivity.class);
                // Passes the current category id, when one is set, so it appears selected.
                if (mVideoTypeInfo != null)
                    intent.putExtra("key_selected_video_type_id", mVideoTypeInfo.getVideoTypeId());
                startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO_TYPE);
                break;
            case R.id.select_video:
            case R.id.img_video:
                new VideoSelectDialog(this, new VideoSelectDialog.IVideoSelectDialogListener() {
                    @Override
                    public void onSelect(int selectedType) {
                        // Only choice 2 opens the gallery picker, limited to one video; any other
                        // choice does nothing.
                        switch (selectedType) {
                            case 2:
                                MediaOptions.Builder builder = new MediaOptions.Builder();
                                MediaOptions options = builder.selectVideo()
                                        .canSelectMultiVideo(false)
                                        .build();

                                if (options != null) {
                                    MediaPickerActivity.open(UploadVideoActivity.this, REQUEST_CODE_SELECT_VIDEO, options);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
        }
    }

    /**
     * Checks in order: title, at least one target, category, retention option, then video file.
     * The first failure shows a toast and re-enables the button. Only after all pass does it ask
     * the server whether the user has space for the chosen retention.
     */
    private void uploadVideo() {
        if (StringUtils.isBlank(mEtName.getText().toString())) {
            mUpload.setEnabled(true);
            Toast.makeText(this, "请输入视频标题", Toast.LENGTH_LONG).show();
        } else if ((mClassData == null || mClassData.size() == 0) && (mClassMembersData == null || mClassMembersData.size() == 0)) {
            mUpload.setEnabled(true);
            Toast.makeText(this, "请选择上传对象", Toast.LENGTH_LONG).show();
        } else if (mVideoTypeInfo == null) {
            mUpload.setEnabled(true);
            Toast.makeText(this, "请选择视频分类", Toast.LENGTH_LONG).show();
        } else {
            permanent = 0;
            int checkId = mTimeRadioGroup.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when no option is selected, which leads to the
            // retention toast in the else branch.
            if (checkId > -1) {
                permanent = checkId == R.id.time_radio_permanent ? 1 : 0;
                if (StringUtils.isBlank(mVideoPath)) {
                    mUpload.setEnabled(true);
                    Toast.makeText(this, "请选择视频文件", Toast.LENGTH_LONG).show();
                } else {
                    // Classes win when present. Otherwise the member list is used, and the earlier
                    // target check guarantees it is non-empty.
                    SelectedType = mClassData != null && mClassData.size() > 0 ? "1" : "2";
                    if (SelectedType.equals("1")) {
                        classIds.clear();
                        for (ClassUploadInfo c : mClassData) classIds.add(c.CLASSID);
                    } else {
                        studentIds.clear();
                        for (ClassMembersInfo c : mClassMembersData) studentIds.add(c.getSTUDENTGUID());
                    }

                    // Teacher id from shared preferences; it is null when absent and is sent as
                    // is.
                    String userId = getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null);
                    progressDialog.show();
                    RequestParams rp = new RequestParams();
                    rp.put("UserId", userId);
                    rp.put("IsPermanent", permanent + "");
                    // The server must answer m_istatus 1 before any compression starts; otherwise
                    // its m_strMessage is shown.
                    Client.post("ValidateVideoSpace", rp, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            mUpload.setEnabled(true);
                            super.onSuccess(response);
                            progressDialog.dismiss();
                            try {
                                if (response.getInt("m_istatus") == 1) {
                                    // This call also fills clip_in, clip_out, fileAppRoot and
                                    // videoDurationMillis, which onCompressor reads, so it must
                                    // run first.
                                    final String outPath = getMediaInfo(mVideoPath);

                                    // A file with the same name already at the cache path is taken
                                    // as a finished compressed copy and uploaded directly.
                                    if (!FileUtils.isFileExist(outPath)) {
                                        // The dialog is created before the thread starts, so the
                                        // callbacks that use mDialog find it set.
                                        showDialog();

                                        // FFmpeg runs off the main thread. Its progress returns
                                        // through myHandler and its completion through
                                        // runOnUiThread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onCompressor(outPath);
                                            }
                                        }).start();
                                    } else {
                                        launchUploadTask(outPath);
                                    }
                                } else {
                                    Toast.makeText(UploadVideoActivity.this, response.getString("m_strMessage"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            progressDialog.dismiss();
                            mUpload.setEnabled(true);
                        }
                    });
                }
            } else {
                mUpload.setEnabled(true);
                Toast.makeText(this, "请选择视频存放时间", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showDialog() {
        // The dialog's button asks for confirmation. Confirming posts KILLPROCESSOR and closes
        // both dialogs.
        mDialog = new UploadDialogView(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new DialogView(UploadVideoActivity.this).showCustomMessage("提示", "是否取消？", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myHandler.sendEmptyMessage(KILLPROCESSOR);
                        dialog.dismiss();
                        mDialog.dismiss();
                    }
                });
            }
        });
        mDialog.setMessage("压缩进度");
        //设置进度条的形式
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //设置ProgressDialog 是否可以按退回按键取消
        mDialog.setCancelable(false);
        mDialog.show();
        //设置进度条的最大值
        mDialog.setMax(1024 * 1024 * 100);
        mDialog.setProgress(0, "");
    }

    /**
     * Reads duration and frame size, sets videoDurationMillis and prepares clip_in and clip_out
     * for FFmpeg. It returns the output path: the external cache directory followed by the
     * source's file name, so a source ending in /DCIM/a.mp4 becomes the cache directory plus
     * /a.mp4.
     */
    private String getMediaInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int time, width, height;
        try {
            retriever.setDataSource(path);
            //总播放时长
            time = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // METADATA_KEY_DURATION is in milliseconds, the unit returned by getMillisFromTime.
        videoDurationMillis = time;

        String filename = path.substring(path.lastIndexOf("/"));
        String outPath = getExternalCacheDir() + filename;

        clip_in = new Clip(path);
        clip_out = new Clip(outPath);
        fileAppRoot = new File(getApplicationInfo().dataDir);

        // Portrait sources (width < height) get 352×640 at 9:16; square and landscape sources get
        // 640×352 at 16:9.
        if (width < height) {
            clip_out.width = 352;
            clip_out.height = 640;
            clip_out.aspect = "9:16";
        } else {
            clip_out.width = 640;
            clip_out.height = 352;
            clip_out.aspect = "16:9";
        }

        // H.264 at 24 fps. The later audio assignment replaces "copy", so audio is encoded as
        // two-channel AAC at bitrate 96.
        clip_out.videoFps = "24";
        clip_out.videoCodec = "libx264";
        clip_out.audioCodec = "copy";

        clip_out.audioCodec = "aac";
        clip_out.audioChannels = 2;
        clip_out.audioBitrate = 96;

        return outPath;
    }

    /**
     * Must run after getMediaInfo, whose clips, root directory and duration it reads. The
     * controller is rooted in the app's data directory.
     */
    private void onCompressor(final String outPath) {
        try {
            ffmpegController = new FfmpegController(this, fileAppRoot);
            ffmpegController.processVideo(clip_in, clip_out, true, new ShellUtils.ShellCallback() {
                public void shellOut(String msg) {
                    System.out.println("MIX> " + msg);

                    // Only FFmpeg status lines that carry both time= and bitrate= are used. The
                    // text between them is the encoded position, for example "00:00:12.34".
                    if (msg.contains("time=") && msg.contains("bitrate=")) {
                        String strTime = msg.substring(msg.indexOf("time=") + 5, msg.indexOf(" bitrate="));
                        // Appending "0" gives the three fractional digits the .SSS pattern
                        // expects: "00:00:12.34" becomes "00:00:12.340", which is 12340 ms.
                        int currentMillis = getMillisFromTime(strTime + "0");
                        // The right side is integer arithmetic. For 30000 ms of a 60000 ms video
                        // it gives 50, so progress = 50 × 1048576 = 52428800, half the dialog
                        // maximum.
                        float percent = currentMillis * 100 / videoDurationMillis;
                        int progress = (int) (percent * 1024 * 1024);

                        processedMillisDelta = currentMillis - lastProcessedMillis;//每次处理的时间
                        lastProcessedMillis = currentMillis;//已经执行过的时间

                        //两次执行的时间差
                        millisDelta = lastProgressMillis == 0 ? 0 : System.currentTimeMillis() - lastProgressMillis;
                        //上次执行时的系统时间
                        lastProgressMillis = System.currentTimeMillis();

                        Log.i("ssss", processedMillisDelta + "qt" + lastProcessedMillis + "lt" + millisDelta + "qs" + lastProgressMillis + "ls");
                        Log.i("sss", processedMillisDelta + "qt" + millisDelta + "qs");

                        // No update is sent for the first sample, which has no earlier timestamp,
                        // or when position or time has not advanced. This also keeps the divisor
                        // below non-zero.
                        if (0 != processedMillisDelta && 0 != millisDelta) {
                            SimpleDateFormat formatter = new SimpleDateFormat("mm分ss秒");

                            // Remaining video time scaled by wall time per processed video time.
                            // With 30000 ms left and 1000 ms processed in 500 ms, the estimate is
                            // 15000 ms.
                            long ms = (videoDurationMillis - currentMillis) * millisDelta / processedMillisDelta;

                            String hms = formatter.format(ms);

                            Message msg1 = new Message();
                            Bundle b = new Bundle();// 存放数据
                            b.putInt(PROGRESS, progress);
                            b.putString(MSG, hms);
                            msg1.setData(b);
                            msg1.what = GUIUPDATEIDENTIFIER;

                            // Handed to myHandler so the dialog is updated on the main thread.
                            myHandler.sendMessage(msg1);
                        }
                    }
                }

                @Override
                public void processComplete(int exitValue) {
                    // A non-zero exit deletes the partial output so a later attempt does not reuse
                    // it as a finished file.
                    if (exitValue != 0) {
                        new File(outPath).delete();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.dismiss();
                                Toast.makeText(UploadVideoActivity.this, "视频压缩错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        mDialog.dismiss();
                        // The upload starts only if the output file is present.
                        if (new File(outPath).exists()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    launchUploadTask(outPath);
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            // A failure while starting FFmpeg closes the progress dialog and prints the error.
            mDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Registers the upload with the server using the file's MD5 and the form fields. It then
     * queues the file under the returned batch number and switches to PhotoUploadProcessActivity.
     * An empty MD5 ends the method without a request or a message.
     */
    private void launchUploadTask(final String outPath) {
        final String userId = getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null);
        try {
            String md5 = MD5.encode(new File(outPath));
            Timber.e("--------md5:" + md5);
            if (!StringUtils.isEmpty(md5)) {
                RequestParams rp = new RequestParams();
                rp.add("userId", userId);
                rp.add("videoTitle", mEtName.getText().toString());
                rp.add("videoAbstract", mEtDescription.getText().toString());
                rp.add("videoType", mVideoTypeInfo.getVideoTypeId());
                rp.add("isPermanent", permanent + "");
                rp.add("videoStatus", SelectedType);
                // classList and stus are sent as JSON arrays of ids, such as ["a","b"].
                rp.add("classList", new Gson().toJson(classIds));
                rp.add("stus", new Gson().toJson(studentIds));
                rp.add("filemd5", md5);
                progressDialog.setCancelable(false);
                progressDialog.show();
                Client.sktUploadVideo(rp, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        progressDialog.dismiss();
                        Timber.e("JSON---->" + response.toString());
                        try {
                            if (response.getInt("m_istatus") == 1) {
                                String batchID = response.getJSONObject("m_object").getString("batchNumber");
                                // Queued with priority 0 and the teacher id as guid. The activity
                                // then finishes, leaving progress display to
                                // PhotoUploadProcessActivity.
                                uploadManager.files(Arrays.asList(outPath)).priority(0).batchId(batchID).guid(userId).start();
                                startActivity(new Intent(UploadVideoActivity.this, PhotoUploadProcessActivity.class));
                                finish();
                            } else {
                                Toast.makeText(UploadVideoActivity.this, "未知异常,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(UploadVideoActivity.this, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        progressDialog.dismiss();
                        Toast.makeText(UploadVideoActivity.this, "连接异常,请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                        progressDialog.dismiss();
                        Toast.makeText(UploadVideoActivity.this, "连接异常,请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            // Errors from hashing or building the request dismiss the dialog and show the failure
            // toast.
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(UploadVideoActivity.this, "视频上传失败,请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied; a cancelled picker leaves the form unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_CLASS:
                    // New class targets clear the member list to keep the two exclusive;
                    // setSelectedInfo then resets the category.
                    mClassData = data.getParcelableArrayListExtra("key_result_selected_class");
                    if (mClassMembersData != null) mClassMembersData.clear();
                    setSelectedInfo();
                    break;
                case REQUEST_CODE_SELECT_VIDEO_TYPE:
                    mVideoTypeInfo = data.getParcelableExtra("key_result_selected_video_type");
                    setVideoType();
                    break;
                case REQUEST_CODE_SELECT_VIDEO:
                    // Multi-select is off, so the loop normally sees one item; a cropped URI is
                    // preferred over the original.
                    List<MediaItem> mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);
                    if (mMediaSelectedList != null) {
                        String videoUri = null;
                        for (MediaItem mediaItem : mMediaSelectedList) {
                            if (mediaItem.getUriCropped() == null) {
                                videoUri = mediaItem.getUriOrigin().toString();
                            } else {
                                videoUri = mediaItem.getUriCropped().toString();
                            }
                        }
                        mImgVideo.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(videoUri, mImgVideo, ImageLoaderConfig.getColorfulDisplayImageOptions().build());
                        // Converts the content URI into the file path that getMediaInfo and FFmpeg
                        // need.
                        mVideoPath = getAbsolutePath(Uri.parse(videoUri));
                        mSelectVideo.setVisibility(View.GONE);
                    } else {
                        Timber.e("Error to get media, NULL");
                    }
                    break;
            }
        }
    }

    /**
     * Returns milliseconds since midnight. Both strings are parsed on the same base
     * date in the same time zone, so the date and zone offset cancel. Null, blank or unparseable
     * input gives 0. For example, "00:01:30.500" gives 90500.
     */
    private int getMillisFromTime(String time) {
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        int between = 0;
        if (time == null || time.trim().equals("")) {
            return between;
        }
        try {
            String beasDate = "2016-1-1";
            time = beasDate + " " + time;
            Date date = sdf.parse(time);
            long time1 = date.getTime();
            Date newDate = sdf.parse(beasDate + " 00:00:00.000");
            long time2 = newDate.getTime();
            // Within one day the difference stays below 86,400,000, so the int cast cannot
            // overflow.
            between = (int) (time1 - time2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return between;
    }

    /**
     * Reads the DATA column of the first row for the URI; managedQuery ties the cursor to this
     * activity's lifecycle.
     */
    protected String getAbsolutePath(final Uri uri) {
        final String[] projection = {MediaStore.Video.Media.DATA};
        final Cursor cursor = managedQuery(uri, projection, null, null, null);
        final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(columnIndex);
    }

    /**
     * A null filename returns null without calling ThumbnailUtils.
     */
    private Bitmap getThumbnail(String filename) {
        return filename == null ? null : ThumbnailUtils.createVideoThumbnail(filename,
                MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
    }

    /**
     * Joins the target names with 、 and sets the category to match the kind of target. Classes
     * make the category clickable and clear it, so it must be chosen again. Students fix it to id
     * "4" and make it unclickable. For example, classes A and B show "A、B".
     */
    private void setSelectedInfo() {
        StringBuilder sb = new StringBuilder();
        String split = "、";

        if (mClassData != null && mClassData.size() > 0) {
            for (ClassUploadInfo c : mClassData) {
                sb.append(c.CLASSNAME).append(split);
            }
            mVideoType.setClickable(true);
            mVideoType.setClickable(true);
            mVideoTypeInfo = null;
            mTvUploadType.setText("");
        }

        if (mClassMembersData != null && mClassMembersData.size() > 0) {
            for (ClassMembersInfo c : mClassMembersData) {
                sb.append(c.getSTUDENTNAME()).append(split);
            }
            mVideoType.setClickable(false);
            mVideoTypeInfo = new VideoTypeInfo();
            mVideoTypeInfo.isSelected = true;
            mVideoTypeInfo.setVideoTypeId("4");
            mVideoTypeInfo.setVideoTypeName("有趣瞬间");
            mTvUploadType.setText("有趣瞬间");
        }

        if (sb.length() > 0) {
            // Drops the separator appended after the last name.
            mSelectedInfo.setText(sb.substring(0, sb.length() - 1));
        } else {
            mSelectedInfo.setText("");
        }
    }

    /**
     * Shows the chosen category's name, or clears the text when no category is chosen.
     */
    private void setVideoType() {
        if (mVideoTypeInfo != null) {
            mTvUploadType.setText(mVideoTypeInfo.getVideoTypeName());
        } else {
            mTvUploadType.getEditableText().clear();
        }
    }
}
