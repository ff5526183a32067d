package com.android.siptv.stalker_iptv;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * Retrofit's platform as on a device: callbacks run on the main thread. On the JVM Retrofit picks its plain Java
 * platform and calls back on its own threads. Use with instrumentedPackages = "retrofit2".
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        return new Handler(Looper.getMainLooper())::post;
    }
}
