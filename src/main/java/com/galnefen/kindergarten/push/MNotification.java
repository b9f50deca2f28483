/*
 * Posts a system notification for an incoming message, gated by three per-user settings. The
 * constructor takes the NotificationManager and removes whatever is already shown under
 * Const.NOTICE_NOTIFICATION_ID. show then reloads the settings map from XXTYUserDao into users
 * before the three private checks read it, so those checks depend on show having run first.
 * Tapping the notification opens Notify with a "src" extra naming this class.
 */
package com.galnefen.kindergarten.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.Notify;
import com.galnefen.kindergarten.common.Const;
import com.galnefen.kindergarten.common.dao.XXTYUserDao;

import java.util.Map;

/**
 * Shows incoming messages as one system notification. Every message uses id
 * Const.NOTICE_NOTIFICATION_ID, so each new one replaces the previous one.
 */
public class MNotification {
    /**
     * Static, so each new instance overwrites the manager kept by earlier ones.
     */
    private static NotificationManager notificationManager;
    private Context context;
    public static final String SRC = "MNotification";
    private SharedPreferences sharedPrefs;
    private Map<String, ?> users;

    public MNotification(Context context) {
        this.context = context;
        sharedPrefs = context.getSharedPreferences("main_setting", Context.MODE_PRIVATE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating an instance already removes the current notice, even if show later posts
        // nothing because notifications are turned off.
        notificationManager.cancel(Const.NOTICE_NOTIFICATION_ID);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void show(String title, String message) {
        // Settings are re-read on every call, so a change takes effect with the next message.
        users = XXTYUserDao.getIstance().query();
        if (isNotificationEnabled()) {
            Notification notification = null;
            Intent intent = new Intent(context, Notify.class);
            intent.putExtra("src", SRC);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
            // Notify, since extras do not count when intents are matched; only the latest one
            // stays valid.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // The message title becomes the notification title, the body text is a fixed app
            // label, and the message body appears only as ticker text.
            notification = new Notification.Builder(context)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText("家幼通·教师版")
                    .setWhen(System.currentTimeMillis())
                    .build();
            notification.icon = R.drawable.app_icon;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.tickerText = message;
            // Sound and vibration are OR-ed into defaults separately, so either one, both or
            // neither can apply.
            if (isNotificationSoundEnabled()) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (isNotificationVibrateEnabled()) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            notificationManager.notify(Const.NOTICE_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Defaults to enabled. Only the exact String "false" turns it off. For example, a missing key,
     * a Boolean false, or the string "FALSE" all leave notifications on.
     */
    private boolean isNotificationEnabled() {
        boolean flag = true;
        Object val = users.get("SETTINGS_NOTIFICATION_ENABLED");
        if (val != null && val instanceof String) {
            flag = "false".equals(val) ? false : true;
        }
        return flag;
    }

    /**
     * Same rule as isNotificationEnabled, applied to the sound key.
     */
    private boolean isNotificationSoundEnabled() {
        boolean flag = true;
        Object val = users.get("SETTINGS_SOUND_ENABLED");
        if (val != null && val instanceof String) {
            flag = "false".equals(val) ? false : true;
        }
        return flag;
    }

    /**
     * Same rule as isNotificationEnabled, applied to the vibration key.
     */
    private boolean isNotificationVibrateEnabled() {
        boolean flag = true;
        Object val = users.get("SETTINGS_VIBRATE_ENABLED");
        if (val != null && val instanceof String) {
            flag = "false".equals(val) ? false : true;
        }
        return flag;
    }
}
