/*
 * Robolectric tests that drive the live TV screen against local servers for an Xtream account and
 * for M3U playlists, then check single parts on their own: XtreamService login and fetches,
 * XmlParser on XMLTV, turning an M3U text into groups and channels, and an M3U download that
 * breaks off. Each screen test calls launch or start first, which stores portal 1 and builds
 * TVListActivity into mActivity. After that, press sends keys to the top dialog or to that
 * activity, and playedUrl reads by reflection what the player was given. ChannelManager,
 * EpgManager, PortalManager, XtreamService and the EPG service's listener are static, so setUp and
 * tearDown reset them around every test.
 */
package com.android.siptv.stalker_iptv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.android.siptv.stalker_iptv.jobs.Remote.pause;
import static com.android.siptv.stalker_iptv.jobs.Remote.texts;
import static com.android.siptv.stalker_iptv.jobs.Remote.topDialog;
import static com.android.siptv.stalker_iptv.jobs.Remote.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.StandIns;
import com.android.siptv.stalker_iptv.activity.TVListActivity;
import com.android.siptv.stalker_iptv.activity.VODListActivity;
import com.android.siptv.stalker_iptv.activity.VODPlayerActivity;
import com.android.siptv.stalker_iptv.adapter.VODListAdapter;
import com.android.siptv.stalker_iptv.define.ChannelEpg;
import com.android.siptv.stalker_iptv.define.Epg;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.define.VODCategory;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.dialog.TvGuidePopupDialog;
import com.android.siptv.stalker_iptv.m3u.M3UParser;
import com.android.siptv.stalker_iptv.m3u.M3UPlayList;
import com.android.siptv.stalker_iptv.net.ApplyM3UAsync;
import com.android.siptv.stalker_iptv.net.HttpGetM3UAsync;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.portal.Portal;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.EpgManager;
import com.android.siptv.stalker_iptv.util.EpgUpdateCallback;
import com.android.siptv.stalker_iptv.util.EpgUpdateService;
import com.android.siptv.stalker_iptv.util.Files;
import com.android.siptv.stalker_iptv.util.XmlParser;
import com.android.siptv.stalker_iptv.xtream.XtreamService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import stubs.server.StandInServers;

/** L2 Xtream and L3 M3U sources with their EPG, from a stored portal through ServerManager.goLogin's TVListActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class XtreamM3uTest {
    /**
     * Shared by every test: gives the URLs, user name and password of the local Xtream and M3U
     * endpoints that the assertions build their expected URLs from.
     */
    private static final StandInServers S = StandIns.get();
    /** The inactive account of stubs/server/data/xtream.json. */
    private static final String LAPSED = "lapsed";

    /**
     * Its shadow takes the permissions and network state set in setUp, and it records the
     * activities and services the app starts, which the tests pop to check them.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set by launch and null before it. playedUrl and most press calls read it, so they only make
     * sense after launch or start.
     */
    private TVListActivity mActivity;

    @Before
    public void setUp() {
        // The singleton keeps the context of an earlier test's application.
        ReflectionHelpers.setStaticField(PortalManager.class, "mInstance", null);
        // Granted before any activity is built; the local-file test writes its playlist under
        // Files.getOutputMediaPath.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The arguments are detailed state CONNECTED, type Ethernet, subtype 0, available true and
        // state CONNECTED, so ConnectivityManager reports a connected active network.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // The service, its listener and the Xtream login are static: leave none to the next test of the sandbox.
        EpgUpdateService.stopRunning();
        // A listener left here would keep pointing at the told array of a finished test.
        EpgUpdateService.setOnEpgUpdateListener(null);
        // Several tests assert isLoggedIn, and the login is shared by all tests in the sandbox.
        XtreamService.getInstance().logout();
    }

    // ------------------------------------------------------------------ L2 Xtream

    @Test
    public void l2_xtreamLoginShowsGroupsAndChannelsPlaysLiveAndReachesVodAndSeries() {
        // Type 0 is the Xtream portal; start returns only once the player has been given a URL.
        start(0, S.xtreamUrl, S.xtreamUser, S.xtreamPassword);
        assertTrue(XtreamService.getInstance().isLoggedIn());
        // The live URL is the base, then /live/, user, password, and the stream id 1 with .ts.
        assertEquals(S.xtreamBase + "/live/" + S.xtreamUser + "/" + S.xtreamPassword + "/1.ts", playedUrl());

        // F10 / F11: movies and series reach PageVod with the server's categories.
        int[][] sections = {{KeyEvent.KEYCODE_F10, 1}, {KeyEvent.KEYCODE_F11, 2}};
        // Each pair is a key code and the category_vod extra it must carry: F10 gives 1, which is
        // checked against getVodCount, and F11 gives 2, checked against getSeriesCount.
        for (int[] section : sections) {
            press(mActivity, section[0]);
            // Robolectric only records the started intent, so the VOD activity is built from it by
            // hand just below.
            Intent intent = shadowOf(mApp).getNextStartedActivity();
            assertEquals(VODListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(section[1], intent.getIntExtra("category_vod", 0));
            VODListActivity vod = Robolectric.buildActivity(VODListActivity.class, intent).setup().get();
            // Gives the list time to fill before its adapter is counted.
            pause(300);
            int count = section[1] == 1 ? ChannelManager.getVodCount() : ChannelManager.getSeriesCount();
            assertTrue(count > 0);
            assertEquals(count, ((RecyclerView) vod.findViewById(R.id.list_view)).getAdapter().getItemCount());
            assertTrue(texts(vod).contains(section[1] == 1 ? "Documentary" : "Animation"));
        }

        // Left: the live categories and their channels.
        press(mActivity, KeyEvent.KEYCODE_DPAD_LEFT);
        // texts gathers the visible strings, so category titles and channel names are both found
        // in one list.
        List<String> shown = texts(mActivity);
        assertTrue(shown.toString(), shown.containsAll(List.of("News", "Sports", "Kids", "Loop News", "Goal TV")));
    }

    @Test
    public void l2_xtreamShortEpgXmltvGuideAndCatchUpThroughTimeshift() throws Exception {
        start(0, S.xtreamUrl, S.xtreamUser, S.xtreamPassword);
        // A one-element array lets the anonymous callback set a flag the test can read afterwards.
        boolean[] told = new boolean[1];
        EpgUpdateService.setOnEpgUpdateListener(new EpgUpdateCallback() {
            @Override
            public void onEpgUpdateAll() {
                told[0] = true;
            }

            @Override
            public void onEpgUpdateChannel(int channelId, String channelName) {
            }
        });
        // The EPG service the login started downloads xmltv.php and parses it for every channel.
        Intent service;
        // Drains the services the login started. Only EpgUpdateService intents are run, by create
        // and then startCommand with flags 0 and startId 1; any other service is dropped.
        while ((service = shadowOf(mApp).getNextStartedService()) != null) {
            if (EpgUpdateService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(EpgUpdateService.class, service).create().startCommand(0, 1);
            }
        }
        // Taken once, so the wait and the title read below test the same instant.
        long now = System.currentTimeMillis();
        // Polls for up to 20 s until two things hold: the all-updated callback has fired, and
        // every live channel of list 0 has a programme covering now.
        waitFor(() -> told[0] && ChannelManager.getLiveChannels(0).stream().allMatch(ch -> onAir(ch, now) != null), 20000);
        assertTrue("XmlParser done", told[0]);
        // The first channel's current XMLTV title becomes the row the short-EPG popup must show.
        String xmltvTitle = onAir(ChannelManager.getLiveChannels(0).get(0), now).getName();

        // GUIDE must switch to PAGE_EPG. BACK is then pressed before the right key opens the short
        // guide.
        press(mActivity, KeyEvent.KEYCODE_GUIDE);
        assertEquals(TVListActivity.PAGE_EPG, mActivity.getCurrentPage());
        press(mActivity, KeyEvent.KEYCODE_BACK);

        // Right: the short EPG of get_simple_data_table, its base64 titles decoded, agrees with the XMLTV.
        press(mActivity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The dialog that the right key opened, taken from the top of the dialog stack.
        Dialog guide = topDialog();
        assertTrue(guide instanceof TvGuidePopupDialog);
        List<String> rows = texts(guide.getWindow().getDecorView());
        assertTrue(rows + " / " + xmltvTitle, rows.contains(xmltvTitle));

        // Up to the archived programme before, OK: catch-up through timeshift.php, its length in minutes.
        press(mActivity, KeyEvent.KEYCODE_DPAD_UP);
        press(mActivity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent play = shadowOf(mApp).getNextStartedActivity();
        assertEquals(VODPlayerActivity.class.getName(), play.getComponent().getClassName());
        String url = play.getStringExtra("url");
        // The length extra is read through Number, so either an Integer or a Long box passes.
        // Milliseconds divided by 60000 give minutes; for example 1,800,000 gives 30, the duration
        // the URL must end with.
        long minutes = ((Number) play.getExtras().get("length")).longValue() / 60000;
        // Pattern.quote makes the fixed prefix match literally, since it holds ? and dots. The
        // start value must have the shape dddd-dd-dd:dd-dd, for example 2024-01-01:11-00.
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(S.xtreamBase + "/streaming/timeshift.php?username="
                + S.xtreamUser + "&password=" + S.xtreamPassword + "&stream=1&start=")
                + "\\d{4}-\\d\\d-\\d\\d:\\d\\d-\\d\\d&duration=" + minutes));
        // The catch-up URL is requested for real, and the server must answer 200.
        HttpURLConnection stream = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, stream.getResponseCode());
        stream.disconnect();
    }

    @Test
    public void l2_wrongXtreamPasswordEndsInTheRefusal() {
        // Uses launch rather than start, since nothing is expected to play.
        launch(0, S.xtreamUrl, S.xtreamUser, "wrong");
        // Refused as Xtream, the same URL is tried as a Stalker portal: none answers there, the app's box shows.
        String refusal = mApp.getString(R.string.internet_unavailable) + "\n\n" + mApp.getString(R.string.error_code, 1);
        // waitFor reports whether the condition came true within 20 s, which is what this
        // assertion checks.
        assertTrue("no refusal shown", waitFor(() -> topDialog() != null
                && texts(topDialog().getWindow().getDecorView()).contains(refusal), 20000));
        assertFalse(XtreamService.getInstance().isLoggedIn());
        // No media source reached the player, so the reflection chain ends in null.
        assertNull(playedUrl());
    }

    // ------------------------------------------------------------------ L3 M3U

    @Test
    public void l3_m3uListByUrlGivesGroupsChannelsLogosVodAndPlays() throws Exception {
        // Downloaded first, so the expected counts come from the same text the app fetches.
        String list = new String(download(S.m3uUrl), StandardCharsets.UTF_8);
        // Type 1 is the M3U portal; a playlist URL needs no user name or password.
        start(1, S.m3uUrl, "", "");
        assertEquals(S.xtreamBase + "/live/demo/demo/1.ts", playedUrl());
        assertEntries(list);
        // The first live channel's logo comes from the playlist and points at the same local
        // server.
        assertEquals(S.xtreamBase + "/images/ch1.png", ChannelManager.getLiveChannels(0).get(0).getLogourl());

        press(mActivity, KeyEvent.KEYCODE_F10);
        // The intent F10 started is popped and built into the VOD list by hand.
        VODListActivity vod = Robolectric.buildActivity(VODListActivity.class, shadowOf(mApp).getNextStartedActivity()).setup().get();
        pause(300);
        assertTrue(texts(vod).containsAll(List.of("Action", "Drama")));
        VODListAdapter cards = (VODListAdapter) ((RecyclerView) vod.findViewById(R.id.list_view)).getAdapter();
        assertTrue(cards.getItemCount() > 0);
        // The adapter's total must equal the VOD count, while the number of cards it holds only
        // has to be positive.
        assertEquals(ChannelManager.getVodCount(), cards.getTotalCnt());

        press(mActivity, KeyEvent.KEYCODE_DPAD_LEFT);
        List<String> shown = texts(mActivity);
        assertTrue(shown.toString(), shown.containsAll(List.of("News", "Sports", "Music", "Loop News")));
    }

    @Test
    public void l3_m3uFromALocalFileGivesItsChannelsAndPlays() throws Exception {
        // Where the settings' USB import copies a playlist; the portal URL is the copy's path.
        File copy = new File(Files.getOutputMediaPath(mApp), "standin.m3u8");
        // The served playlist's bytes are written unchanged, and the copy's absolute path is then
        // used as the portal URL.
        java.nio.file.Files.write(copy.toPath(), download(S.m3uUrl));
        start(1, copy.getAbsolutePath(), "", "");
        assertEquals(S.xtreamBase + "/live/demo/demo/1.ts", playedUrl());
        // The expected counts are read back from the copy itself.
        assertEntries(new String(java.nio.file.Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void xtreamLoginRefusalsCategoriesAndStreams() throws Exception {
        // Logs out and empties live groups, both channel lists and VOD list 1, so that only this
        // test's fetches fill them.
        XtreamService xs = XtreamService.getInstance();
        xs.logout();
        ChannelManager.clearLiveGroups();
        ChannelManager.clearLiveChannel(0);
        ChannelManager.clearLiveChannel(1);
        ChannelManager.clearVodContents(1);
        // A wrong password (auth 0, no user fields) and an inactive account are refused alike.
        assertEquals("connection error", call(r -> xs.login(mApp, S.xtreamUrl, S.xtreamUser, "wrong", "", r, p -> { })));
        assertEquals("connection error", call(r -> xs.login(mApp, S.xtreamUrl, LAPSED, LAPSED, "", r, p -> { })));
        // On success the value is a UserInfo; its exp_date is compared with currentTimeMillis and
        // must lie later.
        Object user = call(r -> xs.login(mApp, S.xtreamUrl, S.xtreamUser, S.xtreamPassword, "", r, p -> { }));
        assertTrue(((XtreamService.UserInfo) user).exp_date > System.currentTimeMillis());
        // getPlayerUrl already carries a query, because the action is appended with &.
        String categories = new String(download(xs.getPlayerUrl() + "&action=get_live_categories"), StandardCharsets.UTF_8);
        // fetchLiveCategory reports a count equal to the length of the JSON array the server
        // returns.
        assertEquals(new org.json.JSONArray(categories).length(), call(r -> xs.fetchLiveCategory(mApp, r)));
        // These results are ignored; call only waits until each fetch has finished.
        call(r -> xs.fetchLiveChannels(mApp, r));
        call(r -> xs.fetchMovieChannels(mApp, r));

        // "All" and "Favorite" come first, then the server's categories (radio ones too) in its order.
        List<String> groups = ChannelManager.getLiveGroups(0).stream().map(TVGenre::getTitle).collect(Collectors.toList());
        // Only the first four titles are fixed. Music and Talk may come anywhere after them.
        assertEquals(List.of("All", "Favorite", "News", "Sports"), groups.subList(0, 4));
        assertTrue(groups.containsAll(List.of("Music", "Talk")));
        // At least one group must be both adult-flagged and titled beginning with Adult.
        assertTrue(ChannelManager.getLiveGroups(0).stream().anyMatch(g -> g.isAdult() && g.getTitle().startsWith("Adult")));
        // live streams to the live list, radio_streams to the radio list; tv_archive marks catch-up.
        TVChannel news = ChannelManager.getLiveChannel(0, 1);
        // getLiveChannel takes a list number and a channel id: list 0 holds live channels and list
        // 1 holds radio, as the checks for 201 below show.
        assertEquals(S.xtreamBase + "/live/demo/demo/1.ts", news.getCmdUrl());
        assertEquals(1, news.getGroupId());
        assertTrue(news.isArchive());
        assertFalse(ChannelManager.getLiveChannel(0, 3).isArchive());
        assertEquals("Loop FM", ChannelManager.getLiveChannel(1, 201).getName());
        // Id 201 exists only in the radio list, so the live list returns null for it.
        assertEquals(null, ChannelManager.getLiveChannel(0, 201));
        // Movies: /movie/<user>/<pass>/<id>.<container_extension>, the added time as a date.
        VODInfo movie = ChannelManager.getVodList(1, "*").stream().filter(v -> v.getIdNum() == 1001).findFirst().get();
        // Movie 1001 with container mkv gives /movie/demo/demo/1001.mkv.
        assertEquals(S.xtreamBase + "/movie/demo/demo/1001.mkv", movie.getCmd());
        // getYear holds the added time formatted as yyyy-MM-dd.
        assertEquals("2024-03-02", movie.getYear());
        assertEquals(11, movie.getGroupId());
    }

    @Test
    public void xmltvTimesOffsetsChannelsAndProgrammes() throws Exception {
        // One channel with two display names and an icon. Two programmes: the first is at +0100
        // with two titles, a description and a category; the second is at -0500 with no stop and
        // an escaped ampersand in its title.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>"
                + "<channel id=\"one.tv\"><display-name>One</display-name><display-name>One HD</display-name>"
                + "<icon src=\"http://logos/one.png\"/></channel>"
                + "<programme start=\"20240101120000 +0100\" stop=\"20240101133000 +0100\" channel=\"one.tv\">"
                + "<title lang=\"en\">Noon</title><title lang=\"de\">Mittag</title><desc lang=\"en\">At noon.</desc>"
                + "<category>News</category></programme>"
                + "<programme start=\"20240101070000 -0500\" channel=\"one.tv\"><title>Morning &amp; more</title></programme>"
                + "</tv>\n";
        // Bound to loopback; port 0 lets the system choose a free port, read back from getAddress
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same XML, with its byte length sent as Content-Length.
        server.createContext("/", exchange -> {
            byte[] body = xml.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            // parse waits for the listener and expects status 0, which this test reads as success;
            // the refused xmltv.php below expects 1.
            XmlParser parser = parse("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/epg.xml", 0);
            // The channel map is keyed by the last display name, One HD, while getChannelName
            // returns the first, One.
            XmlParser.XmlChannelInfo one = parser.getChannelDataMap().get("One HD");
            assertEquals("one.tv", one.getChannelId());
            assertEquals("One", one.getChannelName());
            assertEquals("http://logos/one.png", one.getPiconUrl());
            // The programme map is keyed by channel id, and the programmes keep their order in the
            // document.
            List<XmlParser.EpgData> programmes = parser.getEpgDataMap().get("one.tv");
            assertEquals(2, programmes.size());
            XmlParser.EpgData noon = programmes.get(0);
            // "+0100": the instant is an hour before the digits read as UTC; "-0500" five hours after.
            assertEquals(OffsetDateTime.parse("2024-01-01T11:00:00Z").toInstant().toEpochMilli(), noon.getStartTime());
            assertEquals(OffsetDateTime.parse("2024-01-01T12:30:00Z").toInstant().toEpochMilli(), noon.getEndTime());
            assertEquals("en", noon.getTitle().getLang());
            assertEquals("Noon", noon.getTitle().getValue());
            assertEquals("Mittag", noon.getTitle(1).getValue());
            assertEquals("At noon.", noon.getDescription().getValue());
            assertEquals("News", noon.getCategory());
            XmlParser.EpgData morning = programmes.get(1);
            // 07:00 at -0500 is 12:00Z.
            assertEquals(OffsetDateTime.parse("2024-01-01T12:00:00Z").toInstant().toEpochMilli(), morning.getStartTime());
            // With no stop attribute the end time stays 0.
            assertEquals(0, morning.getEndTime());
            // The parser turns &amp; back into a plain ampersand.
            assertEquals("Morning & more", morning.getTitle().getValue());

            // The service's sync gives the live channel of that display name the logo and the programmes.
            ChannelManager.clearLiveChannel(0);
            // Channel id 7 with the name One HD, which matches the key of the parsed channel map.
            ChannelManager.addLiveChannel(new TVChannel("7", "One HD", "1", "", "", 0, 1, false, false, 0, ""));
            // The static flag is set by reflection before the direct sync call, since the service
            // is never started here.
            ReflectionHelpers.setStaticField(EpgUpdateService.class, "isRunning", true);
            // The service is only constructed, without onCreate, and its sync is called directly
            // with the two maps.
            Robolectric.buildService(EpgUpdateService.class).get().syncLiveChannels(parser.getChannelDataMap(), parser.getEpgDataMap());
            assertEquals("http://logos/one.png", ChannelManager.getLiveChannels(0).get(0).getLogourl());
            // Both programmes reach channel 7's EPG in order, including the one with no stop time.
            assertEquals(List.of("Noon", "Morning & more"), EpgManager.getChannelEpg(7).getEpgList().stream()
                    .map(Epg::getName).collect(Collectors.toList()));
        } finally {
            // Stopped with no delay, and in finally so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
        // A refused xmltv.php is a failure.
        parse(S.xtreamBase + "/xmltv.php?username=demo&password=wrong", 1);
    }

    @Test
    public void m3uGroupsBecomeLiveGroupsAndVodCategories() {
        ChannelManager.clearLiveGroups();
        ChannelManager.clearLiveChannel(0);
        ChannelManager.clearVodContents(1);
        // Server type 1, index 9: the favourite and lock databases are opened after these are set,
        // before the playlist is applied.
        DbManager.setServerType(1);
        DbManager.setServerIndex(9);
        DbManager.initFavoriteDB(mApp);
        DbManager.initChLockDB(mApp);
        M3UPlayList playList = new M3UPlayList();
        // Eight entries: A, B, C, D, E and H under /live/, F under /movie/, and G under /series/.
        // D has no group-title.
        M3UParser.parse(playList, "#EXTM3U\n"
                + "#EXTINF:-1 group-title=\"News\",A\nhttp://h/live/u/p/1.ts\n"
                + "#EXTINF:-1 group-title=\"Sports\",B\nhttp://h/live/u/p/2.ts\n"
                + "#EXTINF:-1 group-title=\"News\",C\nhttp://h/live/u/p/3.ts\n"
                + "#EXTINF:-1,D\nhttp://h/live/u/p/4.ts\n"
                + "#EXTINF:-1 group-title=\"Adult\",E\nhttp://h/live/u/p/5.ts\n"
                + "#EXTINF:-1 group-title=\"Films\",F\nhttp://h/movie/u/p/6.mkv\n"
                + "#EXTINF:-1 group-title=\"Shows\",G S01 E01\nhttp://h/series/u/p/7.mp4\n"
                + "#EXTINF:-1 group-title=\"News\",H\nhttp://h/live/u/p/8.ts\n");
        // Starts at -1, so the wait ends only once onComplete has stored a result; 1 is the
        // expected value.
        int[] result = {-1};
        new ApplyM3UAsync(playList, new ApplyM3UAsync.onCallback() {
            @Override
            public void onProgress(int percentage) {
            }

            @Override
            public void onComplete(int r) {
                result[0] = r;
            }
        }).execute();
        waitFor(() -> result[0] >= 0, 5000);
        assertEquals(1, result[0]);

        // A title met again reuses its group; no title is the group "All"; an adult one is marked "(xxx)".
        List<String> groups = ChannelManager.getLiveGroups(0).stream().map(TVGenre::getTitle).collect(Collectors.toList());
        // Titles are listed in order of first appearance. A opens News, B opens Sports, C and H
        // reuse News, D with no title gets a second All, and E becomes Adult(xxx).
        assertEquals(List.of("All", "Favorite", "News", "Sports", "All", "Adult(xxx)"), groups);
        // Index 5 is Adult(xxx), which must also carry the adult flag.
        assertTrue(ChannelManager.getLiveGroups(0).get(5).isAdult());
        List<TVChannel> live = ChannelManager.getLiveChannels(0);
        // Live channels keep playlist order, and the /movie/ and /series/ entries F and G are left
        // out.
        assertEquals("ABCDEH", live.stream().map(TVChannel::getName).collect(Collectors.joining()));
        // Channel id 3 is C, which shares News with A.
        assertEquals(live.get(0).getGroupId(), ChannelManager.getLiveChannel(0, 3).getGroupId());
        // /movie/ and /series/ entries are VOD in categories of the movie list; ids stay positional.
        List<String> categories = ChannelManager.getVodGroups(1).stream().map(VODCategory::getTitle).collect(Collectors.toList());
        // After All, Favorite and History come the playlist's Films and Shows.
        assertEquals(List.of("All", "Favorite", "History", "Films", "Shows"), categories);
        // F and G are the only two VOD entries.
        assertEquals(2, ChannelManager.getVodCount());
        // Ids count every entry, including F and G at 6 and 7, so H keeps id 8.
        assertEquals("H", ChannelManager.getLiveChannel(0, 8).getName());
    }

    @Test
    public void m3uDownloadThatBreaksOffGivesNoList() throws Exception {
        // One chunk of the list, then the connection closes before the last chunk.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Accepts one connection and reads the request once, up to 4096 bytes. It sends the
            // headers and a single chunk, then try-with-resources closes the socket without the
            // terminating zero-length chunk.
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    String chunk = "#EXTM3U\n#EXTINF:-1,A\nhttp://h/live/u/p/1.ts\n";
                    // The chunk is ASCII, so its character count equals its byte count: 8 + 13 +
                    // 23 = 44, sent as hex 2c.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + Integer.toHexString(chunk.length()) + "\r\n" + chunk + "\r\n").getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                }
            }).start();
            // Starts as this rather than null, so the wait can tell an unanswered callback from a
            // null playlist.
            Object[] list = {this};
            new HttpGetM3UAsync("http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/list.m3u", null, new HttpGetM3UAsync.onCallback() {
                @Override
                public void onComplete(M3UPlayList m3u) {
                    list[0] = m3u;
                }

                @Override
                public void onProgress(int percent) {
                }
            }).execute();
            // Waits for up to 10 s for onComplete; a broken-off download must hand it null.
            waitFor(() -> list[0] != this, 10000);
            assertNull(list[0]);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Stores portal 1 of the type as the settings dialog does and starts live TV as ServerManager.goLogin does. */
    private void start(int type, String url, String user, String password) {
        // Waits for up to 20 s for the player to get a URL, then fails with a message if it never
        // did.
        launch(type, url, user, password);
        waitFor(() -> playedUrl() != null, 20000);
        assertNotNull("nothing played", playedUrl());
    }

    private void launch(int type, String url, String user, String password) {
        // Stores the portal under index 1 of the given type, with the name Source and an empty
        // last field.
        PortalManager.getInstance(mApp).storePortal(type, 1, new Portal(1, type, "Source", url, user, password, ""));
        // The type and portal extras select the portal just stored.
        Intent intent = new Intent(mApp, TVListActivity.class).putExtra("type", type).putExtra("portal", 1)
                .putExtra("fromSetup", true);
        // setup runs the activity through create, start and resume before the test goes on.
        mActivity = Robolectric.buildActivity(TVListActivity.class, intent).setup().get();
    }

    /** What the Exo player stand-in was given to play, or null. */
    private String playedUrl() {
        // Each step checks the previous one for null, so a missing player, media source or item
        // gives null instead of an exception.
        Object player = ReflectionHelpers.getField(mActivity, "mExoPlayer");
        Object exo = player == null ? null : ReflectionHelpers.callInstanceMethod(player, "getExoPlayerInstance");
        Object source = exo == null ? null : ReflectionHelpers.getField(exo, "mMediaSource");
        Object item = source == null ? null : ReflectionHelpers.callInstanceMethod(source, "getMediaItem");
        // The cast makes the call pick String.valueOf(Object) rather than the char[] overload for
        // getField's generic result.
        return item == null ? null : String.valueOf((Object) ReflectionHelpers.getField(item, "mUri"));
    }

    /** The playlist's /live/ entries became live channels, its /movie/ and /series/ entries VOD. */
    private static void assertEntries(String list) {
        // The regex matches a newline followed by a non-comment line holding /live/. Splitting
        // with limit -1 gives one more piece than there are matches, so three such lines give 4
        // pieces and a count of 3.
        assertEquals(list.split("\n[^\n#]*/live/", -1).length - 1, ChannelManager.getLiveChannels(0).size());
        // Counts /movie/ and /series/ lines the same way against the VOD count.
        assertEquals(list.split("\n[^\n#]*/(movie|series)/", -1).length - 1, ChannelManager.getVodCount());
    }

    private static Epg onAir(TVChannel channel, long time) {
        // Looks the guide up by channel id; with no guide nothing is on air.
        ChannelEpg guide = EpgManager.getChannelEpg(channel.getIdNum());
        if (guide == null) {
            return null;
        }
        for (Epg epg : new ArrayList<>(guide.getEpgList())) {
            // The start is inclusive and the end exclusive: a 11:00–12:00 programme matches at
            // 11:00 but not at 12:00.
            if (epg.getTimeStampStartMillSec() <= time && time < epg.getTimeStampEndMillSec()) {
                return epg;
            }
        }
        return null;
    }

    private XmlParser parse(String url, int expected) {
        // Stays -1 until the listener reports, which is what the wait checks for.
        int[] status = {-1};
        XmlParser parser = new XmlParser(url);
        parser.setOnXmlEpgParserListener(s -> status[0] = s);
        parser.start();
        waitFor(() -> status[0] >= 0, 10000);
        // Fails the test if the parser reported a status other than the one the caller expects.
        assertEquals(expected, status[0]);
        return parser;
    }

    /** The value an XtreamService call reports: its onSuccess object or its onFailure message. */
    private static Object call(Consumer<XtreamService.XtreamResponse> request) {
        // Stays null until a callback fires. A success with a null object looks the same, so call
        // then returns null after the 10 s wait.
        Object[] out = new Object[1];
        request.accept(new XtreamService.XtreamResponse() {
            @Override
            public void onSuccess(Object o) {
                out[0] = o;
            }

            @Override
            public void onFailure(String err) {
                out[0] = err;
            }
        });
        waitFor(() -> out[0] != null, 10000);
        return out[0];
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body into memory.
            return in.readAllBytes();
        }
    }

    private static void press(Activity activity, int keyCode) {
        // Looked up once, so the key-up goes to the same target as the key-down even if the
        // key-down opened a dialog.
        Dialog dialog = topDialog();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, keyCode);
            if (dialog != null) {
                dialog.dispatchKeyEvent(event);
            } else {
                activity.dispatchKeyEvent(event);
            }
        }
        // Each key press is followed by a 1.5 s pause so the screen can react before the next
        // check.
        pause(1500);
    }
}
