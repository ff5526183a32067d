/*
 * Runs a portal-selection screen. It shows the clock, the device ID, the IP address and the
 * network state, and hosts a PortalNewFragment in framePortals. Key presses open the settings,
 * VPN, player, language, PIN and import dialogs. Network callbacks post INTRO_STEP_* messages to
 * mHandler, and handleMessage chains them: network check, MAC authorisation (skipped on a
 * quickstart launch), reserved-portal URL refresh, then a silent software-version check. A newer
 * server version raises a badge count on the settings dialog, while a manual update check leads
 * through a PIN prompt and a confirm dialog to DownloadAsync. Its DownloadCallback methods then
 * either hand the APK to the package installer or install it through su, and every handled message
 * first stops at an error dialog when the device-lock preference is set.
 */
package com.android.siptv.stalker_iptv.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.db.PortalActivationDB;
import com.android.siptv.stalker_iptv.define.Define;
import com.android.siptv.stalker_iptv.define.LanguageInfo;
import com.android.siptv.stalker_iptv.define.PortalActivationData;
import com.android.siptv.stalker_iptv.dialog.ButtonListDialog;
import com.android.siptv.stalker_iptv.dialog.MessageDialog;
import com.android.siptv.stalker_iptv.dialog.PinCodeDialog;
import com.android.siptv.stalker_iptv.dialog.SettingOptionDialog;
import com.android.siptv.stalker_iptv.dialog.VpnOptionDialog;
import com.android.siptv.stalker_iptv.download.DownloadAsync;
import com.android.siptv.stalker_iptv.download.DownloadCallback;
import com.android.siptv.stalker_iptv.net.LoginService;
import com.android.siptv.stalker_iptv.net.SettingNetAsync;
import com.android.siptv.stalker_iptv.portal.Portal;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.portal.PortalNewFragment;
import com.android.siptv.stalker_iptv.service.StalkerApplication;
import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.Files;
import com.android.siptv.stalker_iptv.util.LanguageUtil;
import com.android.siptv.stalker_iptv.util.LocaleWrapper;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.StorageFileListTask;
import com.android.siptv.stalker_iptv.util.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PortalLeanbackActivity extends LeanbackActivity implements
        DownloadCallback {

    private static final String TAG = "PortalLeanbackActivity";

    private static final int CODE_IMPORT = 42;

    /**
     * Message what codes for handleMessage. Each step's success posts the next one. DOWNLOAD is
     * sent only when the version listener runs with show true, and INSTALL only after a completed
     * download.
     */
    private static final int INTRO_STEP_CHECK_NET = 0;
    private static final int INTRO_STEP_CHECK_RESERVED_PORTAL = 1;
    private static final int INTRO_STEP_CHECK_SW = 2;
    private static final int INTRO_STEP_DOWNLOAD = 3;
    private static final int INTRO_STEP_INSTALL = 4;

    /**
     * Defaulted in initValues and replaced by the name the version check returns. The same value
     * builds both the download URL and the local file path, so they always match.
     */
    private String mApkName;
    private String mServerVersionName;
    private int mServerVersionCode;
    /**
     * versionCode of the running app, read once in initValues and compared against
     * mServerVersionCode on every version answer.
     */
    private int mInstalledVersion;
    private String mReleaseNotes;
    /**
     * Badge count for the settings dialog: server minus installed version, capped at 9, or 0 when
     * the app is current.
     */
    private int mVersionDifference;
    private String mConfigFileName;

    /**
     * Drives the intro steps. The static MyHandler keeps only a weak reference, so pending
     * messages do not keep the activity alive.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Handler on the thread that builds the activity, used for the clock refresh and the delayed
     * ID update. onDestroy clears all of its callbacks at once.
     */
    private Handler iHandler = new Handler();

    private TextView mDisplayMac;
    private TextView mIpAddrView;
    private TextView mNetworkStatus;
    private TextView mNetworkType;
    private ImageView mVpnImageView;

    private Context mContext;

    private TextView mTvTime;
    private TextView mTvDate;
    private TextView mTvWeek;

    /**
     * Created on the first startDownLoadAPK call and cleared in onDownloadComplete, so a later
     * download builds a fresh dialog.
     */
    private ProgressDialog pDialog;
    /**
     * Set in startDownLoadAPK and read again in onDownloadComplete to locate the downloaded APK.
     */
    private String mFolderPath;

    /**
     * Settings menu opened by the menu keys. It is kept so a version answer can update its badge
     * while it is open, and so onSettingOptionClick can close it.
     */
    private SettingOptionDialog mOptionDialog;

    /**
     * Becomes 1 when the activity is launched with intent_flag quickstart. That value makes
     * CHECK_NET skip the MAC check.
     */
    private int mQuickStart = 0;

    private MessageDialog mMessageDialog;

    /**
     * Held so unRegister can remove the same callback object that register added.
     */
    private ConnectivityManager.NetworkCallback networkCallback = null;

    // Update Time info
    private Runnable mUpdateDateTimeRunner = new Runnable() {
        @Override
        public void run() {
            mTvTime.setText(Dates.changeToStringFromTimeLong(System.currentTimeMillis()));
            mTvDate.setText(Dates.getCurrentDate());
            mTvWeek.setText(Dates.getCurrentWeek());

            // Removing before reposting keeps a single refresh chain, even if the runnable was
            // posted again while one was pending. The next refresh runs one minute later.
            iHandler.removeCallbacks(mUpdateDateTimeRunner);
            iHandler.postDelayed(mUpdateDateTimeRunner, (1000 * 60));
        }
    };

    // update Network Info
    private Runnable mUpdateNetworkInfo = new Runnable() {
        @Override
        public void run() {
            // Reports the network as up (arg1 1), which reruns the whole CHECK_NET step, including
            // the MAC check.
            mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_NET, 1, 0));
        }
    };

    /**
     * Forwards messages to the activity only while it is still reachable. Messages that arrive
     * after the activity is collected are dropped silently.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PortalLeanbackActivity> mActivity;

        private MyHandler(PortalLeanbackActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PortalLeanbackActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Finishes this screen for any ACTION_CLOSE_SYSTEM_DIALOGS broadcast with a non-null reason.
     * The home and recent-apps reasons only get their own log lines; other reasons finish the
     * screen too.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");

                if (reason != null) {
                    if (reason.equals("homekey")) {
                        Logp.d(TAG, ">>> Home Clcik Event");
                    } else if (reason.equals("recentapps")) {
                        Logp.d(TAG, ">>> Home Long Press Event");
                    }
                    finish();
                }
            }
        }
    };

    /**
     * Receives the server's version answer. show is false for the automatic CHECK_SW step and true
     * for the menu's update button, so only the manual path can open the download PIN prompt or
     * show the up-to-date toast.
     */
    private SettingNetAsync.OnSoftwareListener onCheckSoftwareListener = new SettingNetAsync.OnSoftwareListener() {
        @Override
        public void response(String appName, String versionName, String versionCode, String releaseNotes, boolean show) {
            if (isFinishing()) {
                return;
            }

            // An empty app name means the answer held nothing usable, so the fields and the badge
            // stay unchanged.
            if (appName.length() > 0) {
                mApkName = appName;
                mServerVersionName = versionName;
                mServerVersionCode = Integer.parseInt(versionCode);
                mReleaseNotes = releaseNotes;

                Logp.e(TAG, "Server version : " + mServerVersionName + ", app name : " + mApkName);
                Logp.e(TAG, "Server : " + mServerVersionCode + " Installed App : " + mInstalledVersion);
                Logp.e(TAG, "Notes : " + mReleaseNotes);

                if (mServerVersionCode > mInstalledVersion) {
                    // The difference feeds a single-digit badge. For example, server 25 against
                    // installed 12 gives 13, which is shown as 9.
                    int alarm = mServerVersionCode - mInstalledVersion;
                    if (alarm > 9) {
                        alarm = 9;
                    }
                    setAlarmNum(alarm);

                    if (show) {
                        mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_DOWNLOAD));
                    }
                } else {
                    clearAlarmNum();
                    Logp.d(TAG, getString(R.string.current_version_is_latest));

                    if (show == true) {
                        Logp.showToast(mContext, getString(R.string.current_version_is_latest));
                    }
                }
            } else {
                Logp.d(TAG, getString(R.string.loading_error_msg, "Software"));
            }
        }
    };

    /**
     * Result of the MAC check started in CHECK_NET. Success continues to the reserved-portal step;
     * failure shows a dialog whose only button finishes the screen.
     */
    SettingNetAsync.OnAuthResultListener onAuthResultListener = new SettingNetAsync.OnAuthResultListener() {
        @Override
        public void response(boolean authenticated) {
            if (isFinishing()) {
                return;
            }

            if (authenticated) {
                mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_RESERVED_PORTAL));
            } else {
                showAuthMsgBox();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before initValues and initViews, since both read it.
        mContext = this;

        setContentView(R.layout.activity_portal_leanback);
        Intent intent = getIntent();
        // Any flag value other than quickstart leaves mQuickStart at 0.
        if (intent.hasExtra("intent_flag")) {
            String flag = intent.getStringExtra("intent_flag");
            if (flag.equals("quickstart")) {
                mQuickStart = 1;
            }
        }

        Logp.e(TAG, "=============================");
        Logp.e(TAG, "QuickStart ==> " + mQuickStart);
        Logp.e(TAG, "=============================");

        initValues();
        initViews();

        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Catches home and recent-apps presses so the screen closes. It is unregistered in
        // onDestroy.
        registerReceiver(mBroadcastReceiver, homeFilter, null, null);

        // The intro chain starts from this callback: onAvailable for a matching network posts the
        // first CHECK_NET message.
        register(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the clock and the delayed ID updates. mUpdateNetworkInfo sits on mHandler, so it
        // has to be removed there separately.
        iHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacks(mUpdateNetworkInfo);
        unregisterReceiver(mBroadcastReceiver);

        unRegister();
        super.onDestroy();
    }

    /**
     * Sets the default APK name and reads the installed versionCode that later version answers are
     * compared against.
     */
    private void initValues() {
        mApkName = "siptv_kali.apk";
        mConfigFileName = "check_app_version.php";

        Logp.e(TAG, "===================================================");
        Logp.e(TAG, "Config file : " + mConfigFileName + " Apk Name : " + mApkName);
        mInstalledVersion = Utils.getAppVersionCode(mContext);
    }

    /**
     * Binds the status views and fills in what is known at startup. The network labels are filled
     * here only if a connection already exists; otherwise they wait for the first CHECK_NET
     * message.
     */
    private void initViews() {
        mDisplayMac = (TextView) findViewById(R.id.tv_mac_info);
        initDisplayMac(mContext);

        mIpAddrView = (TextView) findViewById(R.id.ip_addr);
        String ipAddress = Utils.getIPAddress(true);
        mIpAddrView.setText("IP " + ipAddress);

        mNetworkStatus = (TextView) findViewById(R.id.network_status_value);
        mNetworkType = (TextView) findViewById(R.id.network_type_value);
        mVpnImageView = (ImageView) findViewById(R.id.vpn_status);

        mTvTime = (TextView) findViewById(R.id.time);
        mTvDate = (TextView) findViewById(R.id.date);
        mTvWeek = (TextView) findViewById(R.id.week);

        // update time
        iHandler.post(mUpdateDateTimeRunner);

        TextView mStalkerVersion = (TextView) findViewById(R.id.stalker_version);
        mStalkerVersion.setText("Version: " + Utils.getAppVersionName(mContext));

        boolean network = Utils.isInternetConnect(PortalLeanbackActivity.this);
        if (network == true) {
            updateNetworkInfo(true);
        }
    }

    /**
     * Refreshes the status, IP and type labels. A tunnel interface, one whose name contains tun,
     * is labelled VPN when connected and turns the VPN icon on even when connect is false.
     */
    private void updateNetworkInfo(boolean connect) {
        String ifName = "";

        mVpnImageView.setVisibility(View.INVISIBLE);

        String type = Utils.getNetworkType(PortalLeanbackActivity.this);
        ifName = Utils.getNetInterface();

        if (connect == true) {
            setNetworkStatus(getString(R.string.portal_connected));
            String ipAddress = Utils.getIPAddress(true);
            mIpAddrView.setText("IP " + ipAddress);

            Logp.w(TAG, "Interface name is ====> " + ifName);
            if (ifName.contains("tun") == true) {
                setNetworkType("VPN");
            } else {
                setNetworkType(type);
            }
        } else {
            // On loss the IP label keeps its last value; only the status and type labels change.
            setNetworkStatus(getString(R.string.disconnected));
            clearNetworkType();
        }

        if (ifName.contains("tun") == true) {
            mVpnImageView.setVisibility(View.VISIBLE);
        } else {
            mVpnImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the ID for the active portal. Type 0 uses the Stalker MAC derived for that portal id;
     * every other type uses the device MAC.
     */
    public void initDisplayMac(Context context) {
        int type = PortalManager.getInstance(context).getActivePortalType();
        int id = PortalManager.getInstance(context).getActivePortal(type);

        Logp.w(TAG, "Type : " + type + ", Portal : " + id);

        if (type == 0) {
            mDisplayMac.setText("ID " + Utils.getStalkerMacAddress(context, 0, id));
        } else {
            mDisplayMac.setText("ID " + Utils.getMacAddress(context));
        }
    }

    /**
     * Makes the same choice as initDisplayMac, but for the portal currently selected in the
     * fragment. With no selection the device MAC is shown; with no fragment the label is left as
     * it was.
     */
    private void updateDisplayMac(Context context) {
        FragmentManager fm = getSupportFragmentManager();
        PortalNewFragment mFragment = (PortalNewFragment) fm.findFragmentById(R.id.framePortals);
        if (mFragment != null) {
            Portal portal = mFragment.getSelectedPortal();
            if (portal != null) {
                Logp.w(TAG, "Type : " + portal.getType() + ", Portal : " + portal.getId());
            }

            String mac = "";
            if (portal != null && portal.getType() == 0) {
                mac = "ID " + Utils.getStalkerMacAddress(context, 0, portal.getId());
            } else {
                mac = "ID " + Utils.getMacAddress(context);
            }
            Logp.e(TAG, mac);
            mDisplayMac.setText(mac);
        }
    }

    /**
     * Registers for networks matching a default NetworkRequest and turns availability and loss
     * into CHECK_NET messages with arg1 1 or 0. If registration throws, the error is printed and
     * the screen runs without network updates.
     */
    private void register(Context context) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Logp.showToast(mContext, "Internet is connected");
                Logp.e(TAG, "Internet is connected");

                // arg1 1 marks the network as up; handleMessage turns arg1 into its up flag.
                mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_NET, 1, 0));
            }

            @Override
            public void onLost(Network network) {
                Logp.showToast(mContext, "Network Connection is lost");
                Logp.e(TAG, "Network Connection is lost");

                // arg1 0 only updates the labels; no later step runs for a lost network.
                mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_NET, 0, 0));
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                Logp.d(TAG, "onCapabilitiesChanged");
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
                Logp.d(TAG, "onLinkPropertiesChanged");
                // Rereads the network 5 seconds after a link change and treats it as connected,
                // which also repeats the MAC check.
                mHandler.postDelayed(mUpdateNetworkInfo, 5000);
            }
        };

        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        try {
            cm.registerNetworkCallback(builder.build(), networkCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the callback added by register. Errors are printed and ignored so that onDestroy can
     * finish.
     */
    private void unRegister() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            if (networkCallback != null) {
                cm.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles clicks on the settings menu buttons, which are told apart by view id. It closes any
     * open settings dialog first and drops the reference, so the next menu key builds a new one.
     */
    public void onSettingOptionClick(View v) {
        if (mOptionDialog != null && mOptionDialog.isShowing()) {
            mOptionDialog.dismiss();
            mOptionDialog = null;
        }

        switch (v.getId()) {
            case R.id.setting_menu_url_import_usb_btn:
                Logp.e(TAG, ">>>>> setting_menu_url_import_usb_btn");
                // Lists .txt files on mounted storage. An empty list is reported as missing USB
                // storage or a missing file, depending on mountedUsb.
                new StorageFileListTask((mountedUsb, file_list) -> {
                    if (file_list.size() == 0) {
                        if (!mountedUsb) {
                            Logp.e(TAG, "No USB Storage. Please insert");
                            Utils.showCustomToast(PortalLeanbackActivity.this, mContext.getString(R.string.import_error_no_usb));
                        } else {
                            Logp.e(TAG, "File Not found");
                            Utils.showCustomToast(PortalLeanbackActivity.this, mContext.getString(R.string.import_error_no_file, ".txt"));
                        }
                    } else {
                        ButtonListDialog dialog = new ButtonListDialog(PortalLeanbackActivity.this, R.string.settings_import);
                        for (int i = 0; i < file_list.size(); i++) {
                            String filePath = file_list.get(i);
                            // Each button shows the file name after the last slash and imports
                            // that file when chosen. Only the first button gets true as its last
                            // argument.
                            dialog.addButton(filePath.substring(filePath.lastIndexOf("/") + 1),
                                    () -> {
                                        // try-with-resources closes the reader after parsing. A
                                        // file that cannot be opened is only logged, because
                                        // parsePortalFile handles its own read errors.
                                        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
                                            parsePortalFile(reader);
                                        } catch (IOException e) {
                                            Logp.e(TAG, e.getLocalizedMessage());
                                        }
                                    },
                                    i == 0);
                        }
                        dialog.show();
                    }
                }).execute(".txt");
                break;

            case R.id.setting_menu_update_btn:
                Logp.e(TAG, ">>>>> setting_menu_update_btn");
                // Passing true as show makes the answer toast when the app is current and open the
                // download PIN prompt when it is newer.
                SettingNetAsync.getInstance().checkSwVersion(mContext, true, onCheckSoftwareListener);
                break;

            case R.id.setting_menu_player_setting_btn:
                Logp.e(TAG, ">>>>> setting_menu_player_setting_btn");
                showPlayerSettingDialog();
                break;

            case R.id.setting_menu_menu_language_btn:
                Logp.e(TAG, ">>>>> setting_menu_menu_language_btn");
                showMenuLanguageDialog();
                break;

            case R.id.setting_menu_pin_change_btn:
                changePincode();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_F8:
            case KeyEvent.KEYCODE_PROG_YELLOW:
                // The current badge count is passed in so the dialog opens with it; later answers
                // reach it through setAlarmNum.
                mOptionDialog = new SettingOptionDialog(this, mVersionDifference);
                mOptionDialog.show();
                return true;

            case KeyEvent.KEYCODE_F7:
            case KeyEvent.KEYCODE_PROG_BLUE:
                VpnOptionDialog vpnDlg = new VpnOptionDialog(this);
                // Stores the dialog's choice as the VPN preference: true when confirmed, false
                // otherwise.
                vpnDlg.setOnApplyListener((confirm) -> {
                    Logp.e(TAG, "vpnOption >>>> " + confirm);
                    if (confirm) {
                        Prefer.setVpnConnect(this, true);
                    } else {
                        Prefer.setVpnConnect(this, false);
                    }
                });
                vpnDlg.show();

                return true;

            // Update the displayed MAC for the newly selected portal
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // The delay gives focus time to move before the selected portal is read. The key
                // still falls through to super.onKeyDown.
                iHandler.postDelayed(() -> updateDisplayMac(mContext), 500);
                break;

            case KeyEvent.KEYCODE_BACK:
                // Return to live TV if the service is valid
                if (LoginService.getInstance().isServiceValid()
                        && ((StalkerApplication) getApplicationContext()).checkTvActivity()) {
                    ServerManager.startLive(this);
                }
                // finish runs whether or not live TV was started.
                finish();
                return true;

            // Other keys go to the portal fragment, and its result is returned as is. Without the
            // fragment, the activity's default handling applies.
            default: {
                FragmentManager fm = getSupportFragmentManager();
                PortalNewFragment mFragment = (PortalNewFragment) fm.findFragmentById(R.id.framePortals);
                if (mFragment != null) {
                    return mFragment.onKeyDown(keyCode, event);
                }
            }
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Offers three players and stores a number: VLC as 1, IJK as 3, EXO as 0. Only the button
     * whose value matches the stored type gets true as its last argument; for example, a stored 3
     * marks only IJK.
     */
    private void showPlayerSettingDialog() {
        ButtonListDialog dialog = new ButtonListDialog(mContext, R.string.settings_player);

        // Read once when the dialog opens, so the lambdas log this old value, not the new choice.
        final int settingPlayer = Prefer.getPlayerSettingType(this);

        dialog.addButton(R.string.vlc_player,
                () -> {
                    Logp.e(TAG, "Set VLC Player " + settingPlayer);
                    Prefer.setPlayerSettingType(this, 1);
                },
                settingPlayer == 1);

        dialog.addButton(R.string.ijk_player,
                () -> {
                    Logp.e(TAG, "Set IJK Player " + settingPlayer);
                    Prefer.setPlayerSettingType(this, 3);
                },
                settingPlayer == 3);

        dialog.addButton(R.string.exo_player,
                () -> {
                    Logp.e(TAG, "Set EXO Player " + settingPlayer);
                    Prefer.setPlayerSettingType(this, 0);
                },
                settingPlayer == 0);

        dialog.show();
    }

    /**
     * Lists a system entry followed by each LanguageInfo. The selected entry gets true as its last
     * argument, matched without regard to case. Choosing an entry saves it as the OSD language and
     * recreates the activity.
     */
    private void showMenuLanguageDialog() {
        ButtonListDialog dialog = new ButtonListDialog(mContext, R.string.iptv_language_option);

        ArrayList<LanguageInfo> menuList = LanguageUtil.getInstance().getMenuList(mContext);
        String language = Prefer.getOsdLanguage(this);
        Logp.w(TAG, "Language : " + language);

        dialog.addButton("system".toUpperCase(),
                () -> {
                    Logp.e(TAG, "Label : " + "system".toUpperCase()
                            + ", Menu language : " + "system");
                    LocaleWrapper.setDefault(mContext);
                    Prefer.setOsdLanguage(mContext, "system");
                    recreate();
                },
                language.equalsIgnoreCase("system"));

        for (LanguageInfo info : menuList) {
            Logp.d(TAG, "Label : " + info.getLabel() + ", Menu language : " + info.getLanguage());

            dialog.addButton(info.getLabel(),
                    () -> {
                        Logp.e(TAG, "Index : " + info.getIndex() + ", Label : " + info.getLabel());
                        LocaleWrapper.setLocale(info.getLanguage());
                        Prefer.setOsdLanguage(mContext, info.getLanguage());
                        recreate();
                    },
                    info.getLanguage().equalsIgnoreCase(language));
        }

        dialog.show();
    }

    /**
     * recreate() in showMenuLanguageDialog leads back here, so the new instance is built on a
     * context from LocaleWrapper.wrap after setLocale or setDefault has run.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    /**
     * Picks which PIN to change: adult uses PinCodeDialog type 2, server uses type 1. Both paths
     * confirm the old PIN before asking for a new one.
     */
    private void changePincode() {
        ButtonListDialog dialog = new ButtonListDialog(this, R.string.settings_menu_pin_change);
        dialog.addNoHighlightButton(R.string.settings_sub_menu_adult_pin_change, () -> confirmOldPinCode(2), true);
        dialog.addNoHighlightButton(R.string.settings_sub_menu_server_pin_change, () -> confirmOldPinCode(1), false);
        dialog.show();
    }

    /**
     * Asks for the existing PIN of the given type with mode 0 and action 3. Only a confirmed entry
     * opens setNewPincode; isConfirm false ends the flow.
     */
    private void confirmOldPinCode(int pincodeType) {
        PinCodeDialog pinCodeDialog = new PinCodeDialog(this, pincodeType);
        pinCodeDialog.setPinMode(0);
        pinCodeDialog.setPinAction(3);
        pinCodeDialog.setOnPinocdeInputListener(new PinCodeDialog.OnPincodeInputListener() {
            @Override
            public void onPincodeInputListener(boolean isConfirm, String pinCode) {
                Logp.d(TAG, "=========== PARENTAL_CHECK ================");
                if (isConfirm) {
                    Logp.d(TAG, "YES => Password correct ! ");
                    setNewPincode(pincodeType);
                }
            }
        });
        pinCodeDialog.show();
    }

    /**
     * Asks for a new PIN with mode 1 and action 2, then stores it as one int built from the first
     * four characters, the first character in the highest byte.
     */
    private void setNewPincode(int pincodeType) {
        PinCodeDialog pinCodeDialog = new PinCodeDialog(this, pincodeType);
        pinCodeDialog.setPinMode(1);
        pinCodeDialog.setPinAction(2);
        pinCodeDialog.setOnPinocdeInputListener(new PinCodeDialog.OnPincodeInputListener() {
            @Override
            public void onPincodeInputListener(boolean bool, String pincode) {
                Logp.d(TAG, "=========== PARENTAL_CHANGE ================");
                Logp.d(TAG, "<onPincodeInputListener> bool : " + bool);
                if (bool) {
                    byte b1 = (byte)pincode.charAt(0);
                    byte b2 = (byte)pincode.charAt(1);
                    byte b3 = (byte)pincode.charAt(2);
                    byte b4 = (byte)pincode.charAt(3);
                    // Packing example: "1234" has char codes 0x31, 0x32, 0x33 and 0x34, which give
                    // 0x31323334 = 825373492. The entry must have at least four characters for the
                    // charAt calls above.
                    int n = b1;
                    n <<= 8;
                    n |= b2;
                    n <<= 8;
                    n |= b3;
                    n <<= 8;
                    n |= b4;
                    // Type 1, the server PIN from changePincode, is saved as the app PIN. Any
                    // other type, here 2, becomes the parental PIN.
                    if (pincodeType == 1) {
                        Prefer.setAppPincode(PortalLeanbackActivity.this, n);
                    } else {
                        Prefer.setParentalPincode(PortalLeanbackActivity.this, n);
                    }
                }
            }
        });
        pinCodeDialog.show();
    }

    private void refresh(ArrayList<Portal> portals) {
        FragmentManager fm = getSupportFragmentManager();
        PortalNewFragment mFragment = (PortalNewFragment) fm.findFragmentById(R.id.framePortals);
        if (mFragment != null) {
            mFragment.applyPortalFile(portals, 0);
        }
    }

    /**
     * Reads lines of whitespace-separated fields: type, name and URL, then an optional user,
     * password and EPG URL. Lines starting with # or with fewer than three fields are skipped.
     * Stalker, xtream and numbered lines go into one list applied as type 0; m3u lines go into a
     * list applied as type 1.
     */
    private void parsePortalFile(BufferedReader reader) {
        String line = null;
        String[] word = null;
        String user = "";
        String passwd = "";
        String epgUrl;

        ArrayList<Portal> stalkerUserPortal = new ArrayList<>();
        ArrayList<Portal> m3uUserPortal = new ArrayList<>();

        try {
            // j numbers the type 0 portals and i numbers the m3u portals, each starting at 1. A
            // numbered line resets j.
            int j = 1;
            int i = 1;

            while ((line = reader.readLine()) != null) {
                Log.d("PORTAL", "readLine length = " + line.length());

                // skip comment lines
                if (line.startsWith("#") == true) {
                    continue;
                }

                // A line with leading whitespace gets an empty first field, so it reaches the
                // numeric branch with no digits and is dropped.
                word = line.split("\\s+");
                Logp.w(TAG, "word length is =" + word.length);

                String fragType = null;
                String portalName = null;
                String portalUrl = null;

                if (word.length < 3) {
                    continue;
                }

                fragType = word[0];
                portalName = word[1];
                portalUrl = word[2];
                Logp.w(TAG, "type => " + fragType);
                Logp.w(TAG, "name => " + portalName);
                Logp.w(TAG, "url => " + portalUrl);

                try {
                    Uri.parse(portalUrl);
                } catch (NullPointerException e) {
                    Logp.e(TAG, "URL IS NULL");
                    continue;
                }

                // The optional fields are reset on every line, so values never carry over from the
                // line before.
                if (word.length > 3) {
                    user = word[3];
                    Logp.w(TAG, "user => " + user);
                } else {
                    user = "";
                }

                if (word.length > 4) {
                    passwd = word[4];
                    Logp.w(TAG, "password => ****");
                } else {
                    passwd = "";
                }

                if (word.length > 5) {
                    epgUrl = word[5];
                    Logp.w(TAG, "epgUrl => " + epgUrl);
                } else {
                    epgUrl = "";
                }

                // Stalker lines may leave out credentials, which are stored only when both user
                // and password are present.
                if (fragType.equalsIgnoreCase("stalker")) {
                    if (user.isEmpty() == false && passwd.isEmpty() == false) {
                        stalkerUserPortal.add(new Portal(j++, 0, portalName, portalUrl, user, passwd, ""));
                    } else {
                        stalkerUserPortal.add(new Portal(j++, 0, portalName, portalUrl, ""));
                    }
                } else if (fragType.equalsIgnoreCase("xtream")) {
                    if (user.isEmpty() == false && passwd.isEmpty() == false) {
                        Logp.w(TAG, "user => " + user);
                        Logp.w(TAG, "password => ****");
                        Portal portal = new Portal(j++, 0, portalName, portalUrl, user, passwd, "");
                        if (epgUrl.isEmpty() == false && Utils.isValidUrl(epgUrl)) {
                            Logp.e(TAG, "Valid epgUrl => " + epgUrl);
                            portal.setEpgUrl(epgUrl);
                        }

                        stalkerUserPortal.add(portal);
                    } else {
                        Logp.e(TAG, "Invalid format ==> " + word.length);
                    }
                } else if (fragType.equalsIgnoreCase("m3u")) {
                    m3uUserPortal.add(new Portal(i++, 1, portalName, portalUrl, ""));
                } else {
                    // Any other first field counts as a slot number when it holds a digit, but the
                    // whole field must parse: 5 works, while p5 is skipped through the
                    // NumberFormatException.
                    String pos = fragType.replaceAll("[^0-9]", "");

                    if (pos.isEmpty() == false) {
                        try {
                            // The slot number replaces j, so the following type 0 lines continue
                            // from it. For example, "5 a url" gets id 5, and a stalker line after
                            // it gets id 6.
                            j = Integer.parseInt(fragType);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            continue;
                        }

                        // Only slots 1 to 10 are accepted.
                        if (j > 0 && j <= 10) {
                            stalkerUserPortal.add(new Portal(j++, 0, portalName, portalUrl, ""));
                        } else {
                            Logp.e(TAG, "Invalid format : " + word[0]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A read error discards everything parsed so far, so nothing is applied.
            e.printStackTrace();
            Toast.makeText(this, "Invalid file format", Toast.LENGTH_SHORT).show();
            return;
        }

        // The lists are applied only when the fragment exists; without it nothing is stored and no
        // toast appears.
        FragmentManager fm = getSupportFragmentManager();
        PortalNewFragment mFragment = (PortalNewFragment) fm.findFragmentById(R.id.framePortals);
        if (mFragment != null) {
            if (stalkerUserPortal.size() > 0) {
                mFragment.applyPortalFile(stalkerUserPortal, 0);
            }

            if (m3uUserPortal.size() > 0) {
                mFragment.applyPortalFile(m3uUserPortal, 1);
            }

            if (stalkerUserPortal.size() > 0 || m3uUserPortal.size() > 0) {
                Toast.makeText(this, "Import Success", Toast.LENGTH_SHORT).show();
            } else {
                Logp.e(TAG, "No valid line ");
                Toast.makeText(this, "Invalid file format", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Error dialog for a locked device. Both the Exit button and cancelling end in
     * ServerManager.finishAffinity.
     */
    private void authErrorDialog() {
        mMessageDialog = new MessageDialog(this);
        mMessageDialog.setDialogSetting(259, false, R.drawable.popup_icon_error);
        mMessageDialog.setTitle(R.string.error);
        mMessageDialog.setContent(R.string.auth_error_message);
        mMessageDialog.setCenterButton(R.string.exit, (dialog, which) -> {
            dialog.dismiss();
            ServerManager.finishAffinity(PortalLeanbackActivity.this);
        });
        mMessageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                Logp.d(TAG, " : cancel ");
                arg0.dismiss();
                ServerManager.finishAffinity(PortalLeanbackActivity.this);
            }
        });
        mMessageDialog.setFocusButton(2);
        mMessageDialog.show();
    }

    /**
     * Runs one intro step per message on mHandler's thread. arg1 carries the network-up flag,
     * which only the CHECK_NET step uses.
     */
    private void handleMessage(Message msg) {
        boolean up = (msg.arg1 > 0);

        Logp.d(TAG, "Handle message => " + msg.what);

        // Locked device: show the auth error and stop here
        if (Prefer.getDeviceLock()) {
            Logp.w(TAG, "=========== authErrorDialog ============");
            authErrorDialog();
            return;
        }

        switch (msg.what) {
            case INTRO_STEP_CHECK_NET:
                updateNetworkInfo(up);

                if (up == true) {
                    // A quickstart launch goes straight to the reserved-portal step; otherwise the
                    // MAC check's listener decides whether to continue.
                    if (mQuickStart > 0) {
                        mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_RESERVED_PORTAL));
                    } else {
                        // Server index read from preferences, with 0 as the default.
                        int server_address = Prefer.getServerNum(PortalLeanbackActivity.this, 0);
                        SettingNetAsync.getInstance().checkMac(PortalLeanbackActivity.this, server_address, onAuthResultListener);
                    }
                }
                break;

            case INTRO_STEP_CHECK_RESERVED_PORTAL:
                // Refreshes the local activation DB from the server answer. Then each type 0
                // portal whose stored PIN matches a DB entry with a valid, different URL gets that
                // URL saved. Portals without a PIN or without a match keep their URL.
                SettingNetAsync.getInstance().checkReservedPortal(this, reserveds -> {
                    PortalActivationDB.setup(getApplicationContext());
                    PortalActivationDB.getInstance().updateList(reserveds);

                    ArrayList<Portal> mList = new ArrayList<>();
                    PortalManager.getInstance(this).getPortalList(0, mList, false);

                    for (Portal p : mList) {
                        String pincode = Prefer.getPortalPinCode(this, p.getId());
                        Logp.d(TAG, ">>>>> id : " + p.getId() + ", url : " + p.getUrl());

                        if (pincode.isEmpty() == false) {
                            PortalActivationData item = PortalActivationDB.getInstance().searchByPinCode(pincode);
                            if (item == null) {
                                Logp.e(TAG, "Not found item from DB by pincode");
                                continue;
                            }

                            if (item.getPinCode().isEmpty() == false && item.getPinCode().equals(pincode)) {
                                Logp.i(TAG, "DB >>>>> Url : " + item.getUrl());

                                if (Utils.isValidUrl(item.getUrl()) == false) {
                                    Logp.e(TAG, "Item URL is invalid : " + item.getUrl());
                                    continue;
                                }

                                if (p.getUrl().equals(item.getUrl()) == false) {
                                    Logp.i(TAG, ">>>>> Portal URL is updated from "
                                            + Prefer.getPortalUrlExt(this, 0, p.getId())
                                            + " to " + item.getUrl());

                                    Prefer.setPortalUrlExt(this, 0, p.getId(), item.getUrl());
                                }
                            } else {
                                Logp.e(TAG, "Item pincode is invalid");
                            }
                        }
                    }

                    // Sent after the loop however many portals changed, so the version check
                    // follows once this callback runs.
                    mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_SW));
                });
                break;

            case INTRO_STEP_CHECK_SW:
                // show false: a newer version only updates the badge, without any prompt.
                SettingNetAsync.getInstance().checkSwVersion(this, false, onCheckSoftwareListener);
                break;

            case INTRO_STEP_DOWNLOAD:
                // Downloading needs the type 1 PIN, the same one the server PIN change stores.
                // Only a confirmed entry continues to systemUpdate.
                PinCodeDialog pinCodeDialog = new PinCodeDialog(this, 1);
                pinCodeDialog.setPinMode(0);
                pinCodeDialog.setPinAction(3);
                pinCodeDialog.setOnPinocdeInputListener(new PinCodeDialog.OnPincodeInputListener() {
                    @Override
                    public void onPincodeInputListener(boolean isConfirm, String pinCode) {
                        Logp.d(TAG, "=========== PARENTAL_CHECK ================");
                        if (isConfirm) {
                            Logp.d(TAG, "YES => Password correct ! ");
                            systemUpdate();
                        }
                    }
                });
                pinCodeDialog.show();
                
                break;

            case INTRO_STEP_INSTALL:
                try {
                    // Install errors are only printed; the screen stays as it is.
                    installDownloadedAPK(mApkName);
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows the release notes with OK and Cancel. OK starts the download from Utils.getDownloadUrl
     * with mApkName appended; Cancel only logs. The dialog is not cancelable, so one of the two
     * buttons must be chosen.
     */
    private void systemUpdate() {
        String title = getString(R.string.new_version_download_title, mServerVersionName);
        String msg = mReleaseNotes + "\n\n" + getString(R.string.new_version_ask_download);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = Utils.getDownloadUrl(mContext) + mApkName;
                        startDownLoadAPK(url);
                    }
                });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logp.d(TAG, "Sw update canceled");
            }
        });

        builder.setCancelable(false);

        builder.show();
    }

    /**
     * Shows a 0 to 100 progress dialog, deletes existing .apk files from the output folder, then
     * starts DownloadAsync with the folder and file name. This activity receives the progress and
     * completion callbacks.
     */
    private void startDownLoadAPK(String Url) {
        if (pDialog == null) {
            String msg = getString(R.string.downloading_apk_msg);
            pDialog = new ProgressDialog(PortalLeanbackActivity.this);
            pDialog.setMessage(msg);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setOwnerActivity(PortalLeanbackActivity.this);
            pDialog.setMax(100);
            pDialog.setProgress(0);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        mFolderPath = Files.getOutputMediaPath(mContext).getAbsolutePath();
        Logp.e(TAG, "mFolderPath :" + mFolderPath);

        Files.deleteExtFile(mFolderPath, ".apk");

        String down_url = Url;
        Logp.e(TAG, "down url :" + down_url);

        new DownloadAsync(down_url, this).execute(mFolderPath, mApkName);
    }

    @Override
    public void onDownloadProgress(int progress) {
        // Progress that arrives after the dialog was dismissed is ignored.
        if (pDialog != null) {
            pDialog.setProgress(progress);
        }
    }

    @Override
    public void onDownloadComplete(boolean success) {
        // Set to null so the next download builds a new dialog.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
        // A failed download is not handed to the installer.
        if (!success) {
            return;
        }

        // Remote type 3 hands the APK to the installer through a FileProvider content URI with
        // read permission, then closes this screen. Other types install it through su in the
        // INSTALL step.
        if (Define.REMOTE_CONTROL_TYPE == 3) {
            File file = new File(mFolderPath + File.separator + mApkName);
            Logp.e(TAG, "ApkFile path : " + file);
            Logp.e(TAG, "Authority : " + getPackageName() + ".fileprovider");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri contentUri = FileProvider.getUriForFile(
                    PortalLeanbackActivity.this,
                    getPackageName() + ".fileprovider", file);
            Logp.e(TAG, "contentUri : " + contentUri);

            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            startActivity(intent);

            finish();
        } else {
            mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_INSTALL));
        }
    }

    /**
     * Starts su, writes a pm install -r command for the downloaded file followed by exit, then
     * waits for su to end. The -r flag lets the package replace the installed one, and the wait
     * blocks the thread that called it, here mHandler's.
     */
    private void installDownloadedAPK(String apkName) throws IOException, InterruptedException {
        DataOutputStream out = null;
        Process process = null;
        String suPath = "/system/xbin/su";

        Runtime runtime = Runtime.getRuntime();

        // Built from the same output path startDownLoadAPK used, so it points at the downloaded
        // file.
        String storedAppName = Files.getOutputMediaPath(mContext).getAbsolutePath() + File.separator
                + apkName;
        Logp.v(TAG, "storedAppName :" + storedAppName);

        try {
            process = runtime.exec(suPath);

            // The path is quoted so that spaces or quotes in it reach pm as one argument.
            String cmd = "pm install -r " + shellQuote(storedAppName) + "\n";
            Logp.d(TAG, "install command :" + cmd);

            out = new DataOutputStream(process.getOutputStream());

            out.writeBytes(cmd);
            out.writeBytes("exit\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // su may be missing, so the process and stream can be null here
            if (out != null) {
                // Closing the stream after exit is written lets su finish, so waitFor can return.
                out.flush();
                out.close();
            }
            if (process != null) {
                process.waitFor();
            }
        }
        Logp.v(TAG, "installDownloadedAPK : done");
    }

    /**
     * Wraps the value in single quotes and turns each inner quote into '\'' so the shell reads it
     * literally. For example, a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Reports that the MAC was refused and shows the device MAC. The only button calls
     * SettingNetAsync cancel and finishes the screen; the dialog is not cancelable.
     */
    private void showAuthMsgBox() {
        String title = mContext.getString(R.string.error_mac_address_title);
        String msg = "";

        msg = mContext.getString(R.string.error_mac_address_msg) + "\n" + Utils.getMacAddress(mContext);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingNetAsync.getInstance().cancel();

                        finish();
                    }
                });

        builder.setCancelable(false);

        builder.show();
    }

    /**
     * Stores the badge count for settings dialogs opened later and pushes it to one that is
     * already open.
     */
    private void setAlarmNum(int irdetoFlag) {
        mVersionDifference = irdetoFlag;

        if (mOptionDialog != null) {
            mOptionDialog.setAlarmNum(mVersionDifference);
        }
    }

    /**
     * Resets the stored badge count and clears it on an open settings dialog.
     */
    private void clearAlarmNum() {
        mVersionDifference = 0;

        if (mOptionDialog != null) {
            mOptionDialog.clearAlarmNum();
        }
    }

    /**
     * Null-guarded update that also makes the label visible again after a clear.
     */
    private void setNetworkStatus(CharSequence status) {
        if (mNetworkStatus != null) {
            mNetworkStatus.setText(status);
            mNetworkStatus.setVisibility(View.VISIBLE);
        }
    }

    private void clearNetworkStatus() {
        if (mNetworkStatus != null) {
            mNetworkStatus.setText("");
            mNetworkStatus.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the type label. clearNetworkType empties and hides it when the network is lost.
     */
    private void setNetworkType(CharSequence type) {
        if (mNetworkType != null) {
            mNetworkType.setText(type);
            mNetworkType.setVisibility(View.VISIBLE);
        }
    }

    private void clearNetworkType() {
        if (mNetworkType != null) {
            mNetworkType.setText("");
            mNetworkType.setVisibility(View.INVISIBLE);
        }
    }
}
