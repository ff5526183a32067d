/*
 * Runs the startup chain behind the intro screen. Once storage permission is granted and a network
 * is seen, one message starts two checks that run side by side. One branch checks the device's MAC
 * against a download server, trying the other server once on failure, then refreshes stored portal
 * URLs by pin code. The other branch queries the Sto server and may merge its server list into the
 * stored portals. The flags isCheckReservePortal and isCheckSto gate INTRO_STEP_GO_NEXT, so login
 * or settings opens only after both branches report, and then the activity finishes.
 */
package com.android.siptv.stalker_iptv.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.db.PortalActivationDB;
import com.android.siptv.stalker_iptv.define.Define;
import com.android.siptv.stalker_iptv.define.PortalActivationData;
import com.android.siptv.stalker_iptv.dialog.ProgressBarEx;
import com.android.siptv.stalker_iptv.net.SettingNetAsync;
import com.android.siptv.stalker_iptv.portal.Portal;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.receiver.ScreenOnReceiver;
import com.android.siptv.stalker_iptv.sto.StoApiService;
import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.LanguageUtil;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IntroActivity extends AppCompatActivity {
    private static final String TAG = IntroActivity.class.getSimpleName();

    /**
     * Request code shared by both permission requests and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_OK = 1;
    /**
     * getPermission needs both entries granted, while the rationale check looks only at the write
     * permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /* Intro Steps */
    private static final int INTRO_STEP_CHECK_NET = 0;
    /**
     * Message codes read by handleMessage. They are not a strict sequence: CHECK_NET fans out to
     * CHECK_MAC and the Sto query, and several steps end by posting GO_NEXT.
     */
    private static final int INTRO_STEP_CHECK_MAC = 1;
    private static final int INTRO_STEP_CHECK_RESERVED_PORTAL = 2;
    private static final int INTRO_STEP_CHECK_STO_SERVER = 3;
    private static final int INTRO_STEP_GO_NEXT = 4;
    /**
     * Posted only by the Sto callback when the device is locked; it opens settings without calling
     * finish().
     */
    private static final int INTRO_STEP_AUTH_ERROR = 5;

    private ProgressBarEx mProgressDialog;
    private Context mContext;
    /**
     * Index into Define.DownloadUrl; the retry path flips it between 0 and 1.
     */
    private int mServerNum = 0;
    /**
     * Zero on the first MAC attempt and one after a failed attempt; CHECK_NET resets it to zero.
     */
    private int mRetryCount = 0;
    /**
     * Set by the first onAvailable network callback. It is volatile because checkPermission also
     * reads it, and the callback may run on another thread.
     */
    private volatile boolean isCheckMac = false;
    /**
     * Makes sure INTRO_STEP_CHECK_NET is posted at most once, whether permission or network
     * arrives last.
     */
    private boolean isChainStarted = false;
    /**
     * Each flag becomes true when its branch finishes; GO_NEXT goes on only when both are true,
     * and then clears them.
     */
    private boolean isCheckSto = false;
    private boolean isCheckReservePortal = false;
    /**
     * Kept so unRegister removes the same instance; a non-null value also means the screen
     * receiver was registered.
     */
    private ConnectivityManager.NetworkCallback networkCallback = null;
    private ScreenOnReceiver mScreenOnReceiver = new ScreenOnReceiver();
    private Map<String, String> mHeaders;
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the activity weakly so queued messages do not keep a destroyed activity alive; a
     * message that arrives after collection is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<IntroActivity> mActivity;

        public MyHandler(IntroActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IntroActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //init SharedPref only this app
        mContext = this;
        // Loaded again in checkPermission once storage permission is confirmed.
        Prefer.loadSharedPreferencesFromFile(this);

        //hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //set content view
        setContentView(R.layout.activity_intro);

        mHeaders = new HashMap<String, String>();
        mHeaders.put("Dates", Dates.getCurrentDateTime());

        // Stays on screen through the whole chain and is dismissed in onDestroy or on the offline
        // exit below.
        showProgressDialog(getString(R.string.now_loading));

        //check external storage permission
        checkPermission();

        // checkPermission has just run while isCheckMac was still false, so it cannot start the
        // chain. The chain starts from onAvailable once this callback is registered, or from the
        // permission result if that comes later.
        register(this);

        // Offline at launch: go straight to settings and close. register has already run, so
        // onDestroy still unregisters the callback and the receiver.
        if (!Utils.isInternetConnect(this)) {
            dismissProgressDialog();
            ServerManager.goSetting(this, false);
            finish();
        }
    }

    private void showProgressDialog(String msg) {
        // Drops any existing dialog first so two calls do not leave an earlier dialog on screen.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();//NOTE : for clear exist dialog
            mProgressDialog = null;
        }

        mProgressDialog = new ProgressBarEx(this, msg);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // A dialog that exists but is not showing keeps its reference.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void updateProgressDialog(String msg) {
        if (mProgressDialog != null) {
            mProgressDialog.updateMessage(msg);
        }
    }

    /**
     * Dismisses the dialog before the window goes away, then undoes what register set up in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        unRegister();
        super.onDestroy();
    }

    @SuppressLint("LongLogTag")
    private void handleMessage(Message msg) {
        Logp.d(TAG, "Handle message => " + msg.what);
        switch (msg.what) {
            case INTRO_STEP_CHECK_NET:
                // A fresh chain starts from the stored server, not the other one.
                mRetryCount = 0;
                if (Utils.isInternetConnect(mContext)) {
                    //check Sto
                    StoApiService.getInstance().checkStoServer(getApplicationContext(), mStoReceiveCallback);
                    mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_MAC));
                } else {
                    //show broken internet error
                    String title = mContext.getString(R.string.msg_internet_error_title);
                    String msgUpdateFailed = mContext.getString(R.string.msg_not_connect_internet);
                    // The dialog cannot be cancelled, so OK and finish() is the only way out when
                    // there is no connection.
                    new AlertDialog.Builder(mContext)
                        .setTitle(title)
                        .setMessage(msgUpdateFailed)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
                }
                break;
            case INTRO_STEP_CHECK_MAC:
                // On retry, 1 - mServerNum toggles the index: a failed server 0 is retried as 1
                // and a failed 1 as 0, so only indices 0 and 1 are ever reached this way.
                if (mRetryCount > 0) {
                    //check another server
                    mServerNum = 1 - mServerNum;
                } else {
                    mServerNum = Prefer.getServerNum(this, 0);
                }

                // An index past the end of Define.DownloadUrl resets the stored value to 0 and
                // skips the MAC check. For example, with one URL, a failed server 0 toggles to 1,
                // which is at least 1, so this branch runs.
                if (mServerNum >= Define.DownloadUrl.length) {
                    Logp.e(TAG, "getDownloadServerUrl : Invalid server num : " + mServerNum + ", retry : " + mRetryCount);

                    //reset server num
                    Prefer.setServerNum(this, 0);
                    mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_GO_NEXT));
                } else {
                    // The result arrives in onAuthResultListener, which either retries or moves
                    // on.
                    SettingNetAsync.getInstance().checkMac(this, mServerNum, onAuthResultListener);
                }
                break;
            case INTRO_STEP_CHECK_RESERVED_PORTAL:
                // Reached only after a MAC check succeeds. The lambda loads the received list into
                // the activation DB before any pin lookup.
                SettingNetAsync.getInstance().checkReservedPortal(this, list -> {
                    PortalActivationDB.setup(getApplicationContext());
                    PortalActivationDB.getInstance().updateList(list);

                    /* Update stored portal URLs from the activation DB by portal pin code */
                    int portalType = 0;
                    // Only portals of type 0 are checked for a new URL.
                    ArrayList<Portal> catPortalList = new ArrayList<Portal>();
                    PortalManager.getInstance(this).getPortalList(portalType, catPortalList, false);

                    for (Portal pitem : catPortalList) {
                        String strPin = Prefer.getPortalPinCode(IntroActivity.this, pitem.getId());
                        Logp.d(TAG, ">>>>> id : " + pitem.getId() + ", pincode : " + strPin + ", url : " + pitem.getUrl());
                        // A portal with no stored pin is left as it is.
                        if (strPin.isEmpty()) continue;

                        PortalActivationData item = PortalActivationDB.getInstance().searchByPinCode(strPin);
                        if (item == null) {
                            Logp.e(TAG, "Not found item from DB by pincode : " + strPin);
                            continue;
                        }

                        // Rejects a DB match whose pin is empty or differs from the stored pin.
                        if (item.getPinCode().isEmpty() || !item.getPinCode().equals(strPin)) {
                            Logp.e(TAG, "Item pincode is invalid : " + item.getPinCode());
                            continue;
                        }

                        Logp.i(TAG, "DB >>>>> Pin code : " + item.getPinCode() + ", Url : " + item.getUrl());

                        if(!Utils.isValidUrl(item.getUrl())) {
                            Logp.e(TAG, "Item URL is invalid : " + item.getUrl());
                            continue;
                        }

                        // Writes to preferences only when the URL changed, keyed by portal type
                        // and id.
                        if (!pitem.getUrl().equals(item.getUrl())) {
                            Logp.i(TAG, ">>>>> Portal URL is updated from " + Prefer.getPortalUrlExt(IntroActivity.this, portalType, pitem.getId()) + " to " + item.getUrl() + " for pincode " + item.getPinCode());
                            Prefer.setPortalUrlExt(IntroActivity.this, portalType, pitem.getId(), item.getUrl());
                        }
                    }

                    // Set even when no URL changed; the branch counts as done as soon as the list
                    // arrives.
                    isCheckReservePortal = true;
                    mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_GO_NEXT));
                });
                break;
            case INTRO_STEP_CHECK_STO_SERVER:
                // Sto reported new data, so the server entries in preferences are merged into the
                // stored portals before this branch is marked done.
                checkNewPortal(this);
                isCheckSto = true;
                mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_GO_NEXT));
                break;
            case INTRO_STEP_GO_NEXT:
                // The first GO_NEXT only logs and the second does the work. Clearing the flags
                // makes any later duplicate GO_NEXT do nothing.
                if (isCheckReservePortal && isCheckSto) {
                    isCheckReservePortal = false;
                    isCheckSto = false;

                    LanguageUtil.getInstance().setLanguage(mContext);
                    int type, number;
                    boolean isShortcut = false;
                    PortalManager mPortalManager = PortalManager.getInstance(this);
                    type = mPortalManager.getActivePortalType();
                    number = mPortalManager.getActivePortal(type);

                    // With no active portal (negative type or number ≤ 0), the user goes to
                    // settings with the shortcut flag set; otherwise straight to login with that
                    // portal.
                    if (type < 0 || number <= 0) {
                        // goto setting
                        isShortcut = true;
                        ServerManager.goSetting(IntroActivity.this, isShortcut);
                    } else {
                        // goto login with active portal
                        ServerManager.goLogin(IntroActivity.this, type, number, isShortcut);
                    }

                    SettingNetAsync.getInstance().cancel();
                    finish();
                } else {
                    Logp.d(TAG, "Portal is not ready yet >>>>> Sto : " + isCheckSto + ", Reserved portal " + isCheckReservePortal);
                }
                break;
            case INTRO_STEP_AUTH_ERROR:
                // The activity stays open here; nothing in this step calls finish().
                ServerManager.goSetting(IntroActivity.this, false);
                break;
        }
    }

    private StoApiService.onCallback mStoReceiveCallback =
            new StoApiService.onCallback() {
                @Override
                public void onResponse(boolean flag) {
                    // The device lock is checked before the flag, so a locked device goes to
                    // settings whatever the Sto result is.
                    if (Prefer.getDeviceLock()) {
                        mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_AUTH_ERROR));
                        return;
                    }
                    // true means there is portal data to merge, which CHECK_STO_SERVER handles;
                    // false means nothing to merge, so the Sto branch is marked done at once.
                    if (flag) {
                        mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_STO_SERVER));
                    } else {
                        isCheckSto = true;
                        mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_GO_NEXT));
                    }
                }

                @Override
                public void onFailure(final int statusCode) {
                    // A failed Sto call still counts as done, so GO_NEXT is not held up by it.
                    isCheckSto = true;
                    Logp.d(TAG, "Fail to connect Sto server!");
                    mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_GO_NEXT));
                }
            };

    private void showAuthMsgBox() {
        String title = mContext.getString(R.string.error_mac_address_title);
        // The device MAC address goes on its own line under the error text.
        String msg = mContext.getString(R.string.error_mac_address_msg) + "\n"
                + Utils.getMacAddress(mContext);
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog cannot be cancelled, so this is the only exit: stop pending
                        // SettingNetAsync work and close.
                        SettingNetAsync.getInstance().cancel();
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    SettingNetAsync.OnAuthResultListener onAuthResultListener = new SettingNetAsync.OnAuthResultListener() {

        @Override
        public void response(boolean b) {
            // Results that arrive after the activity has begun finishing are ignored.
            if (isFinishing()) {
                return;
            }

            if (b) {
                // Saves the server that answered so the next launch tries it first.
                Prefer.setServerNum(IntroActivity.this, mServerNum);
                mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_RESERVED_PORTAL));
            } else {
                Logp.e(TAG, "response : INTRO_STEP_CHECK_MAC communication failed !!");
                // The first failure posts CHECK_MAC again with mRetryCount at 1, which flips
                // mServerNum; a second failure ends with the MAC error box.
                if (mRetryCount == 0) {
                    Logp.e(TAG, "response : INTRO_STEP_CHECK_MAC retry another server");
                    mRetryCount++;
                    mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_MAC));
                } else {
                    Logp.e(TAG, "response : couldn't connect all servers !");
                    showAuthMsgBox();
                }
            }
        }
    };


    /**
     * access to the external storage permission
     * @return permission boolean value
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean getPermission() {
        boolean extStore_perm_read;
        boolean extStore_perm_write;

        // Returns true only when both read and write are granted.
        extStore_perm_read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        extStore_perm_write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (extStore_perm_write && extStore_perm_read) { // when permission granted
            return true;
        } else {
            return false;
        }
    }

    /**
     * if not permitted to access external storage, user permit cannot use this app. so this function notify that this app use external storage and permit it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        // If granted, the chain starts here only when the network callback has already fired;
        // otherwise onAvailable starts it later.
        if(getPermission()) {
            Prefer.loadSharedPreferencesFromFile(this);
            if (Utils.isInternetConnect(mContext) && isCheckMac) {
                Logp.e(TAG, "checkPermission : Send msg > INTRO_STEP_CHECK_NET >> ");
                sendCheckNetOnce();
            }
        }else{
            // When the system suggests an explanation, the dialog makes the request after OK;
            // otherwise the request is made directly. Either way the answer comes to
            // onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // give user to notice like toast.
                externalStoragePermissionAlertDialog();
            }else{
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, MY_PERMISSIONS_REQUEST_OK);
            }
        }
    }

    private void register(Context context){
        mContext = context;
        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Only the first onAvailable acts: it records that a network was seen and, if permission
        // is already granted, starts the chain.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (!isCheckMac) {
                    isCheckMac = true;
                    Logp.e(TAG, "register : isCheckMac ");
                    if (getPermission()) {
                        Logp.e(TAG, "register : Send msg > INTRO_STEP_CHECK_NET >> ");
                        sendCheckNetOnce();
                    }
                }
            }

            @Override
            public void onLost(Network network) {
            }
        };
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // If registration throws, the exception is printed and the screen receiver below is still
        // registered.
        try {
            connectivityManager.registerNetworkCallback(
                    builder.build(), networkCallback);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Screen on and off broadcasts go to mScreenOnReceiver until unRegister.
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenOnReceiver, screenStateFilter);
    }

    /**
     * Synchronized so the permission path and the network callback cannot both pass the check and
     * post CHECK_NET twice.
     */
    private synchronized void sendCheckNetOnce() {
        if (!isChainStarted) {
            isChainStarted = true;
            mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_NET));
        }
    }

    private void unRegister(){
        // register sets networkCallback before registering the receiver, so this test also guards
        // the receiver unregister.
        if (networkCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch(Exception e) {
                e.printStackTrace();
            }
            unregisterReceiver(mScreenOnReceiver);
        }
    }

    /**
     * this alertDialog notify that this app use external storage and permit it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void externalStoragePermissionAlertDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setMessage(getString(R.string.permission_msg));
        alert.setTitle(getString(R.string.permission_alert));
        alert.setPositiveButton(getResources().getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The request is made only on OK, and the dialog cannot be cancelled, so the user
                // has to go through the system prompt.
                ActivityCompat.requestPermissions(IntroActivity.this, PERMISSIONS_STORAGE, MY_PERMISSIONS_REQUEST_OK);
                dialog.dismiss();
            }
        });
        alert.setCancelable(false);
        alert.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @SuppressLint("LongLogTag")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logp.e(TAG, "onRequestPermissionsResult- 0 : " + (permissions.length > 0 ? permissions[0] : ""));
        switch(requestCode) {
            case MY_PERMISSIONS_REQUEST_OK: // external permission
                // Only the first grant result is checked. If granted, checkPermission runs again,
                // checks both permissions and may start the chain.
                if (grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    checkPermission();
                } else {
                    // Both branches close the activity, whichever permission came first in the
                    // request.
                    if(permissions.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)){ //external storage read permission
                        finish();
                    }else{ // external storage write permission
                        finish();
                    }
                }
                break;
        }
    }

    /* Function for Searching new Portal list from Server */
    private void checkNewPortal(Context context) {
        // Reads ServerTotalNum server entries from preferences. Type-3 entries go to the
        // portal-type-1 list and all others to the type-0 list, each list numbered from 1. Only
        // one list is applied: type 0 if it is not empty, else type 1. For example, entry types
        // 0,3,0 give type-0 ids 1 and 2 and type-1 id 1, and only the type-0 list is applied.
        String strTitle, strUrl, strUsername, strPassword, strEpg;
        int portalType = 0; // 0 - original / 1 - internet
        int InternetVodType = Prefer.getRemoteType(context);
        int ServerTotalNum = Prefer.getServerTotalNum();
        ArrayList<Portal> catPortalList = new ArrayList<Portal>();
        ArrayList<Portal> cinePortalList = new ArrayList<Portal>();

        Logp.w(TAG, "remoteType : " + InternetVodType + " , ServerTotalNum : " + ServerTotalNum);

        try {
            // A count of zero or less means there is nothing to merge, so the stored portals stay
            // as they are.
            if (ServerTotalNum <= 0) {
                Logp.e(TAG, "Portal TotalNum is zero !");
                return;
            }

            int catId = 1; //from 1 ~ max
            int cineId = 1; //from 1 ~ max
            for (int i = 0; i < ServerTotalNum; i++) {
                strTitle = Prefer.getServerName(context, i);
                strUrl = Prefer.getServerUrl(context, i);
                strUsername = Prefer.getServerUserName(context, i);
                strPassword = Prefer.getServerPassword(context, i);

                int portal_type = Prefer.getServerType(context, i);
                strEpg = Prefer.getServerEpgUrl(context, i);
                Logp.d(TAG, "Server name : " + strTitle + " , type: " + portal_type + ", url : " + strUrl);
                if (portal_type == 3) {
                    cinePortalList.add(new Portal(cineId++, 1, strTitle, strUrl, strUsername, strPassword, "", true));
                } else {
                    Portal portal = new Portal(catId++, 0, strTitle, strUrl, strUsername, strPassword, "", true);
                    // An EPG URL is attached only when it is non-empty and valid; type-3 entries
                    // never get one.
                    if(!strEpg.isEmpty() && Utils.isValidUrl(strEpg)) {
                        Logp.e(TAG, "Valid epgUrl => " + strEpg);
                        portal.setEpgUrl(strEpg);
                    }

                    catPortalList.add(portal);
                }
            }

            if(catPortalList.size() > 0) {
                portalType = 0;
                applyPortalList(catPortalList, portalType, context);
            } else if(cinePortalList.size() > 0) {
                portalType = 1;
                applyPortalList(cinePortalList, portalType, context);
            } else {
                Logp.e(TAG, "Portal list is empty ! ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Function for comparing two portals
     * @return true: same item, false: different item
     * */
    private boolean comparePortalList(Portal a, Portal b) {
        // Two portals match when their ids are equal and their URLs are equal ignoring case.
        if (a.getId() != b.getId()) return false;
        if (!a.getUrl().equalsIgnoreCase(b.getUrl())) return false;

        Logp.d(TAG,"Same ID ==> " + a.getId() + ", Url ==> " + a.getUrl());

        return true;
    }

    /* Function for updating Portal list */
    private void applyPortalList(ArrayList<Portal> newCatList, int portalType, Context context) {
        // The remote type picks the merge mode: 1 replaces the stored list, 2 adds only portals
        // with new URLs, and any other value changes nothing.
        int InternetVodType = Prefer.getRemoteType(context);
        Logp.e(TAG, "===============================================================");
        ArrayList<Portal> oldCatList = new ArrayList<Portal>();
        int maxId = 0;

        /* Get old Portal list */
        PortalManager.getInstance(this).getPortalList(portalType, oldCatList, false);
        Logp.d(TAG,"remoteType : " + InternetVodType + ", Portal type : " + portalType + ", Portal list size : " + oldCatList.size());

        // Logs the stored list with passwords masked.
        for (int i = 0; i < oldCatList.size(); i++) {
            Logp.w(TAG, "======================================");
            Logp.w(TAG, "id : " + oldCatList.get(i).getId());
            Logp.w(TAG, "title : " + oldCatList.get(i).getTitle());
            Logp.w(TAG, "url : " + oldCatList.get(i).getUrl());
            if (!oldCatList.get(i).getUsername().isEmpty())
                Logp.w(TAG, "Username : " + oldCatList.get(i).getUsername());
            if (!oldCatList.get(i).getPassword().isEmpty())
                Logp.w(TAG, "Password : ****");
            Logp.w(TAG, "======================================");
        }

        switch (InternetVodType) {
            case 1: // wipe and add
                /* 1) delete all current list and add local portals first */
                for (Portal a : oldCatList) {
                    int portal_id = a.getId();
                    PortalManager.getInstance(context).removePortal(portalType, portal_id);
                }
                oldCatList.clear();

                /* 2) add local portals */
                Portal local_portal = new Portal(0, portalType, true);
                oldCatList.add(local_portal);

                /* 3) add updated portal list */
                for (Portal a : newCatList) {
                    Logp.e(TAG, "applyPortalList(WIPE_AND_ADD) - added name : " + a.getTitle());
                    oldCatList.add(a);
                    // New portals keep the ids 1..n given in checkNewPortal.
                    PortalManager.getInstance(this).storePortal(portalType, a.getId(), a);
                }

                /* 4) if there is exist active item and finally it goes exit again, then isntead of being changed active item for first(local) item, it keep active item. */
                int activeType = Prefer.getActivePortalTypeExt(mContext);
                int activeIdx = Prefer.getActivePortalIdxExt(mContext, activeType);
                // Keeps the active index if it belongs to this type and is within the new ids,
                // else falls back to 1. For example, active 3 with two new portals becomes 1,
                // while active 2 stays 2.
                if (activeType == portalType && activeIdx <= newCatList.size()) {
                    PortalManager.getInstance(context).setActivePortal(portalType, activeIdx);
                } else {
                    PortalManager.getInstance(context).setActivePortal(portalType, 1);
                }
                break;
            case 2: // add only
                Iterator<Portal> iter = newCatList.iterator();
                //add only if new item and not duplicated
                while (iter.hasNext()) {
                    Portal a = iter.next();

                    // maxId is the id of the last entry, not the largest id. For example, old ids
                    // 1,2,5 give 5, so the next added portal gets 6 and the one after gets 7,
                    // since each addition goes to the end.
                    if (oldCatList.size() > 0) {
                        maxId = oldCatList.get(oldCatList.size() - 1).getId();
                    }

                    // Compares by exact URL against the stored list, which is read again on each
                    // call, so a portal added earlier in this loop also counts as existing.
                    if (foundExistPortal(portalType, a))
                        continue;

                    Logp.w(TAG,"==================> Add New portal , portal type : "  + portalType);
                    Logp.w(TAG,"id : " + a.getId());
                    Logp.w(TAG,"title : " + a.getTitle());
                    Logp.w(TAG,"url : " + a.getUrl());
                    // Replaces the id that checkNewPortal assigned.
                    a.setId(++maxId);
                    oldCatList.add(a);
                    PortalManager.getInstance(this).storePortal(portalType, a.getId(), a);
                }
                break;
            default:
                Logp.e(TAG, "applyPortalList(NO ACTION)");
                break;
        }

        Logp.e(TAG, "===============================================================");
    }

    /* Function for Searching existent Portal list */
    private boolean foundExistPortal(int portalType, Portal a) {
        // Reads the stored portals on every call; the URL check is case-sensitive, unlike
        // comparePortalList.
        ArrayList<Portal> portal_list = new ArrayList<Portal>();
        PortalManager.getInstance(this).getPortalList(portalType, portal_list, false);

        for (int j = 0; j < portal_list.size(); j++) {
            if (a.getUrl().equals(portal_list.get(j).getUrl())) {
                Logp.d(TAG,"==================> Found exist portal ");
                Logp.d(TAG,"id : " + portal_list.get(j).getId());
                Logp.d(TAG,"title : " + portal_list.get(j).getTitle());
                Logp.d(TAG,"url : " + portal_list.get(j).getUrl());
                return true;
            }
        }
        return false;
    }
}
