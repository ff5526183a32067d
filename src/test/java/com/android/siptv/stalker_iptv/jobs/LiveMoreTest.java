/*
 * Drives the live TV screen end to end under Robolectric. Each test opens TVListActivity through
 * startLive against the portal StandIns.get() serves, sends remote keys through the key helpers,
 * and follows each started activity with next. waitFor runs the main looper in 200 ms steps while
 * real time passes, so portal replies and player threads can land, and every key call waits 300 ms
 * afterwards. ShadowUsbStorage replaces FileManager's storage lookup; its static sMount is state
 * shared across tests, and only the recording test sets it and then clears it.
 */
package com.android.siptv.stalker_iptv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.StandIns;
import com.android.siptv.stalker_iptv.activity.RadioListActivity;
import com.android.siptv.stalker_iptv.activity.RecFileListActivity;
import com.android.siptv.stalker_iptv.activity.TVListActivity;
import com.android.siptv.stalker_iptv.activity.VODListActivity;
import com.android.siptv.stalker_iptv.activity.VODPlayerActivity;
import com.android.siptv.stalker_iptv.player.VlcVideoPlayer;
import com.android.siptv.stalker_iptv.portal.Portal;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.service.StalkerApplication;
import com.android.siptv.stalker_iptv.service.WatchDogService;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.FileManager;
import com.android.siptv.stalker_iptv.util.Parsor;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.ServerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** L13-L16: server messages, recordings, radio, switching sections and exit, behind ServerManager.goLogin's TVListActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television", shadows = LiveMoreTest.ShadowUsbStorage.class,
        instrumentedPackages = "com.android.siptv.stalker_iptv.util.FileManager")
public class LiveMoreTest {
    static {
        // Calling StandIns.get() when the class loads brings up the portal before any test builds
        // an activity; portalUrl and the other addresses used below come from it.
        StandIns.get();
    }

    /** L13: the watchdog TVListActivity starts polls the portal; its message shows; OK confirms it to the portal. */
    @Test
    public void serverMessageShownAndConfirmed() throws Exception {
        // getNextStartedService consumes each intent it returns, so this loop drains the whole
        // queue and keeps the last intent aimed at WatchDogService.
        TVListActivity live = startLive();
        Intent started = null;
        for (Intent i = shadowOf(live).getNextStartedService(); i != null; i = shadowOf(live).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(WatchDogService.class.getName())) started = i;
        }
        assertNotNull("TVListActivity starts the watchdog", started);
        // Robolectric does not run a service that an activity starts, so the test builds it from
        // the captured intent and delivers one start command (flags 0, startId 1).
        Robolectric.buildService(WatchDogService.class, started).create().startCommand(0, 1);

        // The first poll comes 10 s after the start.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 16000));
        // The latest dialog is taken only once it is showing, so it is the watchdog's message and
        // not an earlier dialog.
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(texts(message.getWindow().getDecorView()).contains("Scheduled maintenance tonight at 02:00."));
        // Before OK, the portal still reports one pending event for this box; the same call is
        // polled below until the count drops to 0.
        assertEquals(1, Parsor.parseServerMessageJson(getEvents()).getCount());

        // The confirmation can reach the portal after key returns, so the count is polled for up
        // to 3 s instead of being checked once.
        key(message, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(message.isShowing());
        assertTrue("the portal has the confirmation", waitFor(() -> Parsor.parseServerMessageJson(getEvents()).getCount() == 0, 3000));
    }

    /** L14: record to the USB storage through the VLC player, then Live options > Recordings lists the file and plays it. */
    @Test
    public void recordToUsbThenListAndPlay() throws Exception {
        // The USB stick: mounted at <tmp>/<name>, seen by apps as /storage/<name>.
        Path usb = Files.createTempDirectory(Paths.get("/tmp"), "usb");
        // For a temp dir /tmp/usb123, mount is /tmp/usb123/usb123 and storage is /storage/usb123,
        // a symlink to it, so the app can name files under /storage while they really live under
        // /tmp.
        Path mount = usb.resolve(usb.getFileName());
        Path storage = Paths.get("/storage", usb.getFileName().toString());
        Files.createDirectories(mount);
        // Records whether /storage existed before the test, so the cleanup removes it only when
        // this test created it.
        boolean newStorage = !Files.exists(storage.getParent());
        Files.createDirectories(storage.getParent());
        Files.createSymbolicLink(storage, mount);
        // With sMount set, FileManager.getStorageDirectories returns just this mount path, so the
        // app sees exactly one stick.
        ShadowUsbStorage.sMount = mount.toString();
        // The arguments are total, free and available blocks: 1 << 20 = 1048576 blocks in all, and
        // 1 << 19 = 524288 of them free and available, so a free-space check on the mount finds
        // room.
        ShadowStatFs.registerStats(mount.toString(), 1 << 20, 1 << 19, 1 << 19);
        try {
            // Player type 1 is the type that puts the VLC player in mVlcPlayer, which the end of
            // this test reads; the play intent must carry the same value.
            Prefer.setPlayerSettingType(RuntimeEnvironment.getApplication(), 1);
            TVListActivity live = startLive();

            // The first record key starts a recording at once: one file appears in the stick's
            // Recording folder, named after the selected channel followed by "_".
            key(live, KeyEvent.KEYCODE_MEDIA_RECORD);
            assertTrue(live.isRecording());
            File[] files = mount.resolve("Recording").toFile().listFiles();
            assertEquals(1, files.length);
            assertTrue(files[0].getName().startsWith(ChannelManager.getSelectChannel(0).getName() + "_"));
            key(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_DPAD_CENTER);
            // A second record key, confirmed with OK on its dialog, stops the recording.
            key(live, KeyEvent.KEYCODE_MEDIA_RECORD);
            key(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_DPAD_CENTER);
            assertFalse(live.isRecording());
            // The file can still be empty when recording stops, so its length is polled for up to
            // 3 s.
            assertTrue("the recording holds the stream", waitFor(() -> files[0].length() > 0, 3000));

            // Menu opens the live options; "Recordings" in them starts RecFileListActivity, which
            // next builds.
            key(live, KeyEvent.KEYCODE_MENU);
            choose(ShadowDialog.getLatestDialog(), "Recordings");
            Activity list = next(live, RecFileListActivity.class);
            assertTrue(waitFor(() -> texts(list.getWindow().getDecorView()).contains(files[0].getName()), 3000));

            key(list, KeyEvent.KEYCODE_DPAD_CENTER);
            Intent play = shadowOf(list).getNextStartedActivity();
            // The URL given to the player uses the /storage path and not the /tmp path, so the app
            // lists recordings through the volume it found.
            assertEquals(storage.resolve("Recording").resolve(files[0].getName()).toString(), play.getStringExtra("url"));
            assertEquals(1, play.getIntExtra("playerType", -1));
            VODPlayerActivity player = Robolectric.buildActivity(VODPlayerActivity.class, play).setup().get();
            // mVlcPlayer is read by reflection; the test passes once that player reports it is
            // playing the recording.
            assertTrue(waitFor(() -> ((VlcVideoPlayer) ReflectionHelpers.getField(player, "mVlcPlayer")).isPlaying(), 3000));
        } finally {
            // Clearing the shadow first means a later test sees no stick, even if a delete below
            // throws.
            ShadowUsbStorage.sMount = null;
            Files.deleteIfExists(storage);
            if (newStorage) {
                try {
                    // When another entry is in /storage by now, the directory stays and
                    // DirectoryNotEmptyException is swallowed.
                    Files.deleteIfExists(storage.getParent());
                } catch (DirectoryNotEmptyException e) {
                    // another volume was added meanwhile
                }
            }
            // Reverse path order lists each child before its parent directory, so every directory
            // is already empty when File.delete reaches it.
            try (Stream<Path> all = Files.walk(usb)) {
                all.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /** L15: Red > Radio opens the radio list; OK shows the group's channels; a channel is chosen and played. */
    @Test
    public void radioByGroupAndPlay() throws Exception {
        TVListActivity live = startLive();
        // List 1 holds the radio channels; the test waits until all 4 are loaded, the same count
        // that appears later as "All (1/4)".
        assertTrue(waitFor(() -> ChannelManager.getLiveChannelCount(1) == 4, 3000));
        key(live, KeyEvent.KEYCODE_PROG_RED);
        choose(ShadowDialog.getLatestDialog(), "Radio");
        // Red opens the section menu; "Radio" starts RadioListActivity, which plays a channel
        // right away.
        RadioListActivity radio = (RadioListActivity) next(live, RadioListActivity.class);
        assertTrue(waitFor(radio::isPlaying, 3000));

        key(radio, KeyEvent.KEYCODE_DPAD_CENTER);
        // A condition that is never true makes waitFor a plain 500 ms pause that keeps the main
        // looper running; its false result is ignored.
        waitFor(() -> false, 500);
        // OK on the radio screen stays on PAGE_HOME and shows the group "All" at position 1 of 4,
        // with its channel names.
        assertEquals(RadioListActivity.PAGE_HOME, radio.getCurrentPage());
        String shown = texts(radio.getWindow().getDecorView());
        assertTrue(shown, shown.contains("All (1/4)") && shown.contains("Loop FM") && shown.contains("City Talk"));

        // Down then OK picks the next channel, so Jazz Corner becomes the selected channel of list
        // 1 and plays.
        key(radio, KeyEvent.KEYCODE_DPAD_DOWN);
        key(radio, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(waitFor(() -> "Jazz Corner".equals(ChannelManager.getSelectChannel(1).getName()) && radio.isPlaying(), 3000));
    }

    /** L16: Red switches Live > Movies > Series > Radio > Live; Back on Live asks and exits, stopping the watchdog. */
    @Test
    public void switchSectionsAndExit() throws Exception {
        TVListActivity live = startLive();
        Activity cur = live;
        // picks and screens are parallel arrays. Movies and TV Series both open VODListActivity,
        // and the last pick, Live TV, is only checked as a started intent and never built.
        String[] picks = {"Movies", "TV Series", "Radio", "Live TV"};
        Class<?>[] screens = {VODListActivity.class, VODListActivity.class, RadioListActivity.class, TVListActivity.class};
        for (int i = 0; i < picks.length; i++) {
            key(cur, KeyEvent.KEYCODE_PROG_RED);
            choose(ShadowDialog.getLatestDialog(), picks[i]);
            if (i == picks.length - 1) {
                // The loop stops here without building a new TVListActivity, so Back below goes to
                // the first live screen.
                assertEquals(TVListActivity.class.getName(), shadowOf(cur).getNextStartedActivity().getComponent().getClassName());
                break;
            }
            cur = next(cur, screens[i]);
            // Only the two video sections carry category_vod: Movies gets 1 and TV Series gets 2,
            // the value i + 1 for i = 0 and 1.
            if (i < 2) assertEquals(i + 1, cur.getIntent().getIntExtra("category_vod", 0));
        }

        key(live, KeyEvent.KEYCODE_BACK);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(texts(exit.getWindow().getDecorView()).contains("Do you want to exit the application?"));
        // OK confirms the exit prompt: the activity finishes and stops the watchdog service it
        // started.
        key(exit, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(live.isFinishing());
        Intent stopped = shadowOf(live).getNextStoppedService();
        assertEquals(WatchDogService.class.getName(), stopped.getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** ServerManager.goLogin's start of live TV for a Stalker portal stored in slot 1, playing once logged in. */
    private static TVListActivity startLive() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted so the app does not ask for them while starting.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // An Ethernet network marked as connected makes the app see a network before it logs in.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // storePortal(0, 1, ...) files the portal under type 0, slot 1, and the intent's "type" 0
        // and "portal" 1 select that same slot.
        PortalManager.getInstance(app).storePortal(0, 1, new Portal(1, 0, "Stand-in", StandIns.get().portalUrl, "", false));
        Intent intent = new Intent(app, TVListActivity.class).putExtra("type", 0).putExtra("portal", 1)
                .putExtra("fromSetup", false);
        TVListActivity live = Robolectric.buildActivity(TVListActivity.class, intent).setup().get();
        // Logging in and starting the first channel can take up to 8 s before the helper fails.
        assertTrue("logged in and playing", waitFor(live::isPlaying, 8000));
        return live;
    }

    /** The activity that from started, set up. */
    @SuppressWarnings("unchecked")
    private static Activity next(Activity from, Class<?> expected) throws Exception {
        // A one-element array lets the lambda store the intent it polls, since a captured local
        // must be effectively final.
        Intent[] intent = new Intent[1];
        assertTrue(waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, 3000));
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        // The unchecked cast holds because the class name was asserted just above.
        return Robolectric.buildActivity((Class<? extends Activity>) expected, intent[0]).setup().get();
    }

    /** get_events as the box asks it, with the session's headers. */
    private static String getEvents() {
        try {
            // The query string is appended directly to ServerManager.getPortalUrl(), so this asks
            // the same portal the app logged in to.
            HttpURLConnection c = (HttpURLConnection) new URL(ServerManager.getPortalUrl()
                    + "type=watchdog&action=get_events&cur_pay_type=1&event_active_id=0&init=0&JsHttpRequest=1-xml").openConnection();
            // The application's header map is sent with the request, so the portal answers for the
            // app's own session.
            Map<String, String> headers = ((StalkerApplication) RuntimeEnvironment.getApplication()).getHeaderMap();
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            // Any network or read failure becomes an AssertionError and fails the test, so callers
            // need no throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns true as soon as the condition holds, or false once the wall-clock deadline has
     * passed. Each round advances the main looper's clock by 200 ms, then sleeps 50 ms so other
     * threads move on. With ms = 300, about six rounds run, moving the looper about 1.2 s ahead.
     */
    private static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        return true;
    }

    /** Moves the cursor down to the entry with that text and presses OK on it. */
    private static void choose(Dialog d, String text) throws InterruptedException {
        // Presses Down at most 10 times and stops early once the focused view is a TextView with
        // exactly that text; contentEquals also works on styled text.
        for (int i = 0; i < 10 && !(d.getCurrentFocus() instanceof TextView
                && text.contentEquals(((TextView) d.getCurrentFocus()).getText())); i++) {
            key(d, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // Fails here if 10 presses did not reach the entry, before OK could act on the wrong one.
        assertEquals(text, ((TextView) d.getCurrentFocus()).getText().toString());
        key(d, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private static void key(Dialog d, int code) throws InterruptedException {
        // The return value says whether the dialog used the key down; only an unused Down key gets
        // the focus move below, and other unused keys are dropped.
        boolean used = d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        View focus = d.getCurrentFocus();
        if (!used && focus != null && code == KeyEvent.KEYCODE_DPAD_DOWN) {
            // What the window does with an arrow key no view took: move the focus.
            View next = focus.focusSearch(View.FOCUS_DOWN);
            if (next != null) next.requestFocus(View.FOCUS_DOWN);
        }
        // Pauses 300 ms so that anything the key posted to the looper runs before the caller
        // checks.
        waitFor(() -> false, 300);
    }

    private static void key(Activity a, int code) throws InterruptedException {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        waitFor(() -> false, 300);
    }

    /**
     * Depth-first walk that adds the text of each shown TextView, one line each. Hidden views add
     * nothing, so callers can test with contains against only what is on screen.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.isShown() && v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The box's mount table (FileManager reads /proc/mounts): one USB stick while a test sets it. */
    @Implements(FileManager.class)
    public static class ShadowUsbStorage {
        /**
         * A null value means no stick, and getStorageDirectories then returns an empty array. The
         * field is static, so it stays set across tests until it is set to null again.
         */
        static String sMount;

        @Implementation
        protected static String[] getStorageDirectories() {
            return sMount == null ? new String[0] : new String[]{sMount};
        }
    }
}
