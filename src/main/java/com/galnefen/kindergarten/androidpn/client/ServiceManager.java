package com.galnefen.kindergarten.androidpn.client;

import android.content.Context;
import android.content.Intent;

/**
 * 启动、停止后台消息轮询服务
 */
public class ServiceManager {

	private static final String SERVICE = "com.galnefen.kindergarten.service.GetMessageService";
	private final Context context;
	private int notificationIcon;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int icon) {
		notificationIcon = icon;
	}

	public void startService() {
		context.startService(new Intent().setClassName(context, SERVICE));
	}

	public void stopService() {
		context.stopService(new Intent().setClassName(context, SERVICE));
	}
}
