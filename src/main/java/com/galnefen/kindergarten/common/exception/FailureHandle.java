/*
 * Turns a failed HTTP request into a short toast for the user. failureHandle logs the error and
 * passes it to throwableHandle, which picks a message by the Throwable's type. statusCodeHandle
 * picks a message by HTTP status instead. A message is shown only when the context is an
 * ActivityBase whose isShow returns true. throwableHandle rethrows any error outside the listed
 * network types.
 */
package com.galnefen.kindergarten.common.exception;

import android.content.Context;
import android.widget.Toast;

import com.galnefen.kindergarten.activity.ActivityBase;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import timber.log.Timber;

public class FailureHandle {

	private static void promptUser(Context context, String msg) {
		// A null context or any context that is not an ActivityBase gets no toast, as does a
		// hidden activity.
		if (context != null && context instanceof ActivityBase) {
			if (((ActivityBase) context).isShow()) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static boolean failureHandle(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error, Context context) {
		// Only this overload logs through Timber.
		Timber.e("statusCode = %d, error = %s", statusCode, error);
		String msg = "";
		return throwableHandle(statusCode, headers, responseBody, error, msg,
				context);
	}

	public static boolean failureHandle(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error, String msg2,
			Context context) {
		// A comma is put before the extra text so it reads as a suffix, e.g. msg2 "upload" on an
		// IOException gives 网络异常,upload.
		String msg = "," + msg2;
		return throwableHandle(statusCode, headers, responseBody, error, msg,
				context);
	}

	public static boolean statusCodeHandle(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error, String msg,
			Context context) {
		boolean flag = false;
		// Example: status 413 shows 413发送的内容太大, then msg, a colon and the error's toString, and
		// returns true.
		switch (statusCode) {
		case 408:
			promptUser(context, statusCode + "网络不给力" + msg + ":" + error);
			flag = true;
			break;
		case 413:
			promptUser(context, statusCode + "发送的内容太大" + msg + ":" + error);
			flag = true;
			break;
		// Any other code, 0 included, still gets a toast but returns false; only 408 and 413
		// return true.
		default:
			promptUser(context, statusCode + "网络请求异常" + msg + ":" + error);
			break;
		}
		System.out.println(statusCode + "--->" + error);
		return flag;
	}

	public static boolean throwableHandle(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error, String msg,
			Context context) {
		System.out.println("error:" + error);
		// Order matters: every type tested before the IOException branch is itself an IOException
		// subclass, so that branch would otherwise catch them all.
		if (error instanceof SocketTimeoutException
				|| error instanceof ConnectTimeoutException) {
			promptUser(context, "连接超时，请稍候再试" + msg);
		} else if (error instanceof HttpHostConnectException) {
			promptUser(context, "服务器连接失败" + msg);
		} else if (error instanceof NoHttpResponseException) {
			promptUser(context, "服务器无响应" + msg);
		} else if (error instanceof HttpResponseException) {
			promptUser(context, "服务器连接异常" + msg);
		} else if (error instanceof IOException) {
			promptUser(context, "网络异常" + msg);
		} else {
			// Any non-IOException, and a null error, is rethrown wrapped in a RuntimeException, so
			// the caller's callback ends by throwing.
			throw new RuntimeException(error);
		}
		// Every handled case returns false.
		return false;
	}
}
