package com.galnefen.kindergarten;

import com.galnefen.uploadlib.manager.UploadManager;

import java.lang.reflect.Field;

/**
 * The app as tests and the start command run it: the address setting points at this machine. Each test's app
 * starts as a new process would, without the upload manager (its socket and queue database) of the one before.
 */
public class LocalNetworkApp extends App {
    @Override
    public void onCreate() {
        getSharedPreferences("user_info", MODE_PRIVATE).edit()
                .putBoolean("is_local_network", true).putString("local_network_ip", "127.0.0.1").commit();
        try {
            Field instance = UploadManager.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            UploadManager old = (UploadManager) instance.get(null);
            if (old != null) {
                old.close();
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
