/*
 * Uploads one photo described by an UploadPhotoInfo and reports the outcome through a
 * SingleTaskCallback. excute starts an AsyncTask that asks BitmapUtilities to write a compressed
 * copy, then posts that file with the photo's metadata as a multipart form. Bytes sent are turned
 * into a percent on the background thread and passed to onUpload on the main thread. The reply is
 * parsed as JSON, and its m_istatus picks onSuccess or onFailed. The photo's local path is both
 * the task key and the id passed to every callback.
 */
package com.galnefen.kindergarten.service.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.galnefen.kindergarten.common.bean.UploadPhotoInfo;
import com.galnefen.kindergarten.imagecache.BitmapUtilities;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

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

/**
 * 用途：创建单个任务时的业务相关代码
 */
public class ImageSingleTask implements Task<SingleTaskCallback>{
	private UploadPhotoInfo info;
	private Context context;
	
	public ImageSingleTask(Context context, UploadPhotoInfo info){
		this.context = context;
		this.info = info;
	}

	@Override
	public void excute(SingleTaskCallback callback) {
		// An AsyncTask instance can run only once, so each call builds a fresh Upload.
		new Upload(callback).execute();
	}

	@Override
	public String getKey() {
		// The queue stores tasks under this path, so a second task for the same photo replaces the
		// first.
		return info.getPhotoUrl();
	}

	@Override
	public void pause() {
		// an HTTP upload runs to its end
	}

	public String getTitle() {
		return info.getTitle();
	}
	
	public String getLocalPath() {
		return info.getPhotoUrl();
	}
	
	/**
	 * totalSize and oldPer are shared between doInBackground and the progress listener, which runs
	 * while the entity is being written.
	 */
	class Upload extends AsyncTask<String, Integer, String>{ 
		private SingleTaskCallback callback;
		private long totalSize;
		private int oldPer;
		
		public Upload(SingleTaskCallback callback){
			this.callback = callback;
		}
	
	    @Override
		protected String doInBackground(String... params) { 
	    	
	    	// This must finish before the FileBody below, which reads the compressed copy from the
	    	// app's files directory under this same name.
	    	BitmapUtilities.compressImage(context,info.getPhotoUrl(), 
	    			"upload_file.tmp");
	    	
	        HttpClient httpClient=new DefaultHttpClient();  
	  
	        HttpContext httpContext=new BasicHttpContext();  
	        
	        HttpPost httpPost=new HttpPost("http://cms.upload-host.example/clientUploadNew"); 
	        
	        String serverResponse;  
	  
	        try {  
	        		
	        		
	        	CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
	        			new CustomMultiPartEntity.ProgressListener() {
	        				public void transferred(long num) { 
	        					// The float division keeps fractions: 512000 of 2048000 bytes
	        					// gives 25, where integer division would stay at 0 until the end.
	        					int per =(int) (((float) num) / totalSize * 100); 
	        					// Progress is published only when the whole percent changes, so
	        					// small writes do not flood the main thread.
	        					if(per != oldPer)
	        						publishProgress(per); 
	        					oldPer = per;
	        				}
	        			});
	               
	              // The name is a 14-digit timestamp accurate to the second, with .jpg appended.
	              SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	        	  String name = sdf.format(new Date());
	        	  name = name + ".jpg";
	        		 
	        	  System.out.println("upload info:" + info.toString());
	              multipartContent.addPart("kindId", new StringBody(info.getKindId(), Charset.forName("UTF-8")));
	              multipartContent.addPart("activityTitle", new StringBody(info.getTitle(), Charset.forName("UTF-8")));
	              
	              multipartContent.addPart("activityType", new StringBody(info.getActicityType(), Charset.forName("UTF-8")));
	              
	              multipartContent.addPart("activityId", new StringBody(info.getActivityID(), Charset.forName("UTF-8")));
	              multipartContent.addPart("photoDescribe", new StringBody(info.getPhotoDescribe(), Charset.forName("UTF-8")));
	              multipartContent.addPart("userId", new StringBody(info.getUserID(), Charset.forName("UTF-8")));
	              multipartContent.addPart("activityTime", new StringBody(info.getActivityTime(), Charset.forName("UTF-8")));
	              multipartContent.addPart("studentId", new StringBody(info.getStudentID(), Charset.forName("UTF-8")));
	              multipartContent.addPart("classId", new StringBody(info.getClassID(), Charset.forName("UTF-8")));
	              multipartContent.addPart("partitionCode", new StringBody(info.getPartitionCode(), Charset.forName("UTF-8")));
	              multipartContent.addPart("photoName", new StringBody(name, Charset.forName("UTF-8")));  
	              multipartContent.addPart("photoContent", new FileBody(new File(context.getFilesDir()+"/upload_file.tmp")));
	  
	              // This is read only after every part has been added and before execute, because
	              // the listener divides by it while sending.
	              totalSize = multipartContent.getContentLength();  
	  
	              httpPost.setEntity(multipartContent);  
	  
	              HttpResponse response = httpClient.execute(httpPost,  
	                      httpContext);  
	  
	              serverResponse = EntityUtils.toString(response.getEntity(),"UTF-8");  
	              
	              System.out.println("serverResponse-->" + serverResponse);
	              return serverResponse;
	          }  
	  
	          catch (Exception e) {  
	              // The exception text is not a JSON object, so onPostExecute's parse throws and
	              // the upload is reported as failed.
	              return e.toString();  
	          }  
	    }  
 
	    @Override
	    protected void onProgressUpdate(Integer... progress) {  
	        super.onProgressUpdate(progress);  
	        // This runs on the main thread, and progress[0] is the 0–100 percent published above.
	        callback.onUpload(info.getPhotoUrl(), progress[0]); 
	    }  
  
	    @Override  
	    protected void onPostExecute(String result) {  
	        System.out.println("result--->"+result);  
	        try{
	        	JSONObject jo = new JSONObject(result);
	        	// Only a status of exactly 1 counts as success; a missing key or unparsable reply
	        	// lands in the catch below as a failure.
	        	if(jo.getInt("m_istatus") == 1){
	        		callback.onSuccess(info.getPhotoUrl());
	        	}else{
	        		callback.onFailed(info.getPhotoUrl());
	        	}
	        }catch(JSONException e){
	        	callback.onFailed(info.getPhotoUrl());
	        	e.printStackTrace();
	        }
	        super.onPostExecute(result);
	    }  
	}
}
