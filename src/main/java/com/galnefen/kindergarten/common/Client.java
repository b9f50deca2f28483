/*
 * Sends the app's HTTP requests through one shared asynchronous client, building URLs from a few
 * base addresses whose hosts can be swapped for a local-network address stored in preferences.
 * Each helper picks a base URL, often appends a path and ".do", may change the shared timeout,
 * then posts or gets and logs the URL with its parameters. Every request passes through the
 * overridden sendRequest, which gives it a child HttpContext and wraps its response handler so the
 * handler stays reachable until its results are delivered on the calling thread's Looper.
 */
package com.galnefen.kindergarten.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.galnefen.kindergarten.App;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import timber.log.Timber;

public class Client {
	/**
	 * host() runs once, when the class is initialised, so these URLs keep the local-network
	 * setting in force at that moment and App.getInstance() must already return a context;
	 * changing the preference later does not alter them.
	 */
	public static final String connectURL = "http://" + host("teacher.example") + ":8095/WebService/teacherServerV2_2_2_3/";

	public static final String uploadUrl = "http://" + host("203.0.113.10") + ":8086/FileManageService/interfaceControl/";

	public static String findMessage = "http://" + host("teacher.example") + ":8095/WebService/teacherServerV2findPnMessage.do";// 查询推送历史消息
	/**
	 * Same base as connectURL; upLoadPhoto appends the caller's path without adding ".do".
	 */
	public static String UPFILE_URL = connectURL;// 文件上传统一接口
	public static String findPnNewMsgAndroid = connectURL + "findPnNewMsgAndroid.do";// 查询推送消息接口
	public static String findPnOldMsgList = connectURL + "findPnOldMsgList.do";// 查询推送旧消息接口
	private static final String ANDROIDPN_URL = "http://" + host("msg.example") + "/"; // 消息推送
	/**
	 * Timeouts are set on this single shared client, so each setTimeout call also applies to every
	 * later request, including the helpers that set none.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		/** 每个请求用自己的 HttpContext(共用的作父级): 并发请求共用一个时, 会读到别的请求已释放的连接而失败 */
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, held(responseHandler), context);
		}
	};

	/**
	 * loopj 的 Handler 只弱引用回调对象: 请求线程结束后, 它可能在结果消息送到前被回收, 结果就丢了.
	 * 所以结束消息发出后, 在同一个 Looper 上再排一个持有它的任务(排在结果消息之后).
	 */
	private static ResponseHandlerInterface held(final ResponseHandlerInterface handler) {
		// Captures the Looper of the thread that issues the request; a thread without a Looper
		// gets the handler back unwrapped.
		final Looper looper = Looper.myLooper();
		if (looper == null) {
			return handler;
		}
		return (ResponseHandlerInterface) Proxy.newProxyInstance(ResponseHandlerInterface.class.getClassLoader(),
				new Class<?>[] { ResponseHandlerInterface.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						try {
							// Every interface call goes to the real handler; the
							// InvocationTargetException from reflection is unwrapped so callers
							// see the handler's own exception.
							return method.invoke(handler, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						} finally {
							// Being in finally, the task is posted even if sendFinishMessage
							// throws; the getRequestURI call in it only references handler and its
							// result is discarded.
							if (method.getName().equals("sendFinishMessage")) {
								new Handler(looper).post(new Runnable() {
									@Override
									public void run() {
										handler.getRequestURI();
									}
								});
							}
						}
					}
				});
	}

	/**
	 * 内网设置(user_info: is_local_network, local_network_ip)打开时返回内网地址
	 */
	public static String host(String host) {
		SharedPreferences sp = App.getInstance().getSharedPreferences(Const.SHAREDPREFERENCES_NAME_USER, Context.MODE_PRIVATE);
		// If the flag is on but no address is stored, the given host is kept. With the flag on and
		// an address stored, every base URL swaps its host for that address while keeping its port
		// and path.
		return sp.getBoolean(Const.SHAREDPREFERENCES_KEY_IS_LOCAL_NETWORK, false) ? sp.getString(Const.SHAREDPREFERENCES_KEY_LOCAL_NETWORK_IP, host) : host;
	}

	public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
		client.get(getAbsoluteUrl(urlString), params, res);
		// Logged at error level after the request is queued; getAbsoluteUrl is computed a second
		// time for the log.
		Timber.e("%s?%s", getAbsoluteUrl(urlString), params);
	}

	public static void post(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
		// 20000 ms (20 s) stays in effect for later requests until another helper changes it.
		client.setTimeout(20000);
		String absoluteUrl = getAbsoluteUrl(urlString);
		client.post(absoluteUrl, params, res);
		Log.i("TAG", "absoluteUrl" + absoluteUrl);
		Timber.e("%s?%s", absoluteUrl, params);
	}

	public static void upLoadPhoto(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
		// 200 s timeout for uploads; UPFILE_URL ends with "/", so urlString is appended as given.
		client.setTimeout(200000);
		client.post(UPFILE_URL + urlString, params, res);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// A relative path "foo" gives connectURL followed by "foo.do".
		return connectURL + relativeUrl + ".do";
	}

	public static void pnMessageReceive(String relativeUrl, RequestParams params, AsyncHttpResponseHandler res) {
		// 100 s timeout; the URL is built from the push-message base rather than connectURL.
		client.setTimeout(100000);
		client.post(ANDROIDPN_URL + relativeUrl + ".do", params, res);
		Timber.e("%s?%s", ANDROIDPN_URL + relativeUrl + ".do", params);
	}
	
	public static void cancel(Context context) {
		// Cancels requests tied to this context, interrupting ones already running because of the
		// true flag.
		client.cancelRequests(context, true);
	}

	public static void fullUrlPost(String url, RequestParams params, AsyncHttpResponseHandler res) {
		// Uses url unchanged, with an 8 s timeout.
		client.setTimeout(8000);
		client.post(url, params, res);
		Timber.e("%s?%s", url, params);
	}

	public static void fullUrlGet(String url, RequestParams params, AsyncHttpResponseHandler res) {
		// Sets no timeout and logs nothing, so it uses whatever timeout the last helper set.
		client.get(url, params, res);
	}
	
	/**
	 * 上传云视屏（视频）
	 * @param params
	 * @param res
	 */
	public static void sktUploadVideo(RequestParams params, AsyncHttpResponseHandler res) {
		// The upload-service helpers from here on log before posting and set no timeout of their
		// own.
		Timber.e("%s?%s", uploadUrl + "addVideoFile.do", params);
		client.post(uploadUrl + "addVideoFile.do", params, res);
	}
	
	public static void stkCancel(RequestParams rp, AsyncHttpResponseHandler res){
		Timber.e("%s?%s", uploadUrl + "delFile.do", rp);
		client.post(uploadUrl + "delFile.do", rp, res);
	}
	
	public static void stkUploadPic(RequestParams rp, AsyncHttpResponseHandler res){
		Timber.e("%s?%s", uploadUrl + "fileUploadDataGeneration.do", rp);
		client.post(uploadUrl + "fileUploadDataGeneration.do", rp, res);
	}
	
	public static void sktSendSpeech(RequestParams params, AsyncHttpResponseHandler res){
		Timber.e("%s?%s", uploadUrl + "teaTalkMsgAdd.do", params);
		client.post(uploadUrl + "teaTalkMsgAdd.do", params, res);
	}
	
	public static void sktAddData(RequestParams params, AsyncHttpResponseHandler res){
		Timber.e("%s?%s", uploadUrl + "addData.do", params);
		client.post(uploadUrl + "addData.do", params, res);
	}
	
	public static void sktHomeVisit(RequestParams params, AsyncHttpResponseHandler res){
		Timber.e("%s?%s", uploadUrl + "homeVisit.do", params);
		client.post(uploadUrl + "homeVisit.do", params, res);
	}
}
