package com.galnefen.kindergarten;

/** The app as tests and the start command run it: the address setting points at this machine. */
public class LocalNetworkApp extends App {
    @Override
    public void onCreate() {
        getSharedPreferences("user_info", MODE_PRIVATE).edit()
                .putBoolean("is_local_network", true).putString("local_network_ip", "127.0.0.1").commit();
        super.onCreate();
    }
}
