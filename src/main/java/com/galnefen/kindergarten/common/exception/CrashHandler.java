package com.galnefen.kindergarten.common.exception;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.IException;
import com.galnefen.kindergarten.common.db.ORMDBOpenHelper;

import java.sql.SQLException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Installed as the process-wide default handler, it only forwards crashes; reporting happens
 * through sendErrorReport.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final boolean DEBUG = true;

	private static CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;

	private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

	private ExceptionInfo localInfo;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Keeps the previous default so uncaughtException can hand over to it. init must run before
	 * any crash, or the forwarding call meets a null handler.
	 */
	public void init(Context ctx) {
		mContext = ctx;
		mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		 mDefaultExceptionHandler.uncaughtException(thread, ex);
	}

	public void sendErrorReport(ExceptionInfo info) {
		// The callbacks below read this field rather than the parameter, so they see the info from
		// the most recent call.
		localInfo = info;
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
				try {
					helper = OpenHelperManager.getHelper(App.getInstance(), ORMDBOpenHelper.class);
					Dao<IException, Integer> iExceptionDao=helper.getDao(IException.class);
					IException ex=new IException();
					ex.setTime(localInfo.getTime());
					ex.setDeviceName(localInfo.getDeviceName());
					ex.setException(localInfo.getException());
					ex.setSDKCode(localInfo.getSDKCode());
					ex.setVersionCode(localInfo.getVersionCode());
					ex.setVersionName(localInfo.getVersionName());
					ex.setKindId(localInfo.getKindId());
					ex.setAndroidVersion(localInfo.getAndroidVersion());
					
					iExceptionDao.create(ex);
					
				} catch (SQLException e) {
				}finally{
					if (helper != null) {
						OpenHelperManager.releaseHelper();
					}
				}
				// The process exits after the save attempt whether or not the row was written.
				System.exit(0);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					JSONObject json=new JSONObject(new String(responseBody));
					int i = json.getInt("m_istatus");
					// Only status 1 ends the process; any other value, or a body that isn't JSON,
					// leaves it running.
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
