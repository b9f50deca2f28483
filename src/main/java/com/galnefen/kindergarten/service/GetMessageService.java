/*
 * Runs as a foreground service that polls the server for new notices once a minute. Each notice is
 * stored through NotificationDao and shown through MNotification. onCreate shows the foreground
 * notification, then starts a daemon Timer whose task posts an empty Message to a Handler; that
 * Handler belongs to the thread running onCreate, so getMessage runs there and not on the timer
 * thread. getMessage sends the stored teacher and kindergarten ids and parses the JSON reply.
 * onDestroy cancels the timer and broadcasts RESTART so PushMessageReceiver can decide whether to
 * bring the service back.
 */
package com.galnefen.kindergarten.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.MainActivity;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.dao.NotificationDao;
import com.galnefen.kindergarten.push.MNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageService extends Service {
    private Timer timer;
    private TimerTask task;
    private Handler handler;
    /**
     * Static, so one HTTP client is shared by every instance of this service.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported, so the service runs only as a started service.
        return null;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate() {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        CharSequence text = getResources().getString(R.string.service_running_background);
        Notification notification = new Notification.Builder(this)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.app_icon)
                .setContentIntent(pendingIntent)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .build();
        // Running in the foreground with a visible notification makes the system less likely to
        // kill the service.
        startForeground(1, notification);

        // The message content is ignored; every message delivered here triggers one poll.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                getMessage();
                super.handleMessage(msg);
            }
        };

        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                handler.sendMessage(message);
            }
        };
        // A daemon timer thread does not by itself keep the process alive.
        timer = new Timer(true);
        // schedule uses fixed delay rather than fixed rate, so a late run pushes all later runs
        // back instead of bunching them up.
        timer.schedule(task, 1000, 60000); //延时1000ms后执行，1分钟执行一次

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Without cancel, the timer would keep posting to the handler after the service is gone;
        // purge drops the cancelled task.
        timer.cancel();
        timer.purge();
        super.onDestroy();

        // PushMessageReceiver handles this action and restarts the service only if a teacher_id is
        // still stored and a network is up.
        Intent recever = new Intent();
        recever.setAction("com.galnefen.kindergarten.RESTART");
        sendBroadcast(recever);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after killing it, possibly with a
        // null intent; the intent is not read here, so that case is harmless.
        return START_STICKY;
    }

    private void getMessage() {
        RequestParams params = new RequestParams();
        // The ids are read fresh on every poll, so switching users takes effect on the next tick.
        params.put("userId", getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("teacher_id",null));
        params.put("kindId", getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("kindgarten_id", null));
        client.post(Client.findMessage, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    // Only status 1 is processed; any other status, like a failed request, is
                    // dropped, and the next tick is the only retry.
                    if (response.getInt("m_istatus") == 1) {
                        JSONArray ja = response.getJSONArray("m_object");
                        List<com.galnefen.kindergarten.common.bean.Notification> noList = new ArrayList<com.galnefen.kindergarten.common.bean.Notification>();
                        noList.clear();
                        // A single buffer is shared across items and emptied before each item with
                        // attachments.
                        StringBuffer sb = null;
                        for (int i = 0; i < ja.length(); i++) {
                            com.galnefen.kindergarten.common.bean.Notification no = new com.galnefen.kindergarten.common.bean.Notification();
                            JSONObject jo = ja.getJSONObject(i);
                            no.setMessage(jo.getString("PNCONTENT"));
                            no.setMtime(jo.getString("PNENTERDATE"));
                            no.setSender(jo.getString("PNSENDER"));
                            no.setTitle(jo.getString("PNTITLE"));
                            no.setType(0);
                            // STATUS "1" marks an item with a FILES array. Each FILEURL is
                            // appended followed by '#', so files a and b give "a#b#". Items with
                            // any other status get no url.
                            if (jo.getString("STATUS").equals("1")) {
                                if (sb == null) {
                                    sb = new StringBuffer();
                                } else {
                                    sb.delete(0, sb.length());
                                }
                                JSONArray jsona = jo.getJSONArray("FILES");
                                for (int j = 0; j < jsona.length(); j++) {
                                    JSONObject oj = jsona.getJSONObject(j);
                                    sb.append(oj.getString("FILEURL") + "#");
                                }
                                no.setUrl(sb.toString());
                            }
                            // Each notice is tagged with the teacher id stored at the moment it is
                            // parsed.
                            no.setUserid(getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("teacher_id", null));
                            // Every item is stored and then shown. Because all notices share one
                            // notification id, only the last item of a batch stays visible.
                            NotificationDao.init(GetMessageService.this).add(no);
                            MNotification bar = new MNotification(GetMessageService.this);
                            bar.show(no.getTitle(), no.getMessage());
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException on any item ends the loop: items before it are already
                    // stored and shown, and the rest of the batch is lost for this poll.
                    e.printStackTrace();
                }
            }

            // Network and server errors are silently ignored until the next poll.
            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
            }
        });
    }
}
