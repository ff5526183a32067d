/*
 * Drives the live TV screen end to end against the local portal server started through StandIns,
 * using key events, dialogs and Robolectric shadows. It covers group editing, channel search, the
 * EPG grid, the guide popup with catch-up playback, live options, the EPG update service and the
 * EPG paging rules. Each test calls login(), which stores the portal, reports a connected ethernet
 * network and starts TVListActivity, then waits until the login layout hides and the EPG of
 * channels 1 and 5 is loaded. waitFor is the polling loop behind every wait; it also starts any
 * EpgUpdateService the app requests and keeps its controller in a static list that tearDown
 * destroys along with every started activity.
 */
package com.android.siptv.stalker_iptv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.android.siptv.stalker_iptv.jobs.Remote.idle;
import static com.android.siptv.stalker_iptv.jobs.Remote.texts;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.StandIns;
import com.android.siptv.stalker_iptv.activity.PortalLeanbackActivity;
import com.android.siptv.stalker_iptv.activity.TVGenreEditActivity;
import com.android.siptv.stalker_iptv.activity.TVListActivity;
import com.android.siptv.stalker_iptv.activity.VODPlayerActivity;
import com.android.siptv.stalker_iptv.adapter.TVAdapter;
import com.android.siptv.stalker_iptv.adapter.TVGuideChannelAdapter;
import com.android.siptv.stalker_iptv.adapter.TVGuideDateAdapter;
import com.android.siptv.stalker_iptv.define.ChannelEpg;
import com.android.siptv.stalker_iptv.define.Epg;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.dialog.EpgInfoDialog;
import com.android.siptv.stalker_iptv.dialog.TvGuidePopupDialog;
import com.android.siptv.stalker_iptv.net.EpgCollectThread;
import com.android.siptv.stalker_iptv.player.IjkVideoView;
import com.android.siptv.stalker_iptv.portal.Portal;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.service.StalkerApplication;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.EpgManager;
import com.android.siptv.stalker_iptv.util.EpgUpdateService;
import com.android.siptv.stalker_iptv.util.Prefer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Live TV guide jobs on the Stalker stand-in portal, begun behind the MAC licence check where
 * ServerManager.goLogin starts TVListActivity: group editor (L8), channel search (L9), EPG grid
 * (L10), TV guide popup (L11), live options (L12), EPG update service (L17); then the EPG paging
 * the guide rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class LiveGuideTest {
    /**
     * One hour in milliseconds; also the EPG offset expected once +1:00 is chosen.
     */
    private static final long HOUR = 3600000L;

    static {
        // A static initialiser, so the servers are running and the settings point at them before
        // the first test starts an activity.
        StandIns.get();
    }

    /**
     * Every activity started through start(), torn down in tearDown whatever the test's result.
     */
    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();

    @After
    public void tearDown() {
        // Activities that already finished are still taken through pause, stop and destroy here.
        for (ActivityController<? extends Activity> c : mControllers) {
            c.pause().stop().destroy();
        }
        // Cleared after each test, so one test's EPG service controllers are not carried into the
        // next.
        for (ServiceController<EpgUpdateService> c : sServices) {
            c.destroy();
        }
        sServices.clear();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void groupEditorHidesAndReordersGroupsAndResetRestoresThem() {
        TVListActivity live = login();
        key(live, KeyEvent.KEYCODE_DPAD_CENTER);        // channel list with its groups
        key(live, KeyEvent.KEYCODE_PROG_YELLOW);        // group editor
        // The same intent object is later handed to receiveResult, which finds the pending request
        // by it.
        Intent edit = shadowOf(live).getNextStartedActivityForResult().intent;
        TVGenreEditActivity editor = start(TVGenreEditActivity.class, edit);
        RecyclerView list = editor.findViewById(R.id.genre_list);
        // row() reads bound view holders, so both groups must be laid out on screen or it throws.
        int news = row(list, "News");
        int sports = row(list, "Sports");
        // News sits directly above Sports, so one move up puts Sports before News.
        assertEquals(news + 1, sports);
        // Untick Kids, carry Sports one row up (blue, up, OK), save.
        ((View) list.findViewHolderForAdapterPosition(row(list, "Kids")).itemView.findViewById(R.id.genre_item)).performClick();
        list.findViewHolderForAdapterPosition(sports).itemView.findViewById(R.id.genre_item).requestFocus();
        key(editor, KeyEvent.KEYCODE_PROG_BLUE);
        key(editor, KeyEvent.KEYCODE_DPAD_UP);
        key(editor, KeyEvent.KEYCODE_DPAD_CENTER);
        clickText(editor.findViewById(R.id.option), editor.getString(R.string.save));
        // Confirms the save prompt with its left button; idle(2500) then gives the editor time to
        // finish.
        topDialog(editor).findViewById(R.id.dialog_left_btn).performClick();
        idle(2500);
        assertTrue(editor.isFinishing());
        // The editor returns postAction 1, after which the live screen starts
        // PortalLeanbackActivity, as checked two lines below.
        assertEquals(1, shadowOf(editor).getResultIntent().getIntExtra("postAction", -1));
        // Delivers the editor's result to the live screen as the framework would once the editor
        // closes.
        shadowOf(live).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle(100);
        assertEquals(PortalLeanbackActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());

        // Connected again, live TV lists Sports before News and no Kids.
        List<String> groups = groupNames(login());
        // indexOf returns -1 when a name is absent, so the >= 0 check stops a missing Sports from
        // passing the order test.
        assertTrue(groups.toString(), groups.indexOf("Sports") >= 0 && groups.indexOf("Sports") < groups.indexOf("News"));
        assertFalse(groups.contains("Kids"));

        // login() left the new activity in mLast; it is needed here to open the editor a second
        // time.
        TVListActivity again = mLast;
        key(again, KeyEvent.KEYCODE_DPAD_CENTER);
        key(again, KeyEvent.KEYCODE_PROG_YELLOW);
        TVGenreEditActivity editor2 = start(TVGenreEditActivity.class, shadowOf(again).getNextStartedActivityForResult().intent);
        clickText(editor2.findViewById(R.id.option), editor2.getString(R.string.reset));
        topDialog(editor2).findViewById(R.id.dialog_left_btn).performClick();
        idle(2500);
        assertTrue(editor2.isFinishing());
        groups = groupNames(login());
        assertTrue(groups.toString(), groups.indexOf("News") >= 0 && groups.indexOf("News") < groups.indexOf("Sports"));
        assertTrue(groups.contains("Kids"));
    }

    @Test
    public void searchFindsChannelsByName() {
        TVListActivity live = login();
        key(live, KeyEvent.KEYCODE_DPAD_CENTER);
        key(live, KeyEvent.KEYCODE_PROG_BLUE);          // search box
        EditText box = live.findViewById(R.id.search_edit);
        assertTrue(box.isFocused());
        // "line" is lower case while the channel is "Laugh Line", so the test expects the search
        // to ignore case.
        box.setText("line");
        // Sends the IME search action the way a keyboard's search key would, without any key
        // event.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(500);
        RecyclerView channels = live.findViewById(R.id.chlist_view);
        assertEquals(1, channels.getAdapter().getItemCount());
        assertTrue(texts(channels).contains("Laugh Line"));
        key(live, KeyEvent.KEYCODE_DPAD_CENTER);
        // Polled, because the selected channel may change only after posted work has run.
        waitFor(() -> "Laugh Line".equals(ChannelManager.getSelectChannel(0).getName()), 5000);
    }

    @Test
    public void epgGridPagesByTimeAndDayTunesAndShowsProgrammeInfo() {
        TVListActivity live = login();
        key(live, KeyEvent.KEYCODE_GUIDE);
        // Page 2 is the EPG grid; Back at the end returns to page 0.
        assertEquals(2, live.getCurrentPage());
        TextView day = live.findViewById(R.id.time_focus);
        TextView first = live.findViewById(R.id.time_1);
        // Yellow: the window from this hour, focus now.
        key(live, KeyEvent.KEYCODE_PROG_YELLOW);
        long now = System.currentTimeMillis();
        // Drops the milliseconds past the last whole hour since the epoch, e.g. 10:47:12 becomes
        // 10:00:00 in a whole-hour time zone.
        long start = now - now % HOUR;
        assertEquals(date(start), day.getText().toString());
        assertEquals(time(start), first.getText().toString());

        // Right moves through the programmes; past the window's end the window moves an hour on.
        for (int i = 0; i < 8 && first.getText().toString().equals(time(start)); i++) {
            key(live, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(time(start + HOUR), first.getText().toString());

        // Red: a day back (its EPG is fetched); blue: a day on.
        key(live, KeyEvent.KEYCODE_PROG_RED);
        // The window now starts at start + HOUR, so the day label shows one day before that.
        assertEquals(date(start + HOUR - 24 * HOUR), day.getText().toString());
        // Waits until channel 1 holds a programme dated the previous day, which must be fetched
        // after the red key.
        waitFor(() -> hasProgrammeOn(1, start + HOUR - 24 * HOUR), 10000);
        key(live, KeyEvent.KEYCODE_PROG_BLUE);
        // Two blue presses: the first returns to today and the second moves to tomorrow.
        key(live, KeyEvent.KEYCODE_PROG_BLUE);
        assertEquals(date(start + HOUR + 24 * HOUR), day.getText().toString());
        key(live, KeyEvent.KEYCODE_PROG_YELLOW);
        assertEquals(time(start), first.getText().toString());

        // OK on the next row tunes that channel.
        key(live, KeyEvent.KEYCODE_DPAD_DOWN);
        key(live, KeyEvent.KEYCODE_DPAD_CENTER);
        // Metro 24 is the row below the one focused after yellow.
        waitFor(() -> "Metro 24".equals(ChannelManager.getSelectChannel(0).getName()), 5000);

        // Info shows the focused programme (the guide reports its focus when it draws).
        draw(live);
        // Renders the decor view into a bitmap of its own size so the guide runs its draw pass;
        // idle(700) then runs whatever the draw posted.
        idle(700);
        String name = ((TextView) live.findViewById(R.id.program_name)).getText().toString();
        // EpgManager is keyed by channel id, here 2, the channel tuned by OK above.
        assertEquals(EpgManager.getCurrentEpg(2).getName(), name);
        key(live, KeyEvent.KEYCODE_INFO);
        Dialog info = topDialog(live);
        assertTrue(info instanceof EpgInfoDialog);
        assertEquals(name, ((TextView) info.findViewById(R.id.epg_title)).getText().toString());
        info.dismiss();
        key(live, KeyEvent.KEYCODE_BACK);
        assertEquals(0, live.getCurrentPage());
    }

    @Test
    public void guidePopupShowsDaysAndProgrammesAndPlaysAnArchivedOneAsCatchUp() {
        TVListActivity live = login();
        // Right on the live screen opens the guide popup for the playing channel.
        key(live, KeyEvent.KEYCODE_DPAD_RIGHT);
        Dialog popup = topDialog(live);
        assertTrue(popup instanceof TvGuidePopupDialog);
        ListView days = popup.findViewById(R.id.date_list);
        RecyclerView programmes = popup.findViewById(R.id.channel_list);
        TVGuideChannelAdapter guide = (TVGuideChannelAdapter) programmes.getAdapter();
        // The programme list fills only after a fetch, so its count is polled.
        waitFor(() -> guide.getItemCount() > 0, 5000);
        assertEquals(7, days.getAdapter().getCount());
        assertEquals(ymd(System.currentTimeMillis()), selectedDay(days));
        assertEquals("Loop News", ((TextView) popup.findViewById(R.id.channel_name)).getText().toString());

        // Yesterday: left to the days, up, OK.
        key(popup, KeyEvent.KEYCODE_DPAD_LEFT);
        key(popup, KeyEvent.KEYCODE_DPAD_UP);
        key(popup, KeyEvent.KEYCODE_DPAD_CENTER);
        long yesterday = System.currentTimeMillis() - 24 * HOUR;
        assertEquals(ymd(yesterday), selectedDay(days));
        // Start timestamps are in seconds and are multiplied by 1000 before ymd() formats them.
        waitFor(() -> ymd(guide.getSelectObject().getStart_timestamp_second() * 1000).equals(ymd(yesterday)), 5000);

        // Down through yesterday's programmes to one in the archive (the last day is kept), OK.
        View loading = popup.findViewById(R.id.progress_layout);
        // Up to 40 presses, until a programme has a non-zero archive mark; a press may load
        // another page, so each one waits for the progress layout to hide before the selection is
        // read again.
        for (int i = 0; i < 40 && guide.getSelectObject().getMark_archive() == 0; i++) {
            key(popup, KeyEvent.KEYCODE_DPAD_DOWN);
            waitFor(() -> loading.getVisibility() != View.VISIBLE, 5000);
        }
        String name = guide.getSelectObject().getName();
        // The duration is in seconds, while the player intent carries milliseconds, e.g. 1800 s
        // becomes 1800000.
        long seconds = guide.getSelectObject().getDuration_second();
        key(popup, KeyEvent.KEYCODE_DPAD_CENTER);
        // peek leaves the intent queued, so the getNextStartedActivity call below returns the same
        // one.
        waitFor(() -> shadowOf(live).peekNextStartedActivity() != null, 5000);
        Intent play = shadowOf(live).getNextStartedActivity();
        assertEquals(VODPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(name, play.getStringExtra("name"));
        assertEquals(seconds * 1000, play.getLongExtra("length", -1));
        assertTrue(play.getStringExtra("url"), play.getStringExtra("url").contains("/archive.php?"));
        VODPlayerActivity player = start(VODPlayerActivity.class, play);
        idle(1000);
        assertFalse(player.isFinishing());
        assertTrue(((IjkVideoView) player.findViewById(R.id.video_view)).isPlaying());
        assertTrue(texts(player.getWindow().getDecorView()).contains(name));
    }

    @Test
    public void liveOptionsStoreAndApplyEpgOffsetAndOsdTimeoutAndOpenSettings() {
        TVListActivity live = login();
        // Start times by programme id before the offset is set, compared against the same ids
        // after the relaunch.
        Map<String, Long> starts = new HashMap<>();
        for (Epg e : EpgManager.getChannelEpg(1).getEpgList()) {
            starts.put(e.getId(), e.getTimeStampStartMillSec());
        }

        // OSD timeout 10 s: the info bar stays 10 s.
        key(live, KeyEvent.KEYCODE_MENU);
        topDialog(live).findViewById(R.id.live_option_osd_timeout_btn).performClick();
        // clickText searches the dialog's view tree for a TextView whose text is exactly this
        // string.
        clickText(topDialog(live).getWindow().getDecorView(), "10 seconds");
        assertEquals(10000, Prefer.getOsdTimeout(live));
        View osd = live.findViewById(R.id.osd_layout);
        // Long enough for any info bar shown at startup to hide under a 10 s timeout.
        idle(25000);
        assertEquals(View.GONE, osd.getVisibility());
        key(live, KeyEvent.KEYCODE_INFO);
        assertEquals(View.VISIBLE, osd.getVisibility());
        // After 8.5 s plus the 0.3 s idled by key() the bar is still within its 10 s; 2 s more
        // puts it at 10.8 s, past the timeout.
        idle(8500);
        assertEquals(View.VISIBLE, osd.getVisibility());
        idle(2000);
        assertEquals(View.GONE, osd.getVisibility());

        // EPG time offset +1:00, stored; live TV restarts and shows every programme an hour later.
        key(live, KeyEvent.KEYCODE_MENU);
        topDialog(live).findViewById(R.id.live_option_epg_timeset_btn).performClick();
        clickText(topDialog(live).getWindow().getDecorView(), "+1:00");
        // Stored in hours; after the relaunch Dates reports the offset in milliseconds, so 1
        // becomes 3600000.
        assertEquals(1, Prefer.getEpgTimeOffSet(live));
        // Confirming finishes the activity and starts TVListActivity; that intent is reused for
        // the next login.
        topDialog(live).findViewById(R.id.dialog_left_btn).performClick();
        idle(100);
        assertTrue(live.isFinishing());
        Intent relogin = shadowOf(live).getNextStartedActivity();
        assertEquals(TVListActivity.class.getName(), relogin.getComponent().getClassName());
        // login(Intent) does not store the portal or clear the selection, so the relaunch keeps
        // the state the app passed on.
        TVListActivity again = login(relogin);
        assertEquals(HOUR, Dates.getEpgTimeOffset());
        // Counts programmes seen both before and after the change; the > 0 check stops the loop
        // from passing when no programme was compared.
        int same = 0;
        for (Epg e : EpgManager.getChannelEpg(1).getEpgList()) {
            Long before = starts.get(e.getId());
            if (before != null) {
                assertEquals(e.getName(), before + HOUR, e.getTimeStampStartMillSec());
                same++;
            }
        }
        assertTrue(same > 0);

        // Connections: the portal settings.
        key(again, KeyEvent.KEYCODE_MENU);
        topDialog(again).findViewById(R.id.live_option_connections_btn).performClick();
        idle(100);
        assertTrue(again.isFinishing());
        assertEquals(PortalLeanbackActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void epgUpdateServiceCollectsThePortalEpgForTheGuideAndInfoBar() {
        TVListActivity live = login();
        // Track and Field was never tuned: its programmes come from the service's collection.
        Epg now = EpgManager.getCurrentEpg(5);
        assertNotNull(now);
        assertNotNull(EpgManager.getNextEpg(5));
        // The guide shows them on its row (focus now, four rows down)...
        key(live, KeyEvent.KEYCODE_GUIDE);
        key(live, KeyEvent.KEYCODE_PROG_YELLOW);
        for (int i = 0; i < 4; i++) {
            key(live, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        draw(live);
        idle(700);
        assertEquals(now.getName(), ((TextView) live.findViewById(R.id.program_name)).getText().toString());
        // ...and the info bar of the playing channel reads the same collection.
        key(live, KeyEvent.KEYCODE_BACK);
        // Waits out the bar's timeout so it has hidden before INFO shows it again.
        idle(25000);
        key(live, KeyEvent.KEYCODE_INFO);
        assertTrue(texts(live.findViewById(R.id.osd_layout)).contains(EpgManager.getCurrentEpg(1).getName()));
    }

    // ------------------------------------------------------------------ rules: EPG paging

    @Test
    public void epgCollectionPagesThroughAWholeDay() throws Exception {
        // Called for the connected session whose header map the collection thread below uses.
        login();
        // Kid Cubes' day is several portal pages long; one collection holds all of it, midnight to midnight.
        String today = ymd(System.currentTimeMillis());
        // Collects channel 10's EPG for today's date string using the application's header map.
        EpgCollectThread thread = new EpgCollectThread(RuntimeEnvironment.getApplication(),
                ((StalkerApplication) RuntimeEnvironment.getApplication()).getHeaderMap(), 10, today);
        thread.start();
        // Waits up to 10 s; the assertions then read whatever has been stored by then.
        thread.join(10000);
        List<Epg> day = new ArrayList<>();
        for (Epg e : EpgManager.getChannelEpg(10).getEpgList()) {
            // Keeps only programmes that start today by local date; these must begin at local
            // midnight and follow each other end to start without gaps.
            if (ymd(e.getTimeStampStartMillSec()).equals(today)) {
                day.add(e);
            }
        }
        assertTrue(day.size() > 20);
        // Local midnight of today, parsed in the default time zone, the same one ymd() formats in.
        long midnight = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(today).getTime();
        assertEquals(midnight, day.get(0).getTimeStampStartMillSec());
        for (int i = 1; i < day.size(); i++) {
            assertEquals(day.get(i - 1).getTimeStampEndMillSec(), day.get(i).getTimeStampStartMillSec());
        }
        assertEquals(midnight + 24 * HOUR, day.get(day.size() - 1).getTimeStampEndMillSec());
    }

    @Test
    public void guidePopupPagesDownAndUpThroughTheDay() {
        TVListActivity live = login();
        key(live, KeyEvent.KEYCODE_DPAD_RIGHT);
        Dialog popup = topDialog(live);
        TVGuideChannelAdapter guide = (TVGuideChannelAdapter) ((RecyclerView) popup.findViewById(R.id.channel_list)).getAdapter();
        waitFor(() -> guide.getItemCount() > 0, 5000);
        int page = guide.getCurPage();
        int total = guide.getTotalPage();
        assertTrue(total > 1);
        // Up on the first programme loads the page before; down past the last row the page after.
        int other = page > 1 ? page - 1 : page + 1;
        if (other < page) {
            key(popup, KeyEvent.KEYCODE_DPAD_UP);
        } else {
            // One down press per row of a page carries the focus past the page's last row.
            for (int i = 0; i < guide.getMaxPageItems(); i++) key(popup, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        waitFor(() -> guide.getCurPage() == other, 5000);
        // After a page change in either direction, the focus is expected on the first row.
        assertEquals(0, guide.getFocusIdx());
        if (other < page) {
            for (int i = 0; i < guide.getMaxPageItems(); i++) key(popup, KeyEvent.KEYCODE_DPAD_DOWN);
        } else {
            key(popup, KeyEvent.KEYCODE_DPAD_UP);
        }
        waitFor(() -> guide.getCurPage() == page, 5000);
    }

    // ------------------------------------------------------------------ helpers

    private TVListActivity mLast;
    /**
     * Static because waitFor is static; holds each EpgUpdateService the app started until tearDown
     * destroys it.
     */
    private static final List<ServiceController<EpgUpdateService>> sServices = new ArrayList<>();

    /**
     * A Stalker portal added in settings (slot 1), connected as ServerManager.goLogin does, in a
     * freshly started app (nothing selected yet; the tests share one process).
     */
    private TVListActivity login() {
        Application app = RuntimeEnvironment.getApplication();
        ChannelManager.setSelectChannel(null, 0);
        ChannelManager.setSelectGroup(null, 0);
        // Type 0, slot 1 match the type and portal extras below; the URL comes from the servers
        // StandIns started.
        PortalManager.getInstance(app).storePortal(0, 1, new Portal(1, 0, "Stand-in", StandIns.get().portalUrl, ""));
        // Clears the stored last channel id as well.
        PortalManager.getInstance(app).setLastChannelId("");
        return login(new Intent(app, TVListActivity.class).putExtra("type", 0).putExtra("portal", 1)
                .putExtra("fromSetup", true));
    }

    private TVListActivity login(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and a connected ethernet network are set before every start, relaunches
        // included.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        TVListActivity live = start(TVListActivity.class, intent);
        View loading = live.findViewById(R.id.login_layout);
        // Login is done when the login layout hides, the EPG service is running and channels 1 and
        // 5 have EPG, within 15 s.
        waitFor(() -> loading.getVisibility() == View.GONE && EpgUpdateService.isRunning()
                && EpgManager.getChannelEpg(1) != null && EpgManager.getChannelEpg(5) != null, 15000);
        // Kept for tests that need the activity created by a nested call such as
        // groupNames(login()).
        mLast = live;
        return live;
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The controller is tracked so that tearDown can take the activity down after the test.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        mControllers.add(c);
        return c.get();
    }

    /**
     * Polls until done returns true or ms have passed, then fails with "timed out". Each round
     * starts any requested EpgUpdateService, calls idle(100), checks done, and then sleeps 50 ms
     * of real time so that work on other threads can progress.
     */
    private static void waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Taking the next started service consumes its intent, so each start request is
            // handled once.
            Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (s != null && s.getComponent() != null && s.getComponent().getClassName().equals(EpgUpdateService.class.getName())) {
                // Held as the system holds a started service (its handler keeps only a weak reference).
                sServices.add(Robolectric.buildService(EpgUpdateService.class, s).create().startCommand(0, 1));
            }
            idle(100);
            if (done.getAsBoolean()) {
                return;
            }
            // Checked after done, so a condition met in the last round still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void key(Object target, int code) {
        // A down event and then an up event make one press of the key.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent e = new KeyEvent(action, code);
            // A dialog target gets the events directly; for an activity, its top showing dialog,
            // if any, receives them instead of the activity.
            if (target instanceof Dialog) {
                ((Dialog) target).dispatchKeyEvent(e);
            } else {
                Dialog d = topDialog((Activity) target);
                if (d != null) {
                    d.dispatchKeyEvent(e);
                } else {
                    ((Activity) target).dispatchKeyEvent(e);
                }
            }
        }
        // Each key idles 300 ms, which the timing checks in the tests include.
        idle(300);
    }

    /** The activity's dialog on top, if one shows. */
    private static Dialog topDialog(Activity a) {
        // Keeps the last matching showing dialog in ShadowDialog's list and treats it as the top
        // one.
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            // Unwraps context wrappers down to an Activity, so dialogs built with a themed context
            // still match their activity.
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && c == a) {
                top = d;
            }
        }
        return top;
    }

    private static void draw(Activity a) {
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        v.performClick();
        idle(100);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null.
     */
    private static View find(View v, String text) {
        // contentEquals compares characters, so styled or builder-backed text matches a plain
        // String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Only rows with a bound view holder are compared, so a row that is not laid out is reported
     * as not listed.
     */
    private static int row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null && name.contentEquals(((TextView) h.itemView.findViewById(R.id.genre_item)).getText())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static List<String> groupNames(TVListActivity live) {
        // The same key that opens the channel list with its groups, so the group grid is filled
        // before it is read.
        key(live, KeyEvent.KEYCODE_DPAD_CENTER);
        TVAdapter adapter = (TVAdapter) ((RecyclerView) live.findViewById(R.id.group_vertical_grid)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(((TVGenre) adapter.getItem(i)).getGroupName());
        }
        return names;
    }

    private static String selectedDay(ListView days) {
        // Compared with ymd() output in the test, so the adapter's date string is expected in
        // yyyy-MM-dd form.
        return ((TVGuideDateAdapter) days.getAdapter()).getSelectObject().getDate();
    }

    private static boolean hasProgrammeOn(int channel, long day) {
        ChannelEpg epg = EpgManager.getChannelEpg(channel);
        if (epg != null) {
            // Iterates over a copy so that additions to the EPG list during the loop cannot break
            // the iteration.
            for (Epg e : new ArrayList<>(epg.getEpgList())) {
                if (ymd(e.getTimeStampStartMillSec()).equals(ymd(day))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String ymd(long t) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(t));
    }

    private static String date(long t) {
        // Uses the app's common date pattern, the same one the guide's day label uses.
        return new SimpleDateFormat(Dates.getCommonDateFormat(), Locale.US).format(new Date(t));
    }

    /** A half-hour label of the guide (12-hour clock, as the host sets it). */
    private static String time(long t) {
        // e.g. 14:30 gives "2:30pm": an unpadded hour, and the am/pm marker in lower case with no
        // space before it.
        return new SimpleDateFormat("h:mm", Locale.US).format(new Date(t))
                + new SimpleDateFormat("a", Locale.US).format(new Date(t)).toLowerCase(Locale.US);
    }
}
