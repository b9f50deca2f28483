/*
 * Shows the current teacher's pending uploads with live progress and speed, and lets the user
 * cancel or resume them. It subscribes to UploadManager.getAllUpload for the teacher id on an io
 * thread and hands each emitted list to the adapter on the main thread. An empty emission toasts
 * and closes the screen. EventBus delivers UploadSpeed to the speed label and WifiEvent to a
 * handler that, off Wi-Fi, closes the manager and asks whether to continue. Tapping a row opens a
 * bottom dialog that either cancels that file on the server or resumes uploading. The registration
 * and subscription made in onCreate are undone in onDestroy.
 */
package com.galnefen.kindergarten.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.event.WifiEvent;
import com.galnefen.kindergarten.view.UploadPhotoDialog;
import com.galnefen.uploadlib.db.UploadDesc;
import com.galnefen.uploadlib.event.UploadSpeed;
import com.galnefen.uploadlib.manager.UploadManager;
import com.galnefen.uploadlib.util.TrafficUtils;
import com.galnefen.util.NetUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class PhotoUploadProcessActivity extends ActivityBase {

	public static final String KEY_SHOW_ALERT_DIALOG = "key:show-alert";

	private TextView titTxt;
	private Button titBack;
	private ListView listView;
	/**
	 * Only the adapter's starting list: update replaces the adapter's reference, so after the
	 * first emission this field is no longer what the list shows.
	 */
	private List<UploadDesc> listInfo;
	private PhotoUploadListAdapter mAdapter;
	private String userId;
	/**
	 * Kept so the subscription can be ended either when the upload list becomes empty or in
	 * onDestroy.
	 */
	private Subscription allDataSubs;
	private UploadManager uploadManager;
	private TextView uploadSpeed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration must come before initData, which ends by posting a WifiEvent that this
		// activity handles. A plain post reaches only subscribers already registered.
		EventBus.getDefault().register(this);
		setContentView(R.layout.photo_upload_process);
		initView();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		titTxt = (TextView) findViewById(R.id.backlog_tit_txt);
		uploadSpeed = (TextView) findViewById(R.id.upload_speed);
		titTxt.setText("上传进度");
		titBack = (Button) findViewById(R.id.backlog_tit_back);
		titBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Null when no teacher_id is stored. The same value keys getAllUpload, remove and guid
		// below.
		userId = getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id",
				null);
		listView = (ListView) findViewById(R.id.photo_upload_list);
		listInfo = new ArrayList<>();
		mAdapter = new PhotoUploadListAdapter(listInfo);
		listView.setAdapter(mAdapter);
		uploadManager = App.getInstance().getUploadManager();
		Timber.e("user--->" + userId);
		// Because of subscribeOn/observeOn, the callback runs later on the main thread, after
		// allDataSubs has been assigned. It handles every list the observable emits.
		allDataSubs = uploadManager.getAllUpload(userId).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<UploadDesc>>() {
					@Override
					public void call(List<UploadDesc> uploadDescs) {
						// After finish() the update below still runs, with the empty list.
						if (uploadDescs.size() == 0) {
							Toast.makeText(PhotoUploadProcessActivity.this, "上传完成", Toast.LENGTH_SHORT)
									.show();
							allDataSubs.unsubscribe();
							finish();
						}
						mAdapter.update(uploadDescs);

					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UploadDesc ud = (UploadDesc) mAdapter.getItem(position);

				showOption(ud.batchId, ud.filePath, ud.fileMd5, position);
			}
		});
		// Posts the Wi-Fi state at start-up, so the non-Wi-Fi prompt in
		// onEventMainThread(WifiEvent) can appear as soon as the screen opens.
		EventBus.getDefault().post(new WifiEvent(NetUtils.isWifiConnection(this)));
	}

	/**
	 * batchId, path and md5 are taken from the row at tap time and captured for the server cancel
	 * and the local removal.
	 */
	private void showOption(final String batchId, final String path, final String md5, final int pos) {
		final UploadPhotoDialog dialog = new UploadPhotoDialog(this,R.style.uploadPhotoDialogTheme);
		dialog.setOnCancel(new UploadPhotoDialog.CancelOnClick() {
			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});
		// This callback asks for a second confirmation before cancelling the file's upload on the
		// server.
		dialog.setOnPhoto(new UploadPhotoDialog.PhotoOnclick() {
			@Override
			public void onClick() {
				dialog.dismiss();
				new android.app.AlertDialog.Builder(PhotoUploadProcessActivity.this)
						.setTitle("提示")
						.setMessage("确定要取消上传吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UploadDesc ud = (UploadDesc) mAdapter.getItem(pos);
								RequestParams rp = new RequestParams();
								rp.add("fileMd5", md5);
								rp.add("batchid", batchId);
								rp.put("kindId",
										getSharedPreferences("user_info",MODE_PRIVATE).getString("kindgarten_id",
												null));
								// The type comes from the file extension, ignoring case:
								// "CLIP.MP4" sends "2" and "a.jpg" sends "1".
								rp.add("type", path.toLowerCase().endsWith(".mp4") ? "2" : "1");
								// Each of the three response callbacks below dismisses this
								// dialog.
								progressDialog.show();
								Client.stkCancel(rp, new JsonHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers,
											JSONObject response) {
										super.onSuccess(statusCode, headers, response);
										progressDialog.dismiss();
										try {
											if (response.getInt("m_istatus") == 1) {
												// The local entry is removed only when the server
												// reports status 1. Any other status or an
												// unparsable reply keeps it and shows the failure
												// toast.
												uploadManager.remove(userId, batchId, path);
												Toast.makeText(PhotoUploadProcessActivity.this,
														"删除成功", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(PhotoUploadProcessActivity.this,
														"删除失败", Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											Toast.makeText(PhotoUploadProcessActivity.this,
													"删除失败", Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers,
											Throwable throwable, JSONArray errorResponse) {
										super.onFailure(statusCode, headers, throwable,
												errorResponse);
										progressDialog.dismiss();
										Toast.makeText(PhotoUploadProcessActivity.this,
												"删除失败", Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onFailure(int statusCode, Header[] headers,
											String responseString, Throwable throwable) {
										// Every failure enters here; without super the JSON
										// overloads do not run a second time.
										progressDialog.dismiss();
										Toast.makeText(PhotoUploadProcessActivity.this,
												"删除失败", Toast.LENGTH_SHORT).show();
									}
								});


								// The confirmation dialog closes as soon as the request is sent,
								// without waiting for the reply.
								dialog.dismiss();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
		dialog.setOnMany(new UploadPhotoDialog.ManyOnClick() {
			@Override
			public void onClick() {
				// Uses the same manager call as the "是" answer of the non-Wi-Fi prompt, keyed by
				// this teacher's id.
				uploadManager.guid(userId).checkUpload();
				dialog.dismiss();
			}
		});
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// With bottom gravity, lp.y is an offset from the bottom edge, so the dialog sits one
		// pixel above it, centred horizontally.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.y = 1;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度自适应
		dialogWindow.setAttributes(lp);
		dialog.show();
		dialog.setBtn1Text("删除");
		dialog.setBtn2Text("恢复上传");
	}

	public void onEventMainThread(UploadSpeed speed) {
		// The speed value is formatted with SI units and shown per second.
		uploadSpeed.setText(TrafficUtils.humanReadableByteCount(speed.speed, true) + "/s ↑");
	}

	public void onEventMainThread(WifiEvent event) {
		// The manager is closed before the question is asked. Uploads therefore stay stopped
		// unless the user answers "是", which calls checkUpload again.
		if (!event.hasWifi) {
			uploadManager.close();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("当前为非WIFI网络，是否继续上传？");
			builder.setTitle("提示");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					uploadManager.guid(userId).checkUpload();
					dialog.dismiss();
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		}
	}

	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// The subscription may already have been ended by an empty emission; calling unsubscribe
		// again on an RxJava Subscription has no further effect.
		allDataSubs.unsubscribe();
		super.onDestroy();
	}

	/**
	 * ListView适配器
	 */
	private class PhotoUploadListAdapter extends BaseAdapter {

		/**
		 * Replaced wholesale by update rather than copied into, so it is always the latest emitted
		 * list.
		 */
		List<UploadDesc> list;

		public PhotoUploadListAdapter(List<UploadDesc> list) {
			this.list = list;
		}

		public void update(List<UploadDesc> data) {
			this.list = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so an id is not stable across updates.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder ho = null;
			// Rows are recycled: a view is inflated once and its children are kept in a Holder
			// tag, so later calls only rebind data.
			if (convertView == null) {
				ho = new Holder();
				convertView = LayoutInflater.from(PhotoUploadProcessActivity.this).inflate(
						R.layout.photo_upload_process_item, null);

				ho.img = (ImageView) convertView.findViewById(R.id.photo_upload_process_path);

				ho.text = (TextView) convertView.findViewById(R.id.upload_album_name);

				ho.progress = (ProgressBar) convertView
						.findViewById(R.id.photo_upload_one_progress);

				ho.uploadState = (TextView) convertView.findViewById(R.id.photo_upload_state);
				convertView.setTag(ho);
			} else {
				ho = (Holder) convertView.getTag();
			}
			UploadDesc infos = (UploadDesc) getItem(position);

			// progress is text that must parse as an integer; a non-numeric value throws
			// NumberFormatException.
			ho.progress.setProgress(Integer.parseInt(infos.progress));
			ho.uploadState.setText(infos.humanReadableProgress);

			// The image view's tag holds the md5 of the file it shows. A recycled row already
			// showing the same file skips reloading its thumbnail, which keeps it from flickering
			// on each progress update.
			if (ho.img.getTag() == null || !ho.img.getTag().equals(infos.fileMd5)) {
				// Thumbnails load from the local file path, cached in memory and on disk, decoded
				// as RGB_565 and down-sampled by integer factors.
				ImageLoader.getInstance().displayImage("file://" + infos.filePath, ho.img,
						new DisplayImageOptions.Builder()
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
								.considerExifParams(true).cacheOnDisc(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.showImageOnLoading(R.drawable.photo_loading).build());

				ho.img.setTag(infos.fileMd5);
			}

			ho.text.setText(infos.desc);
			return convertView;
		}

	}

	/**
	 * Caches one row's child views so getView avoids repeated findViewById calls.
	 */
	private class Holder {
		private ImageView img;

		private TextView text;

		private ProgressBar progress;
        
		private TextView uploadState;
	}

}
