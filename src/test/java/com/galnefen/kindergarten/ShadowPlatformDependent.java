package com.galnefen.kindergarten;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava 1 probes android.os.Build through the system class loader, where Robolectric's Android
 * classes can't initialise; under Robolectric it is told the API level directly.
 */
@Implements(className = "rx.internal.util.PlatformDependent")
public class ShadowPlatformDependent {
    @Implementation
    protected static int resolveAndroidApiVersion() {
        return 35;
    }
}
