// Plain stand-in for the Crashlytics kit handed to Fabric.with; not on any Maven registry. Does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
