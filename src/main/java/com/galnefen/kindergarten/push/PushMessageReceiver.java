/*
 * Starts or stops the background message service through App's service manager, depending on which
 * broadcast arrives. On boot it starts the service directly. On a connectivity change or the app's
 * RESTART action it starts the service only if Wi-Fi or mobile data is up, and stops it otherwise.
 * The STOP action always stops it. Every start path also requires a stored teacher_id; without
 * one, the service is stopped instead.
 */
package com.galnefen.kindergarten.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.galnefen.kindergarten.App;

public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            startService(context);
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || action.equals("com.galnefen.kindergarten.RESTART")) {
            // A restart asked for by the stopped service waits for a network too, so a stop for
            // want of one holds.
            ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Either Wi-Fi or mobile connected or connecting is enough to start the service again.
            boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            boolean internet = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            // Neither network type is up, so the service is kept stopped.
            if (!wifi && !internet) {
                stopService(context);
            } else {
                startService(context);
            }
        } else if (action.equals("com.galnefen.kindergarten.STOP")) {
            stopService(context);
        }
    }

    /**
     * With no teacher_id in "user_info", polling has no user to ask for, so the request becomes a
     * stop.
     */
    private void startService(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String teachID = sp.getString("teacher_id", null);
        if (teachID != null) {
            App.getInstance().getmServiceManager().startService();
        } else {
            stopService(context);
        }
    }

    private void stopService(Context context) {
        App.getInstance().getmServiceManager().stopService();
    }

}
