/*
 * Runs a client login against a web portal as a chain of asynchronous HTTP steps, each reporting
 * to a caller-supplied listener. connectInit probes the entry URL and derives the referer, host,
 * real and API base URLs. parsingXpcom then reads a script from the API URL to build the portal
 * request URL, which it stores in ServerManager. handShakeToken, getProfileEnc/getProfileNormal,
 * login, getModules and getAccountInfo all append to that URL, so they need it set first, and the
 * profile calls also need the handshake token. Every step shares mRequestMap, so headers added by
 * earlier steps go out with later ones, and each step stores its task in mLoginAsync so cancel()
 * can stop the latest one.
 */
package com.android.siptv.stalker_iptv.net;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.service.StalkerApplication;
import com.android.siptv.stalker_iptv.util.FileGetM3UAsync;
import com.android.siptv.stalker_iptv.util.Files;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Parsor;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared through getInstance(), but the constructor is public, so a separate instance keeps its
 * own URL, token and header state apart from the singleton's.
 */
public class LoginService {

    private final String TAG = LoginService.class.getSimpleName();

    private static LoginService sInstance;

    /**
     * Header map reused by every portal request. connectInit clears it and sets the base headers,
     * and later steps add Referer, Host, Cookie and Authorization, which stay in place for all
     * following requests until the next connectInit.
     */
    private Map<String, String> mRequestMap = new HashMap<>();

    /**
     * Static, so it holds the task started last by any instance; each request method overwrites it
     * before starting, and cancel() acts only on that task.
     */
    private static AsyncTask mLoginAsync = null;

    // For portal
    private String mReferUrl;
    private String mHostUrl;
    private String mApiUrl;
    private String mRealUrl;
    /**
     * Counts handshake replies that lacked a "js" object; the count is reset only by
     * initStalkerConfig, which allows at most three retry signals per connection attempt.
     */
    private int mShakeCnt = 0;

    private String mServerPath;
    private String mParamValue;
    private String mTvPortalVersion;
    private String mHandShakeToken;
    private String mParentPassword;
    private boolean isLoadProfile;
    /**
     * Static, unlike the other portal fields; set from the profile reply, or to "0" when the reply
     * lacks the key, and then passed on to ServerManager.
     */
    private static String mForceChLinkCheck;
    /**
     * Cleared by connectInit and by both M3U loaders; within this class only setLoginCompleted can
     * set it to true.
     */
    private boolean isLoginCompleted = false;



    public LoginService() {
    }

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static LoginService getInstance() {
        if(sInstance == null){
            sInstance = new LoginService();
        }
        return sInstance;
    }

    /**
     * Reports the completion flag as last set, logging it each time it is read.
     */
    public boolean isServiceValid() {
        Logp.w(TAG, "Service is valid ===> "  + isLoginCompleted);
        return isLoginCompleted;
    }

    /**
     * The caller marks the login as done here after running the step chain; nothing in this class
     * sets the flag to true on its own.
     */
    public void setLoginCompleted(boolean isLoginCompleted) {
        this.isLoginCompleted = isLoginCompleted;
        Logp.w(TAG, "Service is completed ===> "  + this.isLoginCompleted);
    }

    /**
     * Empty after initStalkerConfig until parsingXVersion reads a body, and null if neither has
     * run yet.
     */
    public String getPortalVersion() {
        return mTvPortalVersion;
    }

    /**
     * Returns true only when a task exists and is not already cancelled, interrupting it with
     * cancel(true). The reference is kept, so a second call sees isCancelled() as true and returns
     * false.
     */
    public boolean cancel() {
        if (mLoginAsync != null && !mLoginAsync.isCancelled()) {
            Logp.w(TAG, "=========== Try cancel ==========");
            mLoginAsync.cancel(true);
            return true;
        }
        return false;
    }

    /**
     * Resets every per-portal field, including the handshake retry count, but leaves mRequestMap
     * alone; connectInit clears that map separately.
     */
    public void initStalkerConfig() {
        mShakeCnt = 0;
        mRealUrl = "";
        mReferUrl = "";
        mHostUrl = "";
        mApiUrl = "";
        mServerPath = "";
        mParamValue = "";
        mTvPortalVersion = "";
        mHandShakeToken = "";
        mParentPassword = "";
        isLoadProfile = false;
        mForceChLinkCheck = "";
    }

    /**
     * Boolean outcome used by connectInit, parsingXpcom, getModules and getAccountInfo.
     */
    public interface OnActionListener{
        void response(boolean status);
    }

    /**
     * The first step. It requests the entry URL with fresh base headers, takes any Location header
     * as the referer, and reports true when the body or referer already marks a portal page, or
     * when a "url=" redirect in the body yields a portal path. Any other outcome reports false.
     */
    public void connectInit(final Context context, final String url, final OnActionListener callback){
        Logp.w(TAG, "URL : " + url);

        // Clears the URLs, token and counters left over from a previous portal so the values
        // derived below start from empty strings.
        initStalkerConfig();

        isLoginCompleted = false;

        // Starts a fresh header set; the headers from a previous portal's steps would otherwise
        // carry over.
        mRequestMap.clear();
        mRequestMap.put("User-Agent", NetConfig.getParamString(context, 0));
        mRequestMap.put("Accept", NetConfig.getParamString(context, 27));
        mRequestMap.put("Accept-Encoding", "*");

        // Uses the first system locale, so a language of "en" gives the header "en,*".
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        Logp.d(TAG, "Current Country : " + locale.getCountry() + ", Language : " + locale.getLanguage());
        mRequestMap.put("Accept-Language", locale.getLanguage() + ",*");


        mLoginAsync = new HttpNetAsyc(context, url, mRequestMap, new HttpCallback() {
            @Override
            public void response(Map<String, ?> map) {
                if (map != null) {
                    try {
                        String header = (String) map.get("HEADER");
                        String body = (String) map.get("BODY");

                        Logp.e(TAG, "============ HEADER ==============");
                        Logp.v(TAG, header);

                        // The header arrives as JSON text. getString throws when "Location" is
                        // absent, and that exception reports false and stops here; a non-empty
                        // location sets the referer and base URLs.
                        if (header != null && header.length() > 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(header);
                                String loc = jsonObject.getString("Location");
                                if(!TextUtils.isEmpty(loc)){
                                    parsorRefererUrl(loc);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.response(false);
                                return;
                            }
                        } else {
                            Logp.e(TAG, "============ No Header ===============");
                        }

                        if (body != null && body.length() > 0) {
                            Logp.w(TAG, "========== BODY ===========");
                            Logp.d(TAG, "Body length ==> " + body.length());

                            String lowBodyStr = body.toLowerCase();
                            // mReferUrl stays "" when no Location was parsed, so only the body
                            // check can succeed in that case.
                            if (body.contains("xpcom.common.js") || mReferUrl.contains("/c/")) {
                                Logp.e(TAG, "contain ==> xpcom.common.js : " + body.contains("xpcom.common.js"));
                                Logp.e(TAG, "contain ==> c : " + mReferUrl.contains("/c/"));
                                callback.response(true);
                                return;
                            }

                            // Redirect page: take the portal path in front of "/c" after "url="
                            if (lowBodyStr.contains("url=")) {
                                // Worked example: a body holding url=/portal/c/ gives indexStr
                                // "/portal/c/...", pathEnd 7, portalName "/portal", and after the
                                // leading slash is dropped, "portal". Matching runs on the
                                // lowercased body, so the portal name comes out lowercase.
                                int idx = lowBodyStr.indexOf("url=");
                                String indexStr = lowBodyStr.substring(idx + 4);

                                Logp.v(TAG, "==================================");
                                Logp.v(TAG, indexStr);
                                Logp.v(TAG, "==================================");

                                int pathEnd = indexStr.indexOf("/c");
                                String portalName = "";

                                Logp.d(TAG, "Index ===============> " + pathEnd);
                                // A redirect pointing straight at "/c" gives pathEnd 0, which is
                                // treated as no portal path and falls through to false.
                                if(pathEnd > 0){
                                    portalName = indexStr.substring(0, pathEnd);

                                    if (haveTokenStart(portalName, "/")) {
                                        portalName = portalName.substring(1);
                                    }

                                    Logp.e(TAG, "lowBodyStr ==> " + portalName);

                                    Logp.v(TAG, "==================================");
                                    if (!haveTokenEnd(url, "/")) {
                                        Logp.d(TAG, "<3> normal");
                                        mRealUrl = url + "/" + portalName;
                                        mApiUrl = url + "/" + portalName + "/c/";
                                    } else {
                                        Logp.d(TAG, "<2> slash");
                                        mRealUrl = url + portalName;
                                        mApiUrl = url + portalName + "/c/";
                                    }

                                    Logp.v(TAG, "mRealUrl ==> " + mRealUrl);
                                    Logp.v(TAG, "mApiUrl  ==> " + mApiUrl);
                                    Logp.v(TAG, "==================================");

                                    callback.response(true);
                                    return;
                                }

                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                // Reached for a null reply map, an empty body, a body without a usable portal
                // path, or a caught null pointer.
                callback.response(false);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tests only the first character, so temp must be non-empty or substring throws; its one
     * caller passes a portalName of at least one character because pathEnd > 0.
     */
    private boolean haveTokenStart(String temp, String contain){
        String temp1 = temp.substring(0, 1);
        if(temp1.contains(contain)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Tests only the last character and also needs a non-empty string; here it receives the entry
     * URL.
     */
    private boolean haveTokenEnd(String temp, String contain){
        String temp1 = temp.substring(temp.length() - 1);
        if(temp1.contains(contain)){
            return true;
        }else{
            return false;
        }
    }

    // ============================   xpcom Parsing =================================
    public void parsingXpcom(final Context context, final int itemNo, final int instance, final OnActionListener callback) {
        String url = mApiUrl + "xpcom.common.js";
        Logp.i(TAG, "URL : " + url);

        // These two headers stay in the shared map, so every later portal request sends the same
        // Referer and Host.
        mRequestMap.put("Referer", mReferUrl);
        mRequestMap.put("Host", mHostUrl);
        mLoginAsync = new HttpNetAsyc(context, url, mRequestMap, new HttpCallback() {
            @Override
            public void response(Map<String, ?> map) {
                if (map != null) {
                    String body = (String) map.get("BODY");
                    if (body != null && body.length() > 0) {
                        // A copy of the script is written only when an output path exists; the
                        // parsing below runs whether or not the file was saved.
                        File file = Files.getOutputMediaPath(context);
                        if (file != null) {
                            Files.writeTextToFile(context, file.getAbsolutePath(),
                                    "xpcom.common.js", body);
                        }

                        // A null or empty server path from the script ends the step with false.
                        mServerPath = Parsor.parsorServerPHPUrl(body);

                        if (mServerPath != null && mServerPath.length() > 0) {
                            // The parameter string is built from the script, the serial number and
                            // the MAC address for this item and instance.
                            mParamValue = Parsor.parsorParamValue(body, Utils.getSerialNumber(context, true),
                                    Utils.getStalkerMacAddress(context, itemNo, instance));
                            // XUI portals build on mApiUrl (which includes "/c/"), other portals
                            // on mRealUrl. The result has the form base + path + "?" + params +
                            // "&", so later steps append "type=stb&..." directly. With empty
                            // params the URL ends at "?", which still accepts the appended query.
                            String baseUrl = ServerManager.isXuiVersion() ? mApiUrl : mRealUrl;
                            String realUrl = baseUrl + mServerPath + "?" + mParamValue;
                            if (mParamValue != null && mParamValue.length() > 0) {
                                realUrl += "&";
                            }

                            // Every later step reads its base URL from ServerManager rather than
                            // from this object's fields.
                            ServerManager.setPortalUrl(realUrl);

                            callback.response(true);
                            return;
                        }
                    }
                }

                callback.response(false);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // X 포탈 버전 version.js
    public interface OnDataListener{
        /**
         * Reports success plus a text payload: the portal version or the downloaded VPN profile.
         */
        void response(boolean status, String msg);
    }

    /**
     * Fetches version.js from mApiUrl, so it depends on connectInit. Any non-null reply counts as
     * success, even with an empty body, in which case the value passed back is whatever
     * mTvPortalVersion already holds.
     */
    public void parsingXVersion(final Context context, final OnDataListener callback) {
        String url = mApiUrl + "version.js";
        Logp.w(TAG, "URL : " + url);

        mRequestMap.put("User-Agent", NetConfig.getParamString(context, 0));
        mRequestMap.put("Accept", "*/*");

        mLoginAsync = new HttpNetAsyc(context, url, mRequestMap, new HttpCallback() {
            @Override
            public void response(Map<String, ?> map) {
                if (map != null) {
                    String body = (String) map.get("BODY");
                    if (body != null && body.length() > 0) {
                        String result = body;
                        // Keeps the text from the first quote on and strips quotes and semicolons,
                        // so "var v = 'abc';" yields "abc". When there is no quote, or the body
                        // starts with one, the whole body is kept as it is.
                        int idx = body.indexOf("'");
                        if (idx > 0) {
                            result = body.substring(idx).replace("'", "").replace(";", "").trim();
                        }
                        mTvPortalVersion = result;
                        Logp.d(TAG, "Stalker portal version : " + mTvPortalVersion);
                    }

                    callback.response(true, mTvPortalVersion);

                }else{
                    Logp.e(TAG, "====== error version.js STEP_PARSING_XVERSION =====");
                    callback.response(false, "");
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Downloads a VPN configuration from the URL stored in preferences, sending no portal headers,
     * and returns the body text as the profile; an empty or missing body reports false with "".
     */
    public void getOpenVPNUrl(final Context context, final OnDataListener callback){
        String url = Prefer.getOpenVPNConfigURL(context);

        Logp.e(TAG, "Open VPN URL ==> " + url);
        mLoginAsync = new HttpNetAsyc(context, url, null, new HttpCallback() {
            @Override
            public void response(Map<String, ?> map) {
                if (map != null) {
                    String profile = (String) map.get("BODY");
                    if (profile != null && profile.length() > 0) {
                        Logp.d(TAG, "Profile length ==> " + profile.length());
                        callback.response(true, profile);
                        return;
                    }
                }

                callback.response(false, "");
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ============================ Handshake =================================
    public void handShakeToken(final Context context, final int itemNo, final int instance, final OnCodeListener callback) {
        // Needs the URL that parsingXpcom stored, which ends in "?" or "&" so the handshake query
        // can be appended directly.
        String url = ServerManager.getPortalUrl();

        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        Logp.d(TAG, "Current Country : " + locale.getCountry() + ", Language : " + locale.getLanguage());

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        Logp.w(TAG, "Current zone is => " + tz.getID() + ", " + tz.getDisplayName());

        // The timezone ID is URL-encoded by hand: "Europe/Paris" becomes "Europe%2FParis". Only
        // the first two segments survive, so a three-part ID drops its last part.
        String result = tz.getID();
        if (result.contains("/")) {
            result = result.split("/")[0] + "%2F" + result.split("/")[1];
        }
        Logp.w(TAG, "result is => " + result);

        // Sends an empty token; prehash=0 is added only for XUI portals.
        url += "type=stb&action=handshake" + (ServerManager.isXuiVersion() ? "&prehash=0" : "") + "&token=&JsHttpRequest=1-xml";

        Logp.w(TAG, "URL : " + url);

        mRequestMap.put("Accept-Language", locale.getLanguage() + ",*");

        // The cookie carries the serial number, the MAC for this item and instance, the language
        // and the encoded timezone, and it stays in the shared map for the steps that follow.
        String cookieStr = "PHPSESSID=null; " +
                "&sn=" + Utils.getSerialNumber(context, false) +
                "; mac=" + Utils.getStalkerMacAddressForCookie(context, itemNo, instance) +
                "; stb_lang=" + locale.getLanguage() +
                "; timezone=" + result;
        mRequestMap.put("Cookie", cookieStr);

        mLoginAsync = new HttpNetAsyc(context, url, mRequestMap, new HttpCallback() {
            @Override
            public void response(Map<String, ?> map) {
                if (map != null) {
                    String body = (String) map.get("BODY");
                    Logp.d(TAG, "Body length ==> " + (body != null ? body.length() : 0));
                    if (body != null && body.length() > 0) {
                        try {
                            // A reply with a "js" object and a non-empty token stores the token
                            // and reports 13. A reply without "js" reports 12 on each of the first
                            // three such replies (mShakeCnt 0 to 2), then 0. A "js" with an empty
                            // token, or invalid JSON, reports 0 with no retry.
                            JSONObject object = new JSONObject(body);
                            JSONObject jsonObject = object.optJSONObject("js");
                            if (jsonObject != null) {
                                mHandShakeToken = jsonObject.optString("token");

                                if (!TextUtils.isEmpty(mHandShakeToken)) {
                                    callback.response(13);
                                    return;
                                }
                            } else {
                                if (mShakeCnt < 3) {
                                    mShakeCnt += 1;
                                    Logp.e(TAG, "Token is empty. Please try : " + mShakeCnt);
                                    callback.response(12);
                                    return;
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Logp.e(TAG, "====== error STEP_HAND_SHAKE =====");
                callback.response(0);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requests the profile with the identifiers from the Utils calls given true, authenticated by
     * the handshake token. Status "0" stores the profile settings and reports 26, status "2"
     * reports 15, and anything else, including a parse failure, reports 14.
     */
    public void getProfileEnc(final Context context, final OnCodeListener callback){
        Logp.d(TAG, "STEP_GET_PROFILE_ENC");
        String url = ServerManager.getPortalUrl();
        String version = ServerManager.getImageVersion();
        // The image version from ServerManager is inserted into an otherwise fixed, pre-encoded
        // "ver" value.
        url += "action=get_profile&" +
                "sn=" + Utils.getSerialNumber(context, true) +
                "&device_id=" + Utils.getDeviceId1(context, true) +
                "&device_id2=" + Utils.getDeviceId2(context, true) +
                "&signature=" + Utils.getSignature(context, true) +
                "&stb_type=MAG254" +
                "&hd=1" +
                "&ver=ImageDescription:%200.2.18-r17-254;%20ImageDate:%20Mon%20Feb%2020%2015:19:12%20EET%202017;%20PORTAL%20version:%20" + version + ";%20API%20Version:%20JS%20API%20version:%20340;%20STB%20API%20version:%20146;%20Player%20Engine%20version:%200x57d" +
                "&type=stb" +
                "&auth_second_step=0" +
                "&image_version=218" +
                "&not_valid_token=0" +
                "&num_banks=2" +
                "&hw_version=" + Utils.getHwVersion() + "-BD-00" +
                "&JsHttpRequest=1-xml";
        // The bearer token stays in the shared map, so getModules, getAccountInfo and login also
        // send it.
        mRequestMap.put("Authorization", "Bearer " + mHandShakeToken);
        mLoginAsync = new HttpNetAsyc(context, url, mRequestMap, new HttpCallback() {
            @Override
            public void response(Map<String, ?> map) {
                if (map != null) {
                    String body = (String) map.get("BODY");
                    Logp.d(TAG, body);
                    if (body != null && body.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            JSONObject tempJson = jsonObject.optJSONObject("js");
                            if (tempJson != null) {

                                String status = tempJson.optString("status");
                                if (TextUtils.isEmpty(status)) {
                                    status = "";
                                }
                                Logp.d(TAG, status);
                                if (status.equals("0")) {
                                    isLoadProfile = true;
                                    // A missing key is stored as "0"; getString also accepts
                                    // numeric values as text.
                                    if (tempJson.has("force_ch_link_check")) {
                                        mForceChLinkCheck = tempJson.getString("force_ch_link_check");
                                    } else {
                                        mForceChLinkCheck = "0";
                                    }
                                    ServerManager.setForceChLink(mForceChLinkCheck);
                                    if (tempJson.has("parent_password")) {
                                        mParentPassword = tempJson.getString("parent_password");
                                    }
                                    // Defaults to 120 when absent. A value that is not numeric
                                    // makes getInt throw, which the catch below turns into code
                                    // 14.
                                    ServerManager.setWatchDogTimeout(tempJson.has("watchdog_timeout") ? tempJson.getInt("watchdog_timeout") : 120);

                                    ((StalkerApplication)context.getApplicationContext()).setHeaderMap(mRequestMap);

                                    callback.response(26);
                                    return;
                                } else if (status.equals("2")) {
                                    Logp.e(TAG, "====== Need Login =====");
                                    callback.response(15);
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Logp.e(TAG, "====== error STEP_GET_PROFILE_ENC =====");
                callback.response(14);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same request as getProfileEnc but with the identifiers from the Utils calls given false.
     * Status "0" reports 26 and "2" reports 15, while "1", any other status and every failure
     * report 0, never 14; for an unknown status the value is added to the error log.
     */
    public void getProfileNormal(final Context context, final OnCodeListener callback){
        Logp.d(TAG, "STEP_GET_PROFILE_NORMAL");
        String url = ServerManager.getPortalUrl();

        String version = ServerManager.getImageVersion();
        url += "action=get_profile&" +
                "sn=" + Utils.getSerialNumber(context, false) +
                "&device_id=" + Utils.getDeviceId1(context, false) +
                "&device_id2=" + Utils.getDeviceId2(context, false) +
                "&signature=" + Utils.getSignature(context, false) +
                "&stb_type=MAG254" +
                "&hd=1" +
                "&ver=ImageDescription:%200.2.18-r17-254;%20ImageDate:%20Mon%20Feb%2020%2015:19:12%20EET%202017;%20PORTAL%20version:%20" + version + ";%20API%20Version:%20JS%20API%20version:%20340;%20STB%20API%20version:%20146;%20Player%20Engine%20version:%200x57d" +
                "&type=stb" +
                "&auth_second_step=0" +
                "&image_version=218" +
                "&not_valid_token=0" +
                "&num_banks=2" +
                "&hw_version=" + Utils.getHwVersion() + "-BD-00" +
                "&JsHttpRequest=1-xml";
        // As in getProfileEnc, the token header stays in the shared map for later steps.
        mRequestMap.put("Authorization", "Bearer " + mHandShakeToken);

        mLoginAsync = new HttpNetAsyc(context, url, mRequestMap, new HttpCallback() {
            @Override
            public void response(Map<String, ?> map) {
                String statusMsg = "";
                if (map != null) {
                    String body = (String) map.get("BODY");
                    Logp.d(TAG, body);
                    if (body != null && body.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            JSONObject tempJson = jsonObject.optJSONObject("js");
                            if (tempJson != null) {
                                String status = tempJson.optString("status");
                                if (TextUtils.isEmpty(status)) {
                                    status = "";
                                }
                                Logp.d(TAG, status);

                                if (status.equals("0")) {
                                    isLoadProfile = true;
                                    if (tempJson.has("force_ch_link_check")) {
                                        mForceChLinkCheck = tempJson.getString("force_ch_link_check");
                                    } else {
                                        mForceChLinkCheck = "0";
                                    }
                                    ServerManager.setForceChLink(mForceChLinkCheck);
                                    if (tempJson.has("parent_password")) {
                                        mParentPassword = tempJson.getString("parent_password");
                                    }
                                    ServerManager.setWatchDogTimeout(tempJson.has("watchdog_timeout") ? tempJson.getInt("watchdog_timeout") : 120);
                                    ((StalkerApplication)context.getApplicationContext()).setHeaderMap(mRequestMap);
                                    callback.response(26);
                                    return;
                                } else if (status.equals("1")) {
                                    Logp.e(TAG, "====== error STEP_GET_PROFILE_NORMAL 1 =====");
                                    callback.response(0);
                                    return;
                                } else if (status.equals("2")) {
                                    Logp.e(TAG, "====== Need Login =====");
                                    callback.response(15);
                                    return;
                                } else {
                                    statusMsg = "Status is " + status;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Logp.e(TAG, "====== error STEP_GET_PROFILE_NORMAL 2 =====" + statusMsg);
                callback.response(0);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Appends a configured query to the portal URL. The listener gets the value returned by
     * Parsor.parseModuleJson, so false covers both a failed request and that parser returning
     * false.
     */
    public void getModules(final Context context, final OnActionListener callback){
        Logp.d(TAG, "Start STEP_GET_MODULES");
        String url = ServerManager.getPortalUrl() + NetConfig.getParamString(context, 26);
        Logp.w(TAG, "get modules url:" + url);

        mLoginAsync = new HttpNetAsyc(context, url, mRequestMap, new HttpCallback() {
            @Override
            public void response(Map<String, ?> map) {
                if (map != null) {
                    String body = (String) map.get("BODY");
                    Logp.d(TAG, body);
                    if (body != null && body.length() > 0) {
                        boolean isOpenNewVersion = Parsor.parseModuleJson(body);

                        callback.response(isOpenNewVersion);
                        return;
                    }
                }
                Logp.e(TAG, "Fail STEP_GET_MODULES");
                callback.response(false);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Always reports true, even when the request or parsing fails; only a parsed "js" object
     * updates the expiry for this instance and marks the server connected.
     */
    public void getAccountInfo(final Context context, final int instance, final OnActionListener callback){
        String url = ServerManager.getPortalUrl() + NetConfig.getParamString(context, 25);
        Logp.w(TAG, "account info url:" + url);

        mLoginAsync = new HttpNetAsyc(context, url, mRequestMap, new HttpCallback() {
            @Override
            public void response(Map<String, ?> map) {
                if (map != null) {
                    String body = (String) map.get("BODY");
                    Logp.d(TAG, body);
                    if (body != null && body.length() > 0) {
                        try {
                            Logp.d(TAG, "account info : " + body);
                            JSONObject object = new JSONObject(body);
                            JSONObject msgName = object.optJSONObject("js");
                            if (msgName != null) {
                                // The MAC is only logged; the date defaults to "0000-00-00" when
                                // no usable field is found.
                                String mac = "------------";
                                String date = "0000-00-00";

                                if (msgName.has("mac")) {
                                    mac = msgName.optString("mac");
                                }
                                // A non-empty end_date wins, then a non-empty phone, then the
                                // default. For {"end_date":"","phone":"x"} the stored value is
                                // "x".
                                if (msgName.has("end_date")) {
                                    date = msgName.optString("end_date");
                                    if (date.length() <= 0) {
                                        date = "0000-00-00";
                                        if (msgName.has("phone")) {
                                            date = msgName.optString("phone");
                                            if (date.length() <= 0) {
                                                date = "0000-00-00";
                                            }
                                        }
                                    }
                                } else if (msgName.has("phone")) {
                                    date = msgName.optString("phone");
                                    if (date.length() <= 0) {
                                        date = "0000-00-00";
                                    }
                                }

                                Logp.d(TAG, "mac : " + mac);
                                Logp.d(TAG, "Portal : " + instance + ", Expire date : " + date);
                                // Stores the date for the given instance in the portal list, and
                                // ServerManager is flagged as connected only on this path.
                                PortalManager.getInstance(context).setExpireDate(0, instance, date);
                                ServerManager.setIsServerConnected(context, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Logp.d(TAG, "STEP_GET_ACCOUNTINFO ==> active portal : " + instance);
                callback.response(true);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the stored username and password for this item and instance with do_auth. Any reply
     * body containing "true" counts as success and reports nextStep back unchanged; every other
     * outcome reports 0.
     */
    public void login(final Context context, final int nextStep, final int itemNo, final int instance, final OnCodeListener callback){
        String url = ServerManager.getPortalUrl();
        PortalManager portalManager = PortalManager.getInstance(context);
        String login = portalManager.getPortalUsername(itemNo, instance);
        String password = portalManager.getPortalPassword(itemNo, instance);

        // nextStep 13 selects the identifiers from the Utils calls given true, and any other value
        // selects the false form.
        if(nextStep == 13) {
            url += "type=stb&action=do_auth&" +
                    "login=" + login +
                    "&password=" + password +
                    "&device_id=" + Utils.getDeviceId1(context, true) +
                    "&device_id2=" + Utils.getDeviceId2(context, true) +
                    "&JsHttpRequest=1-xml";
        }else{
            url += "type=stb&action=do_auth&" +
                    "login=" + login +
                    "&password=" + password +
                    "&device_id=" + Utils.getDeviceId1(context, false) +
                    "&device_id2=" + Utils.getDeviceId2(context, false) +
                    "&JsHttpRequest=1-xml";
        }
        Logp.d(TAG, "do_auth login : " + login);

        mLoginAsync = new HttpNetAsyc(context, url, mRequestMap, new HttpCallback() {
            @Override
            public void response(Map<String, ?> map) {
                if (map != null) {
                    String body = (String) map.get("BODY");
                    Logp.d(TAG, body);
                    if (body != null && body.length() > 0 && body.contains("true")) {
                        Logp.d(TAG, "Authentication success");
                        callback.response(nextStep);
                        return;
                    }
                }

                Logp.e(TAG, "Authentication fail");
                callback.response(0);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void parsorRefererUrl(String url) {
        mReferUrl = url;

        String scheme;

        // The scheme is detected with contains, not a prefix test, and replace removes every
        // occurrence of it.
        if(url.contains("http://")) {
            scheme = "http://";
        }else{
            if(url.contains("https://")) {
                scheme = "https://";
            }else{
                scheme = "";
            }
        }

        url = url.replace(scheme, "");
        int networkIdx = url.indexOf("/");
        // When there is no slash, or the text starts with one, the whole remainder is kept as the
        // host.
        if (networkIdx > 0){
            url = url.substring(0, networkIdx);
        }
        mHostUrl = url;

        ServerManager.setHostUrl(scheme + mHostUrl);

        if (mReferUrl.contains("/c/")) {
            int index = mReferUrl.indexOf("/c/");
            mRealUrl = mReferUrl.substring(0, index);
        } else {
            mRealUrl = scheme + url;
        }
        mApiUrl = mReferUrl;

        ServerManager.setRealUrl(mRealUrl);

        Logp.v(TAG, "mReferUrl : " + mReferUrl);
        Logp.v(TAG, "mRealUrl : " + mRealUrl);
        Logp.v(TAG, "mHostUrl : " + mHostUrl);
        Logp.v(TAG, "mApiUrl : " + mApiUrl);
    }


    /**
     * Starts an M3U download with no headers and clears the login flag. The task is not kept in
     * mLoginAsync, so cancel() cannot stop it.
     */
    public void getM3UChannels(String url, HttpGetM3UAsync.onCallback callback) {
        isLoginCompleted = false;
        new HttpGetM3UAsync(url, null, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same as getM3UChannels but reads the playlist from a file path; this task is not tracked for
     * cancel() either.
     */
    public void getM3UChannelsFromFile(String url, FileGetM3UAsync.onCallback callback) {
        isLoginCompleted = false;
        new FileGetM3UAsync(url, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Integer step outcome; the codes sent here are 0, 12, 13, 14, 15, 26, and in login the
     * caller's own nextStep.
     */
    public interface OnCodeListener{
        void response(int code);
    }

    public interface OnObjectListener{
        void response(boolean status, Object object);
    }

}
