/*
 * Receives progress, success and failure events for an upload identified by key.
 */
package com.galnefen.kindergarten.service.upload;

public interface Callback {

	void onSuccess(String key);
	void onFailed(String key);
	
	void onUpload(String key,long cur,long total);
	
	
}
