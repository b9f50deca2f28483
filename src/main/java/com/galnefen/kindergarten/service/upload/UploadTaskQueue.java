/*
 * Stores pending uploads through UploadDao and starts UploadTaskService each time one is saved,
 * with queue order coming from the DAO. One shared instance is used. peek wraps the head record in
 * a new UploadTask, and remove deletes a record by upload id.
 */
package com.galnefen.kindergarten.service.upload;

import android.content.Context;
import android.content.Intent;

import com.galnefen.kindergarten.common.dao.UploadDao;
import com.galnefen.kindergarten.common.db.UploadInfo;
import com.galnefen.kindergarten.service.UploadTaskService;

import timber.log.Timber;

public class UploadTaskQueue  {


	private static final long serialVersionUID = 90129010109298102L;
	private static UploadTaskQueue INSTANCE;
	private Context context;
	private UploadDao uploadDao;
	
	private UploadTaskQueue(Context context){
		this.context=context;
		this.uploadDao=new UploadDao(context);
	}
	
	/**
	 * Only the first call's Context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static UploadTaskQueue create(Context context) {
		INSTANCE=INSTANCE==null?new UploadTaskQueue(context):INSTANCE;
		return INSTANCE;
	}

	public void add(UploadInfo uploadInfo) {
		if (uploadDao.add(uploadInfo)) {
			startService();
		}else{
			Timber.e("压入队列失败：%s",uploadInfo.toString());
		}
	}

	/*
	 * 队列大小
	 */
	public long size() {
		return uploadDao.count();
	}
	/*
	 * 队列头
	 */
	public Task<Callback> peek() {
		UploadInfo info=uploadDao.peek();
		return info!=null?new UploadTask(context,uploadDao.peek()):null;
	}

	public void startService(){
		Intent service=new Intent(context, UploadTaskService.class);
		context.startService(service);
	}
	
	public void remove(String uploadId){
		uploadDao.del(uploadId);
	}
}
