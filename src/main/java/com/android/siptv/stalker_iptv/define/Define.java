package com.android.siptv.stalker_iptv.define;

/**
 * Build-wide constants of the app.
 */
public class Define {

    /**
     * Base URL of the download server (licence check, app version, reserved portals, APK). The
     * system property "stalker.download.url" points it elsewhere, e.g. at a local stand-in.
     */
    private static final String DOWNLOAD_BASE_URL = withSlash(
            System.getProperty("stalker.download.url", "https://download.example/"));

    /**
     * The two download servers. IntroActivity flips between index 0 and 1 on a retry, and
     * Prefer's server number selects one of them (Utils.getDownloadUrl). Each ends with "/".
     */
    public static final String[] DownloadUrl = {
            DOWNLOAD_BASE_URL + "v1/",
            DOWNLOAD_BASE_URL + "v2/"
    };

    /**
     * 1 and 2 are boxes with the maker's own remote and firmware (F-keys, key 274, APK installed
     * through su). 3 is a plain Android TV box: the APK goes to the package installer through the
     * FileProvider and the green key toggles favourites. Not final, so every branch stays
     * reachable.
     */
    public static int REMOTE_CONTROL_TYPE = 3;

    /**
     * Width in dp of a VOD card, used to scale the watched-progress bar.
     */
    public static final int CARD_WIDTH = 150;

    /**
     * PageEpg handler messages: 2 redraws the timeline, 8 shows a programme description.
     */
    public static final int EPG_STEP_UPDATE_TIMELINE = 2;
    public static final int EPG_STEP_UPDATE_DESCRIPTION = 8;

    /**
     * Model id sent with the MAC to the Sto device-profile server.
     */
    private static final int MODEL_ID = 1;

    /**
     * State of the OpenVPN service binding (SVC_*) and of the tunnel (VPN_*).
     */
    public enum VpnStatus {
        SVC_CONNECTED,
        SVC_DISCONNECTED,
        VPN_CONNECTED,
        VPN_DISCONNECTED
    }

    /**
     * True restricts the GUI to the simple lists (no TMDB backgrounds or ratings, delayed EPG).
     * A TV box gets the full GUI.
     */
    public static boolean simpleChannelList() {
        return false;
    }

    public static int getModelId() {
        return MODEL_ID;
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
