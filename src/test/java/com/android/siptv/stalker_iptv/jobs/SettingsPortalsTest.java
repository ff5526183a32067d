/*
 * Exercises the app's start-up and portal settings under Robolectric. It covers IntroActivity's
 * licence and Sto-profile path; adding Stalker, Xtream and M3U portals through the PIN-guarded
 * PortalNewDialog; editing and deleting cards; and replacing portals from a file on a mounted
 * volume. It also tests the rules of PinCodeDialog, PortalManager's slot listing and
 * PortalNewDialogFragment. setUp nulls four singletons by reflection and brings the network up, so
 * each test sees a fresh app. Keys go straight to the activity or a dialog, cards are found by
 * their shown text and focused, and waitFor runs the main looper in a loop, telling new network
 * callbacks once that the network is up when asked. Saving or opening a portal is checked through
 * the TVListActivity intent that the settings screen starts.
 */
package com.android.siptv.stalker_iptv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.android.siptv.stalker_iptv.jobs.Remote.idle;
import static com.android.siptv.stalker_iptv.jobs.Remote.topDialog;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.HorizontalGridView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.StandIns;
import com.android.siptv.stalker_iptv.activity.IntroActivity;
import com.android.siptv.stalker_iptv.activity.PortalLeanbackActivity;
import com.android.siptv.stalker_iptv.activity.TVListActivity;
import com.android.siptv.stalker_iptv.db.PortalActivationDB;
import com.android.siptv.stalker_iptv.dialog.ButtonListDialog;
import com.android.siptv.stalker_iptv.dialog.PinCodeDialog;
import com.android.siptv.stalker_iptv.dialog.SettingOptionDialog;
import com.android.siptv.stalker_iptv.net.SettingNetAsync;
import com.android.siptv.stalker_iptv.portal.Portal;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.portal.PortalNewDialog;
import com.android.siptv.stalker_iptv.portal.PortalNewDialogFragment;
import com.android.siptv.stalker_iptv.sto.StoApiService;
import com.android.siptv.stalker_iptv.util.Files;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServers;

/** Start-up and portal settings (S1-S5, S11): IntroActivity, PortalLeanbackActivity + PortalNewFragment, their dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SettingsPortalsTest {
    private static final StandInServers SERVERS = StandIns.get();

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Callbacks already told that the network is available. add returns false for one already
     * known, so each callback gets onAvailable at most once per test however often waitFor loops.
     */
    private final Set<ConnectivityManager.NetworkCallback> mCalledBack = new HashSet<>();
    /**
     * The volume folder made by S4 or S11, or null; tearDown deletes its files and then the folder
     * itself.
     */
    private File mUsb;
    /**
     * True only when S4 had to create /storage itself, so tearDown removes that parent folder only
     * in that case; S11's temporary folder leaves it false.
     */
    private boolean mMadeStorage;

    @Before
    public void setUp() throws Exception {
        // The app's singletons outlive a test in the sandbox; each test starts from a fresh app.
        reset(PortalManager.class, "mInstance");
        reset(PortalActivationDB.class, "_instance");
        reset(SettingNetAsync.class, "sInstance");
        reset(StoApiService.class, "sInstance");
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Online by default; s1_offlineLaunchOpensSettings turns the network off before starting.
        network(true);
    }

    @After
    public void tearDown() {
        if (mUsb != null) {
            // Only files directly inside are deleted, and then the emptied folder.
            for (File f : mUsb.listFiles()) {
                f.delete();
            }
            mUsb.delete();
            if (mMadeStorage) {
                mUsb.getParentFile().delete();
            }
        }
    }

    // ------------------------------------------------------------------ S1

    @Test
    public void s1_launcherAppliesStoProfileAndStopsAtTheMacErrorBox() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AlertDialog[] box = new AlertDialog[1];
        // The one-slot array lets the lambda keep the alert it found. The wait needs both the MAC
        // error box and the Sto profile's second portal, and passes networkUp so IntroActivity's
        // callbacks hear that the network is up.
        waitFor(() -> (box[0] = alert(R.string.error_mac_address_title)) != null
                && PortalManager.getInstance(mApp).getPortalName(0, 2).length() > 0, true);

        // The licence stand-in refused both tries: the box names this machine's MAC, nothing passed the check.
        String msg = ((TextView) box[0].findViewById(android.R.id.message)).getText().toString();
        // The MAC is the message's last line, after the final newline.
        String mac = msg.substring(msg.lastIndexOf('\n') + 1);
        assertTrue(msg, machineMacs().contains(mac));
        assertFalse(Prefer.getCheckAuthFlag(mApp));
        // The Sto profile (remote type 1: wipe and add) was applied and its servers became portals 1 and 2.
        assertEquals(1, Prefer.getRemoteType(mApp));
        ArrayList<Portal> portals = new ArrayList<>();
        PortalManager.getInstance(mApp).getPortalList(0, portals, true);
        assertEquals(2, portals.size());
        assertEquals("Stand-in Stalker", portals.get(0).getTitle());
        assertEquals(SERVERS.portalUrl, portals.get(0).getUrl());
        assertEquals("Stand-in Xtream", portals.get(1).getTitle());
        assertEquals("demo", portals.get(1).getUsername());

        // Confirming the box finishes IntroActivity without starting any other screen.
        box[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void s1_offlineLaunchOpensSettings() {
        // When offline, the intro goes straight to settings and starts them without the
        // intent_flag extra that settings() adds.
        network(false);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(PortalLeanbackActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("intent_flag"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void s1_behindTheCheckReservedPortalsAreSyncedAndUpdateChecked() {
        // A portal added by activation code 5678 under an address the reserved list has since changed.
        PortalManager.getInstance(mApp).storePortal(0, 1,
                new Portal(1, 0, "5678", "http://old.invalid/c/", "", true), "5678");
        PortalLeanbackActivity settings = settings();
        press(settings, KeyEvent.KEYCODE_MENU);
        SettingOptionDialog menu = (SettingOptionDialog) topDialog();
        TextView alarm = menu.findViewById(R.id.update_alarm);
        // Before the update check returns, the mark is INVISIBLE; the wait below sees it turn
        // VISIBLE.
        assertEquals(View.INVISIBLE, alarm.getVisibility());

        // Waits until the sync has rewritten slot 1 to the listed login URL and the check has made
        // the mark visible; networkUp lets the screen's callbacks start both.
        waitFor(() -> SERVERS.loginPortalUrl.equals(Prefer.getPortalUrlExt(mApp, 0, 1))
                && alarm.getVisibility() == View.VISIBLE, true);
        // The reserved entry for code 1234 keeps the portal URL from the list.
        assertEquals(SERVERS.portalUrl, PortalActivationDB.getInstance().searchByPinCode("1234").getUrl());
        // The stand-in offers version 1482, one above this build.
        assertEquals("1", alarm.getText().toString());
    }

    // ------------------------------------------------------------------ S2

    @Test
    public void s2_addStalkerPortalBehindPinThenConnectFromItsCard() {
        PortalLeanbackActivity settings = settings();
        PortalNewDialog dialog = openAddDialog(settings, R.string.add_portal);
        // The dialog opened from the portal row's Add card carries the same title as that card.
        assertEquals(settings.getString(R.string.add_portal), text(dialog, R.id.portal_title));
        type(dialog, R.id.name, "Home");
        type(dialog, R.id.url, SERVERS.portalUrl);
        // Turning the ID option on shows the MAC prefix, and the saved slot's MAC begins with it.
        toggle(dialog, R.id.switch_id_option, true);
        assertEquals("00:1B:1C", text(dialog, R.id.prefix_id_option));
        toggle(dialog, R.id.switch_hide_url, false);
        toggle(dialog, R.id.switch_group_number, false);
        // with the login fields hidden, DOWN from their switch reaches the next switch
        assertEquals(R.id.switch_group_number,
                dialog.findViewById(R.id.switch_input_user_pass).focusSearch(View.FOCUS_DOWN).getId());
        // The left button saves: the dialog closes, the fields go to Prefer under type 0 slot 1,
        // and a login starts at once.
        click(dialog, R.id.dialog_left_btn);

        assertFalse(dialog.isShowing());
        assertEquals("Home", Prefer.getPortalnameExt(mApp, 0, 1));
        assertEquals(SERVERS.portalUrl, Prefer.getPortalUrlExt(mApp, 0, 1));
        assertTrue(Utils.getStalkerMacAddress(mApp, 0, 1).startsWith("00:1B:1C:"));
        assertFalse(Prefer.isHideUrlExt(mApp, 0, 1));
        assertFalse(Prefer.isGroupChannelNumber(mApp, 0, 1));
        // getNextStartedActivity consumes each intent, so the check after the card click sees only
        // the newer start.
        assertLogin(settings, 0, 1);

        // Its card, clicked later, connects to the same slot.
        select(settings, "Home");
        press(settings, KeyEvent.KEYCODE_DPAD_CENTER);
        assertLogin(settings, 0, 1);
    }

    // ------------------------------------------------------------------ S3

    @Test
    public void s3_addXtreamPortalWithUsernameAndPassword() {
        PortalLeanbackActivity settings = settings();
        PortalNewDialog dialog = openAddDialog(settings, R.string.add_portal);
        type(dialog, R.id.name, "Xtream");
        type(dialog, R.id.url, SERVERS.xtreamUrl);
        // The username and password fields stay GONE until the switch below reveals them.
        assertEquals(View.GONE, dialog.findViewById(R.id.username_value).getVisibility());
        toggle(dialog, R.id.switch_input_user_pass, true);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.username_value).getVisibility());
        // the remote walks down from the switch through the fields it revealed, and back up
        View user = dialog.findViewById(R.id.switch_input_user_pass).focusSearch(View.FOCUS_DOWN);
        assertEquals(R.id.username_value, user.getId());
        assertEquals(R.id.password_value, user.focusSearch(View.FOCUS_DOWN).getId());
        assertEquals(R.id.switch_group_number, user.focusSearch(View.FOCUS_DOWN).focusSearch(View.FOCUS_DOWN).getId());
        View group = dialog.findViewById(R.id.switch_group_number);
        assertEquals(R.id.password_value, group.focusSearch(View.FOCUS_UP).getId());
        assertEquals(R.id.switch_input_user_pass, user.focusSearch(View.FOCUS_UP).getId());
        type(dialog, R.id.username_value, SERVERS.xtreamUser);
        type(dialog, R.id.password_value, SERVERS.xtreamPassword);
        click(dialog, R.id.dialog_left_btn);

        assertEquals(SERVERS.xtreamUrl, Prefer.getPortalUrlExt(mApp, 0, 1));
        assertEquals(SERVERS.xtreamUser, Prefer.getPortalUsernameExt(mApp, 0, 1));
        assertEquals(SERVERS.xtreamPassword, Prefer.getPortalPasswordExt(mApp, 0, 1));
        assertLogin(settings, 0, 1);
        assertNotNull(card(settings, "Xtream"));
    }

    // ------------------------------------------------------------------ S4

    @Test
    public void s4_addM3uByUrlAndCopyOneFromUsbStorage() throws Exception {
        PortalLeanbackActivity settings = settings();
        // Moving down from the portal row's Add card reaches the playlist row, whose Add card
        // opens the M3U dialog.
        select(settings, settings.getString(R.string.add_portal));
        press(settings, KeyEvent.KEYCODE_DPAD_DOWN);
        PortalNewDialog dialog = openAddDialog(settings, R.string.movielist_add);
        assertEquals(settings.getString(R.string.add_m3u_server), text(dialog, R.id.portal_title));
        type(dialog, R.id.name, "Web list");
        type(dialog, R.id.url, SERVERS.m3uUrl);
        click(dialog, R.id.dialog_left_btn);
        // An M3U entry goes to type 1 slot 1, apart from the type 0 portal slots.
        assertEquals(SERVERS.m3uUrl, Prefer.getPortalUrlExt(mApp, 1, 1));
        assertLogin(settings, 1, 1);

        // A USB stick: StorageFileListTask lists the files at the top of each volume under /storage.
        mUsb = new File("/storage/s15-usb-" + SERVERS.port);
        mMadeStorage = !mUsb.getParentFile().exists();
        // isDirectory lets a folder left over from an earlier run be reused.
        assertTrue(mUsb.isDirectory() || mUsb.mkdirs());
        String list = "#EXTM3U\n#EXTINF:-1 group-title=\"News\",News One\n" + SERVERS.xtreamBase + "/live/demo/demo/1.ts\n";
        // Two files are written, so the list must show both and the pick must take the right one.
        java.nio.file.Files.write(new File(mUsb, "old.m3u").toPath(), "#EXTM3U\n".getBytes(StandardCharsets.UTF_8));
        java.nio.file.Files.write(new File(mUsb, "usb.m3u8").toPath(), list.getBytes(StandardCharsets.UTF_8));

        dialog = openAddDialog(settings, R.string.movielist_add);
        type(dialog, R.id.name, "USB list");
        click(dialog, R.id.dialog_open_m3u_btn);
        waitFor(() -> topDialog() instanceof ButtonListDialog);
        Dialog files = topDialog();
        assertNotNull(viewWithText(files.getWindow().getDecorView(), "old.m3u"));
        // Picking the file copies it into the app's media folder and puts the copy's path, not the
        // volume's, into the URL field.
        viewWithText(files.getWindow().getDecorView(), "usb.m3u8").performClick();
        idle(100);
        File copy = new File(Files.getOutputMediaPath(mApp), "usb.m3u8");
        assertEquals(copy.getAbsolutePath(), text(dialog, R.id.url));
        click(dialog, R.id.dialog_left_btn);

        // The new list takes playlist slot 2, and the copy's bytes equal the file on the volume.
        assertEquals(copy.getAbsolutePath(), Prefer.getPortalUrlExt(mApp, 1, 2));
        assertEquals(list, new String(java.nio.file.Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertLogin(settings, 1, 2);
    }

    // ------------------------------------------------------------------ S5

    @Test
    public void s5_editDeleteOneAndDeleteAllAskTheServerPin() {
        // Three slots are filled before the screen starts, so their cards are shown from the
        // start.
        PortalManager pm = PortalManager.getInstance(mApp);
        pm.storePortal(0, 1, new Portal(1, 0, "One", SERVERS.portalUrl, ""));
        pm.storePortal(0, 2, new Portal(2, 0, "Two", SERVERS.loginPortalUrl, ""));
        pm.storePortal(1, 1, new Portal(1, 1, "List", SERVERS.m3uUrl, ""));
        PortalLeanbackActivity settings = settings();

        // Edit (green): a wrong PIN is refused, the default 0000 opens the editor.
        select(settings, "One");
        press(settings, KeyEvent.KEYCODE_PROG_GREEN);
        // The green key on a card asks for the server PIN before it opens the editor.
        PinCodeDialog pin = (PinCodeDialog) topDialog();
        pinCode(pin, "1234");
        // A wrong PIN is refused with a toast, and the same dialog stays open for another try.
        assertEquals("PIN code mismatch", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isShowing());
        pinCode(pin, "0000");
        PortalNewDialog edit = (PortalNewDialog) topDialog();
        assertEquals(settings.getString(R.string.edit_server), text(edit, R.id.portal_title));
        assertEquals("One", text(edit, R.id.name));
        type(edit, R.id.name, "One HD");
        click(edit, R.id.dialog_left_btn);
        assertEquals("One HD", Prefer.getPortalnameExt(mApp, 0, 1));
        assertNotNull(card(settings, "One HD"));

        // Delete one (F5, the red key of the maker's remote).
        select(settings, "Two");
        // F5 deletes the focused card after the PIN and a confirmation that names it.
        press(settings, KeyEvent.KEYCODE_F5);
        pinCode((PinCodeDialog) topDialog(), "0000");
        Dialog ask = topDialog();
        assertNotNull(viewWithText(ask.getWindow().getDecorView(), settings.getString(R.string.delete) + " Two"));
        viewWithText(ask.getWindow().getDecorView(), settings.getString(R.string.ok)).performClick();
        idle(100);
        assertNull(card(settings, "Two"));
        // The emptied slot reads back as an empty name.
        assertEquals("", pm.getPortalName(0, 2));
        assertNotNull(card(settings, "One HD"));

        // Delete all: red on the "Add" card.
        select(settings, settings.getString(R.string.add_portal));
        // Red on the Add card asks to delete every portal, in both rows.
        press(settings, KeyEvent.KEYCODE_PROG_RED);
        pinCode((PinCodeDialog) topDialog(), "0000");
        ask = topDialog();
        assertNotNull(viewWithText(ask.getWindow().getDecorView(), settings.getString(R.string.delete_all_portal)));
        viewWithText(ask.getWindow().getDecorView(), settings.getString(R.string.ok)).performClick();
        idle(100);
        assertNull(card(settings, "One HD"));
        assertNull(card(settings, "List"));
        ArrayList<Portal> left = new ArrayList<>();
        pm.getPortalList(0, left, false);
        pm.getPortalList(1, left, false);
        assertEquals(0, left.size());
    }

    // ------------------------------------------------------------------ S11

    @Test
    public void s11_portalFileOnAMountedStickReplacesThePortals() throws Exception {
        // A portal already in slot 1, which the import must remove.
        PortalManager.getInstance(mApp).storePortal(0, 1, new Portal(1, 0, "Old", SERVERS.loginPortalUrl, ""));
        PortalLeanbackActivity settings = settings();
        // The mounted volume is a temporary folder, so mMadeStorage stays false and tearDown
        // leaves its parent alone.
        mUsb = java.nio.file.Files.createTempDirectory("s11-usb").toFile();
        // Lines take the form key=name,url, where 'portal' gives type 0 and 'm3u' gives type 1. A
        // portal line without a URL adds no portal, and '#' lines are comments.
        String file = "# portals of the stick\nportal=" + "Stick portal," + SERVERS.portalUrl + "\nportal=No address\n"
                + "m3u=Stick list," + SERVERS.m3uUrl + "\n";
        java.nio.file.Files.write(new File(mUsb, "portal.txt").toPath(), file.getBytes(StandardCharsets.UTF_8));

        // Broadcasting the mount with the folder's URI makes the screen read portal.txt and ask
        // before replacing the portals.
        mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(mUsb)));
        waitFor(() -> topDialog() != null);
        Dialog ask = topDialog();
        viewWithText(ask.getWindow().getDecorView(), settings.getString(R.string.ok)).performClick();
        idle(300);

        // Confirming drops the old portal; the volume's portal takes slot 1 and slot 2 stays
        // empty.
        assertNull(card(settings, "Old"));
        assertNull(card(settings, "No address"));
        assertEquals(SERVERS.portalUrl, Prefer.getPortalUrlExt(mApp, 0, 1));
        assertEquals("", PortalManager.getInstance(mApp).getPortalName(0, 2));
        assertEquals(SERVERS.m3uUrl, Prefer.getPortalUrlExt(mApp, 1, 1));
        select(settings, "Stick portal");
        // The list card is in the row below, and DOWN brings that row into view so the card is
        // shown.
        press(settings, KeyEvent.KEYCODE_DPAD_DOWN);
        assertNotNull(card(settings, "Stick list"));
        select(settings, "Stick portal");
        press(settings, KeyEvent.KEYCODE_DPAD_CENTER);
        assertLogin(settings, 0, 1);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void pinDialogChecksTheServerPinOrTheParentalPin() {
        // A bare Activity hosts the dialog, so only PinCodeDialog's own checks take part.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Packs the digits 2468 one character per byte, highest byte first, the way unpack in the
        // sibling test reads them back.
        Prefer.setAppPincode(mApp, ('2' << 24) | ('4' << 16) | ('6' << 8) | '8');
        // An array, so the listener lambdas can write the last result.
        boolean[] result = new boolean[1];

        PinCodeDialog server = new PinCodeDialog(activity, 1);
        server.setPinMode(0);
        server.setPinAction(3);
        server.setOnPinocdeInputListener((correct, code) -> result[0] = correct);
        server.show();
        pinCode(server, "0000");
        assertFalse("the default no longer opens once the server PIN was changed", result[0]);
        assertTrue(server.isShowing());
        pinCode(server, "2468");
        assertTrue(result[0]);
        // A correct PIN closes the dialog, while a wrong one leaves it open.
        assertFalse(server.isShowing());

        // Any other type checks the parental PIN, still the default.
        PinCodeDialog parental = new PinCodeDialog(activity, 2);
        parental.setOnPinocdeInputListener((correct, code) -> result[0] = correct);
        parental.show();
        pinCode(parental, "2468");
        assertFalse(result[0]);
        pinCode(parental, "0000");
        assertTrue(result[0]);
    }

    @Test
    public void portalSlotsListedInOrderSkippingClearedOnesWithTheActiveMarked() {
        PortalManager pm = PortalManager.getInstance(mApp);
        // Slots 1 to 3 of type 0 are filled, then slot 2 is cleared and slot 3 is made active.
        for (int i = 1; i <= 3; i++) {
            pm.storePortal(0, i, new Portal(i, 0, "P" + i, "http://p" + i + ".invalid/c/", ""));
        }
        pm.storePortal(1, 1, new Portal(1, 1, "L1", "/mnt/l1.m3u", ""));
        pm.removePortal(0, 2);
        pm.setActivePortalType(0);
        pm.setActivePortal(0, 3);

        ArrayList<Portal> list = new ArrayList<>();
        // The list holds the filled slots in number order, and only the active one is marked
        // STATUS_ACTIVE.
        pm.getPortalList(0, list, true);
        assertEquals(2, list.size());
        assertEquals(1, list.get(0).getId());
        assertEquals(3, list.get(1).getId());
        assertEquals(Portal.STATUS_INACTIVE, list.get(0).getStatus());
        assertEquals(Portal.STATUS_ACTIVE, list.get(1).getStatus());
        // The M3U slot 1 is its own slot, not the active portal 1 of type 0.
        pm.getPortalList(1, list, true);
        // getPortalList refills the list, so index 0 now holds the playlist slot.
        assertEquals("L1", list.get(0).getTitle());
        assertEquals(Portal.STATUS_INACTIVE, list.get(0).getStatus());
    }

    @Test
    public void portalNameDialogRecreatedWithoutItsPortalClosesUnshown() {
        // A plain FragmentActivity hosts the fragment, so recreate() runs a configuration change
        // through its fragment manager.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        PortalNewDialogFragment dialog = new PortalNewDialogFragment().setTitleText("Edit portal");
        // The portal goes in through setPortal after construction.
        dialog.setPortal(new Portal(1, 0, "P1", "http://p1.invalid/c/", ""));
        dialog.show(host.get().getSupportFragmentManager(), "portal");
        idle(300);
        assertTrue(dialog.getDialog().isShowing());
        // A configuration change: the system builds the fragment again, and nothing hands it the portal.
        host.recreate();
        idle(300);
        // After recreate the fragment is gone from the manager rather than showing an empty form.
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("portal"));
    }

    // ------------------------------------------------------------------ helpers

    private static void reset(Class<?> cls, String field) throws Exception {
        // getDeclaredField reaches private statics, and set with a null target writes the static
        // field.
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The hardware addresses of this machine's interfaces, as the box shows them ("00:..." without any). */
    private static Set<String> machineMacs() throws Exception {
        Set<String> macs = new HashSet<>();
        // Each six-byte address is formatted as upper-case hex pairs; %02X on a Byte gives two
        // digits even when the byte is negative.
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] hw = intf.getHardwareAddress();
            if (hw != null && hw.length == 6) {
                macs.add(String.format("%02X:%02X:%02X:%02X:%02X:%02X", hw[0], hw[1], hw[2], hw[3], hw[4], hw[5]));
            }
        }
        // The all-zero address is dropped, but if nothing else is left it becomes the only entry,
        // which matches what the box shows on a machine without an address.
        macs.remove("00:00:00:00:00:00");
        if (macs.isEmpty()) {
            macs.add("00:00:00:00:00:00");
        }
        return macs;
    }

    private void network(boolean up) {
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        // The detailed state, the connected flag and the state all follow up, so every
        // connectivity check agrees.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, up,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Settings as IntroActivity opens them once the licence check has passed. */
    private PortalLeanbackActivity settings() {
        Intent intent = new Intent(mApp, PortalLeanbackActivity.class).putExtra("intent_flag", "quickstart");
        // No network callback is told anything here; tests that need that pass networkUp to
        // waitFor.
        PortalLeanbackActivity activity = Robolectric.buildActivity(PortalLeanbackActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }

    /** Focuses the "Add" card of a row, presses OK, enters the default PIN: the add dialog. */
    private PortalNewDialog openAddDialog(Activity settings, int addLabel) {
        // Needs the label of the row's Add card; the PIN entered is 0000.
        select(settings, settings.getString(addLabel));
        press(settings, KeyEvent.KEYCODE_DPAD_CENTER);
        pinCode((PinCodeDialog) topDialog(), "0000");
        return (PortalNewDialog) topDialog();
    }

    private void assertLogin(Activity settings, int type, int portal) {
        // The -1 and false defaults make a missing extra fail the matching assertion.
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(TVListActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(type, login.getIntExtra("type", -1));
        assertEquals(portal, login.getIntExtra("portal", -1));
        assertTrue(login.getBooleanExtra("fromSetup", false));
    }

    /** The card (a child of a row's HorizontalGridView) showing text, or null. */
    private View card(Activity activity, String text) {
        View found = viewWithText(activity.getWindow().getDecorView(), text);
        // Climbs from the text view to the child of a HorizontalGridView, and a parent that is not
        // a View ends the climb with null.
        while (found != null && !(found.getParent() instanceof HorizontalGridView)) {
            found = found.getParent() instanceof View ? (View) found.getParent() : null;
        }
        return found;
    }

    private void select(Activity activity, String text) {
        View card = card(activity, text);
        assertNotNull(text, card);
        // requestFocus must succeed, and the idle lets focus-driven row updates run.
        assertTrue(card.requestFocus());
        idle(300);
    }

    private static View viewWithText(View view, String text) {
        // Skips subtrees that are not shown, so cards that are invisible or gone, or inside such a
        // parent, are never found.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void type(Dialog dialog, int id, String text) {
        EditText field = dialog.findViewById(id);
        // The field is focused first, as the remote would reach it before typing.
        field.requestFocus();
        field.setText(text);
    }

    private static void toggle(Dialog dialog, int id, boolean on) {
        CompoundButton button = dialog.findViewById(id);
        // performClick flips the state, so the button is clicked only when it differs; the
        // assertion confirms the wanted state was reached.
        if (button.isChecked() != on) {
            button.performClick();
        }
        idle(100);
        assertEquals(on, button.isChecked());
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(100);
    }

    /** A remote key; a DPAD_DOWN that no view takes moves the focus down, as the device's window does. */
    private static void press(Activity activity, int keyCode) {
        // The return value of DOWN tells whether any view took the key, and UP is sent too so that
        // handlers acting on release run.
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        View focus = activity.getWindow().getDecorView().findFocus();
        // Only an unhandled DPAD_DOWN moves the focus; every other key is left as it is.
        if (!handled && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && focus != null) {
            View next = focus.focusSearch(View.FOCUS_DOWN);
            if (next != null) {
                next.requestFocus(View.FOCUS_DOWN);
            }
        }
        idle(300);
    }

    private static void pinCode(Dialog dialog, String digits) {
        for (char c : digits.toCharArray()) {
            // Digit key codes are consecutive, so c - '0' added to KEYCODE_0 gives the key for
            // that digit, for example '4' gives KEYCODE_4.
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        idle(300);
    }

    private AlertDialog alert(int titleRes) {
        Dialog d = topDialog();
        // Null unless the top dialog is an AlertDialog that shows the title's text, so the caller
        // keeps polling.
        return d instanceof AlertDialog && viewWithText(d.getWindow().getDecorView(), mApp.getString(titleRes)) != null
                ? (AlertDialog) d : null;
    }

    /** Runs the main looper until done, for at most 15 s; S1's screens also hear that the network is up. */
    private void waitFor(BooleanSupplier done) {
        waitFor(done, false);
    }

    private void waitFor(BooleanSupplier done, boolean networkUp) {
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        // The deadline is checked only when a round is needed, so a condition that is already true
        // never waits.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                // Callbacks registered by screens that start during the wait are told as well, and
                // mCalledBack stops repeats.
                if (networkUp && mCalledBack.add(callback)) {
                    callback.onAvailable(cm.getActiveNetwork());
                }
            }
            idle(100);
            try {
                // The sleep gives background threads such as AsyncTask and HTTP work time between
                // looper runs.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
