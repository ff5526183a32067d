/*
 * Holds process-wide static state for the connected portal (URLs, server version string, feature
 * flags, watchdog timeout, adult lock) and launches the app's activities and background services
 * with the extras they expect. The setters and setVersionName fill this state, and clearVariable
 * resets the URLs, version, feature flags and timeout. The version and compatibility checks then
 * read that state to choose server-specific behaviour. isCompatPortal and showServerVodImage
 * compare the connecting portal URL with URLs stored under given pin codes in PortalActivationDB.
 * The start and go methods build intents and start activities; startVod may first ask whether to
 * resume from a saved watch position.
 */
package com.android.siptv.stalker_iptv.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.activity.PortalLeanbackActivity;
import com.android.siptv.stalker_iptv.activity.RadioListActivity;
import com.android.siptv.stalker_iptv.activity.RecFileListActivity;
import com.android.siptv.stalker_iptv.activity.SearchListActivity;
import com.android.siptv.stalker_iptv.activity.TVGenreEditActivity;
import com.android.siptv.stalker_iptv.activity.TVListActivity;
import com.android.siptv.stalker_iptv.activity.TmdbSearchActorActivity;
import com.android.siptv.stalker_iptv.activity.TmdbVODChooseEpisodeActivity;
import com.android.siptv.stalker_iptv.activity.VODCategoryEditActivity;
import com.android.siptv.stalker_iptv.activity.VODListActivity;
import com.android.siptv.stalker_iptv.activity.VODPlayerActivity;
import com.android.siptv.stalker_iptv.activity.VideoDetailsActivity;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.db.PortalActivationDB;
import com.android.siptv.stalker_iptv.define.Define;
import com.android.siptv.stalker_iptv.define.LanguageInfo;
import com.android.siptv.stalker_iptv.define.PortalActivationData;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.define.VodWatchData;
import com.android.siptv.stalker_iptv.dialog.MessageDialog;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.service.WatchDogService;

/**
 * Every member is static, so the class is used without instances and its fields live as long as
 * the process.
 */
public class ServerManager {

    private static final String TAG = "ServerManager";

    /**
     * Passed to the watchdog service as "portal_url" and substring-matched against mUrlList_noEpg
     * in setIsServerConnected.
     */
    private static String mPortalUrl = "";
    private static String mHostUrl = "";
    /**
     * isStalker reports true exactly when this is non-empty.
     */
    private static String mRealUrl = "";
    private static String mServerUrl = "";
    /**
     * Read only through prefix checks (startsWith), so any string beginning with a checked prefix
     * counts as that version.
     */
    private static String mServerVersionName = "";
    /**
     * Sent to the watchdog service as "watchdogtimeout"; clearVariable sets it back to 0.
     */
    private static int mTimeout;
    /**
     * The value "1" makes isSupportTempLink true for every channel, whatever the channel itself
     * says.
     */
    private static String mForceChLinkCheck = "";
    private static boolean mAdultLock = true;
    /**
     * Kept so stopEpgService stops the same service that was started; stays null until
     * startEpgService runs, and while it is null, stopEpgService does nothing.
     */
    private static Intent mEpgIntent;
    private static boolean mServerStared;
    private static boolean isServerConnected;
    /**
     * Starts from Define.simpleChannelList(); setIsServerConnected can only switch it to true, and
     * clearVariable leaves it alone, so once true it stays true for the process.
     */
    private static boolean mIsDelayEpgServer = Define.simpleChannelList();
    private static boolean supportOldChannelAPI;
    private static boolean isSupportSeries;
    private static boolean isSupportRadio;

    /**
     * Stays 1.0 until setupDP runs, so getDensity returns its argument unscaled before that.
     */
    private static float mDensity = 1.0f;

    /**
     * Pin codes passed as the list to isCompatPortal or showServerVodImage; a portal matches when
     * its URL shares a prefix with the URL stored under one of these codes.
     */
    public static String[] mPortalList_1 = {"1119"};
    public static String[] mPortalList_2 = {"2541", "2271"};
    public static String[] mPortalList_4 = {"2004"};
    public static String[] mPortalList_normal = {"1526", "1527"};
    public static String[] mPortalList_noEpg = {"8305"};
    /**
     * Unlike the arrays around it, these are not pin codes: setIsServerConnected looks for them as
     * plain substrings of the portal URL.
     */
    public static String[] mUrlList_noEpg = {"ibox.vip"};
    public static String[] mPortalList_3 = {"1113"};

    /**
     * Marks the server as started for isServerStarted and forces the adult lock back on, whatever
     * it was before.
     */
    public static void init() {
        mServerStared = true;
        setIsAdultLock(true);
    }

    /**
     * The watchdog and EPG services are stopped before the task's activities are finished. The
     * result is set to RESULT_CANCELED first, so whatever started this activity for a result
     * receives a cancel.
     */
    public static void finishAffinity(Activity act) {
        stopWatchdog(act);
        stopEpgService(act);

        act.setResult(Activity.RESULT_CANCELED);
        act.finishAffinity();
    }

    public static void setupDP(Context context) {
        // density : 240 --> 1.5, 280 --> 1.75, 320 --> 2, 480 --> 3, 640 --> 4
        Resources rs = context.getResources();
        DisplayMetrics dm = rs.getDisplayMetrics();
        // Android's baseline density is 160 dpi, so dividing by it gives the dp-to-pixel scale
        // factor.
        mDensity = dm.densityDpi / 160.0f;
        Logp.d(TAG, "setupDP ====> density " + mDensity);
    }

    /**
     * Converts dp to pixels by multiplying by mDensity and truncating toward zero. For example, 10
     * dp at density 1.75 gives 17, not 17.5. Zero and negative values come back unchanged.
     */
    public static int getDensity(int dp) {
        int ret = dp;
        if (dp > 0) {
            ret = (int) (dp * mDensity);
        }

        return ret;
    }

    /**
     * Restarts the watchdog service with the current portal URL and timeout as extras. If the
     * portal URL was set to null, url.length() throws and the catch skips starting the service.
     */
    public static void startWatchdog(Activity activity) {
        String url = getPortalUrl();
        try {
            if (url.length() > 0) {
                Logp.d(TAG, "Portal URL >> " + url);
            }
            // Stopping first means the service is created afresh with the new extras, rather than
            // receiving them as a further start request on an instance that is already running.
            activity.stopService(new Intent(activity, WatchDogService.class));
            Intent serviceIntent = new Intent(activity, WatchDogService.class);
            serviceIntent.putExtra("portal_url", url);
            serviceIntent.putExtra("watchdogtimeout", mTimeout);
            Logp.w(TAG,
                    "Activity : " + activity.toString() + ", timeout : " + mTimeout);
            activity.startService(serviceIntent);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void stopWatchdog(Activity activity) {
        activity.stopService(new Intent(activity, WatchDogService.class));
        Logp.w(TAG, "Activity Stop : " + activity.toString());
    }

    /**
     * Does not touch the adult lock, the connected flag, mIsDelayEpgServer, mServerStared or the
     * stored EPG intent; those survive a reset.
     */
    public static void clearVariable() {
        supportOldChannelAPI = false;
        isSupportSeries = false;
        isSupportRadio = false;
        mHostUrl = "";
        mRealUrl = "";
        mPortalUrl = "";
        mServerUrl = "";
        mServerVersionName = "";
        mForceChLinkCheck = "";
        mTimeout = 0;
    }

    /**
     * supportOldChannelAPI is only ever set to true here; a later version string does not clear
     * it, only clearVariable does. The second log line prints the flag as it was before this call.
     */
    public static void setVersionName(String ver) {
        Logp.w(TAG, "Version : " + ver);
        Logp.w(TAG, "Support Old version : " + supportOldChannelAPI);
        mServerVersionName = ver;
        // ---------- FOR COMPATIBILITY CODE --------------------------------
        if (mServerVersionName.startsWith("4.9.33")) {
            supportOldChannelAPI = true;
        }
    }

    public static String getVersionName() {
        return mServerVersionName;
    }

    /**
     * For XUI servers, spaces are replaced with %20 so the string can be placed in a URL. For
     * example, "XUI a b" becomes "XUI%20a%20b". Other version strings are returned as they are.
     */
    public static String getImageVersion() {
        String version = getVersionName();
        if (version.startsWith("XUI")) {
            version = version.replace(" ", "%20");
        }
        return version;
    }

    private static String getRealUrl(String portal_url) {
        String url = "";
        try {
            String headStr = "http://";
            if (portal_url.startsWith(headStr)) {
                url = portal_url.substring(headStr.length());
            } else if (portal_url.startsWith("https://")) {
                headStr = "https://";
                url = portal_url.substring(headStr.length());
            } else {
                return portal_url;
            }

        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        try {
            int port_ind = url.indexOf(':');
            int dir_ind = url.indexOf('/');
            // The ':' check runs first, so a port always wins over a path when choosing where to
            // cut.
            if (port_ind >= 0) {
                url = url.substring(0, port_ind);
            } else if (dir_ind >= 0) {
                url = url.substring(0, dir_ind);
            }
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        Logp.v(TAG, "Real url : " + url);
        return url;
    }

    /**
     * Returns true if the connecting portal URL matches the URL stored under any listed pin code,
     * or if it contains one of two fixed digit strings. Entries with no record or an empty URL are
     * skipped. An exception during lookup ends the loop, and the fixed-string check still runs.
     */
    public static boolean isCompatPortal(Context context, String[] list) {
        String url = PortalManager.getInstance(context).getConnectingPortalUrl();
        Logp.d(TAG, "Url ==> " + url);

        PortalActivationDB.setup(context);

        try {
            for (int i = 0; i < list.length; i++) {
                PortalActivationData data =
                        PortalActivationDB.getInstance().searchByPinCode(list[i]);
                if (data == null || data.getUrl().isEmpty()) {
                    continue;
                }

                String compatUrl = data.getUrl();
                if (url.startsWith(compatUrl) || compatUrl.startsWith(url)) {
                    Logp.d(TAG, "Compatibility mode : " + list[i]);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This check uses only the URL, so it can return true even when the list is empty or every
        // lookup failed.
        if (url.contains("800800") || url.contains("900900") ) {
            Logp.e(TAG, "Compatibility mode : " + url);
            return true;
        }
        Logp.w(TAG, "No Compatibility mode !");
        return false;
    }

    /**
     * Uses the same pin-code matching as isCompatPortal but has no fixed-string fallback; false
     * means the caller should use TMDB artwork rather than the server's images.
     */
    public static boolean showServerVodImage(Context context, String[] list) {
        String url = PortalManager.getInstance(context).getConnectingPortalUrl();
        Logp.d(TAG, "Url ==> " + url);

        PortalActivationDB.setup(context);

        try {
            for (int i = 0; i < list.length; i++) {
                Logp.d(TAG, "[" + i + "] code : " + list[i]);
                PortalActivationData data =
                        PortalActivationDB.getInstance().searchByPinCode(list[i]);
                if (data == null || data.getUrl().isEmpty()) {
                    continue;
                }

                String compatUrl = data.getUrl();
                Logp.d(TAG, "Pin code Url : " + compatUrl);
                if (url.startsWith(compatUrl) || compatUrl.startsWith(url)) {
                    Logp.d(TAG, "Show Server Image : " + list[i]);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logp.w(TAG, "Show TMDB image !");
        return false;
    }

    public static boolean isCompatVersion() {
        // Prefix matching also accepts strings such as "5.10", because they begin with "5.1".
        if (mServerVersionName.startsWith("5.0") || mServerVersionName.startsWith("5.1")
                || mServerVersionName.startsWith("5.2")) {
            Logp.e(TAG, "Compatibility version : " + mServerVersionName);
            return true;
        }
        return false;
    }

    /**
     * True only when the portal matches no mPortalList_normal pin code and the version begins with
     * 5.4.1, 5.5 or 5.6. A version starting "5.4.0" gives false. Each call queries
     * PortalActivationDB through isCompatPortal.
     */
    public static boolean isHigherVersion(Context context) {
        Logp.e(TAG, "isHigherVersion : " + mServerVersionName);
        if (!isCompatPortal(context, mPortalList_normal)) {
            if (mServerVersionName.startsWith("5.4.1") || mServerVersionName.startsWith("5.5")
                    || mServerVersionName.startsWith("5.6")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLowerVersion() {
        Logp.e(TAG, "isLowerVersion : " + mServerVersionName);
        // Any version string beginning with "2." counts, whatever follows.
        if (mServerVersionName.startsWith("2.")) {
            return true;
        }
        return false;
    }

    public static boolean isXuiVersion() {
        Logp.e(TAG, "isXuiVersion : " + mServerVersionName);
        if (mServerVersionName.startsWith("XUI")) {
            return true;
        }
        return false;
    }

    public static boolean isSupportSeries() {
        Logp.e(TAG, "isSupportSeries : " + isSupportSeries);
        return isSupportSeries;
    }

    /**
     * Only this setter and clearVariable change the flag, and the getter logs each time it is
     * read.
     */
    public static void setSupportSeries(boolean series) {
        Logp.e(TAG, "setSupportSeries : " + series);
        isSupportSeries = series;
    }

    public static boolean isSupportRadio() {
        Logp.e(TAG, "isSupportRadio : " + isSupportRadio);
        return isSupportRadio;
    }

    public static void setSupportRadio(boolean supported) {
        Logp.e(TAG, "setSupportRadio : " + supported);
        isSupportRadio = supported;
    }

    public static boolean isDelayEpgServer() {
        return mIsDelayEpgServer;
    }

    public static boolean isSupportOldChannelAPI() {
        return supportOldChannelAPI;
    }

    public static void setHostUrl(String url) {
        Logp.w(TAG, "URL : " + url);
        mHostUrl = url;
    }

    public static String getHostUrl() {
        return mHostUrl;
    }

    public static void setRealUrl(String url) {
        Logp.w(TAG, "URL : " + url);
        mRealUrl = url;
    }

    public static String getRealUrl() {
        return mRealUrl;
    }

    public static void setPortalUrl(String url) {
        Logp.w(TAG, "URL : " + url);
        mPortalUrl = url;
    }

    public static String getPortalUrl() {
        return mPortalUrl;
    }

    public static void setServerUrl(String url) {
        Logp.w(TAG, "URL : " + url);
        mServerUrl = url;
    }

    public static String getServerUrl() {
        return mServerUrl;
    }

    public static void setWatchDogTimeout(int timeout) {
        mTimeout = timeout;
    }

    public static void setForceChLink(String _link) {
        mForceChLinkCheck = _link;
    }

    public static String getForceChLink() {
        return mForceChLinkCheck;
    }

    /**
     * The global "1" from setForceChLink overrides everything. Otherwise, the channel's own http
     * temp link must equal exactly "1". A null channel gives false unless the global flag is
     * forced.
     */
    public static boolean isSupportTempLink(TVChannel channel) {
        if (mForceChLinkCheck.equals("1")) {
            return true;
        }
        if (channel != null) {
            if (channel.getHttpTempLink().equals("1")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAdultLock() {
        return mAdultLock;
    }

    public static void setIsAdultLock(boolean lock) {
        mAdultLock = lock;
    }

    /**
     * Becomes true in init, and nothing in this class ever sets it back to false.
     */
    public static boolean isServerStarted() {
        return mServerStared;
    }

    public static boolean isStalker() {
        return (!TextUtils.isEmpty(mRealUrl)) ? true : false;
    }

    /**
     * The intent is saved so that stopEpgService can stop this same service later; a null activity
     * starts nothing and leaves any earlier intent in place.
     */
    public static void startEpgService(Activity act) {
        if (act != null) {
            mEpgIntent = new Intent(act, EpgUpdateService.class);
            act.startService(mEpgIntent);
        }
    }

    public static void stopEpgService(Activity act) {
        if (act != null && mEpgIntent != null) {
            // The service is told to stop its work through a static call before Android is asked
            // to stop it. mEpgIntent is not cleared afterwards, so a second call repeats both
            // steps.
            EpgUpdateService.stopRunning();
            act.stopService(mEpgIntent);
        }
    }

    public static boolean isServerConnected() {
        return isServerConnected;
    }

    /**
     * Besides recording the flag, this decides whether the EPG is delayed, and it does so whatever
     * value is passed, so a call with false can still turn the delay on. The delay is enabled if
     * the portal matches an mPortalList_noEpg pin code or the portal URL contains an
     * mUrlList_noEpg entry anywhere.
     */
    public static void setIsServerConnected(Context context, boolean set) {
        isServerConnected = set;

        if (isCompatPortal(context, mPortalList_noEpg)) {
            mIsDelayEpgServer = true;
        }
        for (String url : mUrlList_noEpg) {
            if (getPortalUrl().contains(url)) {
                mIsDelayEpgServer = true;
                break;
            }
        }
    }

    /**
     * Tries the video app's own URI scheme first. Only when no activity handles that does it open
     * the web watch page built from the same id.
     */
    public static void watchYoutubeVideo(Activity act, String id) {
        Intent appIntent =
                new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            Logp.e(TAG, "Youtube app link : vnd.youtube:" + id);
            act.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            Logp.e(TAG, "Youtube web link : http://www.youtube.com/watch?v=" + id);
            act.startActivity(webIntent);
        }
    }

    /**
     * Shows the launcher's home screen; the current activity is not finished and stays in its
     * task.
     */
    public static void goHome(Activity activity) {
        Logp.e(TAG, "========> ");
        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(startMain);
    }

    /**
     * Opens the live TV list, not a separate login screen, passing the menu type, the portal
     * number and whether the call came from setup as extras.
     */
    public static void goLogin(Activity activity, int menu, int portal,
            boolean fromSetup) {
        Intent intent = new Intent(activity, TVListActivity.class);
        Logp.d(TAG, "Connect portal : " + portal + ", type : " + menu);
        intent.putExtra("type", menu);
        intent.putExtra("portal", portal);
        intent.putExtra("fromSetup", fromSetup);
        activity.startActivity(intent);
    }

    /**
     * Only a true quickstart adds the "intent_flag" extra; passing false behaves like the
     * one-argument overload.
     */
    public static void goSetting(Activity activity, boolean quickstart) {
        Intent intent = new Intent(activity, PortalLeanbackActivity.class);
        if (quickstart) {
            intent.putExtra("intent_flag", "quickstart");
        }
        activity.startActivity(intent);
    }

    public static void goSetting(Activity activity) {
        Intent intent = new Intent(activity, PortalLeanbackActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns false only when reading the portal URL throws, which happens when it is null. An
     * empty URL still launches the live list.
     */
    public static boolean startLive(Activity activity) {
        Intent intent = new Intent(activity, TVListActivity.class);
        String url = getPortalUrl();
        try {
            if (url.length() > 0) {
                Logp.e(TAG, "startLive ==> " + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        activity.startActivity(intent);

        return true;
    }

    public static boolean startLive(Activity activity, final boolean isRestart) {
        Intent intent = new Intent(activity, TVListActivity.class);
        String url = getPortalUrl();
        try {
            if (url.length() > 0) {
                Logp.d(TAG, "URL ==> " + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Adds the "restart" value under the same "intent_flag" key that goSetting uses for
        // quickstart, here for TVListActivity.
        if (isRestart) {
            intent.putExtra("intent_flag", "restart");
            Logp.w(TAG, "RESTART ======> ");
        }
        activity.startActivity(intent);

        return true;
    }

    public static boolean startRadio(Activity activity) {
        Intent intent = new Intent(activity, RadioListActivity.class);
        String url = getPortalUrl();
        try {
            if (url.length() > 0) {
                Logp.e(TAG, "startRadio ==> " + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        activity.startActivity(intent);

        return true;
    }

    public static boolean startMovie(Activity activity) {
        Intent intent = new Intent(activity, VODListActivity.class);
        String url = getPortalUrl();
        try {
            if (url.length() > 0) {
                Logp.e(TAG, "startMovie ==> " + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // VODListActivity receives 1 here and 2 from startSeries; this number is the only
        // difference between the two launches.
        intent.putExtra("category_vod", 1);
        activity.startActivity(intent);

        return true;
    }

    /**
     * Unlike the other start methods, this one does not read the portal URL and always returns
     * true.
     */
    public static boolean startRecFile(Activity activity) {
        Intent intent = new Intent(activity, RecFileListActivity.class);
        activity.startActivity(intent);

        return true;
    }

    public static boolean startSeries(Activity activity) {
        Intent intent = new Intent(activity, VODListActivity.class);
        String url = getPortalUrl();
        try {
            if (url.length() > 0) {
                Logp.e(TAG, "startSeries ==> " + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        intent.putExtra("category_vod", 2);
        activity.startActivity(intent);

        return true;
    }

    public static boolean startCatchUp(String url, String name, long length, boolean prev, boolean next, Activity act) {
        Intent intent = new Intent(act, VODPlayerActivity.class);
        intent.putExtra("name", name);
        // The length arrives in seconds and is sent in milliseconds. For example, 90 becomes
        // 90000; multiplying a long avoids int overflow.
        intent.putExtra("length", length * 1000);
        intent.putExtra("url", url);

        Logp.e(TAG, "Url ==> " + url);
        Logp.e(TAG, "Name ==> " + name + ", length : " + length);
        intent.putExtra("hasPrevCatchUp", prev);
        intent.putExtra("hasNextCatchUp", next);

        act.startActivityForResult(intent, 102);
        return true;
    }

    /**
     * Uses empty episode names, no previous or next series and no auto-play, so the resume prompt
     * can appear whenever saved watch data exists for the name.
     */
    public static boolean startVod(String url, String name, int playerType, Activity act) {
        return startVod(url, name, "", "", false, false, false, playerType, act);
    }

    /**
     * Always returns true. When the resume dialog is shown, the player starts only after one of
     * its buttons is pressed, and cancelling the dialog starts nothing.
     */
    public static boolean startVod(String url, String name, String episodeName, String nextEpisode,
            boolean hasPrev, boolean hasNext, boolean autoPlay, int playerType, Activity act) {
        Intent intent = new Intent(act, VODPlayerActivity.class);

        Logp.e(TAG, "Name ==> " + name + ", Auto Play ==> " + autoPlay + ", Url ==> " + url);
        intent.putExtra("name", name);
        intent.putExtra("episodeName", episodeName);
        intent.putExtra("nextEpisode", nextEpisode);
        intent.putExtra("url", url);

        intent.putExtra("hasPrevSeries", hasPrev);
        intent.putExtra("hasNextSeries", hasNext);
        // A negative playerType leaves the extra out of the intent altogether instead of sending a
        // negative value.
        if (playerType >= 0) {
            intent.putExtra("playerType", playerType);
        }
        // Saved progress is looked up by name only, so two titles with the same name share one
        // resume point.
        VodWatchData data = DbManager.searchVodWatchData(name);
        if (data != null && !autoPlay) {
            // A series launch with a next episode on a portal matching mPortalList_normal skips
            // the prompt and starts from the beginning.
            if (!nextEpisode.isEmpty() && isCompatPortal(act, mPortalList_normal)) {
                act.startActivityForResult(intent, 101);
                return true;
            }
            MessageDialog dialog = new MessageDialog(act);
            dialog.setDialogSetting(257, true,
                    R.drawable.play_icon);
            dialog.setTitle(R.string.vod_resume_title);
            dialog.setContent(act.getString(R.string.vod_resume_message,
                    Utils.changeToPlayingTime(data.getWatchLength() / 1000L)));
            dialog.setLeftButton(R.string.vod_resume_confirm, (dialogInterface, which) -> {
                // Both buttons start the same intent; only this one adds the saved position under
                // "resume".
                intent.putExtra("resume", data.getWatchLength());
                act.startActivityForResult(intent, 101);
                dialog.dismiss();
            });
            dialog.setRightButton(R.string.vod_resume_startover, (dialogInterface, which) -> {
                act.startActivityForResult(intent, 101);
                dialog.dismiss();
            });

            dialog.setCancelable(true);
            dialog.setFocusButton(0);
            dialog.show();
        } else {
            act.startActivityForResult(intent, 101);
        }

        return true;
    }

    /**
     * The intent is built on the base context rather than the activity. Passing VODInfo as an
     * extra compiles only because it is Serializable or Parcelable.
     */
    public static void startTmdbVodDetail(final int vodtype, final int type, String CategoryID,
            String CategoryName, VODInfo vodinfo, final Activity act) {
        final Intent intent = new Intent(act.getBaseContext(), VideoDetailsActivity.class);

        intent.putExtra("VODType", vodtype);
        intent.putExtra("MenuType", type);
        intent.putExtra("CategoryID", CategoryID);
        intent.putExtra("CategoryName", CategoryName);
        intent.putExtra("VODInfo", vodinfo);

        act.startActivity(intent);
    }

    public static void startSearchActor(final int category_vod1,
            final String search_actor1, final String profile_path,
            final Activity act) {
        Intent intent =
                new Intent(act.getBaseContext(), TmdbSearchActorActivity.class);
        intent.putExtra("category_vod",
                category_vod1);
        intent.putExtra("Actor", search_actor1);
        intent.putExtra("ProfilePath",
                profile_path);
        act.startActivity(intent);
    }

    /**
     * Returns false only when reading the portal URL throws; otherwise it opens SearchListActivity
     * with the category and actor extras.
     */
    public static boolean startSearchList(final int category_vod,
            final String search_actor, final String profile_path,
            final Activity act) {
        Intent intent = new Intent(act, SearchListActivity.class);
        String url = getPortalUrl();
        try {
            if (url.length() > 0) {
                Logp.e(TAG, "startMovie ==> " + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        intent.putExtra("category_vod",
                category_vod);
        intent.putExtra("Actor", search_actor);
        intent.putExtra("ProfilePath",
                profile_path);
        act.startActivity(intent);

        return true;
    }

    public static void startTmdbVodChooseEpisode(final boolean ExtType, final int type,
            String categoryID,VODInfo vodinfo, final Activity act) {
        final Intent intent =
                new Intent(act.getBaseContext(), TmdbVODChooseEpisodeActivity.class);
        intent.putExtra("ExtType", ExtType);
        intent.putExtra("MenuType", type);
        intent.putExtra("CategoryID", categoryID);
        intent.putExtra("VODInfo", vodinfo);
        act.startActivity(intent);
    }

    /**
     * Uses the same request code, 103, as startTvGenreEdit, so a caller's onActivityResult cannot
     * tell the two screens apart by code alone.
     */
    public static void startVodCategoryEdit(Activity act, int vodType) {
        Logp.i(TAG, ">>>>> startVodCategoryEdit");
        Intent intent = new Intent(act, VODCategoryEditActivity.class);
        intent.putExtra("vodType", vodType);
        act.startActivityForResult(intent, 103);
    }

    public static void startTvGenreEdit(Activity act, int tvRadioType) {
        Logp.i(TAG, ">>>>> startTvGenreEdit");
        Intent intent = new Intent(act, TVGenreEditActivity.class);
        intent.putExtra("tvRadioType", tvRadioType);
        act.startActivityForResult(intent, 103); // TV Genre Edit
    }

    /**
     * Maps stored preference indexes 1 to 9 to two-letter codes; 0 or any other value falls back
     * to "en".
     */
    public static String getDefaultStoLanguage(Context context) {
        String lan = "en";
        switch (Prefer.getDefaultLanguage(context)) {
            case 1:
                lan = "es";
                break;
            case 2:
                lan = "fr";
                break;
            case 3:
                lan = "pt";
                break;
            case 4:
                lan = "de";
                break;
            case 5:
                lan = "tr";
                break;
            case 6:
                lan = "it";
                break;
            case 7:
                lan = "ru";
                break;
            case 8:
                lan = "lt";
                break;
            case 9:
                lan = "ee";
                break;
        }
        return lan;
    }

    /**
     * Returns language-country for the first menu entry whose language appears inside the default
     * code. For example, "pt" yields "pt-" followed by that entry's country. "en-US" is used only
     * when no entry matches, so an English default still takes the first matching menu entry's
     * country.
     */
    public static String getDefaultTmdbLanguage(Context context) {
        String defaultLang = getDefaultStoLanguage(context);
        LanguageUtil utill = LanguageUtil.getInstance();
        for (LanguageInfo info : utill.getMenuList(context)) {
            if (defaultLang.contains(info.getLanguage())) {
                String ret = info.getLanguage() + "-" + info.getCountry();
                Logp.e(TAG, "Tmdb Language : " + ret);
                return ret;
            }
        }
        return "en-US";
    }
}
