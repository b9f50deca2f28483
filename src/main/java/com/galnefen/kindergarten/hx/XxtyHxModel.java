/*
 * Configures HXDefaultModel: roster use turned off, debug mode turned on, and the process name
 * taken from the context's package name.
 */
package com.galnefen.kindergarten.hx;

import android.content.Context;

public class XxtyHxModel extends HXDefaultModel {

    public XxtyHxModel(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean getUseHXRoster() {
        return false;
    }

    @Override
    public boolean isDebugMode() {
        return true;
    }

    @Override
    public String getAppProcessName() {
        return context.getPackageName();
    }
}
