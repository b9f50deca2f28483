/*
 * Checks for an app update. checkVersionCode posts the local versionCode to checkVersionCode; when
 * m_istatus is 1 it shows a dialog with the new version's name and description, whose download
 * button opens its Url. One shared instance is created on first use by getUpdateManager.
 */
package com.galnefen.kindergarten.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.common.utils.AndroidUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本：把本机版本号发给服务器，有新版本时提示下载
 */
public class UpdateManager {

	private static UpdateManager INSTANCE;

	public static UpdateManager getUpdateManager() {
		if (INSTANCE == null) {
			INSTANCE = new UpdateManager();
		}
		return INSTANCE;
	}

	/** showLatest 为 true 时，已是最新版本也给出提示 */
	public void checkVersionCode(final Context context, final boolean showLatest) {
		RequestParams params = new RequestParams();
		// Index 0 is the versionCode as text; it is an empty string when the package lookup fails.
		params.put("VersionCode", AndroidUtils.getVersionInfo(context)[0]);
		Client.post("checkVersionCode", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					// 1：有新版本，m_object 为新版本信息；其他：已是最新版本
					if (response.getInt("m_istatus") == 1) {
						JSONObject version = response.getJSONObject("m_object");
						// Read before the dialog is built and kept final so the button listener
						// can use it.
						final String url = version.getString("Url");
						new AlertDialog.Builder(context).setTitle("发现新版本 " + version.getString("VersionName"))
								.setMessage(version.getString("Description"))
								.setPositiveButton("下载", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// ACTION_VIEW on the parsed URL lets the system choose an
										// app to open the download link.
										context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									}
								}).setNegativeButton("以后再说", null).show();
					} else if (showLatest) {
						// Any other status shows the server's message only when the caller asked
						// for it.
						Toast.makeText(context, response.getString("m_strMessage"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed response is only logged, and the user sees nothing.
					e.printStackTrace();
				}
			}
		});
	}
}
