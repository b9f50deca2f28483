/*
 * Catches uncaught exceptions for the whole process and turns each one into an ExceptionInfo. Each
 * report holds the app version, device, Android release, kindergarten id, a timestamp and the
 * stack trace, and is posted to the server's logAndroidAdd action. init must run first so the
 * context and the previous handler are stored. After that, uncaughtException collects the report,
 * sends it on a new thread and waits three seconds. A failed post saves the report as an
 * IException row and exits; a reply with status 1 also exits; otherwise the previous handler takes
 * over after the wait.
 */
package com.galnefen.kindergarten.common.exception;

import android.content.Context;
import android.os.Build;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.IException;
import com.galnefen.kindergarten.common.db.ORMDBOpenHelper;
import com.galnefen.kindergarten.common.utils.AndroidUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Installed as the process-wide default handler (App.onCreate): a crash is reported through
 * sendErrorReport, then forwarded to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final boolean DEBUG = true;

	/**
	 * Created when the class loads, so getInstance always returns this same object.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();

	/**
	 * init stores this before installing the handler, so it is set by the time a crash is routed
	 * here; collectInfo reads version info and preferences through it.
	 */
	private Context mContext;

	private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

	private ExceptionInfo localInfo;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Order matters: the old handler must be read before this one replaces it, or it could not be
	 * forwarded to.
	 */
	public void init(Context ctx) {
		mContext = ctx;
		mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 在没有 Looper 的线程里发送，回调在请求线程里执行（出错的可能是主线程）；
		// 发送完成后 sendErrorReport 结束进程，3 秒内没有结果再交给系统默认处理
		final ExceptionInfo info = collectInfo(ex);
		new Thread() {
			@Override
			public void run() {
				sendErrorReport(info);
			}
		}.start();
		try {
			// The crashing thread blocks here for 3000 ms while the sender runs; an exit from a
			// callback ends the process during this wait, and an interrupt only shortens it.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
		 mDefaultExceptionHandler.uncaughtException(thread, ex);
	}

	/** 收集版本、设备和异常堆栈 */
	private ExceptionInfo collectInfo(Throwable ex) {
		ExceptionInfo info = new ExceptionInfo();
		// version[0] is taken as the code and version[1] as the name, so getVersionInfo has to
		// return at least two entries in that order.
		String[] version = AndroidUtils.getVersionInfo(mContext);
		info.setVersionCode(version[0]);
		info.setVersionName(version[1]);
		info.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
		info.setAndroidVersion(Build.VERSION.RELEASE);
		info.setSDKCode(String.valueOf(Build.VERSION.SDK_INT));
		// Reads kindgarten_id from the user_info preferences, which gives null if it was never
		// stored.
		info.setKindId(mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("kindgarten_id", null));
		// Uses the default time zone, and HH gives a 24-hour clock.
		info.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		StringWriter trace = new StringWriter();
		// Printing into a StringWriter yields the full trace, causes included, as one string.
		ex.printStackTrace(new PrintWriter(trace));
		info.setException(trace.toString());
		return info;
	}

	public void sendErrorReport(final ExceptionInfo info) {
		// This field holds the info from the most recent call; the callbacks below read the
		// parameter, so each sees the info of its own call.
		localInfo = info;
		// The time field is not sent; it only reaches the local IException row on failure.
		RequestParams params = new RequestParams();
		params.put("VersionCode", info.getVersionCode());
		params.put("VersionName", info.getVersionName());
		params.put("DeviceName", info.getDeviceName());
		params.put("AndroidVersion", info.getAndroidVersion());
		params.put("Exception", info.getException());
		params.put("KindId", info.getKindId());
		params.put("SDKCode", info.getSDKCode());
		Client.post("logAndroidAdd", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// Sending failed: keep the report in the local database
				ORMDBOpenHelper helper =null;
				// OpenHelperManager hands out a shared helper and counts its users; the
				// releaseHelper in finally keeps that count balanced even when the insert throws.
				try {
					helper = OpenHelperManager.getHelper(App.getInstance(), ORMDBOpenHelper.class);
					Dao<IException, Integer> iExceptionDao=helper.getDao(IException.class);
					IException ex=new IException();
					ex.setTime(info.getTime());
					ex.setDeviceName(info.getDeviceName());
					ex.setException(info.getException());
					ex.setSDKCode(info.getSDKCode());
					ex.setVersionCode(info.getVersionCode());
					ex.setVersionName(info.getVersionName());
					ex.setKindId(info.getKindId());
					ex.setAndroidVersion(info.getAndroidVersion());
					
					// A failed insert is swallowed and the process still exits below, so in that
					// case the report is not kept anywhere.
					iExceptionDao.create(ex);
					
				} catch (SQLException e) {
				}finally{
					if (helper != null) {
						OpenHelperManager.releaseHelper();
					}
				}
				System.exit(0);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					// The body is decoded with the platform default charset; a non-JSON body or a
					// missing m_istatus lands in the catch and leaves the process running until
					// the default handler takes over after the wait.
					JSONObject json=new JSONObject(new String(responseBody));
					int i = json.getInt("m_istatus");
					// Only status 1 ends the process here; any other value also falls through to
					// the default handler once the three-second wait ends.
					if(i == 1){
						System.exit(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
}
