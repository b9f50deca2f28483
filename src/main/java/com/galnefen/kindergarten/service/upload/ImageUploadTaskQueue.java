/*
 * Holds pending upload tasks in insertion order, keyed by each task's key, as one shared instance.
 * Adding tasks starts UploadTaskService, which can take the oldest with peek and drop it with
 * remove(). Re-adding an existing key replaces the task but keeps its original place in the order.
 */
package com.galnefen.kindergarten.service.upload;

import android.content.Context;
import android.content.Intent;

import com.galnefen.kindergarten.service.UploadTaskService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用途：维护一个队列，管理上传任务队列
 */
public class ImageUploadTaskQueue extends LinkedHashMap<String,Task<SingleTaskCallback>>{
	private static final long serialVersionUID = 90129010109298102L;
	private Context context;
	private static ImageUploadTaskQueue IUTQ;
	
	
	private ImageUploadTaskQueue(Context context){
		this.context = context;
	}
	
	public static ImageUploadTaskQueue create(Context context){
		// Only the first caller's context is stored; contexts passed in later calls are ignored.
		IUTQ = IUTQ == null ? new ImageUploadTaskQueue(context):IUTQ;
		return IUTQ;
	}
	
	public void add(Task<SingleTaskCallback> item){
		put(item.getKey().toString(),item);
		startService();
	}
	
	public void addAll(List<Task<SingleTaskCallback>> items){
		for(Task<SingleTaskCallback> tsk:items){
			// The service is started once, after the whole batch has been added.
			put(tsk.getKey().toString(),tsk);
		}
		startService();
	}
	public Task<SingleTaskCallback> peek(){
		return getTopValue();
	}
	
	private void startService(){
		Intent intent = new Intent(context,UploadTaskService.class);
		context.startService(intent);
	}
	
	/**
	 * This drops the oldest entry; when the map is empty the key is null, and the call removes
	 * nothing.
	 */
	public void remove(){
		remove(getTopKey());
	}
	private Task<SingleTaskCallback> getTopValue(){
		Iterator<Map.Entry<String,Task<SingleTaskCallback>>> iterator = entrySet().iterator();
		if(iterator.hasNext()){
			return iterator.next().getValue();
		}
		return null;
	}
	
	private String getTopKey(){
		Iterator<Map.Entry<String,Task<SingleTaskCallback>>> iterator = entrySet().iterator();
		if(iterator.hasNext()){
			return iterator.next().getKey();
		}
		return null;
	}
	
	/**
	 * This returns a new list in queue order, so changing the list does not change the queue.
	 */
	public List<Task<SingleTaskCallback>> toList(){
		Iterator<Map.Entry<String,Task<SingleTaskCallback>>> iterator = entrySet().iterator();
		List<Task<SingleTaskCallback>> list = new ArrayList<Task<SingleTaskCallback>>();
		while(iterator.hasNext()){
			list.add(iterator.next().getValue());
		}
		return list;
	}
}
