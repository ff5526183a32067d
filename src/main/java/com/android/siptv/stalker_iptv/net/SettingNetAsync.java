/*
 * Sends one-off HTTP requests for device authorization, app version info, weather data and a
 * reserved-portal list, and reports each outcome through a listener callback. A lazily created
 * singleton keeps the most recently started task in a static field so cancel() can stop it, and
 * each request method overwrites that field. Requests run through HttpNetAsyc with an HttpCallback
 * that reads the response map's "BODY" entry. The reserved-portal list is cached on the instance,
 * and later calls answer from memory while that cache is non-empty.
 */
package com.android.siptv.stalker_iptv.net;

import android.content.Context;
import android.os.AsyncTask;

import com.android.siptv.stalker_iptv.define.Define;
import com.android.siptv.stalker_iptv.define.PortalActivationData;
import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.EncUtils;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingNetAsync {
    private final String TAG = "SettingNetAsync";

    private static SettingNetAsync sInstance;
    /**
     * Holds the latest request task and is shared by every method, so starting a new request
     * replaces the reference and cancel() only reaches the most recent one.
     */
    private static AsyncTask mNetAsync;

    /**
     * Set on every reserved-portal completion, even an empty one, but reused only when non-empty,
     * so an empty result leads to a new download on the next call.
     */
    private List<PortalActivationData> mPortalActivationDataList;

    private SettingNetAsync() {

    }

    public static SettingNetAsync getInstance() {
        if (sInstance == null) {
            sInstance = new SettingNetAsync();
        }
        return sInstance;
    }

    /**
     * Returns true only when a task exists and was not already cancelled; cancel(true) asks
     * AsyncTask to interrupt the running worker thread.
     */
    public boolean cancel() {
        if(mNetAsync == null)
        {
            return false;
        }

        if (mNetAsync.isCancelled() == false) {
            Logp.w(TAG, "=========== Try cancel ==========");
            mNetAsync.cancel(true);
            return true;
        } else {
            return false;
        }
    }

    public boolean checkMac(final Context ct, int nMac, final OnAuthResultListener l) {
        String strMac = "";

        // A stored flag skips the network check, because once the server has answered OK, later
        // calls report true at once without contacting it.
        boolean bIsDoneAuth = Prefer.getCheckAuthFlag(ct);

        if (bIsDoneAuth) {
            Logp.e(TAG, "Auth check is already done !!");
            l.response(true);
            return true;
        } else {
            // Colons are stripped, so AA:BB:CC:DD:EE:FF is posted as a=AABBCCDDEEFF.
            strMac = Utils.getMacAddress(ct).replace(":", "");

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("Dates", Dates.getCurrentDateTime());

            String connURL = Define.DownloadUrl[1] + "homeiptv/cms/x_php/check_product_mac.php";

            Logp.d(TAG, "handleMessage : [1] connecting to " + connURL);

            // Only this method stops an earlier request before overwriting the shared task
            // reference.
            cancel();
            mNetAsync = new HttpNetAsyc(ct, connURL, paramsMap, new HttpCallback() {
                public void response(Map<String, ?> result) {
                    try {
                        if (result != null) {
                            String strBody = (String) result.get("BODY");
                            Logp.v(TAG, "BODY:" + strBody);

                            if (strBody != null && strBody.length() > 0) {
                                Logp.e(TAG, strBody);

                                JSONObject jData = new JSONObject(strBody);
                                String strStatus = jData.getString("status");
                                String strErrorCode = jData.getString("error_code");

                                // Only status OK persists the auth flag, and only FAIL together
                                // with error_code E1003 reports false.
                                if(strStatus.equals("OK"))
                                {
                                    Logp.e(TAG, "Auth check done !!");
                                    Prefer.setCheckAuthFlag(ct, true);
                                    l.response(true);
                                    return;
                                }
                                else if(strStatus.equals("FAIL") && strErrorCode.equals("E1003"))
                                {
                                    Logp.e(TAG, "Auth check fail !" + strStatus);
                                    l.response(false);
                                    return;
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Every other outcome lands here and is reported as authorized without setting
                    // the flag, so the check runs again on the next call. That covers a null
                    // result, an empty body, bad JSON, a missing key or any other status and code
                    // pair.
                    l.response(true);
                }
            }).execute("POST", "a=" + strMac);

            return true;
        }

    }

    /**
     * Posts a fixed app id and passes app_name, version_name, version and the optional notes to
     * the listener. bDownload plays no part in the request and is only echoed back.
     */
    public boolean checkSwVersion(final Context ct, final boolean bDownload, final OnSoftwareListener l) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("Dates", Dates.getCurrentDateTime());

        String connURL = Utils.getDownloadUrl(ct) + "check_app_version.php";
        Logp.w(TAG, "Connecting to " + connURL + ", app id : siptv_kali, download : " + bDownload);

        mNetAsync = new HttpNetAsyc(ct, connURL, paramsMap, new HttpCallback() {
            public void response(Map<String, ?> result) {
                try {
                    if (result != null) {
                        String strBody = (String) result.get("BODY");

                        if (strBody != null && strBody.length() > 0) {
                            Logp.e(TAG, strBody);

                            JSONObject jData = new JSONObject(strBody);
                            String strAppName = jData.getString("app_name");
                            String strVersion = jData.getString("version");
                            String strVersionName = jData.getString("version_name");
                            String strDesc = "";
                            // Only notes is optional; a missing app_name, version or version_name
                            // throws and ends in the empty-string fallback below.
                            if (jData.has("notes")) {
                                strDesc = jData.getString("notes");
                            }

                            l.response(strAppName, strVersionName, strVersion, strDesc, bDownload);

                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any failure yields four empty strings, and the caller has to read that as
                // meaning no version info.
                l.response("", "", "", "", bDownload);
            }
        }).execute("POST", "a=siptv_kali");

        return true;
    }

    /**
     * Hands the raw weather JSON to the listener unparsed, or null when there is no result or the
     * body is empty. It runs on the thread-pool executor, so it is not queued behind tasks started
     * with execute(), which share one serial executor.
     */
    public boolean getWeatherInfo(final Context ct, String strCityId, final OnWeatherListener l) {
        String strUrl = "https://api.openweathermap.org/data/2.5/weather?q=" + strCityId + "&appid=YOUR_OPENWEATHERMAP_APP_ID";
        mNetAsync = new HttpNetAsyc(ct, strUrl, null, new HttpCallback() {
            public void response(Map<String, ?> result) {

                if (result != null) {
                    String strBody = (String) result.get("BODY");
                    Logp.e(TAG, strBody);
                    if (strBody != null && strBody.length() > 0) {
                        l.response(strBody);
                        return;
                    }
                }

                l.response(null);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * Answers synchronously from the cache when it holds entries. Otherwise it downloads the
     * encrypted list, then decrypts, parses, caches and reports it asynchronously.
     */
    public void checkReservedPortal(final Context ct, final OnReservedPortalListener l) {
        if (mPortalActivationDataList != null && mPortalActivationDataList.size() > 0) {
            l.response(mPortalActivationDataList);
            return;
        }

        String connURL = Utils.getDownloadUrl(ct) + "check_reserved_portal.json.enc";
        Logp.e(TAG, "Portal URL ==> " + connURL);

        mNetAsync = new HttpNetAsyc(ct, connURL, null, result -> {
            List<PortalActivationData> portalActivationDataList = new ArrayList<>();

            // With no result the listener still receives an empty list, which is cached too, so
            // the next call retries the download.
            if (result == null) {
                mPortalActivationDataList = portalActivationDataList;
                l.response(portalActivationDataList);
                return;
            }

            try {
                String strBody = (String) result.get("BODY");

                if (strBody != null && strBody.length() > 0) {
                    // The portal list is always served encrypted
                    final byte[] decryptBytes = EncUtils.decryptAES256(strBody.getBytes(StandardCharsets.UTF_8));
                    strBody = new String(decryptBytes);

                    JSONObject jData = new JSONObject(strBody);
                    // Expects an object whose "items" array holds objects with "url" and "pin";
                    // each one becomes an activation entry flagged true.
                    JSONArray jArray = jData.getJSONArray("items");

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObj = jArray.getJSONObject(i);
                        portalActivationDataList.add(new PortalActivationData(jObj.getString("url"), jObj.getString("pin"), true));

                        // Only the last entry is logged, with its pin masked.
                        if (i == (jArray.length() - 1)) {
                            Logp.e(TAG, "============== Last ================");
                            Logp.e(TAG, "url => " + jObj.getString("url"));
                            Logp.e(TAG, "pin => ****");
                            Logp.e(TAG, "====================================");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Because this runs in finally, the listener is called exactly once on every path;
                // after a decryption or parse error it receives whatever entries were added before
                // the failure, possibly none.
                mPortalActivationDataList = portalActivationDataList;
                l.response(portalActivationDataList);
            }
        }).execute("GET");
    }

    public interface OnAuthResultListener {
        void response(boolean bAuthDone);
    }

    public interface OnSoftwareListener {
        /**
         * Arguments arrive in the order used by checkSwVersion, so strVersion carries version_name
         * and strVersionNum carries version.
         */
        void response(String strAppName, String strVersion, String strVersionNum, String strDesc, boolean bDownload);
    }

    public interface OnWeatherListener {
        void response(String strWeatherJson);
    }

    public interface OnReservedPortalListener {
        void response(List<PortalActivationData> portalActivationDataList);
    }
}
