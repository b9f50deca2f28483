/*
 * Runs queued photo uploads one at a time in the background. onCreate opens the UploadTaskQueue
 * and registers for EventBus events. Each start command shows an ongoing notification if work is
 * queued; when data is available but not over Wi-Fi, it pauses the current task and opens
 * PhotoUploadProcessActivity with an alert. It then calls excuteNext. excuteNext peeks the head
 * task and runs it, posting progress as sticky ProgressEvents. On success it removes the task by
 * key and moves on to the next one; on failure it only clears running. Once the queue is empty,
 * the notification is cancelled and the service stops itself.
 */
package com.galnefen.kindergarten.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.PhotoUploadProcessActivity;
import com.galnefen.kindergarten.event.ContinueUploadEvent;
import com.galnefen.kindergarten.event.ProgressEvent;
import com.galnefen.kindergarten.service.upload.Callback;
import com.galnefen.kindergarten.service.upload.Task;
import com.galnefen.kindergarten.service.upload.UploadTaskQueue;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class UploadTaskService extends Service {
    private UploadTaskQueue imageUploadTaskQueue;
    private Task<Callback> task;
    /**
     * Guards against starting a second upload while one is in flight; it is set before excute and
     * cleared in onSuccess and onFailed.
     */
    private boolean running;
    private static NotificationManager nm;

    @Override
    public void onCreate() {
        super.onCreate();

        imageUploadTaskQueue = UploadTaskQueue.create(this);
        EventBus.getDefault().register(this);
        nm = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * EventBus delivers events on the main thread to a method with this name. A
     * ContinueUploadEvent resumes the queue after a failure or pause, since nothing else restarts
     * it.
     */
    public void onEventMainThread(ContinueUploadEvent event) {
        excuteNext();
    }

    private void setNotification(String notificationMessage) {
        // Millisecond time cast to int gives a request code that differs from call to call, and
        // FLAG_UPDATE_CURRENT refreshes the extras of any match.
        int requestID = (int) System.currentTimeMillis();
        Intent notificationIntent = new Intent(getApplicationContext(), PhotoUploadProcessActivity.class);
        // CLEAR_TOP brings an existing progress screen forward rather than stacking another;
        // NEW_TASK is needed to start an activity from outside an activity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(this, requestID,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle("教师版")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                        .setContentText(notificationMessage).setAutoCancel(false);
        mBuilder.setContentIntent(contentIntent);
        // Id 0 must match the nm.cancel(0) in excuteNext, or the notification would outlive the
        // uploads.
        nm.notify(0, mBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Handler toastHandler;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Upload callbacks may arrive off the main thread, so toasts are posted through a
        // main-looper handler.
        toastHandler = new Handler(Looper.getMainLooper());

        if (imageUploadTaskQueue.size() != 0) {
            setNotification("任务正在后台上传，点击查看。");
            if (NetUtils.hasDataConnection(this)) {
                Timber.e("---------------->has data connection");
                // On Wi-Fi this branch only logs and the upload carries on.
                if (NetUtils.isWifiConnection(this)) {
                    Timber.e("---------------->has wifi connection");
                } else {
                    Timber.e("---------------->hasn't wifi connection");
                    if (task != null) {
                        task.pause();
                    }
                    Timber.e("---------------->pause task");
                    Timber.e("---------------->task size:%s", imageUploadTaskQueue.size());
                    Intent i = new Intent(this, PhotoUploadProcessActivity.class);
                    // A service context has no task of its own, so NEW_TASK is required to start
                    // an activity from here.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("key:show-alert", true);
                    startActivity(i);
                }
            } else {
                // Without data the service only logs, and excuteNext below still tries the head
                // task.
                Timber.e("---------------->hasn't data connection");
            }
        }


        // Runs on every start command; when an upload is already running, the running guard makes
        // this call do nothing.
        excuteNext();

        return START_STICKY;
    }

    private void excuteNext() {
        if (!running) {
            // peek, not poll: the task stays queued until onSuccess removes it by key, so a failed
            // task is tried again as the head next time.
            task = imageUploadTaskQueue.peek();
            if (task != null) {
                running = true;
                task.excute(new Callback() {
                    @Override
                    public void onUpload(String key, long current, long total) {
                        // Sticky, so a screen that subscribes later still gets the latest
                        // progress. The count still includes the current task: with 3 queued,
                        // events carry 3 until the first one finishes.
                        EventBus.getDefault().postSticky(
                                new ProgressEvent(key, current, total, (int) imageUploadTaskQueue.size()));
                    }

                    @Override
                    public void onSuccess(String key) {
                        // Removing first means the recursive excuteNext peeks the next task, not
                        // the finished one.
                        imageUploadTaskQueue.remove(key);
                        running = false;
                        // The completion toast appears only when a success leaves the queue empty.
                        if (imageUploadTaskQueue.size() == 0) {
                            toastHandler.post(new ToastRunnable("上传完成"));
                        }
                        excuteNext();
                    }

                    @Override
                    public void onFailed(String key) {
                        // The failed task stays at the head, and nothing resumes until another
                        // start command or a ContinueUploadEvent.
                        running = false;
                        Timber.e("%s:onFailed", key);
                    }
                });
            } else {
                if (nm != null) {
                    nm.cancel(0);
                }
                // An empty queue ends the service; because it is stopped explicitly, START_STICKY
                // does not bring it back.
                stopSelf();
            }
        }
    }


    /**
     * Shows a short toast with the given text when posted to the main-looper handler.
     */
    private class ToastRunnable implements Runnable {
        String mText;

        public ToastRunnable(String text) {
            mText = text;
        }

        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), mText, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching this destroyed instance.
        EventBus.getDefault().unregister(this);
    }
}
