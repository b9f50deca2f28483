/*
 * Sets up process-wide services once when the app process starts and exposes them through a static
 * instance. Services set up: debug bridge, crash reporting, logging, push notification manager,
 * upload manager, an image loader with a bounded memory cache, and the Hx helper. It also keeps
 * the screen size measured at startup. A single-slot key/map holder lets one screen leave data
 * that another reads back with the same key.
 */
package com.galnefen.kindergarten;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.Stetho;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.galnefen.kindergarten.androidpn.client.ServiceManager;
import com.galnefen.kindergarten.common.exception.CrashHandler;
import com.galnefen.kindergarten.hx.XxtyHxSDKHelper;
import com.galnefen.uploadlib.manager.UploadManager;
import com.galnefen.util.DisplayUtils;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

import timber.log.Timber;

public class App extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    private static App INSTANCE;
    private ServiceManager mServiceManager;
    /**
     * key and mMap form one slot: each putData replaces the previous pair, so only the latest key
     * can be read back.
     */
    private String key;
    private Map<String, ?> mMap;
    private int screenWidth, screenHeight;
    public static String SELECTED_CLASS_ID;
    private UploadManager uploadManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Stetho.initializeWithDefaults(this);
        //Crash report
        Fabric.with(this, new Crashlytics());
        CrashHandler.getInstance().init(this);

        INSTANCE = this;
        // Index 0 is taken as width and index 1 as height; read once here, so later rotation is
        // not reflected.
        int[] screen = DisplayUtils.getDisplay(this);
        screenWidth = screen[0];
        screenHeight = screen[1];

        // init Timber log
        Timber.plant(new Timber.DebugTree());

        // Push Notify Server
        mServiceManager = new ServiceManager(this);
        mServiceManager.setNotificationIcon(R.drawable.app_icon);

        // Init upload manager
        uploadManager = UploadManager.getInstance(this);

        //Image loader configuration
        int memoryCacheSize = 2 * 1024 * 1024;
        // 2 * 1024 * 1024 = 2,097,152 bytes is used both as the configured size and as the LRU
        // capacity; only one decoded size per URI is kept in memory, and disk cache files are
        // named by MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1).denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(memoryCacheSize).memoryCache(new LruMemoryCache(memoryCacheSize))
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).build();
        // Must run before any screen calls ImageLoader.getInstance().loadImage, as
        // ActivityViewOnePic does.
        ImageLoader.getInstance().init(config);

        // Init Hx SDK helper
        XxtyHxSDKHelper.getInstance().onInit(this);
    }

    /**
     * A null key or map is ignored and the previously stored pair stays readable.
     */
    public void putData(String key, Map<String, ?> map) {
        if (key != null && map != null) {
            this.key = key;
            mMap = map;
        }

    }

    /**
     * Returns the map only when the key equals the stored one; the slot is not cleared on read, so
     * repeated calls return the same map, and a different or null key gives null.
     */
    public Map<String, ?> getData(String key) {
        if (this.key != null && this.key.equals(key)) {
            return mMap;
        }
        return null;
    }

    public static App getInstance() {
        return INSTANCE;
    }

    public ServiceManager getmServiceManager() {
        return mServiceManager;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public UploadManager getUploadManager() {
        return uploadManager;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
