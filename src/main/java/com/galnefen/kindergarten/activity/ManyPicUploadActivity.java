/*
 * Collects the locally picked photos, the chosen students grouped by class, a theme and a photo
 * type, then posts one batch record to the server and hands the files to the app's upload manager.
 * Photo paths arrive as a sticky EventBus event while the activity is registered, between onStart
 * and onStop. onResume and album results rebuild the grid from the static photoUrlList. The
 * compressed and original toggles refill mUploadFiles and mUploadFilesMD5 together and refresh the
 * size label. multipleSeleted packs the students into delimited strings that Stuguid unpacks into
 * per-class JSON, and a status of 1 from the server starts the background upload and opens the
 * progress screen.
 */
package com.galnefen.kindergarten.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.ActivityInfo;
import com.galnefen.kindergarten.common.bean.PhotoUploadInfo;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.event.PhotoUrlEevent;
import com.galnefen.selectewigdet.SeletedActivity;
import com.galnefen.selectewigdet.StudentInfo;
import com.galnefen.uploadlib.MD5;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Student picking comes from SeletedActivity: openSeletor opens the picker and multipleSeleted
 * receives the chosen list. The activity is its own click listener for every button and toggle.
 */
public class ManyPicUploadActivity extends SeletedActivity implements
		View.OnClickListener {

	private GridView picGrid;
	private Button titBack;
	private TextView titTxt;
	private Button stuBtn;
	private Button themeBtn;
	private Button typeBtn;
	private EditText newTheme;
	private String type;
	private LinearLayout typeLayout;
	private RelativeLayout themeLayout;
	// 压缩图/原图切换及总大小
	private TextView mQing, mYuan, mTotalSize;
	private Button uploadBtn;
	private EditText photoDescribe;

	private final static int FORMART = 3;
	private final static int TO_ALBUM = 4;
	/**
	 * compressUrlList holds the compressed copies and photoUrlList the original paths, index for
	 * index as delivered by the event. Being static, they keep their values across instances of
	 * this activity in the same process.
	 */
	private static ArrayList<String> compressUrlList, photoUrlList;
	/**
	 * After multipleSeleted, classes are separated by "," and students within a class by ";". For
	 * example, classes A (students 1, 2) and B (student 3) give "1;2;,3;".
	 */
	private static String stuIds = "", stuGuids = "";
	private static String stuName = null;
	/**
	 * Stays null until students are chosen; the theme button, the type button and upload all check
	 * it with isNull before doing anything.
	 */
	private String classId = null;
	private Madapter adapter;
	/**
	 * Shared by the type dialog and the theme dialog, so opening one replaces the labels the other
	 * last used.
	 */
	String strs[] = null;
	/**
	 * Filled in parallel with strs by the theme query, so a dialog index picks the matching
	 * ActivityInfo.
	 */
	ActivityInfo[] aInfos = null;
	/**
	 * Starts false, so the compressed option is the default until mYuan is tapped.
	 */
	private boolean useOriginals; // true 为原图 false 压缩图
	private String themeName;
	private String themeTime;
	/**
	 * Null while the user is typing a new theme; set only when an existing theme is picked from
	 * the dialog.
	 */
	private String themeId;
	// 待上传的文件
	private List<String> mUploadFiles = new ArrayList<String>();

	// 待上传文件对应的 md5 信息
	private List<String> mUploadFilesMD5 = new ArrayList<String>();

	private List<PhotoUploadInfo> uploadInfos = new ArrayList<PhotoUploadInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData attaches listeners to the views it looks up.
		initView();
		initData();
	}

	private void initView() {
		setContentView(this, R.layout.many_pic_upload);
		picGrid = (GridView) findViewById(R.id.local_pic_grid);
		titBack = (Button) findViewById(R.id.backlog_tit_back);
		titTxt = (TextView) findViewById(R.id.backlog_tit_txt);
		stuBtn = (Button) findViewById(R.id.local_up_stu);
		themeBtn = (Button) findViewById(R.id.local_up_theme);
		typeBtn = (Button) findViewById(R.id.local_up_type);
		uploadBtn = (Button) findViewById(R.id.many_upload_photo);
		newTheme = (EditText) findViewById(R.id.manyUpLoad_newTheme);
		newTheme.setGravity(Gravity.CENTER_HORIZONTAL);

		photoDescribe = (EditText) findViewById(R.id.many_pull_photo_describe);

		typeLayout = (LinearLayout) findViewById(R.id.local_up_type_layout);
		themeLayout = (RelativeLayout) findViewById(R.id.local_up_theme_layout);

		themeBtn.setBackgroundResource(R.drawable.option);

		mQing = (TextView) findViewById(R.id.qing);
		mYuan = (TextView) findViewById(R.id.yuan);
		mTotalSize = (TextView) findViewById(R.id.tv_total_size);

	}

	private void initData() {
		stuBtn.setOnClickListener(this);
		themeBtn.setOnClickListener(this);
		typeBtn.setOnClickListener(this);
		titBack.setOnClickListener(this);
		uploadBtn.setOnClickListener(this);
		mQing.setOnClickListener(this);
		mYuan.setOnClickListener(this);
		titTxt.setText("上传照片");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A sticky registration delivers the most recent PhotoUrlEevent at once, so photos posted
		// before this screen started still reach onEventMainThread.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// photoUrlList stays null until an event or an album result fills it; in that case the
		// grid keeps no adapter.
		if (photoUrlList != null) {
			adapter = new Madapter(photoUrlList);
			picGrid.setAdapter(adapter);
		}
	}

	private void upLoad() {
		// Expects onClick to have checked classId, type and themeName and to have disabled the
		// button first. The modal dialog blocks further input until a callback dismisses it.
		progressDialog.setTitle("正在上传......");
		progressDialog.setCancelable(false);
		progressDialog.show();
		final String guid = getSharedPreferences("user_info", MODE_PRIVATE)
				.getString("teacher_id", null);
		RequestParams rp = new RequestParams();
		rp.add("albumName", themeName);
		rp.add("description", photoDescribe.getText() + "");
		rp.add("userId", guid);
		// Per-class student JSON built by Stuguid from classId and stuGuids.
		rp.add("users", Stuguid());
		rp.add("activityType", type);
		// The photos are sent as a JSON array of MD5 strings, one per file currently in
		// mUploadFilesMD5, for example ["…","…"].
		rp.add("photos", new Gson().toJson(mUploadFilesMD5));
		rp.add("fileType", "2");
		Client.stkUploadPic(rp, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				Timber.e("----------->" + response.toString());
				// Both callbacks re-enable the button that onClick disabled, so a failed or
				// rejected request can be retried.
				uploadBtn.setEnabled(true);
				progressDialog.dismiss();
				try {
					// On status 1 the server's batchNumber ties the background transfer to this
					// record. The files passed on are whichever list, compressed or original, last
					// filled mUploadFiles. Any other status shows the server's m_strMessage.
					if (response.getInt("m_istatus") == 1) {
						final String batchID = response.getJSONObject("m_object").getString("batchNumber");
						App.getInstance().getUploadManager().guid(guid).files(mUploadFiles).desc("上传照片").batchId(batchID).priority(0).start();
						startActivity(new Intent(ManyPicUploadActivity.this, PhotoUploadProcessActivity.class));
						finish();
					} else {
						Toast.makeText(
								ManyPicUploadActivity.this,
								response.getString("m_strMessage"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed response is only logged; the dialog is already dismissed and the
					// button enabled.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				progressDialog.dismiss();
				uploadBtn.setEnabled(true);
				e.printStackTrace();
			}

		});

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Registration is added in onStart and removed here; the check keeps unregister from
		// running when this object is not registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * EventBus calls this on the main thread. It always loads the compressed paths into the upload
	 * lists, whatever toggle was active. The grid itself is rebuilt from photoUrlList in onResume,
	 * not here.
	 */
	public void onEventMainThread(PhotoUrlEevent event) {
		long totalSize = 0;
		mUploadFiles.clear();
		mUploadFilesMD5.clear();
		compressUrlList = event.getFiles();
		photoUrlList = event.getPaths();
		for (int i = 0; i < compressUrlList.size(); i++) {
			File file = new File(compressUrlList.get(i));
			totalSize += file.length();
			mUploadFiles.add(compressUrlList.get(i));
			try {
				// If MD5.encode throws, the exception is printed and no hash is added for that
				// file.
				mUploadFilesMD5.add(MD5.encode(new File(compressUrlList.get(i))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Sizes under 1000 KB are shown in K, otherwise in M, rounded to whole units. 512,000
		// bytes is 500 KB, giving "共500K"; 1,536,000 bytes is 1500 KB, or 1.46 MB, giving "共1M".
		if ((double) (totalSize) / (double) 1024 < 1000) {
			mTotalSize.setText("共" + Math.round((double) (totalSize) / (double) 1024) + "K");
		} else {
			mTotalSize.setText("共"
					+ Math.round(((double) (totalSize) / (double) 1024 / (double) 1024)) + "M");
		}

		// The lists now hold compressed files, so the compressed option is highlighted even when
		// useOriginals is still true.
		if (useOriginals) { // 选中 原图
			mQing.setTextColor(getResources().getColor(R.color.btn_blue_pressed));
			mYuan.setTextColor(getResources().getColor(R.color.color_adadad));
		}

	}

	/**
	 * 按班级组装所选学生的 guid 列表，返回其 JSON
	 */
	private String Stuguid() {
		// Pairs the i-th id in classId with the i-th ";" group in stuGuids; both come from the
		// same distinct-class loop in multipleSeleted. With classId "A,B," and stuGuids
		// "g1;g2;,g3;", split drops the trailing empty entry, giving PhotoUploadInfo A with [g1,
		// g2] and B with [g3]. The list is cleared first, so repeated calls do not accumulate.
		uploadInfos.clear();
		String[] class_id = classId.split(",");
		int len = class_id.length;
		String stuStr[] = stuGuids.split(",");
		for (int i = 0; i < len; i++) {
			PhotoUploadInfo info = new PhotoUploadInfo();
			info.setClassId(class_id[i]);
			String[] StrStu = stuStr[i].split(";");
			List<String> sts = new ArrayList<String>();
			for (String s : StrStu) {
				sts.add(s);
			}
			info.setStuts(sts);
			uploadInfos.add(info);
		}
		return new Gson().toJson(uploadInfos);
	}

	/**
	 * 选择照片类型
	 */
	private void getTypeName() {
		strs = new String[] { "生活", "活动", "上课", "游戏", "作品记录", "获奖作品" };
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// Item 0 is drawn checked, but type and the button text change only when an item is
		// clicked. Closing the dialog another way leaves type unchanged.
		dialog.setSingleChoiceItems(strs, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						typeBtn.setText(strs[which] + "");
						dialog.dismiss();
						type = strs[which];
					}
				}).show();

	}

	/**
	 * 获取所选学生的 主题id
	 */
	private void getThemeId() {

		// Queries the existing themes for the selected students in this kindergarten. Only a null
		// stuIds stops the request; an empty string is still sent.
		RequestParams params = new RequestParams();
		params.put("studentId", stuIds);
		params.put("kindId", getSharedPreferences("user_info", MODE_PRIVATE)
				.getString("kindgarten_id", null) + "");
		if (stuIds == null) {
			ShowToast.showToast(this, "请选择学生", Toast.LENGTH_SHORT);
		} else {
			Client.post("findActivityByStudentId", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							try {
								if (response.getInt("m_istatus") == 1) {
									JSONArray ja = response.getJSONArray("m_object");
									if (ja.length() == 0) {
										showToast("未找到学生主题，请新建主题！");
									} else {
										// Labels go into strs and full records into aInfos at the
										// same index, so the clicked row maps straight to its
										// theme.
										strs = new String[ja.length()];
										aInfos = new ActivityInfo[ja.length()];
										String[] ss = new String[ja.length()];
										ActivityInfo info = null;
										for (int i = 0; i < ja.length(); i++) {
											JSONObject jo = ja.getJSONObject(i);
											strs[i] = jo.getString("TITLE");
											info = new ActivityInfo();
											info.setActivityID(jo.getString("ACTIVITYID"));
											info.setActivityTime(jo.getString("ACTIVITYTIME"));
											info.setActivityTitle(jo.getString("TITLE"));
											info.setActivityType(jo.getString("ACTIVITYTYPE"));
											aInfos[i] = info;
										}

										AlertDialog.Builder dialog = new AlertDialog.Builder(ManyPicUploadActivity.this);
										dialog.setSingleChoiceItems(strs, 0, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {


												// Picking a theme copies its id, type and time and
												// locks the theme text field. It hides the type row
												// because the type now comes from the theme, and the
												// theme button shows the reset drawable so the next
												// tap clears the choice.
												ActivityInfo info = aInfos[which];

												themeId = info.getActivityID();
												type = info.getActivityType();
												themeTime = info.getActivityTime();
												newTheme.setEnabled(false);
												themeBtn.setBackgroundResource(R.drawable.reset);
												typeLayout.setVisibility(View.GONE);
												newTheme.setText(strs[which] + "");
												dialog.dismiss();
											}
										});

										dialog.show();

									}
								} else if (response.getInt("m_istatus") == 2) {
									ShowToast
											.showToast(
													ManyPicUploadActivity.this,
													response.getString("m_strMessage"),
													Gravity.BOTTOM);
								} else {
									ShowToast
											.showToast(
													ManyPicUploadActivity.this,
													response.getString("m_strMessage"),
													Gravity.BOTTOM);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ShowToast
										.showToast(
												ManyPicUploadActivity.this,
												"服务器出现异常，请联系管理员",
												Gravity.BOTTOM);
							} finally {
								// Dismisses the dialog that onStart showed, on every success path
								// including a JSON parse error.
								progressDialog.dismiss();
							}
						}

						@Override
						public void onStart() {
							super.onStart();
							progressDialog.show();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
							super.onFailure(statusCode, headers, responseBody, e);
							progressDialog.dismiss();
							// Error display for network or HTTP failures is left to FailureHandle.
							FailureHandle.failureHandle(statusCode, headers,
									responseBody, e, ManyPicUploadActivity.this);
						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		if (v == titBack) {

			// The title back button and onBackPressed both reopen the album with the current list,
			// a limit of 30 and request code 1. onActivityResult handles what comes back.
			Intent intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("key_max_select", 30);
			intent.putExtra("selection_type", AlbumActivity.MULTI_SELECT);
			intent.putStringArrayListExtra("photoUrlList", photoUrlList);
			startActivityForResult(intent, 1);

		} else if (v == stuBtn) {
			// The picker's result comes back through multipleSeleted.
			openSeletor(1);
		} else if (v == themeBtn) {

			// A disabled theme field means an existing theme was picked, so this tap clears that
			// choice and restores the type row. Otherwise it loads themes, which first needs
			// students.
			if (!newTheme.isEnabled()) {
				newTheme.setText("");
				themeId = null;
				type = null;
				themeTime = null;
				newTheme.setEnabled(true);
				themeBtn.setBackgroundResource(R.drawable.option);
				typeBtn.setText("请选择类型");
				typeLayout.setVisibility(View.VISIBLE);// 恢复主题类型选择栏
			} else {
				if (isNull(classId)) {
					ShowToast.showToast(this, "请先选择学生", Toast.LENGTH_SHORT);
				} else {
					getThemeId();
				}
			}

		} else if (v == typeBtn) {
			if (isNull(classId)) {
				ShowToast.showToast(this, "请先选择学生", Toast.LENGTH_SHORT);
			} else {
				getTypeName();
			}
		} else if (v == uploadBtn) {

			themeName = newTheme.getText().toString();
			// Checks run in order (students, type, theme text), and only the first failing one
			// shows its toast.
			if (isNull(classId)) {
				ShowToast.showToast(this, "请先选择学生", Toast.LENGTH_SHORT);
			} else if (isNull(type)) {
				ShowToast.showToast(this, "请先选择类型", Toast.LENGTH_SHORT);
			} else if (isNull(themeName)) {
				ShowToast.showToast(this, "请先选择或创建新主题", Toast.LENGTH_SHORT);
			} else {
				// Stops a second tap from sending another request; the upload callbacks enable it
				// again.
				v.setEnabled(false);
				// A typed new theme has no server id or time, so both become empty strings.
				if (themeId == null) {
					themeId = "";
					themeTime = "";
				}
				// The result code is set before the request so the caller receives it once this
				// activity finishes.
				setResult(2);
				Timber.e("---->classId:" + classId + "    students:" + stuGuids);
				upLoad();
			}

		} else if (v == mQing) { // 压缩图
			mQing.setTextColor(getResources().getColor(R.color.btn_blue_pressed));
			mYuan.setTextColor(getResources().getColor(R.color.color_adadad));

			// Rebuilds the upload lists and size from the compressed copies. With no paths, the
			// lists and label stay as they were, but the highlight and useOriginals still switch.
			if (compressUrlList != null && compressUrlList.size() != 0) {
				long totalSize = 0;
				mUploadFiles.clear();
				mUploadFilesMD5.clear();
				for (String path : compressUrlList) {
					mUploadFiles.add(path);
					File file = new File(path);
					totalSize += file.length();
					try {
						mUploadFilesMD5.add(MD5.encode(new File(path)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if ((double) (totalSize) / (double) 1024 < 1000) {
					mTotalSize.setText("共"
							+ Math.round((double) (totalSize) / (double) 1024) + "K");
				} else {
					mTotalSize.setText("共"
							+ Math.round(((double) (totalSize) / (double) 1024 / (double) 1024)) + "M");
				}

			}

			useOriginals = false;
		} else if (v == mYuan) { // 原图
			mYuan.setTextColor(getResources().getColor(R.color.btn_blue_pressed));
			mQing.setTextColor(getResources().getColor(R.color.color_adadad));

			// Same rebuild as the compressed option, but from the original photo paths.
			if (photoUrlList != null && photoUrlList.size() != 0) {
				long totalSize = 0;
				mUploadFilesMD5.clear();
				mUploadFiles.clear();
				for (String path : photoUrlList) {
					mUploadFiles.add(path);
					File file = new File(path);
					totalSize += file.length();
					try {
						mUploadFilesMD5.add(MD5.encode(new File(path)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if ((double) (totalSize) / (double) 1024 < 1000) {
					mTotalSize.setText("共"
							+ Math.round((double) (totalSize) / (double) 1024) + "K");
				} else {
					mTotalSize.setText("共"
							+ Math.round(((double) (totalSize) / (double) 1024 / (double) 1024)) + "M");
				}
			}

			useOriginals = true;

		}
	}

	/**
	 * 本地图片网格适配器
	 */
	private class Madapter extends BaseAdapter {
		/**
		 * Holds the list passed in rather than a copy; callers replace the whole adapter instead
		 * of notifying it when the list changes.
		 */
		private ArrayList<String> url;

		/**
		 * @param url
		 *            图片sd卡下地址
		 */
		public Madapter(ArrayList<String> url) {
			this.url = url;
		}

		@Override
		public int getCount() {

			return url.size();
		}

		@Override
		public Object getItem(int position) {

			return url.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img;
			// A new row inflates local_pic_item and stores its ImageView in the tag, so reused
			// rows skip the findViewById lookup.
			if (convertView == null) {
				img = new ImageView(ManyPicUploadActivity.this);
				convertView = LayoutInflater.from(ManyPicUploadActivity.this)
						.inflate(R.layout.local_pic_item, null);
				img = (ImageView) convertView.findViewById(R.id.local_pic_img);
				convertView.setTag(img);
			} else {
				img = (ImageView) convertView.getTag();
			}
			ImageLoader
					.getInstance()
					.displayImage(
							"file://" + getItem(position) + "",
							img,
							new DisplayImageOptions.Builder()
									.cacheOnDisc(true)
									.cacheInMemory(true)
									.showStubImage(R.drawable.photo_loading)
									.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
									.bitmapConfig(Bitmap.Config.RGB_565).build());
			return convertView;
		}

	}

	@Override
	protected void multipleSeleted(List<StudentInfo> seleted) {
		// All four strings are reset, so each selection fully replaces the previous one.
		stuName = "";
		stuIds = "";
		classId = "";
		stuGuids = "";
		ArrayList<String> classIds = new ArrayList<>();
		for (StudentInfo p : seleted) {
			stuName += p.getStudentName() + ",";
			classIds.add(p.getClassId());
		}
		//过滤相同的classId
		ArrayList<String> distinctClassIds = classTypeFilter(classIds);
		// Groups students by class in the order the classes first appear. Each class's ids end
		// with ";" and each class group ends with ",", which is the layout Stuguid splits again.
		for (String cid : distinctClassIds) {
			for (StudentInfo p : seleted) {
				if (p.getClassId().equals(cid)) {
					stuIds += p.getStudentId() + ";";
					stuGuids += p.getStuGuid() + ";";
				}
			}
			stuIds += ",";
			stuGuids += ",";
			classId += cid + ",";
		}
		// Trims only the final "," from the id strings. classId keeps its trailing comma, which
		// split(",") ignores, and stuName keeps its trailing ",".
		stuIds = stuIds.substring(0, stuIds.length() - 1);
		stuGuids = stuGuids.substring(0, stuGuids.length() - 1);

		stuBtn.setText(stuName);
	}

	/**
	 * 过滤重复的 Calss_Id
	 */
	public ArrayList<String> classTypeFilter(ArrayList<String> al) {
		// A LinkedHashSet keeps the first-seen order, so [A, B, A] becomes [A, B]. Class order
		// therefore follows the selection.
		LinkedHashSet<String> set = new LinkedHashSet<String>(al);// 利用set集合的Unique特性，把多余的类型过滤掉
		ArrayList<String> newAl = new ArrayList<String>(set.size());
		newAl.addAll(set);
		return newAl;
	}

	@Override
	public void onBackPressed() {
		// The album returns the edited list with result 102 or closes this screen with
		// RESULT_CANCELED (see onActivityResult).
		Intent intent = new Intent(this, AlbumActivity.class);
		intent.putExtra("selection_type", AlbumActivity.MULTI_SELECT);
		intent.putStringArrayListExtra("photoUrlList", photoUrlList);
		intent.putExtra("key_max_select", 30);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The student result carries classId, stuIds and stuName as extras. A different class
		// clears the chosen theme id, the type and both button labels, since those depend on the
		// class.
		if (requestCode == 3) {//选择学生
			if (resultCode == 3) {
				String nClassId = data.getStringExtra("classId");
				stuIds = data.getStringExtra("stuIds");
				stuName = data.getStringExtra("stuName");
				if (classId == null || !classId.equals(nClassId)) {
					classId = nClassId;
					themeId = null;
					themeBtn.setText("");
					type = null;
					typeBtn.setText("");
				}
				Toast.makeText(this, "onActivityResult", Toast.LENGTH_SHORT).show();
				stuBtn.setText(stuName);
			}
		} else if (requestCode == TO_ALBUM) {

		} else if (requestCode == 1) {// 继续添加
			// Result 102 replaces the photo list and rebuilds the grid; a cancelled album also
			// closes this screen.
			if (resultCode == 102) {
				photoUrlList = data.getStringArrayListExtra("photoUrlList");
				if (photoUrlList != null) {
					adapter = new Madapter(photoUrlList);
					picGrid.setAdapter(adapter);
				}
			}
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
	}

}
