/*
 * Keeps one process-wide helper that starts the chat SDK, listens for incoming messages and turns
 * each one into a system notification. onInit must run first, because it sets the context,
 * settings model and text provider, resets the counters and registers the listener. onNewMessage
 * grows the sender set and message count that the notification text summarizes, and logout resets
 * both before signing out.
 */
package com.galnefen.kindergarten.hx;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.galnefen.kindergarten.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 环信初始化、新消息通知和登出
 */
public class XxtyHxSDKHelper implements EMChatManager.MessageListener {

    /**
     * Serves as both the PendingIntent request code and the notification id, so each new message
     * replaces the same notification and FLAG_UPDATE_CURRENT refreshes its intent.
     */
    private static final int NOTIFY_ID = 365;

    private static XxtyHxSDKHelper instance;

    private Context appContext;
    private HXDefaultModel hxModel;
    private HXNotificationInfoProvider notificationInfoProvider;

    /**
     * 初始化或登出后发来消息的联系人和消息条数
     */
    private Set<String> fromUsers = new HashSet<>();
    private int messageNum;

    /**
     * Synchronized so concurrent first calls create one instance; its fields stay null until
     * onInit.
     */
    public static synchronized XxtyHxSDKHelper getInstance() {
        if (instance == null) {
            instance = new XxtyHxSDKHelper();
        }
        return instance;
    }

    public void onInit(Context context) {
        appContext = context.getApplicationContext();
        hxModel = new XxtyHxModel(appContext);
        // 只在应用主进程初始化
        String processName = getProcessName();
        // Returns before registering anything only when the model names a process and the current
        // process name is known and differs.
        if (hxModel.getAppProcessName() != null && processName != null && !processName.equals(hxModel.getAppProcessName())) {
            return;
        }
        notificationInfoProvider = new XxtyHXNotificationInfoProvider(appContext);
        fromUsers.clear();
        messageNum = 0;
        EMChatManager.getInstance().init(appContext);
        EMChatManager.getInstance().addMessageListener(this);
    }

    public void logout(EMCallBack callback) {
        fromUsers.clear();
        messageNum = 0;
        EMChatManager.getInstance().logout(callback);
    }

    /**
     * 收到新消息时按 notificationInfoProvider 的内容显示通知
     */
    @Override
    public void onNewMessage(EMMessage message) {
        // A set, so repeated senders count once while every message raises messageNum; e.g. three
        // messages from two senders pass 2 and 3 to getLatestText.
        fromUsers.add(message.getFrom());
        messageNum++;
        int smallIcon = notificationInfoProvider.getSmallIcon(message);
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID,
                notificationInfoProvider.getLaunchIntent(message),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A small icon of 0 from the provider falls back to the app icon.
        Notification notification = new NotificationCompat.Builder(appContext)
                .setSmallIcon(smallIcon != 0 ? smallIcon : R.drawable.app_icon)
                .setContentTitle(notificationInfoProvider.getTitle(message))
                .setTicker(notificationInfoProvider.getDisplayedText(message))
                .setContentText(notificationInfoProvider.getLatestText(message, fromUsers.size(), messageNum))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
    }

    private String getProcessName() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches this process id against the running processes; returns null when the list is
        // null or has no match.
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
