/*
 * Supplies the default chat-SDK settings: roster on, debug off, and a null process name, which
 * onInit reads as no process restriction.
 */
package com.galnefen.kindergarten.hx;

import android.content.Context;

/**
 * 环信默认设置，子类按需覆盖
 */
public class HXDefaultModel {

    protected Context context;

    public HXDefaultModel(Context ctx) {
        context = ctx;
    }

    public boolean getUseHXRoster() {
        return true;
    }

    public boolean isDebugMode() {
        return false;
    }

    /**
     * 初始化环信的进程名，默认不限定
     */
    public String getAppProcessName() {
        return null;
    }
}
