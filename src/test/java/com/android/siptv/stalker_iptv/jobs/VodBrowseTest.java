/*
 * Drives the app's movie and series screens under Robolectric as a remote control would: each
 * scenario builds the live-TV screen, sends keys through press(), and lets follow() start and
 * unwind the activities the app launches, so that mStack holds what the device would show.
 * waitFor() is the loop that everything waits in: it advances the main looper in 50 ms steps,
 * calls follow() after each step and sleeps so the app's threads can answer, until a condition
 * holds or the time runs out. The scenario tests share openSection(), choose() and filter() to
 * move through menus. The two rule tests call VODListAdapter and the history and favourite
 * databases directly. newProcess() and tearDown() reset static state so that tests in one sandbox
 * do not see each other's singletons.
 */
package com.android.siptv.stalker_iptv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.android.siptv.stalker_iptv.jobs.Remote.parceled;
import static com.android.siptv.stalker_iptv.jobs.Remote.topDialog;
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.StandIns;
import com.android.siptv.stalker_iptv.activity.PortalLeanbackActivity;
import com.android.siptv.stalker_iptv.activity.TVListActivity;
import com.android.siptv.stalker_iptv.activity.VODCategoryEditActivity;
import com.android.siptv.stalker_iptv.activity.VODFilterSortActivity;
import com.android.siptv.stalker_iptv.activity.VODListActivity;
import com.android.siptv.stalker_iptv.activity.VODPlayerActivity;
import com.android.siptv.stalker_iptv.activity.VideoDetailsActivity;
import com.android.siptv.stalker_iptv.adapter.VODCategoryAdapter;
import com.android.siptv.stalker_iptv.adapter.VODFilterListAdapter;
import com.android.siptv.stalker_iptv.adapter.VODListAdapter;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.db.VodFavoriteDB;
import com.android.siptv.stalker_iptv.db.VodHistoryDB;
import com.android.siptv.stalker_iptv.define.VODCategory;
import com.android.siptv.stalker_iptv.define.VODFilterData;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.portal.Portal;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.page.PageVod;
import com.android.siptv.stalker_iptv.util.EpgUpdateService;
import com.android.siptv.stalker_iptv.util.RecallChannelUtil;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.xtream.XtreamService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * V1-V4: movies and series on the stand-in Stalker portal, opened from live TV's section switch (red key) as
 * ServerManager.goLogin leaves the app; plus the paging and history/favourite trimming rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class VodBrowseTest {
    static {
        // Runs once when the class is loaded, before any test method; openSection later reads
        // portalUrl and m3uUrl from StandIns.get().
        StandIns.get();
    }

    /** The app's screens as the device stacks them, with the request code each was started for (-1: none). */
    private final ArrayDeque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    /**
     * Pushed and popped together with mStack, so the top of each describes the same screen;
     * follow() hands a result back to the screen beneath only when the popped code is zero or
     * more.
     */
    private final ArrayDeque<Integer> mRequests = new ArrayDeque<>();
    /** 0: the stand-in Stalker portal; 1: the stand-in M3U list. */
    private int mPortalType;
    /** Screens started that the tests do not run (player, settings). */
    private final List<String> mElsewhere = new ArrayList<>();

    /** A new process per test: the app's singletons keep the first Application they saw. */
    @Before
    public void newProcess() {
        // Clearing the instance makes the PortalManager.getInstance(app) call in openSection build
        // a manager for this test's Application, not reuse one from an earlier test.
        ReflectionHelpers.setStaticField(PortalManager.class, "mInstance", null);
        // A fresh two-slot array and index 0 leave no recalled channel from an earlier test.
        ReflectionHelpers.setStaticField(RecallChannelUtil.class, "sRecallChannelData", new RecallChannelUtil.RecallChannelData[2]);
        ReflectionHelpers.setStaticField(RecallChannelUtil.class, "sRecallPrevChIdx", 0);
        ReflectionHelpers.setStaticField(TVListActivity.class, "CURRENT_SIZE", 0);
        // Each test starts unconnected and must log in through TVListActivity again.
        ReflectionHelpers.setStaticField(ServerManager.class, "isServerConnected", false);
        // Cleared so the filter options are parsed again in this test rather than skipped.
        ReflectionHelpers.setStaticField(PageVod.class, "isFilterOptParseFlag", false);    // the filter options once a process
        // Ends any Xtream session an earlier test left in the service's shared instance.
        XtreamService.getInstance().logout();
    }

    @After
    public void tearDown() {
        // The EPG service and its listener are static: leave none to the next test of the sandbox.
        EpgUpdateService.stopRunning();
        EpgUpdateService.setOnEpgUpdateListener(null);
    }

    // ------------------------------------------------------------------ V1

    @Test
    public void v1_browseMoviesAndSeriesByCategoryWithPaging() throws Exception {
        // Movies lists the three fixed entries first, then the portal's categories in the portal's
        // order.
        openSection("Movies");
        assertEquals(List.of("All", "Favorite", "Recently Viewed", "Action", "Comedy", "Documentary", "Classics", "Adult(xxx)"),
                categories());
        assertEquals(14, titles().size());                      // the portal's first page
        press(KeyEvent.KEYCODE_DPAD_RIGHT);                      // into the poster grid
        // Reads as the selected poster out of the portal's total: the first of 15, with only 14
        // loaded so far.
        assertEquals("1/15", text(R.id.page_index_text));
        assertEquals("Deep Blue Atlas", text(R.id.primary_text));
        // With 14 of 15 loaded, the second poster already leaves fewer than three rows below, so
        // the second page is requested and adds the fifteenth title.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);                      // fewer than three rows left: the next page
        waitFor(() -> titles().size() == 15, 10000);
        assertEquals("Midnight Reel", titles().get(14));

        // Focus is on the second poster, so the first LEFT returns to the first poster and the
        // second LEFT leaves the grid.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);                       // back to the categories
        // Three DOWNs from All pass Favorite and Recently Viewed to Action, the fourth entry; OK
        // loads only that category, which has two titles.
        pressTimes(KeyEvent.KEYCODE_DPAD_DOWN, 3);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> titles().equals(List.of("Harbor Lights", "Steel Horizon")), 10000);
        assertEquals(List.of("Harbor Lights", "Steel Horizon"), titles());
        assertEquals("Action", text(R.id.group_name));

        // The movie screen answers the red key with the same section dialog as live TV, so the
        // series screen can be reached without going back.
        press(KeyEvent.KEYCODE_PROG_RED);                        // the section switch of the movie screen
        choose("TV Series");
        waitForList();
        // The series screen receives its kind through the category_vod extra, which reads 2 here.
        assertEquals(2, top().getIntent().getIntExtra("category_vod", 0));
        assertEquals(List.of("All", "Favorite", "Recently Viewed", "Drama", "Animation"), categories());
        assertEquals(List.of("Orbit Station", "Maple Street", "Tiny Robots"), titles());
    }

    // ------------------------------------------------------------------ V2

    @Test
    public void v2_searchFilterAndSortAsThePortalComputesThem() throws Exception {
        openSection("Movies");
        // The blue key opens the search box and gives it the focus, so text can be typed at once.
        press(KeyEvent.KEYCODE_PROG_BLUE);
        TextView search = top().findViewById(R.id.vod_search);
        assertTrue(search.isFocused());
        // Typing alone starts the search; no key confirms it. "The Quiet Orchard" among the
        // results shows that the portal matches anywhere in the name and ignores case, since "har"
        // also matches "Harbor".
        search.setText("har");
        waitFor(() -> titles().size() == 3, 10000);
        assertEquals(List.of("Harbor Lights", "The Quiet Orchard", "Harbor Ghosts"), titles());
        press(KeyEvent.KEYCODE_DPAD_DOWN);                       // to the results
        press(KeyEvent.KEYCODE_BACK);                            // closes the box
        press(KeyEvent.KEYCODE_BACK);                            // leaves the search
        // Leaving the search brings back the unfiltered first page of 14.
        waitFor(() -> titles().size() == 14, 10000);

        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_UP);                         // the search icon above the grid
        press(KeyEvent.KEYCODE_DPAD_RIGHT);                      // the first-letter button
        filter(VODFilterData.FirstLetterFilter.LIST, "H", List.of("Harbor Lights", "Harbor Ghosts"));
        assertEquals("First letter: H", text(R.id.vod_filter_first_letter));

        // The filter buttons sit in the order first letter, genre, year, sort: three RIGHTs reach
        // sort, and each LEFT after that steps back by one.
        pressTimes(KeyEvent.KEYCODE_DPAD_RIGHT, 3);
        // Sorting by rating reverses the two H titles while the first-letter filter stays in
        // force.
        filter(VODFilterData.SortByFilter.LIST, "Rating", List.of("Harbor Ghosts", "Harbor Lights"));

        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // The year narrows the filtered list further, so the filters combine rather than replace
        // one another.
        filter(VODFilterData.YearFilter.LIST, "2021", List.of("Harbor Lights"));

        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // A genre with no match leaves an empty grid, and the no-results text is shown instead.
        filter(VODFilterData.GenreFilter.LIST, "Thriller", List.of());
        assertEquals(View.VISIBLE, top().findViewById(R.id.vod_no_results_text).getVisibility());
        // An answer that is not the portal's JSON keeps the genres it gave before.
        List<VODFilterData.GenreFilter> genres = new ArrayList<>(VODFilterData.GenreFilter.LIST);
        // LIST is static and shared, so a copy taken beforehand is the only way to see whether the
        // bad answer changed it.
        VODFilterData.GenreFilter.parseJson("<html>Bad Gateway</html>");
        assertEquals(genres, VODFilterData.GenreFilter.LIST);

        press(KeyEvent.KEYCODE_PROG_RED);
        choose("TV Series");
        waitForList();
        // The series screen has its own search; a term that matches nothing shows the same
        // no-results text.
        press(KeyEvent.KEYCODE_PROG_BLUE);
        ((TextView) top().findViewById(R.id.vod_search)).setText("zzz");
        waitFor(() -> titles().isEmpty(), 10000);
        assertEquals(View.VISIBLE, top().findViewById(R.id.vod_no_results_text).getVisibility());
    }

    // ------------------------------------------------------------------ V3

    @Test
    public void v3_favouritesHistoryAndTheAdultPin() throws Exception {
        openSection("Movies");
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The bookmark key acts on the focused poster; the favourite list is read back from
        // storage with kind 1.
        press(KeyEvent.KEYCODE_BOOKMARK);                        // favourite: added
        assertEquals(List.of("Deep Blue Atlas"), names(DbManager.getVodFavoriteList(1)));
        // F1 jumps straight to the Favorite category without the category list.
        press(KeyEvent.KEYCODE_F1);                              // the favourites list
        assertEquals("Favorite", text(R.id.group_name));
        assertEquals(List.of("Deep Blue Atlas"), titles());
        // The same key on a title that is already a favourite removes it, and storage empties at
        // once.
        press(KeyEvent.KEYCODE_BOOKMARK);                        // removed
        assertEquals(List.of(), DbManager.getVodFavoriteList(1));
        // Opening Favorite again from the category list reloads it, so the grid shows the removal
        // too.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of(), titles());

        // From Favorite, one UP reaches All.
        press(KeyEvent.KEYCODE_DPAD_UP);                         // All
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForList();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);                     // details
        assertTrue(top() instanceof VideoDetailsActivity);
        // The Watch button gets the focus after the details screen has loaded, so the test waits
        // for it instead of pressing at once.
        waitFor(() -> focused() instanceof TextView && "Watch".contentEquals(((TextView) focused()).getText()), 10000);
        press(KeyEvent.KEYCODE_DPAD_CENTER);                     // Watch
        // The player is not run; follow() only records that it was started.
        waitFor(() -> mElsewhere.contains(VODPlayerActivity.class.getName()), 10000);
        // Finishing the details screen and calling follow() pops it and resumes the movie screen
        // beneath.
        top().finish();                                          // back from the details
        follow();
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // LEFT puts the focus on All in the category list; two DOWNs reach Recently Viewed.
        pressTimes(KeyEvent.KEYCODE_DPAD_DOWN, 2);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Recently Viewed", text(R.id.group_name));
        // Opening the details and pressing Watch put the title into the history.
        assertEquals(List.of("Deep Blue Atlas"), titles());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_UP);                         // the clear-history button
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Clearing asks first; OK empties both the grid and stored history of kind 1.
        choose(top().getString(R.string.ok));
        assertEquals(List.of(), titles());
        assertEquals(List.of(), DbManager.getVodHistoryList(1));

        // The category list wraps from its top, so the third UP lands on the last entry.
        pressTimes(KeyEvent.KEYCODE_DPAD_UP, 3);                 // Recently Viewed -> All -> Adult(xxx)
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The adult category asks for a PIN before it loads anything.
        Dialog pin = topDialog();
        assertNotNull(pin);
        for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4}) {
            press(key);
        }
        waitFor(() -> "PIN code mismatch".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("PIN code mismatch", ShadowToast.getTextOfLatestToast());    // a wrong PIN is refused
        assertTrue(pin.isShowing());
        // After a wrong PIN the dialog stays open and the category already open does not change.
        assertEquals("Recently Viewed", text(R.id.group_name));
        // The second four-digit entry is accepted: the dialog closes and the adult category opens.
        pressTimes(KeyEvent.KEYCODE_0, 4);
        waitFor(() -> titles().equals(List.of("Midnight Reel")), 10000);
        assertFalse(pin.isShowing());
        assertEquals("Adult(xxx)", text(R.id.group_name));
    }

    // ------------------------------------------------------------------ V4

    @Test
    public void v4_categoryEditorKeepsMoviesAndSeriesApart() throws Exception {
        openSection("Movies");
        // The green key opens the category editor over the movie screen.
        press(KeyEvent.KEYCODE_PROG_GREEN);
        assertTrue(top() instanceof VODCategoryEditActivity);
        // Rows follow the category list: three DOWNs reach Action at row 3, three more reach
        // Classics at row 6, and three UPs after the blue key drop it at row 3.
        pressTimes(KeyEvent.KEYCODE_DPAD_DOWN, 3);
        press(KeyEvent.KEYCODE_DPAD_CENTER);                     // hide Action
        pressTimes(KeyEvent.KEYCODE_DPAD_DOWN, 3);
        press(KeyEvent.KEYCODE_PROG_BLUE);                       // move Classics up three rows
        pressTimes(KeyEvent.KEYCODE_DPAD_UP, 3);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // After saving, live TV is on top again, so the next openSection starts from its section
        // switch.
        saveCategories();

        openSection("TV Series");
        // Movie edits leave the series categories as they were.
        assertEquals(List.of("All", "Favorite", "Recently Viewed", "Drama", "Animation"), categories());
        press(KeyEvent.KEYCODE_PROG_GREEN);
        // Four DOWNs reach Animation, the fifth series row.
        pressTimes(KeyEvent.KEYCODE_DPAD_DOWN, 4);
        press(KeyEvent.KEYCODE_DPAD_CENTER);                     // hide Animation
        saveCategories();

        openSection("TV Series");
        assertEquals(List.of("All", "Favorite", "Recently Viewed", "Drama"), categories());
        // Finishing the series screen and calling follow() returns to live TV, and the movies then
        // show only their own edits: Action hidden, Classics moved ahead of Comedy.
        top().finish();
        follow();
        openSection("Movies");
        assertEquals(List.of("All", "Favorite", "Recently Viewed", "Classics", "Comedy", "Documentary", "Adult(xxx)"),
                categories());
    }

    /** An M3U list's movies page in the app, 14 a page (V1 on an M3U portal). */
    @Test
    public void v1_m3uMoviesPageInTheApp() throws Exception {
        // Set before openSection, because the portal type is read only when the first screen is
        // built.
        mPortalType = 1;
        openSection("Movies");
        assertEquals(14, titles().size());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);                      // fewer than three rows left: the next page
        // Two pages of 14 give 28 titles.
        waitFor(() -> titles().size() == 28, 5000);
        // The second poster is selected, of 30 items the list reports.
        assertEquals("2/30", text(R.id.page_index_text));
    }

    // ------------------------------------------------------------------ rules

    /** The grid counts the portal's pages from total_items / max_page_items; the first page replaces, later ones add. */
    @Test
    public void pagingFollowsThePortalsPageCount() {
        VODListAdapter adapter = new VODListAdapter(RuntimeEnvironment.getApplication());
        // The true flag replaces the list; 15 items at 14 a page give one full page plus one more,
        // so 2 pages.
        adapter.getVODInfoListJson(page(15, 14, 1, 14), true);
        assertEquals(14, adapter.getItemCount());
        assertEquals(2, adapter.getMaxPageCnt());
        assertEquals(15, adapter.getTotalCnt());
        // The false flag appends, so the single item of the second page follows the first 14.
        adapter.getVODInfoListJson(page(15, 14, 15, 15), false);
        assertEquals(15, adapter.getItemCount());
        assertEquals("m15", adapter.getItem(14).getId());
        // 28 items at 14 a page divide exactly, giving 2 pages.
        adapter.getVODInfoListJson(page(28, 14, 1, 14), true);
        assertEquals(14, adapter.getItemCount());
        assertEquals(2, adapter.getMaxPageCnt());                // an exact multiple adds no page
    }

    /** History and favourites keep each type's newest 100; replaying moves a title to the top; types stay apart. */
    @Test
    public void historyAndFavouritesKeepTheNewestHundredOfEachType() {
        Application app = RuntimeEnvironment.getApplication();
        // Both databases are set up on this test's Application before their getInstance() calls
        // below.
        VodHistoryDB.setup(app, 1);
        VodFavoriteDB.setup(app, 1);
        // Three titles of kind 2 are stored first, so they are the oldest rows when kind 1
        // overflows.
        for (int i = 1; i <= 3; i++) {
            VodHistoryDB.getInstance().replace(info("s" + i), 2);
            VodFavoriteDB.getInstance().replace(info("s" + i), 2);
        }
        // 105 titles of kind 1 exceed the limit of 100: m1 to m5 are dropped, so newest-first
        // order runs from m105 at index 0 to m6 at index 99.
        for (int i = 1; i <= 105; i++) {
            VodHistoryDB.getInstance().replace(info("m" + i), 1);
            VodFavoriteDB.getInstance().replace(info("m" + i), 1);
        }
        List<String> history = names(VodHistoryDB.getInstance().list(1));
        assertEquals(100, history.size());
        assertEquals("m105", history.get(0));
        assertEquals("m6", history.get(99));
        // Trimming kind 1 leaves kind 2 whole, still newest first.
        assertEquals(List.of("s3", "s2", "s1"), names(VodHistoryDB.getInstance().list(2)));
        assertEquals(100, VodFavoriteDB.getInstance().list(1).size());
        assertEquals(3, VodFavoriteDB.getInstance().list(2).size());

        // Storing a title already in the history moves it to the top rather than adding a second
        // row.
        VodHistoryDB.getInstance().replace(info("m50"), 1);      // played again
        assertEquals("m50", names(VodHistoryDB.getInstance().list(1)).get(0));
        // Clearing one kind leaves the other's three rows.
        VodHistoryDB.getInstance().clear(1);
        assertEquals(List.of(), VodHistoryDB.getInstance().list(1));
        assertEquals(3, VodHistoryDB.getInstance().list(2).size());
    }

    // ------------------------------------------------------------------ helpers

    private static VODInfo info(String id) {
        // Id and name are the same string, so names() on a stored list gives back the ids that
        // were passed in.
        VODInfo info = new VODInfo(id, id, "", "/media/" + id + ".mpg");
        info.setFav(true);
        return info;
    }

    /**
     * Builds a portal answer in the shape VODListAdapter parses: counts as strings under js, and
     * entries m<from> to m<to>. For example, page(15, 14, 15, 15) holds only m15.
     */
    private static String page(int total, int perPage, int from, int to) {
        StringBuilder data = new StringBuilder();
        for (int i = from; i <= to; i++) {
            // A comma goes before every entry but the first, told apart by the builder still being
            // empty.
            data.append(data.length() > 0 ? "," : "").append("{\"id\":\"m").append(i).append("\",\"name\":\"Movie ").append(i)
                    .append("\",\"cmd\":\"/media/file_").append(i).append(".mpg\"}");
        }
        return "{\"js\":{\"total_items\":\"" + total + "\",\"max_page_items\":\"" + perPage + "\",\"data\":[" + data + "]}}";
    }

    private static List<String> names(List<VODInfo> list) {
        List<String> out = new ArrayList<>();
        for (VODInfo info : list) {
            out.add(info.getName());
        }
        return out;
    }

    /** Live TV on the stand-in portal (as goLogin starts it), then its section switch: red key, the section. */
    private void openSection(String section) throws Exception {
        // Only the first call builds live TV; later calls expect it back on top, as saveCategories
        // and follow() leave it.
        if (mStack.isEmpty()) {
            Application app = RuntimeEnvironment.getApplication();
            // Storage permissions are granted up front, so the app is not stopped by a permission
            // request.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
            // A connected Ethernet network is reported as active, so the app sees itself online.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
            // The portal is stored under the same type and number 1 that the intent's extras name
            // below.
            PortalManager.getInstance(app).storePortal(mPortalType, 1, mPortalType == 1
                    ? new Portal(1, 1, "Stand-in list", StandIns.get().m3uUrl, "", "", "")
                    : new Portal(1, 0, "Stand-in", StandIns.get().portalUrl, "", false));
            Intent intent = new Intent(app, TVListActivity.class).putExtra("type", mPortalType).putExtra("portal", 1)
                    .putExtra("fromSetup", false);
            mStack.push(Robolectric.buildActivity(TVListActivity.class, intent).setup());
            mRequests.push(-1);
            // Logging in is done when the login layout is gone and no dialog is left open; this
            // can take up to 15 seconds.
            waitFor(() -> top().findViewById(R.id.login_layout).getVisibility() == View.GONE && topDialog() == null, 15000);
        }
        assertTrue(top() instanceof TVListActivity);
        press(KeyEvent.KEYCODE_PROG_RED);
        choose(section);
        waitForList();
    }

    private void waitForList() throws InterruptedException {
        assertTrue(top() instanceof VODListActivity);
        // Either titles arrived or the screen reported that none exist; both count as loaded.
        waitFor(() -> list().getItemCount() > 0 || top().findViewById(R.id.vod_no_results_text).isShown(), 10000);
        // The loop runs for 300 ms more before the caller sends keys.
        idle(300);
    }

    /** Presses DOWN (then UP) until the dialog's button of that title has the focus, then OK. */
    private void choose(String title) throws InterruptedException {
        assertNotNull(topDialog());
        // Up to six DOWNs, then up to six UPs, so a button above the starting one is still reached
        // if the list stops at its bottom.
        for (int i = 0; i < 12 && !(focused() instanceof TextView && title.contentEquals(((TextView) focused()).getText())); i++) {
            press(i < 6 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
        }
        // Fails with the focused button's text when the title was never reached.
        assertEquals(title, ((TextView) focused()).getText().toString());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** OK on the focused filter button, the value in VODFilterSortActivity, and back to the list the portal narrowed. */
    private <T extends VODFilterData.AbstractFilterType> void filter(List<T> values, String title, List<String> expected)
            throws InterruptedException {
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(top() instanceof VODFilterSortActivity);
        // The filter's current value is read from the list's adapter, so the moves start from
        // wherever the screen opened.
        String current = ((VODFilterListAdapter) ((RecyclerView) top().findViewById(R.id.filter_item_list)).getAdapter()).getItemValue();
        int from = -1;
        int to = -1;
        // Finds the index of the current value and of the wanted one; for example, from 0 to 3
        // means three DOWNs.
        for (int i = 0; i < values.size(); i++) {
            from = values.get(i).getTitle().equals(current) ? i : from;
            to = values.get(i).getTitle().equals(title) ? i : to;
        }
        // Fails with the wanted title as the message when it is not among the values.
        assertTrue(title, to >= 0);
        pressTimes(to > from ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP, Math.abs(to - from));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(top() instanceof VODListActivity);
        waitFor(() -> titles().equals(expected), 10000);
        assertEquals(expected, titles());
    }

    /** Save, then Save in the question; the editor counts down and hands the movie screen on to settings. */
    private void saveCategories() throws InterruptedException {
        String save = top().getString(R.string.save);
        // The editor's buttons are reached from the list with RIGHT; Save may be above or below
        // the button that gets the focus.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);                      // to the buttons beside the list
        // Up to five UPs, then up to five DOWNs, until Save has the focus.
        for (int i = 0; i < 10 && !save.contentEquals(((TextView) focused()).getText()); i++) {
            press(i < 5 ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN);
        }
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // In the question, LEFT moves to its Save button before OK confirms.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> top() instanceof TVListActivity, 10000);
        // The settings screen is not run; removing its record shows that it was started and leaves
        // none for the next save.
        assertTrue(mElsewhere.remove(PortalLeanbackActivity.class.getName()));
    }

    private Activity top() {
        // The controller on top of the stack is the screen that receives keys when no dialog is
        // open.
        return mStack.peek().get();
    }

    private VODListAdapter list() {
        return (VODListAdapter) ((RecyclerView) top().findViewById(R.id.list_view)).getAdapter();
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list().getItemCount(); i++) {
            out.add(list().getItem(i).getName());
        }
        return out;
    }

    private List<String> categories() {
        VODCategoryAdapter adapter = (VODCategoryAdapter) ((RecyclerView) top().findViewById(R.id.group_view)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            out.add(((VODCategory) adapter.getItem(i)).getTitle());
        }
        return out;
    }

    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    private View focused() {
        Dialog dialog = topDialog();
        // While a dialog shows, the focus is looked up in the dialog's window, since keys go there
        // too.
        return (dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView().findFocus();
    }

    private void pressTimes(int keyCode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** The remote's key to the top dialog or screen; an arrow nobody took moves the focus, as the device's window does. */
    private void press(int keyCode) throws InterruptedException {
        View focus = focused();
        boolean handled = false;
        // Both halves of the key go to whichever of dialog or screen is on top at that moment;
        // only the DOWN half counts as handled.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Dialog dialog = topDialog();
            KeyEvent event = new KeyEvent(action, keyCode);
            boolean h = dialog != null ? dialog.dispatchKeyEvent(event) : top().dispatchKeyEvent(event);
            handled |= h && action == KeyEvent.ACTION_DOWN;
        }
        // Only the four arrows move the focus; any other key maps to 0 and is left to the app
        // alone.
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                ? View.FOCUS_DOWN : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        // Uses the focus taken before dispatch, so a key the app ignored moves from where the user
        // stood.
        if (!handled && direction != 0 && focus != null) {
            View next = focus.focusSearch(direction);
            if (next != null && next != focus) {
                next.requestFocus(direction);
            }
        }
        // Each press lets 100 ms pass, which also runs follow() and so takes in screens the key
        // started.
        idle(100);
    }

    /** Starts the screens the app started and unwinds finished ones, handing results back (extras parceled, as the system does). */
    @SuppressWarnings("unchecked")
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        // A screen started for a result takes precedence over a plain start, so the request code
        // can be kept with it.
        ShadowActivity.IntentForResult forResult = shadowOf(top()).getNextStartedActivityForResult();
        Intent started = shadowOf(app).getNextStartedActivity();
        if (forResult != null) {
            started = forResult.intent;
        }
        if (started != null) {
            String name = started.getComponent().getClassName();
            // The player and the settings screen are not built; their names are recorded for the
            // tests to check.
            if (name.equals(VODPlayerActivity.class.getName()) || name.equals(PortalLeanbackActivity.class.getName())) {
                mElsewhere.add(name);
            } else {
                try {
                    // The current top is paused and stopped before the new screen is built, in the
                    // order the system uses.
                    mStack.peek().pause().stop();
                    mStack.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), parceled(started)).setup());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                // Screens started without a result get -1, so nothing is handed back when they
                // finish.
                mRequests.push(forResult != null ? forResult.requestCode : -1);
            }
        }
        // Unwinds every finishing screen above the first, which always stays.
        while (mStack.size() > 1 && top().isFinishing()) {
            ActivityController<? extends Activity> done = mStack.pop();
            int request = mRequests.pop();
            done.pause().stop().destroy();
            // Only screens started for a result hand their result code and intent to the screen
            // below.
            if (request >= 0) {
                shadowOf(top()).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(),
                        parceled(shadowOf(done.get()).getResultIntent()));
            }
            // The screen uncovered by the pop is restarted and resumed as it would be on a device.
            mStack.peek().restart().resume();
        }
    }

    private void idle(long ms) throws InterruptedException {
        // A condition that never holds makes waitFor use all of the given time.
        waitFor(() -> false, ms);
    }

    /** Runs the main looper and lets the app's threads work until done or ms have passed. */
    private void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Advances the looper by 50 ms of simulated time, running the posted messages and
            // delays that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            // The real sleep gives background threads such as network requests time to post their
            // answers.
            Thread.sleep(20);
        }
        // Called again after the loop, so a screen started in the last step is taken in even when
        // the condition held at once.
        follow();
    }
}
