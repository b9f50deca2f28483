/*
 * Uploads one stored UploadInfo either over a raw socket or as an HTTP multipart POST, chosen by
 * its upload type, and reports to a Callback. Each path runs as an AsyncTask. The background step
 * sends the data and saves progress into the UploadInfo through UploadDao as it goes. Progress
 * reaches the callback on the UI thread, and the final reply is parsed as JSON whose m_istatus of
 * 1 means success. The socket path resumes from an offset returned by the server and stops early
 * when pause clears the shared start flag.
 */
package com.galnefen.kindergarten.service.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.dao.UploadDao;
import com.galnefen.kindergarten.common.db.UploadInfo;
import com.galnefen.util.FileUtils;
import com.galnefen.util.StringUtils;
import com.galnefen.util.TrafficUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class UploadTask implements Task<Callback> {
	
	/**
	 * Compared with info.getUploadType(); any other value makes excute and pause do nothing.
	 */
	public static int TYPE_HTTP=0;
	public static int TYPE_TCP=1;

	private UploadDao dao;

	private UploadInfo info;
	/**
	 * Checked by the socket send loop before each read; pause sets it false and nothing in this
	 * class sets it back, so resuming needs a new UploadTask.
	 */
	private boolean start = true;
	private Context ctx;

	public UploadTask(Context ctx,UploadInfo info) {
		this.info=info;
		this.ctx=ctx;
		dao = new UploadDao(ctx);
	}

	@Override
	public void excute(final Callback callback) {
		if(info.getUploadType()==UploadTask.TYPE_TCP){
			new TcpUpload(callback).execute();
		}else if(info.getUploadType()==UploadTask.TYPE_HTTP){
			new HttpUpload(callback).execute();
		}	
	}

	@Override
	public String getKey() {
		return info.getUploadId();
	}

	@Override
	public void pause() {
		// HTTP uploads ignore pause and keep running.
		if(info.getUploadType()==UploadTask.TYPE_TCP){
			//tcp 结束永久链接 让客户端保存断点 从新接入
			this.start=false;
		}
	}
	/**
	 * Gson with HTML escaping disabled writes characters such as <, > and = literally instead of
	 * as unicode escapes, so the params JSON goes into the header unchanged.
	 */
	private String Map2JsonStr(HashMap params) {
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		return gson.toJson(params);
	}
	class TcpUpload extends AsyncTask<String, Long, String> {
		
		/**
		 * Set from the file length and used both for the percent and as the total in every
		 * onUpload call.
		 */
		private long totalSize;
		private Callback callback;
		
		public TcpUpload(Callback callback){
			this.callback=callback;
		}

		@Override
		protected String doInBackground(String... params) {
			Socket socket = null;
			RandomAccessFile fileIn = null;
			try {
				File uploadFile = new File(info.getPath());
				if (uploadFile.exists()) {

					totalSize = uploadFile.length();

					// The header ends in CRLF because the server's reply is read as a line. The
					// filename gets the current milliseconds prepended, e.g. a.jpg sent at 1234 ms
					// becomes 1234a.jpg. On a first attempt sourceid is empty, and the id from the
					// reply is stored below.
					String head = "Content-Length="
							+ uploadFile.length()
							+ ";filename="
							+ (System.currentTimeMillis() + uploadFile
									.getName())
							+ ";sourceid="
							+ (info.getSourceId() == null ? "" : info
									.getSourceId())
							+ ";params="
							+ Map2JsonStr(info.getParams())
							+ "\r\n";
					socket = new Socket(Client.host("203.0.113.10") ,8091);
					OutputStream outStream = socket.getOutputStream();
					// 向服务端 发送文件参数信息等 从服务器端获得用于标识文件的id,如果id为空则保存并从新调用接口传入
					outStream.write(head.getBytes("UTF-8"));
					PushbackInputStream inStream = new PushbackInputStream(
							socket.getInputStream());
					// 接收服务器器端返回处理的信息，文件id和 上传位置
					String response = StreamTool.readLine(inStream);
					Timber.e("response:%s", response);
					// 解析服务器返回的信息
					String[] items = response.split(";");
					String responseid = items[0].substring(items[0]
							.indexOf("=") + 1);
					String position = items[1].substring(items[1].indexOf("=") + 1);
					// The id is saved only on the first attempt, so later retries of this record
					// send it back as sourceid.
					if (StringUtils.isBlank(info.getSourceId())) {
						info.setSourceId(responseid);
						dao.update(info);
					}
					fileIn = new RandomAccessFile(uploadFile, "r");
					fileIn.seek(Integer.valueOf(position));// 从断点开始传输
					byte[] buffer = new byte[1024];
					// Counting starts at the resume offset, so progress includes bytes sent on
					// earlier attempts.
					long length = Integer.valueOf(position);
					int len = -1;
					// Each 1 KB chunk publishes progress and writes the UploadInfo through dao;
					// e.g. 512000 of 1024000 bytes stores 50 percent.
					while (start && (len = fileIn.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
						length += len;
						publishProgress(length);
						info.setProgress((int) ((float) length / totalSize * 100));
						info.setNumerical(TrafficUtils.humanReadableByteCount(length, true) + "/"
								+ TrafficUtils.humanReadableByteCount(totalSize, true));
						dao.update(info);
					}
					// The server's closing line is read even after a pause stops the loop.
					String result=StreamTool.readLine(inStream);

					fileIn.close();
					outStream.close();
					inStream.close();
					socket.close();
					
					// A paused or short transfer falls through to the empty-string return.
					if (length == totalSize) {
						return result ;
					} 
						
				} else {
					return "文件不存在 = " + uploadFile.getAbsolutePath();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Repeats the closes so that the exception path also releases the file and socket.
				try {
					if (fileIn != null) fileIn.close();
				} catch (Exception ignored) {
				}
				try {
					if (socket != null) socket.close();
				} catch (Exception ignored) {
				}
			}
			return  ""; 
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
			callback.onUpload(getKey(), values[0], totalSize);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Timber.e("upload result:%s",result);
				// Any non-JSON result, including the empty string and the missing-file message,
				// throws JSONException and ends in onFailed.
				int status = new JSONObject(result).getInt("m_istatus");
				if (status == 1) {
					callback.onSuccess(getKey());
					// On success each ';'-separated local path is deleted on a separate thread,
					// off the UI thread where onPostExecute runs.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String[] p = info.getPath().split(";");
							for (String s : p) {
								FileUtils.deleteFile(s);
							}
						}
					}).start();
				}else{
					callback.onFailed(getKey() + ":" + result);
				}
			} catch (JSONException e) {
				callback.onFailed(getKey() + ":" + e.toString());
			}
			super.onPostExecute(result);
		}
	}

	class HttpUpload extends AsyncTask<String, Long, String> {
		
		private long totalSize;
		/**
		 * Holds the count from the previous listener call, not from the last published update.
		 */
		private long lastTransferredBytes;
		private Callback callback;
		
		public HttpUpload(Callback callback){
			this.callback=callback;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(Client.connectURL+info.getApiName());
			try {
				ProgressMultiPartEntity multipartContent = new ProgressMultiPartEntity(
						new ProgressMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Because lastTransferredBytes is updated on every call, progress
								// is published only when one step exceeds 1000 bytes, e.g. calls
								// at 500 and then 2000 publish 2000, while steady 800-byte steps
								// publish nothing.
								if (num - lastTransferredBytes > 1000) {
									publishProgress(num);
									info.setProgress((int) ((float) num / totalSize * 100));
									info.setNumerical(TrafficUtils.humanReadableByteCount(num, true) + "/"
											+ TrafficUtils.humanReadableByteCount(totalSize, true));
									dao.update(info);
								}
								lastTransferredBytes = num;
							}
						});
				// Each param becomes a UTF-8 text part.
				Iterator<Map.Entry<String, String>> iter = info.getParams()
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					multipartContent.addPart(entry.getKey().toString(),
							new StringBody(entry.getValue().toString(), Charset
									.forName("UTF-8")));
					Timber.e("%s:%s",entry.getKey().toString(),entry.getValue().toString());
				}
				// Several files are joined with ';' in the path, and each is sent as its own part
				// named file.
				if (!StringUtils.isBlank(info.getPath())) {
					String[] p=info.getPath().split(";");
					for (int i = 0,L=p.length; i < L; i++) {
						Timber.e("%s:%s",i,p[i]);
						multipartContent.addPart("file",new FileBody(new File(p[i])));
					}
					
				}
				// Read before execute, because the listener divides by it while the body is being
				// written.
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			} catch (Exception e) {
				// The exception text becomes the result, which fails the JSON check in
				// onPostExecute and is reported through onFailed.
				result = e.toString();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
			callback.onUpload(getKey(), values[0], totalSize);
		}

		@Override
		protected void onPostExecute(String result) {
			Timber.e("result:%s",result);
			try {
				// Same status rule as the socket path: 1 is success, and any other value or a
				// non-JSON reply calls onFailed with the key and the detail.
				int status = new JSONObject(result).getInt("m_istatus");
				if (status == 1) {
					callback.onSuccess(getKey());
					new Thread(new Runnable() {
						@Override
						public void run() {
							String[] p = info.getPath().split(";");
							for (String s : p) {
							}	
						}
					}).start();
				} else {
					callback.onFailed(getKey() + ":" + result);
				}
			} catch (JSONException e) {
				callback.onFailed(getKey() + ":" + e.toString());
			}
			super.onPostExecute(result);
		}

	}

	
}
