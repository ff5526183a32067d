/*
 * Fetches a remote profile for this device over HTTP, keeps the parsed result in a lazily created
 * shared instance, and copies the settings it carries into the app's stored preferences.
 * checkStoServer stores the context, builds an OkHttp client that adds an api-key header, and
 * enqueues a Retrofit call keyed by the device MAC address and model id. On an HTTP 200 with data,
 * the callback saves the result and calls the getters in a fixed order: image and cursor values,
 * remote, menu, VPN, vod, lock and language, then the player profile and each server entry. Most
 * getters read one value, write it to Prefer only when it differs from the stored one, and return
 * it. Without data, every getter returns a default and touches nothing. The caller learns the
 * outcome through onCallback.
 */
package com.android.siptv.stalker_iptv.sto;

import android.content.Context;
import android.graphics.Color;

import com.android.siptv.stalker_iptv.define.Define;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class StoApiService {
    private static final String TAG = "StoApiService";
    /**
     * Static and written by checkStoServer before the request is sent. Every Prefer read or write
     * in this class uses it, and all of them run only after isDataValid passes. That requires a
     * stored response, and so a prior checkStoServer call.
     */
    private static Context mContext;

    /**
     * Created on the first getInstance call and then reused, so mStoResult, mProfilePlayer and
     * mServerList from the last response are shared by every caller.
     */
    private static StoApiService sInstance = null;
    /**
     * Replaced by each HTTP 200 body, which may be null; isDataValid gates every getter on it.
     */
    private StoControlApiResult mStoResult = null;
    /**
     * Starts empty and is replaced by the server list from the response data, which can make it
     * null; getServerTotalNum and the per-index server getters read it.
     */
    private List<StoControlApiResult.Data.Server> mServerList = new ArrayList<>();
    /**
     * Set from the response just before the live, vod and series getters run; the player getters
     * return defaults while it is null.
     */
    private StoControlApiResult.Data.ProfilePlayer mProfilePlayer = null;

    public static StoApiService getInstance() {
        if (sInstance == null) {
            sInstance = new StoApiService();
        }
        return sInstance;
    }

    /**
     * True only when a response body was stored and it carries a data section. An empty body or a
     * body without data gives false, and then each getter returns its default without touching
     * Prefer.
     */
    private boolean isDataValid() {
        return (mStoResult != null && mStoResult.getData() != null);
    }

    /**
     * Reads the device image flag and keeps false if reading throws a NullPointerException. The
     * flag is written to Prefer only when it differs from the stored one, so applying the same
     * response twice writes nothing the second time.
     */
    private boolean getUseDeviceIMG() {
        if (!isDataValid()) return false;
        boolean ret = false;

        try {
            ret = mStoResult.getData().getUseDeviceIMG();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret != Prefer.getUseDeviceIMG(mContext)) {
            Prefer.setUseDeviceIMG(mContext, ret);
            Logp.d(TAG, "[Update] UseDeviceIMG : " + ret);
        }

        return ret;
    }

    /**
     * Same read, compare and write cycle as getUseDeviceIMG, applied to the app image flag.
     */
    private boolean getUseAppIMG() {
        if (!isDataValid()) return false;
        boolean ret = false;

        try {
            ret = mStoResult.getData().getUseAppIMG();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret != Prefer.getUseAppIMG(mContext)) {
            Prefer.setUseAppIMG(mContext, ret);
            Logp.d(TAG, "[Update] UseAppIMG : " + ret);
        }

        return ret;
    }

    /**
     * Same cycle again for the cursor colour flag; a change to false is written just like a change
     * to true.
     */
    private boolean getUseAppColorCursor() {
        if (!isDataValid()) return false;
        boolean ret = false;

        try {
            ret = mStoResult.getData().getUseAppColorCursor();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret != Prefer.getUseAppColorCursor(mContext)) {
            Prefer.setUseAppColorCursor(mContext, ret);
            Logp.d(TAG, "[Update] useAppColorCursor : " + ret);
        }

        return ret;
    }

    /**
     * Returns the device image value as received, or null without data; unlike the flag getters it
     * stores nothing in Prefer.
     */
    private String getDeviceIMG() {
        if (!isDataValid()) return null;
        Logp.e(TAG, "== deviceIMG : " + mStoResult.getData().getDeviceIMG());

        return mStoResult.getData().getDeviceIMG();
    }

    /**
     * Returns the app image value as received, or null without data, and writes nothing to Prefer.
     */
    private String getAppIMG() {
        if (!isDataValid()) return null;
        Logp.e(TAG, "== appIMG : " + mStoResult.getData().getAppIMG());

        return mStoResult.getData().getAppIMG();
    }

    /**
     * Returns the cursor colour string, falling back to "#217166" when there is no data, the value
     * is null or empty, or reading throws. A non-empty value that differs from the stored one,
     * ignoring case, is written to Prefer. For example, "#AABBCC" over a stored "#aabbcc" is
     * returned but not written.
     */
    private String getAppColorCursor() {
        if (!isDataValid()) return "#217166";
        String ret = "#217166";
        try {
            ret = mStoResult.getData().getAppColorCursor();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret == null || ret.isEmpty()) {
            ret = "#217166";
        } else if (!ret.equalsIgnoreCase(Prefer.getAppColorCursor(mContext))) {
            Prefer.setAppColorCursor(mContext, ret);
            Logp.d(TAG, "[Update] appColorCursor : " + ret);
        }
        // Fall back to the default color when the value cannot be parsed
        try {
            Color.parseColor(ret);
        } catch(Exception e) {
            e.printStackTrace();
            ret = "#217166";
            Logp.e(TAG, "Invalid Color, set default color !");
        }

        return ret;
    }

    /**
     * Public and read-only: returns the VPN status from the last response, or 0 without data, and
     * never writes Prefer.
     */
    public int getOpenVPNStatus() {
        if (!isDataValid()) return 0;
        int ret = 0;

        try {
            ret = mStoResult.getData().getOpenVPNStatus();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Stores the VPN auth type when it differs from the saved one; 0 is both the no-data answer
     * and the value kept when reading throws.
     */
    private int getOpenVPNAuthType() {
        if (!isDataValid()) return 0;
        int ret = 0;

        try {
            ret = mStoResult.getData().getOpenVPNAuthType();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret != Prefer.getOpenVPNAuthType(mContext)) {
            Prefer.setOpenVPNAuthType(mContext, ret);
            Logp.d(TAG, "[Update] openVPNAuthType : " + ret);
        }

        return ret;
    }

    /**
     * getOpenVPNUserName
     * * Username to authenticate VPN
     *
     * @return
     */
    private String getOpenVPNUserName() {
        // A null or empty name from the server yields "" and leaves the stored name as it is, so a
        // blank value cannot clear Prefer. Otherwise the name is written only when it differs
        // ignoring case; "user" over a stored "User" is not written.
        if (!isDataValid()) return "";
        String ret = "";

        try {
            ret = mStoResult.getData().getOpenVPNUserName();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret == null || ret.isEmpty()) {
            ret = "";
        } else if (!ret.equalsIgnoreCase(Prefer.getOpenVPNUserName(mContext))) {
            Prefer.setOpenVPNUserName(mContext, ret);
            Logp.d(TAG, "[Update] openVPNUserName : " + ret);
        }
        return ret;
    }

    /**
     * getOpenVPNUserPass
     * * Password to authenticate VPN
     *
     * @return
     */
    private String getOpenVPNUserPass() {
        // Blank leaves the stored value untouched, and any difference, including letter case, is
        // written. The stored password is never logged, only masked.
        if (!isDataValid()) return "";
        String ret = "";

        try {
            ret = mStoResult.getData().getOpenVPNUserPass();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret == null || ret.isEmpty()) {
            ret = "";
        } else if (!ret.equals(Prefer.getOpenVPNUserPass(mContext))) {
            Prefer.setOpenVPNUserPass(mContext, ret);
            Logp.d(TAG, "[Update] openVPNUserPass : ****");
        }

        return ret;
    }

    /**
     * Follows the same rules as the user name: a blank value keeps the stored URL, and a change in
     * letter case alone is not written.
     */
    private String getOpenVPNConfigURL() {
        if (!isDataValid()) return "";
        String ret = "";

        try {
            ret = mStoResult.getData().getOpenVPNConfigURL();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret == null || ret.isEmpty()) {
            ret = "";
        } else if (!ret.equalsIgnoreCase(Prefer.getOpenVPNConfigURL(mContext))) {
            Prefer.setOpenVPNConfigURL(mContext, ret);
            Logp.d(TAG, "[Update] openVPNConfigURL : " + ret);
        }

        return ret;
    }

    /**
     * Public and read-only like getOpenVPNStatus; the primitive result is boxed into Boolean, so
     * callers never receive null.
     */
    public Boolean getDeviceLock() {
        if (!isDataValid()) return false;
        boolean ret = false;

        try {
            ret = mStoResult.getData().getDeviceLock();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns -1 without data but 0 when reading throws, so -1 marks only the missing-response
     * case. The server value is written to Prefer when it differs.
     */
    public Integer getDefaultLanguage() {
        if (!isDataValid()) return -1;
        int ret = 0;

        try {
            ret = mStoResult.getData().getDefaultLanguage();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret != Prefer.getDefaultLanguage(mContext)) {
            Prefer.setDefaultLanguage(mContext, ret);
            Logp.d(TAG, "[Update] DefaultLanguage : " + ret);
        }

        return ret;
    }

    /**
     * Stores the remote type when it differs from the saved one; returns 0 without data.
     */
    private int getRemoteType() {
        if (!isDataValid()) return 0;
        int ret = 0;

        try {
            ret = mStoResult.getData().getRemoteType();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret != Prefer.getRemoteType(mContext)) {
            Prefer.setRemoteType(mContext, ret);
            Logp.d(TAG, "[Update] remoteType : " + ret);
        }

        return ret;
    }

    /**
     * Stores the menu type when it differs from the saved one; returns 0 without data.
     */
    private int getMenuType() {
        if (!isDataValid()) return 0;
        int ret = 0;

        try {
            ret = mStoResult.getData().getMenuType();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret != Prefer.getMenuType(mContext)) {
            Prefer.setMenuType(mContext, ret);
            Logp.d(TAG, "[Update] menuType : " + ret);
        }

        return ret;
    }

    /**
     * Stores the vod type when it differs from the saved one; returns 0 without data.
     */
    private int getVodType() {
        if (!isDataValid()) return 0;
        int ret = 0;

        try {
            ret = mStoResult.getData().getVodType();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret != Prefer.getVodType(mContext)) {
            Prefer.setVodType(mContext, ret);
            Logp.d(TAG, "[Update] vodType : " + ret);
        }

        return ret;
    }

    /**
     * This and the plain player getters below return the profile value as it is and write nothing;
     * they return 0 or "" when there is no data or no player profile.
     */
    private int getPlayerID() {
        if (!isDataValid()) return 0;
        if (mProfilePlayer != null)
            return mProfilePlayer.getPlayerID();
        else
            return 0;
    }

    private int getPlayerAccountID() {
        if (!isDataValid()) return 0;
        if (mProfilePlayer != null)
            return mProfilePlayer.getAccountID();
        else
            return 0;
    }

    private String getPlayerModelName() {
        if (!isDataValid()) return "";
        if (mProfilePlayer != null)
            return mProfilePlayer.getModelName();
        else
            return "";
    }

    /**
     * 1:VLC / 2:IJK / 3:EXO2 / other: unchanged
     *
     * @return
     */
    private int getPlayerLive() {
        // Maps the server live-player code to the stored setting: 1 to 1, 2 to 3, 3 to 0. A
        // received 2 with a stored 0 writes 3 and logs "[0] ==> to IJK". Any other code, including
        // the 0 left when reading throws, keeps the stored setting. The raw server code is
        // returned, not the mapped one.
        if (!isDataValid()) return 0;
        int ret = 0;
        if (mProfilePlayer != null) {
            try {
                ret = mProfilePlayer.getLivePlayer();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Prefer keeps its own numbering, read here so a write happens only when the mapped
            // value actually changes.
            int curPlayer = Prefer.getPlayerSettingType(mContext);
            switch (ret) {
                case 1:             // VLC
                    if (curPlayer != 1) {
                        Logp.d(TAG, "[" + curPlayer + "] ==> to VLC ");
                        Prefer.setPlayerSettingType(mContext, 1);
                    }
                    break;
                case 2:             // IJK
                    if (curPlayer != 3) {
                        Logp.d(TAG, "[" + curPlayer + "] ==> to IJK ");
                        Prefer.setPlayerSettingType(mContext, 3);
                    }
                    break;
                case 3:             // EXO2
                    if (curPlayer != 0) {
                        Logp.d(TAG, "[" + curPlayer + "] ==> to EXO ");
                        Prefer.setPlayerSettingType(mContext, 0);
                    }
                    break;
                default:            // default
                    Logp.d(TAG, "Don't change live player setting !");
                    break;
            }
        }

        return ret;
    }

    /**
     * 1:VLC / 2:IJK / 3:EXO2 / other: unchanged
     *
     * @return
     */
    private int getPlayerVod() {
        // Same mapping as getPlayerLive, applied to the player setting that Prefer keeps under
        // false.
        if (!isDataValid()) return 0;
        int ret = 0;
        if (mProfilePlayer != null) {
            try {
                ret = mProfilePlayer.getVodPlayer();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            int curPlayer = Prefer.getVodPlayerSettingType(mContext, false);
            switch (ret) {
                case 1:             // VLC
                    if (curPlayer != 1) {
                        Logp.d(TAG, "[" + curPlayer + "] ==> to VLC ");
                        Prefer.setVodPlayerSettingType(mContext, false, 1);
                    }
                    break;
                case 2:             // IJK
                    if (curPlayer != 3) {
                        Logp.d(TAG, "[" + curPlayer + "] ==> to IJK ");
                        Prefer.setVodPlayerSettingType(mContext, false, 3);
                    }
                    break;
                case 3:             // EXO2
                    if (curPlayer != 0) {
                        Logp.d(TAG, "[" + curPlayer + "] ==> to EXO ");
                        Prefer.setVodPlayerSettingType(mContext, false, 0);
                    }
                    break;
                default:            // default
                    Logp.d(TAG, "Don't change vod player setting !");
                    break;
            }
        }

        return ret;
    }

    /**
     * 1:VLC / 2:IJK / 3:EXO2 / other: unchanged
     *
     * @return
     */
    private int getPlayerSeries() {
        // Same mapping again, written to the player setting that Prefer keeps under true, which
        // this class reads for series.
        if (!isDataValid()) return 0;
        int ret = 0;
        if (mProfilePlayer != null) {
            try {
                ret = mProfilePlayer.getSeriesPlayer();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            int curPlayer = Prefer.getVodPlayerSettingType(mContext, true);
            switch (ret) {
                case 1:             // VLC
                    if (curPlayer != 1) {
                        Logp.d(TAG, "[" + curPlayer + "] ==> to VLC ");
                        Prefer.setVodPlayerSettingType(mContext, true, 1);
                    }
                    break;
                case 2:             // IJK
                    if (curPlayer != 3) {
                        Logp.d(TAG, "[" + curPlayer + "] ==> to IJK ");
                        Prefer.setVodPlayerSettingType(mContext, true, 3);
                    }
                    break;
                case 3:             // EXO2
                    if (curPlayer != 0) {
                        Logp.d(TAG, "[" + curPlayer + "] ==> to EXO ");
                        Prefer.setVodPlayerSettingType(mContext, true, 0);
                    }
                    break;
                default:            // default
                    Logp.d(TAG, "Don't change series player setting !");
                    break;
            }
        }

        return ret;
    }

    private Boolean getPlayerActive() {
        if (!isDataValid()) return false;
        if (mProfilePlayer != null)
            return mProfilePlayer.getInactive();
        else
            return false;
    }

    private int getPlayerCreateBy() {
        if (!isDataValid()) return 0;
        if (mProfilePlayer != null)
            return mProfilePlayer.getCreatedBy();
        else
            return 0;
    }

    private int getPlayerUpdatedBy() {
        if (!isDataValid()) return 0;
        if (mProfilePlayer != null)
            return mProfilePlayer.getUpdatedBy();
        else
            return 0;
    }

    private String getPlayerCreatedDate() {
        if (!isDataValid()) return "";
        if (mProfilePlayer != null)
            return mProfilePlayer.getCreatedDate();
        else
            return "";
    }

    private String getPlayerUpdatedDate() {
        if (!isDataValid()) return "";
        if (mProfilePlayer != null)
            return mProfilePlayer.getUpdatedDate();
        else
            return "";
    }

    /**
     * Reads entry no of mServerList and stores its profile id under that index. The index no must
     * lie between 0 and size minus 1, because only a NullPointerException is caught here.
     */
    private int getServerProfileID(int no) {
        if (!isDataValid()) return 0;
        int ret = 0;

        try {
            ret = mServerList.get(no).getProfileID();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret != Prefer.getServerProfileID(mContext, no)) {
            Prefer.setServerProfileID(mContext, no, ret);
            Logp.d(TAG, "[Update] profileId (" + no + ") : " + ret);
        }

        return ret;
    }

    /**
     * Stores the type of server entry no when it differs from the one saved for that index.
     */
    private int getServerType(int no) {
        if (!isDataValid()) return 0;
        int ret = 0;

        try {
            ret = mServerList.get(no).getType();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret != Prefer.getServerType(mContext, no)) {
            Prefer.setServerType(mContext, no, ret);
            Logp.d(TAG, "[Update] serverType (" + no + ") : " + ret);
        }

        return ret;
    }

    /**
     * Applies the blank and case rules per index: a null or empty name keeps the stored one, and a
     * change in letter case alone is not written.
     */
    private String getServerName(int no) {
        if (!isDataValid()) return "";
        String ret = "";

        try {
            ret = mServerList.get(no).getServerName();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret == null || ret.isEmpty()) {
            ret = "";
        } else if (!ret.equalsIgnoreCase(Prefer.getServerName(mContext, no))) {
            Prefer.setServerName(mContext, no, ret);
            Logp.d(TAG, "[Update] serverName (" + no + ") : " + ret);
        }

        return ret;
    }

    /**
     * Same per-index rules for the server URL, written only when it changes other than in letter
     * case.
     */
    private String getServerUrl(int no) {
        if (!isDataValid()) return "";
        String ret = "";

        try {
            ret = mServerList.get(no).getServerURL();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret == null || ret.isEmpty()) {
            ret = "";
        } else if (!ret.equalsIgnoreCase(Prefer.getServerUrl(mContext, no))) {
            Prefer.setServerUrl(mContext, no, ret);
            Logp.d(TAG, "[Update] serverUrl (" + no + ") : " + ret);
        }

        return ret;
    }

    /**
     * Same per-index rules for the EPG URL; an empty value returns "" and keeps the stored one.
     */
    private String getServerEpgUrl(int no) {
        if (!isDataValid()) return "";
        String ret = "";

        try {
            ret = mServerList.get(no).getEpgurl();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret == null || ret.isEmpty()) {
            ret = "";
        } else if (!ret.equalsIgnoreCase(Prefer.getServerEpgUrl(mContext, no))) {
            Prefer.setServerEpgUrl(mContext, no, ret);
            Logp.d(TAG, "[Update] serverEpgUrl (" + no + ") : " + ret);
        }

        return ret;
    }

    /**
     * Per-index flag, written whenever it differs, including a change to false.
     */
    private boolean getServerUsePassword(int no) {
        if (!isDataValid()) return false;
        boolean ret = false;

        try {
            ret = mServerList.get(no).getUsePassword();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret != Prefer.getServerUsePassword(mContext, no)) {
            Prefer.setServerUsePassword(mContext, no, ret);
            Logp.d(TAG, "[Update] usePassword (" + no + ") : " + ret);
        }

        return ret;
    }

    /**
     * Same per-index rules for the user name; the name itself is logged on change.
     */
    private String getServerUserName(int no) {
        if (!isDataValid()) return "";
        String ret = "";

        try {
            ret = mServerList.get(no).getUsername();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret == null || ret.isEmpty()) {
            ret = "";
        } else if (!ret.equalsIgnoreCase(Prefer.getServerUserName(mContext, no))) {
            Prefer.setServerUserName(mContext, no, ret);
            Logp.d(TAG, "[Update] username (" + no + ") : " + ret);
        }

        return ret;
    }

    /**
     * The password is compared with equals, so a change in letter case alone is written, and only
     * a masked marker is logged.
     */
    private String getServerPassword(int no) {
        if (!isDataValid()) return "";
        String ret = "";

        try {
            ret = mServerList.get(no).getPassword();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ret == null || ret.isEmpty()) {
            ret = "";
        } else if (!ret.equals(Prefer.getServerPassword(mContext, no))) {
            Prefer.setServerPassword(mContext, no, ret);
            Logp.d(TAG, "[Update] password (" + no + ") : ****");
        }

        return ret;
    }


    /**
     * Public. After a response whose data has no server list, mServerList is null, size() throws
     * and the catch returns 0. Before any response, isDataValid already returns 0.
     */
    public int getServerTotalNum() {
        if (!isDataValid()) return 0;
        int ret = 0;

        try {
            ret = mServerList.size();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reads the top-level result code rather than a value under data; the callback only logs it,
     * and it has no effect on the flag passed to onResponse.
     */
    private int getApiResult() {
        if (!isDataValid()) return 0;
        int ret = 0;

        try {
            ret = mStoResult.getApiResult();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reports the outcome of checkStoServer: onResponse(true) after an HTTP 200 with data was
     * applied, onResponse(false) for any other HTTP answer, and onFailure with code 0 when the
     * call itself fails.
     */
    public interface onCallback {
        void onResponse(boolean bValid);
        void onFailure(int code);
    }

    public void checkStoServer(Context mContext, onCallback callback) {
        // The parameter shadows the static field, so the class name is needed to store it; every
        // Prefer access made by the getters uses this value.
        StoApiService.mContext = mContext;

        // A new client and Retrofit instance are built on every call. Interceptors run in the
        // order they are added, so the logging one sees each request before the api-key header is
        // set.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // header replaces any api-key header already on the request, and the
                        // method and body are carried over unchanged.
                        Request original = chain.request();
                        // Modify the original request by adding a new header
                        Request modified = original.newBuilder()
                                .header("api-key", "YOUR_API_KEY")
                                .method(original.method(), original.body())
                                .build();
                        return chain.proceed(modified);
                    }
                })
                .build();

        // The base URL comes from the stalker.sto.url system property when it is set, otherwise
        // from the built-in default. Gson turns the JSON body into StoControlApiResult.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("stalker.sto.url", "https://api.example/api/profiles/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Logp.e(TAG, "[StoControlApiResult] request !");

        StoControlApi service = retrofit.create(StoControlApi.class);
        // Sends the action "getallbymac" together with the device MAC address and the model id.
        Call<StoControlApiResult> call = service.stoControl("getallbymac", Utils.getMacAddress(mContext), Define.getModelId());

        // enqueue returns at once, and the result arrives later on a callback that Retrofit
        // delivers on the Android main thread. checkStoServer itself returns nothing.
        call.enqueue(new Callback<StoControlApiResult>() {
                    @Override
                    public void onResponse(Call<StoControlApiResult> call, retrofit2.Response<StoControlApiResult> response) {
                        Logp.e(TAG, "[StoControlApiResult] onResponse: " + response.code());
                        // Only status 200 is accepted; 201 or 204, as well as 404 or 500, fall
                        // through to onResponse(false).
                        if (response.code() == 200) {
                            StoControlApiResult result = response.body();
                            // Stored before the validity check, so a 200 with a null body or no
                            // data replaces any earlier result, and every getter then returns
                            // defaults.
                            mStoResult = result;

                            // The order below matters only for the player and server getters,
                            // which read fields that are assigned just before them.
                            if (isDataValid()) {
                                Logp.e(TAG, "===== [StoControlApiResult: Data] =====");
                                // Data:IMG, COLOR
                                boolean useDeviceIMG = getUseDeviceIMG();
                                Logp.e(TAG, "== useDeviceIMG : " + useDeviceIMG);

                                boolean useAppIMG = getUseAppIMG();
                                Logp.e(TAG, "== useAppIMG : " + useAppIMG);

                                boolean useAppColorCursor = getUseAppColorCursor();
                                Logp.e(TAG, "== useAppColorCursor : " + useAppColorCursor);

                                String appColorCursor = getAppColorCursor();
                                Logp.e(TAG, "== appColorCursor : " + appColorCursor);

                                // Data:REMOTE type
                                int remoteType = getRemoteType();
                                Logp.e(TAG, "== remoteType : " + remoteType);

                                // Data:MENU type
                                int menuType = getMenuType();
                                Logp.e(TAG, "== menuType : " + menuType);

                                // Data:VPN:Status
                                int VPNStatus = getOpenVPNStatus();
                                Logp.e(TAG, "== OpenVPNStatus : " + VPNStatus);

                                // Data:VPN:Config
                                String OpenVPNConfigURL = getOpenVPNConfigURL();
                                Logp.e(TAG, "== OpenVPNConfigURL : " + OpenVPNConfigURL);

                                // Data:VPN:Auth
                                int OpenVPNAuthType = getOpenVPNAuthType();
                                Logp.e(TAG, "== Auth type : " + OpenVPNAuthType);

                                String OpenVPNUserName = getOpenVPNUserName();
                                Logp.e(TAG, "== Username : " + OpenVPNUserName);

                                String OpenVPNUserPass = getOpenVPNUserPass();
                                // Only a marker is logged for a non-empty password, and an empty
                                // one logs nothing after the label.
                                Logp.e(TAG, "== Password : " + (OpenVPNUserPass.isEmpty() ? "" : "****"));

                                // Data:vodType
                                int vodType = getVodType();
                                Logp.e(TAG, "== vodType : " + vodType);

                                // Data:Lock
                                boolean deviceLock = getDeviceLock();
                                Logp.e(TAG, "== Device Lock : " + deviceLock);

                                // Data:language
                                int defaultLanguage = getDefaultLanguage();
                                Logp.e(TAG, "== Language : " + defaultLanguage);

                                // Data:Player
                                mProfilePlayer = mStoResult.getData().getProfilePlayer();
                                if (mProfilePlayer != null) {
                                    Logp.w(TAG, "===== [StoControlApiResult: Profile Player =====");

                                    int playerLive = getPlayerLive();
                                    Logp.w(TAG, "== Live Player from STO : " + playerLive);

                                    int playerVod = getPlayerVod();
                                    Logp.w(TAG, "== Vod Player from STO : " + playerVod);

                                    int playerSeries = getPlayerSeries();
                                    Logp.w(TAG, "== Series Player from STO : " + playerSeries);

                                    Logp.w(TAG, "   ======================================");
                                } else {
                                    Logp.w(TAG, "===== [StoControlApiResult: Profile Player not found =====");
                                }

                                // Data:Servers
                                mServerList = mStoResult.getData().getServers();
                                if (mServerList != null && !mServerList.isEmpty()) {
                                    int totalNum = getServerTotalNum();
                                    Logp.e(TAG, "===== [StoControlApiResult: List size : " + mServerList.size() + ", Server total : " + totalNum);
                                    // The index i runs from 0 to size minus 1, which keeps each
                                    // per-index getter inside the list and matches the Prefer
                                    // slots to the server order.
                                    for (int i = 0; i < mServerList.size(); i++) {
                                        int profileID = getServerProfileID(i);
                                        Logp.e(TAG, "   == profileID : " + profileID);

                                        int type = getServerType(i);
                                        Logp.e(TAG, "   == type : " + type);

                                        String serverName = getServerName(i);
                                        Logp.e(TAG, "   == serverName : " + serverName);

                                        String serverURL = getServerUrl(i);
                                        Logp.e(TAG, "   == serverURL : " + serverURL);

                                        String epgurl = getServerEpgUrl(i);
                                        Logp.e(TAG, "   == epgurl : " + epgurl);

                                        boolean usePassword = getServerUsePassword(i);
                                        Logp.e(TAG, "   == usePassword : " + usePassword);

                                        String username = getServerUserName(i);
                                        Logp.e(TAG, "   == username : " + username);

                                        String password = getServerPassword(i);
                                        Logp.e(TAG, "   == password : " + (password.isEmpty() ? "" : "****"));

                                        Logp.e(TAG, "   ======================================");
                                    }
                                } else {
                                    Logp.e(TAG, "   ====================== [No Server List] ====================");
                                }

                                int getApiResult = getApiResult();
                                Logp.e(TAG, "[StoControlApiResult] getApiResult = " + getApiResult);

                                // Reached only after every setting above has been copied into
                                // Prefer, so the caller can read Prefer right away.
                                callback.onResponse(true);
                                return;
                            }
                        }

                        // Reached for any status other than 200, and for a 200 whose body or data
                        // is missing.
                        Logp.e(TAG, "==== [StoControlApiResult: Nooooo Data!] =====");
                        callback.onResponse(false);
                    }

                    @Override
                    public void onFailure(Call<StoControlApiResult> call, Throwable t) {
                        Logp.e(TAG, "onFailure: " + t.getMessage());
                        // Called for transport errors such as a missing network, and for a body
                        // Gson cannot parse; the code passed on is always 0.
                        callback.onFailure(0);
                    }
                }
        );

    }

    /**
     * Routes OkHttp log lines to Logp under the tag "OkHttp". What reaches Logp is set by the
     * level, and at NONE no lines are produced.
     */
    private static HttpLoggingInterceptor httpLoggingInterceptor() {
        return new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String s) {
                Logp.d("OkHttp", s);
            }
        }).setLevel(HttpLoggingInterceptor.Level.NONE);
    }

}
