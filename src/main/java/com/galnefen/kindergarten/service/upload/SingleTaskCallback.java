/*
 * Callbacks an upload task uses to report progress percent, success or failure.
 */
package com.galnefen.kindergarten.service.upload;

/**
 * 用途：任务服务回调接口
 */
public interface SingleTaskCallback {
	public void onUpload(String in, int per);
	public void onSuccess(String in); 
	public void onFailed(String in);
}
