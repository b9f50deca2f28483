/*
 * Starts and stops GetMessageService, the background polling service, through the Context given at
 * construction; each call builds a new explicit Intent for that service class.
 */
package com.galnefen.kindergarten.androidpn.client;

import android.content.Context;
import android.content.Intent;

import com.galnefen.kindergarten.service.GetMessageService;

/**
 * 启动、停止后台消息轮询服务
 */
public class ServiceManager {

	private final Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	/** 轮询服务的通知使用应用图标, 这里不另存 */
	public void setNotificationIcon(int icon) {
	}

	public void startService() {
		context.startService(new Intent(context, GetMessageService.class));
	}

	public void stopService() {
		context.stopService(new Intent(context, GetMessageService.class));
	}
}
