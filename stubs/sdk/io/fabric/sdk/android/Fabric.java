// Plain stand-in for the Fabric SDK (crash reporting start-up); not on any Maven registry. Does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private static final Fabric instance = new Fabric();

	public static Fabric with(Context context, Object... kits) {
		return instance;
	}
}
