package com.android.siptv.stalker_iptv;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.android.siptv.stalker_iptv";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "amkali";
    public static final String APP_TYPE = "siptv_kali";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 1481;
    public static final String VERSION_NAME = "3.4.8.1";
    public static final boolean USE_DECODER_EXTENSIONS = true;
}
