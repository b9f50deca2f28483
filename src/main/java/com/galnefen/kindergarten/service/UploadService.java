/*
 * An Android started service that uploads photos to a server as multipart POSTs and reports
 * progress through broadcasts and one updating notification. A start intent creates one task per
 * photo, keyed by title plus photo path, in taskMap (still pending) and uploadInfoMap (every photo
 * accepted). A getdata intent reports pending and failed items, and a cancel intent withdraws one
 * task. Each task compresses its photo to a temp file, posts it, then removes itself from taskMap,
 * records failures in uploadFailedInfoMap and the failed-upload database, and refreshes the
 * notification. The service stops itself once taskMap is empty. The maps are touched only from
 * onStartCommand, onPostExecute and the notification builder, all on the main thread.
 */
package com.galnefen.kindergarten.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.PhotoUploadProcessActivity;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.UploadPhotoInfo;
import com.galnefen.kindergarten.common.db.ManyUpLoadDB;
import com.galnefen.kindergarten.imagecache.BitmapUtilities;
import com.galnefen.kindergarten.service.upload.CustomMultiPartEntity;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadService extends Service {

	/**
	 * Every notify call reuses this id, so each update replaces the previous notification.
	 */
	public static final int UPLOAD_NOTIFY_ID = 0;

	// uploads run one at a time
	private static ExecutorService LIMITED_TASK_EXECUTOR = Executors
			.newFixedThreadPool(1);

	private NotificationManager notificationManager;

	/**
	 * Persistent record of failed uploads, whose rows are deleted by matching activityTitle and
	 * photoURL.
	 */
	private ManyUpLoadDB failedDB;

	/**
	 * Service-wide: each start intent overwrites it; every task copies it when created.
	 */
	private boolean isDataFromDB;

	/**
	 * Unfinished tasks, keyed by title concatenated with photo path; when this becomes empty the
	 * batch is done and the service stops.
	 */
	private LinkedHashMap<String, HttpMultipartPost> taskMap;

	/**
	 * Every photo accepted since the service was created, under the same key; its size is the
	 * batch total, and only a successful cancel removes entries.
	 */
	private LinkedHashMap<String, UploadPhotoInfo> uploadInfoMap;

	/**
	 * Photos whose last upload failed; an entry is removed when a later upload of the same key
	 * succeeds.
	 */
	private LinkedHashMap<String, UploadPhotoInfo> uploadFailedInfoMap;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be driven by startService intents, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		taskMap = new LinkedHashMap<String, HttpMultipartPost>();
		uploadInfoMap = new LinkedHashMap<String, UploadPhotoInfo>();
		uploadFailedInfoMap = new LinkedHashMap<String, UploadPhotoInfo>();
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		failedDB = new ManyUpLoadDB(this);
		super.onCreate();
	}

	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing action falls through to START_NOT_STICKY with no effect.
		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			if (action.equals("com.galnefen.service.upload.start")) {
				ArrayList<UploadPhotoInfo> infos = (ArrayList<UploadPhotoInfo>) intent
						.getSerializableExtra("upload_file_data");
				if (infos != null) {
					// Read only when a list is present; each task built below copies it, so a
					// later intent does not change tasks already created.
					isDataFromDB = intent.getBooleanExtra(
							"upload_file_info_is_from_db", false);
					for (UploadPhotoInfo info : infos) {
						String theme = info.getTitle();
						String path = info.getPhotoUrl();
						// Key example: title "Trip" with path "/a.jpg" gives "Trip/a.jpg".
						uploadInfoMap.put(theme + path, info);
						HttpMultipartPost sat = new HttpMultipartPost(info);
						// executeOnExecutor exists only from Honeycomb on; older versions use
						// AsyncTask's default executor.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							sat.executeOnExecutor(LIMITED_TASK_EXECUTOR,
									Client.UPFILE_URL + "clientUploadNew");
						} else {
							sat.execute(Client.UPFILE_URL + "clientUploadNew");
						}
						// Putting the task in taskMap after starting it is fine, because
						// onPostExecute runs on this main thread and cannot remove the entry
						// before this loop returns.
						taskMap.put(theme + path, sat);
					}
				}
				// The first notification shows zero done out of the total accepted.
				notificationManager.notify(UPLOAD_NOTIFY_ID,
						progressNofifycation(0, 0, uploadInfoMap.size(), 0));
			} else if (action.equals("com.galnefen.service.upload.getdata")) {
				// Done is accepted minus pending, with failures counted as done; with 5 accepted
				// and 2 pending, the bar is at 3 and the text reads 3 of 5.
				notificationManager
						.notify(UPLOAD_NOTIFY_ID,
								progressNofifycation(uploadInfoMap.size()
										- taskMap.size(), uploadInfoMap.size()
										- taskMap.size(), uploadInfoMap.size(),
										uploadFailedInfoMap.size()));
				Intent i = new Intent("upload_getdata");
				ArrayList<UploadPhotoInfo> tmpTaskList = new ArrayList<UploadPhotoInfo>();
				ArrayList<UploadPhotoInfo> failedList = new ArrayList<UploadPhotoInfo>();
				for (Iterator<Map.Entry<String, HttpMultipartPost>> iter = taskMap
						.entrySet().iterator(); iter.hasNext();) {
					// Collects the info of every pending task.
					tmpTaskList.add(iter.next().getValue().info);
				}
				if (uploadFailedInfoMap.size() != 0) {
					for (Iterator<Map.Entry<String, UploadPhotoInfo>> iter = uploadFailedInfoMap
							.entrySet().iterator(); iter.hasNext();) {
						failedList.add(iter.next().getValue());
					}
				}
				// Drops pending items that also appear in the failed list, such as a resubmitted
				// failure, matching through UploadPhotoInfo's equals as List.removeAll does.
				tmpTaskList.removeAll(failedList);
				i.putExtra("upload_file_task_data", tmpTaskList);
				i.putExtra("upload_file_task_failed_data", failedList);
				sendBroadcast(i);
				return START_NOT_STICKY;
			} else if (action.equals("com.galnefen.service.upload.cancel")) {
				String theme = intent.getStringExtra("upload_file_theme");
				String fullPath = intent.getStringExtra("upload_file_abs_path");

				Intent i = new Intent("upload_cancel");
				// The entry is removed before the cancel check, so it is gone even when the cancel
				// is refused.
				HttpMultipartPost hmp = taskMap.remove(theme + fullPath);
				// cancel(true) interrupts a running upload, and a cancelled AsyncTask gets
				// onCancelled instead of onPostExecute, so this branch must do that method's
				// cleanup itself.
				if (hmp != null && hmp.cancel(true)){
					uploadInfoMap.remove(theme + fullPath);
					i.putExtra("upload_is_canceled", true);
					i.putExtra("upload_file_theme", theme);
					i.putExtra("upload_file_abs_path", fullPath);
					// The database row is deleted whether or not the item came from the database.
					failedDB.del(new String[] { "activityTitle",
							"photoURL" }, new String[] { theme, fullPath });
					// Cancelling the last pending task ends the batch the same way a final
					// onPostExecute does.
					if (taskMap.size() == 0) {
						notificationManager.notify(UPLOAD_NOTIFY_ID,
								progressNofifycation(uploadInfoMap.size(), uploadInfoMap.size(),
										uploadInfoMap.size(), uploadFailedInfoMap.size()));
						sendBroadcast(new Intent("upload_complete"));
						stopSelf();
					}
				} 
				else{
					// Reached when no task has this key or cancel returns false because the task
					// has already finished.
					i.putExtra("upload_is_canceled", false);
				}
				sendBroadcast(i);
			} else if (action.equals("com.galnefen.service.upload.shutdown")) {
			}

		}

		return START_NOT_STICKY;
	}

	/**
	 * Sends a broadcast identifying one photo by path and title, used for the start, success and
	 * failed states.
	 */
	private void sendStatusBroadcast(String action, String absPath, String theme) {
		Intent i = new Intent(action);
		i.putExtra("upload_file_abs_path", absPath);
		i.putExtra("upload_file_theme", theme);
		sendBroadcast(i);
	}

	@Override
	public void onDestroy() {
		taskMap.clear();
		uploadInfoMap.clear();
		uploadFailedInfoMap.clear();
		super.onDestroy();
	}

	/**
	 * Uploads one photo: doInBackground posts it and publishes percentages, and onPostExecute
	 * handles the result on the main thread.
	 */
	private class HttpMultipartPost extends AsyncTask<String, Integer, String> {

		private UploadPhotoInfo info;

		/**
		 * Byte length of the whole multipart body, set just before sending; the progress listener
		 * divides by it.
		 */
		private long totalSize;

		/**
		 * True when the info came from the failed database, which decides whether the outcome
		 * deletes a row or inserts one.
		 */
		private final boolean fromDB;

		public HttpMultipartPost(UploadPhotoInfo info) {
			this.info = info;
			this.fromDB = isDataFromDB;
		}

		@Override
		protected void onPreExecute() {

		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected String doInBackground(String... params) {
			sendStatusBroadcast("upload_start", info.getPhotoUrl(),
					info.getTitle());
			// The photoContent part below reads "upload_file.tmp" from getFilesDir(); on Honeycomb
			// and later the single-thread executor keeps tasks from writing that file
			// concurrently.
			BitmapUtilities.compressImage(UploadService.this,
					info.getPhotoUrl(), "upload_file.tmp");

			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			// params[0] is the endpoint URL built in onStartCommand.
			HttpPost httpPost = new HttpPost(params[0]);
			HttpResponse response;
			String serverResponse = null;

			try {
				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
						new CustomMultiPartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
								// Float division gives a truncated percentage; 250000 of 1000000
								// bytes sent gives 25.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				// The name is 14 timestamp digits plus ".jpg", so two uploads in the same second
				// get the same photoName.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String time = sdf.format(new Date()) + ".jpg";
				System.out.println("upload info:" + info.toString());
				multipartContent.addPart("kindId", new StringBody(info
						.getKindId(), Charset.forName("UTF-8")));
				multipartContent.addPart("activityTitle", new StringBody(info
						.getTitle(), Charset.forName("UTF-8")));
				multipartContent.addPart("activityType", new StringBody(info
						.getActicityType(), Charset.forName("UTF-8")));
				multipartContent.addPart("activityId", new StringBody(info
						.getActivityID(), Charset.forName("UTF-8")));
				multipartContent.addPart("photoDescribe", new StringBody(info
						.getPhotoDescribe(), Charset.forName("UTF-8")));
				multipartContent.addPart("userId", new StringBody(info
						.getUserID(), Charset.forName("UTF-8")));
				multipartContent.addPart("activityTime", new StringBody(info
						.getActivityTime(), Charset.forName("UTF-8")));
				multipartContent.addPart("studentId", new StringBody(info
						.getStudentID(), Charset.forName("UTF-8")));
				multipartContent.addPart("classId", new StringBody(info
						.getClassID(), Charset.forName("UTF-8")));

				multipartContent.addPart("partitionCode", new StringBody(info
						.getPartitionCode(), Charset.forName("UTF-8")));
				multipartContent.addPart("photoName", new StringBody(time,
						Charset.forName("UTF-8")));
				multipartContent.addPart("photoContent", new FileBody(new File(
						getFilesDir() + "/upload_file.tmp")));

				// Measured before execute so the listener has the size from the first transferred
				// callback.
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				response = httpClient.execute(httpPost, httpContext);
				serverResponse = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				System.out
						.println("serverResponse===========================:"
								+ serverResponse);

			} catch (Exception e) {
				// The exception text becomes the result; it is not JSON, so onPostExecute treats
				// it as a failure.
				return e.toString();
			} finally {
				// Runs on both the success and exception paths, releasing the client's
				// connections.
				httpClient.getConnectionManager().shutdown();
			}

			return serverResponse; // Server response
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Intent i = new Intent();
			i.setAction("uploading");
			// Progress is a percentage, while the total length is in bytes.
			i.putExtra("upload_file_progress", progress[0]);
			i.putExtra("upload_file_total_length", totalSize);
			i.putExtra("upload_file_abs_path", info.getPhotoUrl());
			i.putExtra("upload_file_theme", info.getTitle());

			sendBroadcast(i);
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result------------------->" + result);
			// Removing first makes taskMap's size the count of remaining tasks for the
			// notification and the completion check below.
			taskMap.remove(info.getTitle() + info.getPhotoUrl());
			try {
				// A non-JSON or null result, or a missing m_istatus, throws here and is handled in
				// the catch as a failure.
				JSONObject jobj = new JSONObject(result);
				if (jobj.getInt("m_istatus") == 1) {
					sendStatusBroadcast("upload_success", info.getPhotoUrl(),
							info.getTitle());

					uploadFailedInfoMap.remove(info.getTitle()
							+ info.getPhotoUrl());

					// Only items loaded from the database have a row to delete.
					if (fromDB) {
						failedDB.del(
								new String[] { "activityTitle", "photoURL" },
								new String[] { info.getTitle(),
										info.getPhotoUrl() });
					}
				} else {
					sendStatusBroadcast("upload_failed", info.getPhotoUrl(),
							info.getTitle());
					uploadFailedInfoMap.put(
							info.getTitle() + info.getPhotoUrl(), info);
					// Items that came from the database already have a row, so only new items are
					// inserted.
					if (!fromDB)
						failedDB.insertValue(info);
				}

			} catch (Exception e) {
				sendStatusBroadcast("upload_failed", info.getPhotoUrl(),
						info.getTitle());
				uploadFailedInfoMap.put(info.getTitle() + info.getPhotoUrl(),
						info);
				if (!fromDB)
					failedDB.insertValue(info);
			}

			notificationManager.notify(
					UPLOAD_NOTIFY_ID,
					progressNofifycation(
							uploadInfoMap.size() - taskMap.size(),
							uploadInfoMap.size() - taskMap.size(),
							uploadInfoMap.size(), uploadFailedInfoMap.size()));
			// After the last task the completion broadcast goes out and stopSelf leads to
			// onDestroy, which clears the maps.
			if (taskMap.size() == 0) {
				Intent i = new Intent("upload_complete");
				sendBroadcast(i);
				UploadService.this.stopSelf();
			}

		}
	}

	/**
	 * Builds the custom-view notification: progress is the bar position, currentNum and totalNum
	 * are the done and total counts shown, and failedNum is shown as the failure count.
	 */
	@SuppressWarnings("deprecation")
	private Notification progressNofifycation(int progress, int currentNum,
			int totalNum, int failedNum) {

		Notification notification = new Notification();
		if (currentNum == 1)
			notification.tickerText = "正在上传";

		notification.icon = R.drawable.app_icon;
		Intent mProcessIntent = new Intent();
		// Equal counts mean the batch is finished, including 0 of 0 when a start intent carries an
		// empty or missing list.
		if (currentNum == totalNum) {
			notification.defaults |= Notification.DEFAULT_SOUND; // 通知时发出默认的声音
			notification.tickerText = "上传完成";
			// This checks the map itself rather than failedNum; with failures, tapping opens the
			// upload process screen and the entry stays, and without them the intent has no target
			// and the entry clears on tap.
			if (uploadFailedInfoMap.size() != 0) {
				mProcessIntent.setClass(this,
						PhotoUploadProcessActivity.class);
				notification.flags |= Notification.FLAG_NO_CLEAR; // 表明在点击了通知栏中的"清除通知"后，此通知依然在
			} else {
				notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除
			}
		} else {
			mProcessIntent.setClass(this, PhotoUploadProcessActivity.class);
			notification.flags |= Notification.FLAG_NO_CLEAR; // 表明在点击了通知栏中的"清除通知"后，此通知依然在
		}

		RemoteViews remoteView = new RemoteViews(getPackageName(),
				R.layout.upload_photo_notification);
		remoteView.setImageViewResource(R.id.photo_upload_noti_img,
				R.drawable.app_icon);
		// The bar's maximum is uploadInfoMap.size(), so callers pass the done count as progress.
		remoteView.setProgressBar(R.id.progressBar1, uploadInfoMap.size(),
				progress, false);
		remoteView.setTextViewText(R.id.photo_upload_noti_title, "正在上传");
		if (currentNum == totalNum) {
			remoteView.setTextViewText(R.id.photo_upload_noti_title, "上传完成");
		}
		remoteView.setTextViewText(R.id.photo_upload_noti_text, "已上传"
				+ currentNum + "张" + " /共" + totalNum + "张");
		remoteView.setTextViewText(R.id.progress_failed_tv, "失败" + failedNum
				+ "张");
		notification.contentView = remoteView;
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				mProcessIntent, 0);
		notification.contentIntent = contentIntent;
		return notification;
	}
}
