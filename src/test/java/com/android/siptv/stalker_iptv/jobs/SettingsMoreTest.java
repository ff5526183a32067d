/*
 * Drives PortalLeanbackActivity under Robolectric through its remote-key settings jobs: activation
 * codes, importing a portal list from a /storage volume, downloading and installing an update, the
 * player, PIN and language menus, and the VPN switch together with TVListActivity. Each test
 * starts the settings screen through startSettings. That helper records the controller in
 * mControllers, tells the registered network callbacks that the network is up and lets queued work
 * run; tearDown later destroys every recorded screen that is still alive. Keys reach the app
 * through Remote.press, and waitUntil polls Remote.waitFor so downloads and HTTP calls can finish
 * before the assertions read Prefer, PortalManager, toasts or the top dialog. setUp clears the
 * PortalManager and PortalActivationDB singletons and installs a connected Ethernet network, so
 * every test begins from the same state.
 */
package com.android.siptv.stalker_iptv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.android.siptv.stalker_iptv.jobs.Remote.idle;
import static com.android.siptv.stalker_iptv.jobs.Remote.texts;
import static com.android.siptv.stalker_iptv.jobs.Remote.topDialog;
import static com.android.siptv.stalker_iptv.jobs.Remote.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.StandIns;
import com.android.siptv.stalker_iptv.activity.PortalLeanbackActivity;
import com.android.siptv.stalker_iptv.activity.TVListActivity;
import com.android.siptv.stalker_iptv.db.PortalActivationDB;
import com.android.siptv.stalker_iptv.define.PortalActivationData;
import com.android.siptv.stalker_iptv.dialog.ButtonListDialog;
import com.android.siptv.stalker_iptv.dialog.PinCodeDialog;
import com.android.siptv.stalker_iptv.dialog.PortalCodeDialog;
import com.android.siptv.stalker_iptv.dialog.SettingOptionDialog;
import com.android.siptv.stalker_iptv.dialog.VpnOptionDialog;
import com.android.siptv.stalker_iptv.portal.Portal;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.portal.PortalNewFragment;
import com.android.siptv.stalker_iptv.portal.PortalNewDialog;
import com.android.siptv.stalker_iptv.sto.StoApiService;
import com.android.siptv.stalker_iptv.util.LocaleWrapper;
import com.android.siptv.stalker_iptv.util.Prefer;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.zip.ZipFile;

import de.blinkt.openvpn.api.ExternalOpenVPNService;
import stubs.server.StandInServers;

/** Settings jobs S6-S10 of PortalLeanbackActivity (activation code, USB import, update, menu, VPN) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SettingsMoreTest {
    /**
     * Shared by all tests; the assertions compare stored portal URLs, usernames and passwords
     * against the addresses and credentials it holds.
     */
    private static final StandInServers SERVERS = StandIns.get();

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Every activity started by startSettings or startLive, in start order. The language test
     * reads index 0 to reach the first settings screen after it was recreated, and tearDown walks
     * the list to shut each one down.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void setUp() {
        // Singletons keep the context of the test that made them; each test starts them anew.
        ReflectionHelpers.setStaticField(PortalManager.class, "mInstance", null);
        // Nulled so getInstance builds a new database; reservedPortal polls it after each start
        // until the reserved list is in.
        ReflectionHelpers.setStaticField(PortalActivationDB.class, "_instance", null);
        // The USB import reads files under /storage and the update writes the APK to external
        // storage, so both need these grants.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        // A connected Ethernet network, so connectivity checks made while the screens start see
        // the device online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : mControllers) {
            // Only screens not yet destroyed go through pause, stop and destroy, so a screen is
            // never destroyed twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // The menu-language test stores German; clearing this static keeps that locale from
        // applying to later tests.
        ReflectionHelpers.setStaticField(LocaleWrapper.class, "sLocale", null);
    }

    // ------------------------------------------------------------------ S6

    @Test
    public void activationCodeAddsItsReservedPortalAndUnknownCodeIsRefused() {
        PortalLeanbackActivity activity = startSettings();
        // The code dialog can only match a code once the reserved list is in PortalActivationDB,
        // so the test first waits for entry 1234.
        waitUntil("reserved portals synced", () -> reservedPortal("1234") != null);

        // The first digit key on the settings screen opens PortalCodeDialog, and the remaining
        // three digits complete the code 1234.
        press(activity, KeyEvent.KEYCODE_1);
        assertTrue(String.valueOf(topDialog()), topDialog() instanceof PortalCodeDialog);
        pressDigits(activity, "234");
        // The reserved portal is written to type 0 slot 1; the URL, PIN and active-slot checks
        // below show that the code's entry was copied there.
        waitUntil("portal added", () -> Prefer.isPortalExistExt(mApp, 0, 1));

        assertEquals(SERVERS.base + "/stalker_portal/c/", Prefer.getPortalUrlExt(mApp, 0, 1));
        assertEquals("1234", Prefer.getPortalPinCode(mApp, 1));
        assertEquals(1, PortalManager.getInstance(mApp).getActivePortal(0));
        // The new card shows the code text on screen.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("1234"));

        // 9999 is not in the reserved list, so after half a second slot 2 is still empty.
        pressDigits(activity, "9999");
        idle(500);
        assertFalse(Prefer.isPortalExistExt(mApp, 0, 2));
    }

    // ------------------------------------------------------------------ S7

    @Test
    public void importTxtFromUsbAddsPortalsOfEachType() throws Exception {
        // StorageFileListTask lists the files at the top of each volume under /storage.
        File storage = new File("/storage");
        // Remembers whether /storage was made here, so the finally block removes it only in that
        // case.
        boolean madeStorage = !storage.exists();
        // A random volume name keeps this run from meeting files left by another test.
        File volume = new File(storage, "s7-" + UUID.randomUUID());
        assertTrue("cannot create " + volume, volume.mkdirs());
        File list = new File(volume, "portals.txt");
        // Each line holds a type, a name, a URL and, for xtream, a user and a password. A leading
        // number in place of the type picks the slot, and '#' lines are comments. The assertions
        // below check what the short line and the xtream line without a login leave behind.
        Files.write(list.toPath(), ("# portals\n"
                + "stalker Home " + SERVERS.portalUrl + "\n"
                + "xtream Box " + SERVERS.xtreamUrl + " " + SERVERS.xtreamUser + " " + SERVERS.xtreamPassword + "\n"
                + "xtream NoLogin " + SERVERS.xtreamUrl + "\n"
                + "too short\n"
                + "m3u List " + SERVERS.m3uUrl + "\n"
                + "5 Fifth " + SERVERS.portalUrl + "\n"
                + "stalker Sixth " + SERVERS.portalUrl + "\n").getBytes(StandardCharsets.UTF_8));
        try {
            PortalLeanbackActivity activity = startSettings();
            // The settings menu's import button lists each volume's files in a ButtonListDialog,
            // and clicking a file name imports that file.
            settingsButton(activity, R.id.setting_menu_url_import_usb_btn).performClick();
            waitUntil("file list", () -> topDialog() instanceof ButtonListDialog);
            buttonWithText(topDialog(), "portals.txt").performClick();
            idle(200);

            assertEquals("Home", Prefer.getPortalnameExt(mApp, 0, 1));
            assertEquals(SERVERS.portalUrl, Prefer.getPortalUrlExt(mApp, 0, 1));
            assertEquals("Box", Prefer.getPortalnameExt(mApp, 0, 2));
            assertEquals(SERVERS.xtreamUser, Prefer.getPortalUsernameExt(mApp, 0, 2));
            assertEquals(SERVERS.xtreamPassword, Prefer.getPortalPasswordExt(mApp, 0, 2));
            // The xtream line without a username and password leaves slot 3 empty.
            assertFalse(Prefer.isPortalExistExt(mApp, 0, 3));
            // a numbered line takes its number, and the next line the one after it
            assertEquals("Fifth", Prefer.getPortalnameExt(mApp, 0, 5));
            assertEquals("Sixth", Prefer.getPortalnameExt(mApp, 0, 6));
            // m3u lines go to playlist type 1, which numbers its slots from 1 on its own.
            assertEquals(SERVERS.m3uUrl, Prefer.getPortalUrlExt(mApp, 1, 1));
            assertEquals("Import Success", ShadowToast.getTextOfLatestToast());
            List<String> shown = texts(activity.getWindow().getDecorView());
            assertTrue(shown.toString(), shown.contains("Home") && shown.contains("Box"));
            // the playlist row (below the screen's fold) holds the add card and the imported list
            PortalNewFragment portals = (PortalNewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.framePortals);
            // Row 1 of the fragment's adapter is the playlist row; its last item is the list just
            // imported.
            ObjectAdapter playlists = ((ListRow) portals.getAdapter().get(1)).getAdapter();
            assertEquals("List", ((Portal) playlists.get(playlists.size() - 1)).getTitle());
        } finally {
            // The file is deleted before its folder, and the folder before /storage, because
            // File.delete removes only empty directories.
            list.delete();
            volume.delete();
            if (madeStorage) {
                storage.delete();
            }
        }
    }

    // ------------------------------------------------------------------ S8

    @Test
    public void newerVersionDownloadsApkAndHandsItToInstaller() throws Exception {
        PortalLeanbackActivity activity = startSettings();
        // settingsButton opens the menu, so topDialog() below is the SettingOptionDialog that
        // holds the update mark.
        View update = settingsButton(activity, R.id.setting_menu_update_btn);
        // the start's own check marks the menu with how many versions the app is behind (1482 - 1481)
        TextView behind = topDialog().findViewById(R.id.update_alarm);
        // The mark becomes visible only after the update check made at start has returned; the
        // assertion then reads its count.
        waitUntil("update mark", () -> behind.getVisibility() == View.VISIBLE);
        assertEquals("1", behind.getText().toString());
        update.performClick();
        // Updating is guarded by the server PIN, still 0000 in a fresh app.
        waitUntil("PIN asked", () -> topDialog() instanceof PinCodeDialog);
        pressDigits(activity, "0000");
        // The offer is an AlertDialog whose text carries the release notes of the offered version.
        waitUntil("download offered", () -> topDialog() instanceof AlertDialog);
        assertTrue(texts(topDialog().getWindow().getDecorView()).toString().contains("Faster channel switching"));
        ((AlertDialog) topDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The installer intent is recorded only once the download task has finished and saved the
        // file.
        waitUntil("installer started", () -> shadowOf(activity).peekNextStartedActivity() != null);

        // The saved APK must open as a zip that holds the expected entry, which shows the whole
        // file was written.
        File apk = new File(new File(Environment.getExternalStorageDirectory(), "siptv_kali"), "siptv_kali.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("stand-in.txt"));
        }
        // getNextStartedActivity consumes the intent peeked above. The install goes through a
        // FileProvider content URI with a read grant, and the settings screen finishes after
        // handing it over.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(mApp.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/siptv_kali/siptv_kali.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void apkThatCannotBeSavedIsNotHandedToInstaller() throws Exception {
        // A folder with a file in it stands where the APK is to be saved, so the download can't write it.
        File apk = new File(new File(Environment.getExternalStorageDirectory(), "siptv_kali"), "siptv_kali.apk");
        // A non-empty directory at the APK's path cannot be replaced by a file, so saving fails
        // while every step before the download runs as usual.
        File keep = new File(apk, "keep");
        assertTrue(keep.mkdirs());
        try {
            PortalLeanbackActivity activity = startSettings();
            View update = settingsButton(activity, R.id.setting_menu_update_btn);
            TextView behind = topDialog().findViewById(R.id.update_alarm);
            waitUntil("update mark", () -> behind.getVisibility() == View.VISIBLE);
            update.performClick();
            waitUntil("PIN asked", () -> topDialog() instanceof PinCodeDialog);
            pressDigits(activity, "0000");
            waitUntil("download offered", () -> topDialog() instanceof AlertDialog);
            ((AlertDialog) topDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The download's ProgressDialog stays among the shown dialogs after it closes; once it
            // is no longer showing, the task has ended.
            waitUntil("download ended", () -> ShadowDialog.getShownDialogs().stream()
                    .anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
            // A failed save starts no installer and leaves the settings screen open.
            assertNull(shadowOf(activity).peekNextStartedActivity());
            assertFalse(activity.isFinishing());
        } finally {
            // The inner file goes first so that the emptied directory can then be deleted.
            keep.delete();
            apk.delete();
        }
    }

    @Test
    public void sameVersionIsUpToDate() {
        // The package version is set to the offered one before the screen starts, so the start-up
        // check already finds no newer version.
        PackageInfo info = shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName());
        info.versionCode = 1482;
        PortalLeanbackActivity activity = startSettings();
        settingsButton(activity, R.id.setting_menu_update_btn).performClick();
        String latest = activity.getString(R.string.current_version_is_latest);
        // The menu button then only shows the up-to-date toast and opens no dialog.
        waitUntil("up-to-date toast", () -> latest.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(topDialog());
    }

    // ------------------------------------------------------------------ S9

    @Test
    public void settingsMenuStoresPlayerLanguageAndPins() {
        PortalLeanbackActivity activity = startSettings();

        settingsButton(activity, R.id.setting_menu_player_setting_btn).performClick();
        // Each player choice is stored as a number: the VLC entry as 1 and the IJK entry as 3.
        buttonWithText(topDialog(), activity.getString(R.string.vlc_player)).performClick();
        assertEquals(1, Prefer.getPlayerSettingType(mApp));
        settingsButton(activity, R.id.setting_menu_player_setting_btn).performClick();
        buttonWithText(topDialog(), activity.getString(R.string.ijk_player)).performClick();
        assertEquals(3, Prefer.getPlayerSettingType(mApp));

        // Server PIN 0000 -> 1357; parental PIN 0000 -> 2468
        changePin(activity, R.string.settings_sub_menu_server_pin_change, "0000", "1357");
        changePin(activity, R.string.settings_sub_menu_adult_pin_change, "0000", "2468");
        // Both PINs are kept in Prefer packed into an int; unpack turns the stored int back into
        // its four digits.
        assertEquals("1357", unpack(Prefer.getAppPincode(mApp, 0x30303030)));
        assertEquals("2468", unpack(Prefer.getParentalPincode(mApp, 0x30303030)));

        // Adding a portal asks for the server PIN: the old one is refused, the new one opens the form.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        waitUntil("server PIN asked", () -> topDialog() instanceof PinCodeDialog);
        pressDigits(activity, "0000");
        // The old PIN leaves no portal form on top.
        assertFalse(topDialog() instanceof PortalNewDialog);
        pressDigits(activity, "1357");
        waitUntil("portal form", () -> topDialog() instanceof PortalNewDialog);
        topDialog().dismiss();

        // Menu language: stored and applied to the recreated screen, which shows German
        settingsButton(activity, R.id.setting_menu_menu_language_btn).performClick();
        // The language entry's label begins with the language name, so it is matched by prefix.
        buttonStartingWith(topDialog(), "Deutsch").performClick();
        idle(500);
        assertEquals("de", Prefer.getOsdLanguage(mApp));
        // The language is read from the controller's activity because the screen was recreated to
        // apply it; that screen's texts then show the German word for portals.
        assertEquals("de", mControllers.get(0).get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(texts(mControllers.get(0).get()).contains("Portale"));
    }

    // ------------------------------------------------------------------ S10

    @Test
    public void vpnOnStartsStoProfileInOpenVpnAndOffLeavesItStopped() {
        // Registers the OpenVPN API service before anything binds, so the live screen's bind
        // reaches this instance.
        ExternalOpenVPNService vpn = bindableOpenVpn();
        // Asks the Sto server for its profile. The callbacks are empty because the test only waits
        // for the OpenVPN config URL that the call stores in Prefer.
        StoApiService.getInstance().checkStoServer(mApp, new StoApiService.onCallback() {
            @Override
            public void onResponse(boolean bValid) {
            }

            @Override
            public void onFailure(int code) {
            }
        });
        waitUntil("Sto profile", () -> !Prefer.getOpenVPNConfigURL(mApp).isEmpty());
        // startLive opens type 0 slot 1, so a portal must exist there.
        PortalManager.getInstance(mApp).storePortal(0, 1, new Portal(1, 0, "Home", SERVERS.portalUrl, ""));

        PortalLeanbackActivity settings = startSettings();
        // Turning the switch on stores the VPN choice in Prefer, where a starting live screen
        // reads it.
        setVpnSwitch(settings, true);
        assertTrue(Prefer.isVpnConnect(mApp));

        ActivityController<TVListActivity> live = startLive();
        // Starting the live screen binds the OpenVPN service and starts the profile, whose config
        // must carry the Sto profile's server line.
        waitUntil("VPN started", () -> ExternalOpenVPNService.STATE_CONNECTED.equals(vpn.getState()));
        assertTrue(vpn.getConfig(), vpn.getConfig().contains("remote 127.0.0.1 1194"));
        assertEquals(1, shadowOf(mApp).getBoundServiceConnections().size());

        // Destroying the live screen stops the VPN and unbinds, leaving no bound connection.
        live.pause().stop().destroy();
        waitUntil("VPN stopped", () -> ExternalOpenVPNService.STATE_NOPROCESS.equals(vpn.getState()));
        assertEquals(0, shadowOf(mApp).getBoundServiceConnections().size());

        // With the switch off, a new live screen neither binds the service nor starts a VPN; this
        // is checked after a second of idling.
        setVpnSwitch(settings, false);
        assertFalse(Prefer.isVpnConnect(mApp));
        startLive();
        idle(1000);
        assertEquals(0, shadowOf(mApp).getBoundServiceConnections().size());
        assertEquals(ExternalOpenVPNService.STATE_NOPROCESS, vpn.getState());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void reservedSyncMovesCodePortalToItsListedUrl() {
        // A portal is stored under activation code 5678 with a different address, and the sync at
        // start rewrites its URL to the one the reserved list holds.
        PortalManager.getInstance(mApp).storePortal(0, 1, new Portal(1, 0, "5678", "http://old.invalid/c/", "", true), "5678");
        startSettings();
        waitUntil("portal follows the list",
                () -> (SERVERS.base + "/stalker_login/c/").equals(Prefer.getPortalUrlExt(mApp, 0, 1)));
    }

    @Test
    public void pinChangeRefusesSamePinAndKeepsOldOnMismatch() {
        PortalLeanbackActivity activity = startSettings();
        // After the old PIN the dialog asks for the new one; entering the current PIN again as the
        // new one is refused with a toast.
        openPinChange(activity, R.string.settings_sub_menu_server_pin_change, "0000");
        pressDigits(activity, "0000");
        assertEquals("Same PIN code", ShadowToast.getTextOfLatestToast());
        // A new PIN followed by a different confirmation is refused, and the stored PIN stays
        // 0000.
        pressDigits(activity, "1357");
        pressDigits(activity, "1358");
        assertEquals("PIN code mismatch", ShadowToast.getTextOfLatestToast());
        assertEquals("0000", unpack(Prefer.getAppPincode(mApp, 0x30303030)));
        // the dialog asks for the new PIN again: the same new PIN is now taken
        pressDigits(activity, "1357");
        pressDigits(activity, "1357");
        assertEquals("1357", unpack(Prefer.getAppPincode(mApp, 0x30303030)));
    }

    // ------------------------------------------------------------------ helpers

    /** Settings as IntroActivity opens them once the licence check passed; the network comes up. */
    private PortalLeanbackActivity startSettings() {
        Intent intent = new Intent(mApp, PortalLeanbackActivity.class).putExtra("intent_flag", "quickstart");
        // setup() runs the lifecycle through resume, so the screen's views exist before any key is
        // sent.
        ActivityController<PortalLeanbackActivity> controller = Robolectric.buildActivity(PortalLeanbackActivity.class, intent).setup();
        mControllers.add(controller);
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        // Each NetworkCallback the screen registered while starting is told that the active
        // network is available, so work the app runs on connection starts now.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        idle(200);
        return controller.get();
    }

    /** TVListActivity as a portal card click starts it (ServerManager.goLogin). */
    private ActivityController<TVListActivity> startLive() {
        // The extras are those a portal card click sends: type 0, slot 1 and fromSetup.
        Intent intent = new Intent(mApp, TVListActivity.class)
                .putExtra("type", 0).putExtra("portal", 1).putExtra("fromSetup", true);
        ActivityController<TVListActivity> controller = Robolectric.buildActivity(TVListActivity.class, intent).setup();
        mControllers.add(controller);
        return controller;
    }

    /** The OpenVPN app's service, bound as StartApp registers it. */
    private ExternalOpenVPNService bindableOpenVpn() {
        // The action and package name the OpenVPN app's API service; binding with an equal intent
        // returns this service's binder.
        Intent intent = new Intent("de.blinkt.openvpn.api.IOpenVPNAPIService").setPackage("de.blinkt.openvpn");
        ExternalOpenVPNService service = Robolectric.setupService(ExternalOpenVPNService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("de.blinkt.openvpn", ExternalOpenVPNService.class.getName()), service.onBind(intent));
        return service;
    }

    /** The blue key opens the VPN switch; OK applies it. */
    private void setVpnSwitch(PortalLeanbackActivity activity, boolean on) {
        press(activity, KeyEvent.KEYCODE_PROG_BLUE);
        Dialog dialog = topDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof VpnOptionDialog);
        CompoundButton vpnSwitch = dialog.findViewById(R.id.switch_vpn_option);
        // performClick toggles the switch, so it is clicked only when the current state differs
        // from the wanted one.
        if (vpnSwitch.isChecked() != on) {
            vpnSwitch.performClick();
        }
        idle(100);
        // The left button applies the switch, and the idles let the dialog's handlers and posted
        // work finish.
        dialog.findViewById(R.id.dialog_left_btn).performClick();
        idle(100);
    }

    private void changePin(PortalLeanbackActivity activity, int which, String oldPin, String newPin) {
        openPinChange(activity, which, oldPin);
        pressDigits(activity, newPin);
        pressDigits(activity, newPin);
        // Both entries were accepted, so the PIN dialog closes and nothing is left on top.
        assertNull(topDialog());
    }

    private void openPinChange(PortalLeanbackActivity activity, int which, String oldPin) {
        settingsButton(activity, R.id.setting_menu_pin_change_btn).performClick();
        // Picks which PIN to change from the ButtonListDialog by its label.
        buttonWithText(topDialog(), activity.getString(which)).performClick();
        assertTrue(topDialog() instanceof PinCodeDialog);
        pressDigits(activity, oldPin);
        // A PinCodeDialog still on top after the old PIN means it now waits for the new PIN.
        assertTrue(topDialog() instanceof PinCodeDialog);
    }

    /** MENU opens the settings menu; returns its button. */
    private View settingsButton(PortalLeanbackActivity activity, int id) {
        press(activity, KeyEvent.KEYCODE_MENU);
        Dialog dialog = topDialog();
        // MENU must open SettingOptionDialog, and the button is looked up inside that dialog
        // rather than in the activity.
        assertTrue(String.valueOf(dialog), dialog instanceof SettingOptionDialog);
        return dialog.findViewById(id);
    }

    private static View buttonWithText(Dialog dialog, String text) {
        // Exact match: contentEquals compares the whole text of each TextView with the label.
        return button(dialog, text, text::contentEquals);
    }

    private static View buttonStartingWith(Dialog dialog, String start) {
        return button(dialog, start, text -> text.toString().startsWith(start));
    }

    /**
     * When nothing matches, the failure lists every text in the dialog to show what was there
     * instead.
     */
    private static View button(Dialog dialog, String what, Predicate<CharSequence> text) {
        View found = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no button " + what + " in " + texts(dialog.getWindow().getDecorView()), found);
        return found;
    }

    /**
     * Searches depth-first, parent before children, and the first match wins; hidden views are
     * searched too.
     */
    private static View find(View view, Predicate<CharSequence> text) {
        if (view instanceof TextView && text.test(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static PortalActivationData reservedPortal(String pin) {
        try {
            // An IllegalStateException counts as not there yet, so waitUntil keeps polling instead
            // of failing.
            return PortalActivationDB.getInstance().searchByPinCode(pin);
        } catch (IllegalStateException notSyncedYet) {
            return null;
        }
    }

    private static void pressDigits(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // Digit key codes are consecutive, so '7' gives KEYCODE_0 + 7, which is KEYCODE_7;
            // only the characters 0-9 give digit keys.
            press(activity, KeyEvent.KEYCODE_0 + (c - '0'));
        }
        // Gives the PIN dialog time to check the code and post its result.
        idle(300);
    }

    /** A key of the remote: the dialog on top gets it, else the activity. */
    private static void press(Activity activity, int keyCode) {
        Remote.press(activity, keyCode);
        // idle(0) runs whatever the key posted to the main looper before the caller looks at the
        // dialogs.
        idle(0);
    }

    /** Lets the app's background work (AsyncTask, HTTP) run until the condition holds, 15 s at most. */
    private static void waitUntil(String what, BooleanSupplier condition) {
        // Fails with the description of what was awaited if the condition is still false after
        // 15000 ms.
        assertTrue("timed out waiting for " + what, waitFor(condition, 15000));
    }

    /** As PinCodeDialog's constructor unpacks a stored PIN. */
    private static String unpack(int pin) {
        // The highest byte is the first character: ('1' << 24) | ('3' << 16) | ('5' << 8) | '7'
        // unpacks to "1357".
        return String.format("%c%c%c%c", ((pin >> 24) & 0xFF), ((pin >> 16) & 0xFF), ((pin >> 8) & 0xFF), (pin & 0xFF));
    }
}
