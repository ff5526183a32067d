/*
 * Runs live TV scenarios on a TVListActivity that start builds for a Stalker portal from StandIns.
 * Two rule tests call ChannelManager and PinCodeDialog directly instead. Before each test,
 * newProcess resets static state in the app's singletons and clears this box's favourites on the
 * portal, which keeps them from one test to the next. Tests send keys through press, choose and
 * typePin, each followed by a 300 ms pause that runs the looper. portal and portalFavourites ask
 * the server what it stored, and playedUrl reads by reflection the URL the chosen player got.
 * mController and mActivity hold the current screen; open replaces them, and relogin destroys the
 * old controller first.
 */
package com.android.siptv.stalker_iptv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.android.siptv.stalker_iptv.jobs.Remote.pause;
import static com.android.siptv.stalker_iptv.jobs.Remote.texts;
import static com.android.siptv.stalker_iptv.jobs.Remote.topDialog;
import static com.android.siptv.stalker_iptv.jobs.Remote.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.StandIns;
import com.android.siptv.stalker_iptv.activity.PortalLeanbackActivity;
import com.android.siptv.stalker_iptv.activity.TVListActivity;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.Define;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.dialog.PinCodeDialog;
import com.android.siptv.stalker_iptv.player.ExoVideoPlayer;
import com.android.siptv.stalker_iptv.portal.Portal;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.FavoriteChannelEditUtil;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.RecallChannelUtil;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.Utils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** L1, L4-L7: live TV on a Stalker portal, started as ServerManager.goLogin starts it, against the stand-in portal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class LiveTvTest {
    static {
        // Calling StandIns.get() when the class loads brings up the portal before any test needs
        // portalUrl or base.
        StandIns.get();
    }

    /** The stand-in portal's "news" schedule, repeated through the day. */
    private static final List<String> NEWS = List.of("Morning Briefing", "Business Hour", "World Desk", "Weather Watch");

    /**
     * Set by open, replaced on relogin; the helpers that read the screen use mActivity.
     */
    private ActivityController<TVListActivity> mController;
    private TVListActivity mActivity;

    /** A new process per test: the app's singletons keep the first Application they saw. */
    @Before
    public void newProcess() throws Exception {
        // With mInstance null, the next getInstance call builds a new PortalManager bound to this
        // test's Application.
        ReflectionHelpers.setStaticField(PortalManager.class, "mInstance", null);
        // The recall store starts as two empty slots with index 0, so Blue has no channel left
        // over from an earlier test.
        ReflectionHelpers.setStaticField(RecallChannelUtil.class, "sRecallChannelData", new RecallChannelUtil.RecallChannelData[2]);
        ReflectionHelpers.setStaticField(RecallChannelUtil.class, "sRecallPrevChIdx", 0);
        ReflectionHelpers.setStaticField(TVListActivity.class, "CURRENT_SIZE", 0);
        // Reset so the login in start runs again and does not see a connection from an earlier
        // test.
        ReflectionHelpers.setStaticField(ServerManager.class, "isServerConnected", false);
        // Every test starts with remote type 3; l7 switches to 2 to get the key layout where green
        // locks channels.
        Define.REMOTE_CONTROL_TYPE = 3;
        // The stand-in portal outlives a test: no favourites kept from another one.
        portal("type=itv&action=set_fav&fav_ch=");
    }

    // ------------------------------------------------------------------ L1

    @Test
    public void l1_loginShowsGroupsAndChannels() throws Exception {
        // Empty user and password on portalUrl, with player type 0, which playedUrl reads from
        // mExoPlayer.
        start(StandIns.get().portalUrl, "", "", 0);
        assertTrue(loggedIn());
        // Login stores an expiry date for slot (0, 1), but with no warning shown the expireMsg
        // view stays INVISIBLE.
        assertFalse(Prefer.getExpireDateExt(mActivity, 0, 1).isEmpty());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.expireMsg).getVisibility());

        // OK on the live screen opens the list, with groups on the left and the group's channels
        // on the right.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        List<String> groups = texts(mActivity.findViewById(R.id.group_vertical_grid));
        // The adult group is shown with "(xxx)" appended to its name, as the rule test below
        // checks for "Late".
        assertEquals(List.of("All", "Favorite", "News", "Sports", "Entertainment", "Kids", "Adult(xxx)"), groups);
        List<String> channels = texts(mActivity.findViewById(R.id.chlist_view));
        assertTrue(channels.toString(), channels.containsAll(List.of("1", "Loop News", "2", "Metro 24", "4", "Goal TV")));
        // Late Lounge belongs to the adult group, so it is not in the "All" list; "All (1/12)"
        // means position 1 of 12 channels.
        assertFalse(channels.contains("Late Lounge"));
        assertEquals("All (1/12)", text(R.id.channel_group_name));
    }

    @Test
    public void l1_loginWithPasswordWarnsOfExpiry() throws Exception {
        // This account's expiry lies 1 to 3 days ahead, so the warning shows, with that day count
        // put into expire_error_msg.
        start(StandIns.get().loginPortalUrl, "lastdays", "8642", 0);
        assertTrue(loggedIn());
        // Utils.getDue turns the stored expiry date into the number of days left, and the warning
        // must show that same number.
        int days = Utils.getDue(Prefer.getExpireDateExt(mActivity, 0, 1));
        assertTrue("due " + days, days > 0 && days <= 3);
        TextView expire = mActivity.findViewById(R.id.expireMsg);
        assertEquals(View.VISIBLE, expire.getVisibility());
        assertEquals(mActivity.getString(R.string.expire_error_msg, days), expire.getText().toString());
    }

    @Test
    public void l1_wrongPasswordIsRefused() throws Exception {
        // A wrong password for loginPortalUser gets a dialog with the mismatch message instead of
        // a login.
        start(StandIns.get().loginPortalUrl, StandIns.get().loginPortalUser, "0000", 0);
        Dialog dialog = topDialog();
        assertNotNull(dialog);
        String message = String.join("\n", texts(dialog.getWindow().getDecorView()));
        assertTrue(message, message.contains(mActivity.getString(R.string.internet_unavailable_xtc_mismatch)));
        assertFalse(loggedIn());
        // OK on that dialog finishes the live screen and starts PortalLeanbackActivity.
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(mActivity.isFinishing());
        assertEquals(PortalLeanbackActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ L4

    @Test
    public void l4_eachPlayerGetsTheTemporaryLink() throws Exception {
        // Only the prefix is compared, since the portal adds more query parameters to the
        // temporary link for stream 1.
        String link = StandIns.get().base + "/stalker_portal/play/live.php?stream=1&";
        // The three types match the three branches of playedUrl: 1 reads mVlcPlayer, 3 reads
        // mIjkVideoView, and 0 reads mExoPlayer.
        for (int playerType : new int[]{1, 3, 0}) {
            // The reset is repeated by hand because one test starts three activities, and each old
            // controller is torn down before the next start.
            newProcess();
            ActivityController<TVListActivity> controller = start(StandIns.get().portalUrl, "", "", playerType);
            assertTrue(playerType + " " + playedUrl(), playedUrl().startsWith(link));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void l4_zapWrapsNumberTunesRecallReturns() throws Exception {
        start(StandIns.get().portalUrl, "", "", 0);
        assertPlaying(1, "Loop News");
        // Channel down from the first channel wraps to the last, number 12, and channel up wraps
        // back to 1.
        press(KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertPlaying(12, "Little Lab");
        press(KeyEvent.KEYCODE_CHANNEL_UP);
        assertPlaying(1, "Loop News");
        // One digit shows "5 Track and Field" in the number box, then tunes channel 5.
        press(KeyEvent.KEYCODE_5);
        assertEquals("5 Track and Field", text(R.id.direct_ch_num));
        assertPlaying(5, "Track and Field");
        // Blue recalls the previous channel (1), and a second Blue goes back to 5.
        press(KeyEvent.KEYCODE_PROG_BLUE);
        assertPlaying(1, "Loop News");
        press(KeyEvent.KEYCODE_PROG_BLUE);
        assertPlaying(5, "Track and Field");
        assertEquals("Live TV   Group : All", text(R.id.osd_tvradio_info));
    }

    // ------------------------------------------------------------------ L5

    @Test
    public void l5_infoBarAndTrackAndAspectChoices() throws Exception {
        start(StandIns.get().portalUrl, "", "", 0);
        // Waits for the programme guide to fill the info bar; a timeout shows up in the assertions
        // below, not here.
        waitFor(() -> NEWS.contains(text(R.id.prev_epg_name)), 3000);
        assertEquals("Loop News", text(R.id.osd_channel_info));
        assertEquals("1", text(R.id.osd_channel_no));
        assertEquals("Live TV   Group : All", text(R.id.osd_tvradio_info));
        int now = NEWS.indexOf(text(R.id.prev_epg_name));
        assertTrue(text(R.id.prev_epg_name), now >= 0);
        // The next programme is the following NEWS entry, wrapping at the end: with now = 3
        // (Weather Watch), (3 + 1) % 4 = 0 gives "Next: Morning Briefing".
        assertEquals("Next: " + NEWS.get((now + 1) % NEWS.size()), text(R.id.next_epg_name));

        press(KeyEvent.KEYCODE_MENU);
        choose(R.id.live_option_audio_choice_btn);
        AlertDialog tracks = (AlertDialog) topDialog();
        assertEquals(mActivity.getString(R.string.audio) + " 1", tracks.getListView().getAdapter().getItem(0));
        // Clicking item 0 of the track dialog chooses the first audio track.
        tracks.getListView().performItemClick(tracks.getListView().getChildAt(0), 0, 0);
        pause(300);
        DefaultTrackSelector selector = ((ExoVideoPlayer) ReflectionHelpers.getField(mActivity, "mExoPlayer")).getSelectorInstance();
        MappingTrackSelector.MappedTrackInfo info = selector.getCurrentMappedTrackInfo();
        int audio = 0;
        // Finds the first renderer of the audio type; its selection override must name track group
        // 0, and the renderer must stay enabled.
        while (info.getRendererType(audio) != C.TRACK_TYPE_AUDIO) {
            audio++;
        }
        assertEquals(0, selector.getParameters().getSelectionOverride(audio, info.getTrackGroups(audio)).groupIndex);
        assertFalse(selector.getParameters().getRendererDisabled(audio));

        press(KeyEvent.KEYCODE_MENU);
        choose(R.id.live_option_subtitle_choice_btn);
        // The subtitle dialog holds only its title and the "none" entry.
        assertEquals(List.of(mActivity.getString(R.string.subtitle), mActivity.getString(R.string.none)),
                texts(topDialog().getWindow().getDecorView()));
        press(KeyEvent.KEYCODE_BACK);

        StyledPlayerView playerView = mActivity.findViewById(R.id.player_view);
        press(KeyEvent.KEYCODE_MENU);
        choose(R.id.live_option_aspect_ratio_choice_btn);
        // Full screen sets video surface 2 and FILL resize mode; 16:9 then sets 0 and FIT.
        choose(mActivity.getString(R.string.full_screen));
        assertEquals(2, mActivity.getVideoSurface());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, playerView.getResizeMode());
        press(KeyEvent.KEYCODE_MENU);
        choose(R.id.live_option_aspect_ratio_choice_btn);
        choose(mActivity.getString(R.string.menu_screen_ratio_16_9));
        assertEquals(0, mActivity.getVideoSurface());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.getResizeMode());
    }

    // ------------------------------------------------------------------ L6

    @Test
    public void l6_favouritesToggleAndReorder() throws Exception {
        start(StandIns.get().portalUrl, "", "", 0);
        // The list opens on Loop News, so the first Down reaches Metro 24 and the second reaches
        // World Report.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        for (String name : new String[]{"Metro 24", "World Report"}) {
            press(KeyEvent.KEYCODE_DPAD_DOWN);
            press(KeyEvent.KEYCODE_BOOKMARK);
            assertEquals(List.of(mActivity.getString(R.string.fav_group_list), "Add New +", "Favorite"),
                    texts(topDialog().getWindow().getDecorView()));
            // OK in the bookmark dialog picks the focused "Favorite" entry; the channel is filed
            // under group id -2, the Favorite group, and is marked as favourite.
            press(KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(-2, DbManager.searchFavData(channel(name).getId()).getGroupId());
            assertTrue(channel(name).getFav());
        }
        // The portal is updated after the key returns, so its list is polled until it holds both
        // channels.
        waitFor(() -> portalFavourites().size() == 2, 3000);
        assertEquals(List.of("Metro 24", "World Report"), portalFavourites());

        // Left goes back to the groups, Down reaches Favorite and OK opens it, listing the
        // channels in the order they were added.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of("Metro 24", "World Report"), names(ChannelManager.getLiveChannels(mActivity, 0, -2)));
        // Blue, then Down and OK in the Favorite group swap the two entries, and the stored order
        // follows.
        press(KeyEvent.KEYCODE_PROG_BLUE);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of("World Report", "Metro 24"), names(ChannelManager.getLiveChannels(mActivity, 0, -2)));

        // Bookmark on the focused Metro 24 removes it: favMask goes to 0, and the group and the
        // portal keep only World Report.
        press(KeyEvent.KEYCODE_BOOKMARK);
        assertFalse(channel("Metro 24").getFav());
        assertEquals(0, DbManager.searchFavData(channel("Metro 24").getId()).getFavMask());
        assertEquals(List.of("World Report"), names(ChannelManager.getLiveChannels(mActivity, 0, -2)));
        waitFor(() -> portalFavourites().size() == 1, 3000);
        assertEquals(List.of("World Report"), portalFavourites());
        // The green key's label toggles the favourite too.
        mActivity.findViewById(R.id.lock_btn_text).performClick();
        assertFalse(channel("World Report").getFav());
    }

    @Test
    public void l6_favouriteGroupsCreatedChosenDeleted() throws Exception {
        start(StandIns.get().portalUrl, "", "", 0);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Down reaches Metro 24; in its bookmark dialog, Up goes to "Add New +" and OK opens the
        // form for a group name.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_BOOKMARK);
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        ((TextView) topDialog().findViewById(R.id.add_fav_name)).setText("Sport picks");
        choose(R.id.dialog_left_btn);
        // The new group gets id -3, the next one after Favorite's -2, and its name is stored under
        // that id.
        assertEquals("Sport picks", Prefer.getFavGroupName(mActivity, -3));
        assertEquals(List.of(mActivity.getString(R.string.fav_group_list), "Add New +", "Favorite", "Sport picks"),
                texts(topDialog().getWindow().getDecorView()));
        // Two Downs move from "Add New +" to "Sport picks"; OK files channel id "2" (Metro 24)
        // under -3, and the portal counts it as a favourite.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(-3, DbManager.searchFavData("2").getGroupId());
        waitFor(() -> !portalFavourites().isEmpty(), 3000);
        assertEquals(List.of("Metro 24"), portalFavourites());
        assertTrue(texts(topDialog().getWindow().getDecorView()).contains(" Save Favorite List ?"));
        // Saving finishes the screen and starts a new TVListActivity, which relogin follows.
        choose("Save");
        relogin();

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of("All", "Favorite", "Sport picks", "News", "Sports", "Entertainment", "Kids", "Adult(xxx)"),
                texts(mActivity.findViewById(R.id.group_vertical_grid)));
        // After the new login, Sport picks comes right after Favorite; Left, Down, Down and OK
        // open it with its one channel.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Sport picks (1/1)", text(R.id.channel_group_name));
        assertEquals("Metro 24", text(R.id.channel_name));

        // Two Ups and OK go back to All. In Metro 24's bookmark dialog, Down then Red asks to
        // delete Sport picks.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_BOOKMARK);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_PROG_RED);
        assertTrue(texts(topDialog().getWindow().getDecorView()).contains("Delete Sport picks ?"));
        choose(mActivity.getString(R.string.yes));
        // Deleting clears the group's name and removes the channel's favourite record, and the
        // portal's list becomes empty.
        assertEquals("", Prefer.getFavGroupName(mActivity, -3));
        assertEquals(null, DbManager.searchFavData("2"));
        waitFor(() -> portalFavourites().isEmpty(), 3000);
        assertEquals(List.of(), portalFavourites());
        assertEquals(List.of(mActivity.getString(R.string.fav_group_list), "Add New +", "Favorite"),
                texts(topDialog().getWindow().getDecorView()));
        // Back closes the group dialog and raises the save prompt; after Save and a new login, the
        // group list is back to its starting entries.
        press(KeyEvent.KEYCODE_BACK);
        choose("Save");
        relogin();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of("All", "Favorite", "News", "Sports", "Entertainment", "Kids", "Adult(xxx)"),
                texts(mActivity.findViewById(R.id.group_vertical_grid)));
    }

    // ------------------------------------------------------------------ L7

    @Test
    public void l7_adultGroupAndLockedChannelAskTheParentalPin() throws Exception {
        // A box with the maker's remote: its green key locks channels (on a plain Android TV box it toggles favourites).
        Define.REMOTE_CONTROL_TYPE = 2;
        // From All, Left and Up wrap to the last group, Adult(xxx), which OK opens.
        start(StandIns.get().portalUrl, "", "", 0);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The adult group's channels load after it opens, so the test waits up to 5 s for Late
        // Lounge.
        waitFor(() -> texts(mActivity.findViewById(R.id.chlist_view)).contains("Late Lounge"), 5000);
        assertEquals("Adult(xxx) (1/1)", text(R.id.channel_group_name));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(topDialog() instanceof PinCodeDialog);
        // A wrong PIN leaves the dialog open with a toast, and channel 1 keeps the player.
        typePin("1234");
        assertEquals("PIN code mismatch", ShadowToast.getTextOfLatestToast());
        assertTrue(topDialog() instanceof PinCodeDialog);
        assertFalse(mActivity.isPlaying());
        assertTrue(playedUrl(), playedUrl().contains("stream=1&"));
        // The parental PIN this portal's setup accepts is "0000"; the dialog closes and channel 13
        // plays.
        typePin("0000");
        assertEquals(null, topDialog());
        assertPlaying(13, "Late Lounge");

        // Left, Down and OK wrap from Adult(xxx) back to All; Down then focuses Metro 24.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Metro 24", text(R.id.channel_name));
        // With remote type 2, green locks the focused channel, stored under channel id "2" with
        // lock 1; OK must then pass the PIN before it plays.
        press(KeyEvent.KEYCODE_PROG_GREEN);
        assertTrue(channel("Metro 24").isLock());
        assertEquals(1, DbManager.searchChLockData("2").getLock());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(topDialog() instanceof PinCodeDialog);
        typePin("0000");
        assertPlaying(2, "Metro 24");

        // Green on a locked channel asks for the PIN first, then clears the lock back to 0.
        press(KeyEvent.KEYCODE_PROG_GREEN);
        assertTrue(topDialog() instanceof PinCodeDialog);
        typePin("0000");
        assertFalse(channel("Metro 24").isLock());
        assertEquals(0, DbManager.searchChLockData("2").getLock());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void channelsAreNumberedPerPortalOrGroupAndAdultOnesStayOutOfAll() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes type 0, slot 1 the active portal and points DbManager at the same server type and
        // index, so the favourites database is this portal's.
        PortalManager.getInstance(app).storePortal(0, 1, new Portal(1, 0, "Stand-in", StandIns.get().portalUrl, "", false));
        PortalManager.getInstance(app).setActivePortalType(0);
        PortalManager.getInstance(app).setActivePortal(0, 1);
        DbManager.setServerType(0);
        DbManager.setServerIndex(1);
        DbManager.initFavoriteDB(app);
        ChannelManager.clearLiveGroups();
        ChannelManager.clearLiveChannel(0);
        // The last genre argument "1" marks Late as adult, so its name gets "(xxx)" and its
        // channel stays out of All.
        for (TVGenre genre : new TVGenre[]{new TVGenre("*", "All", null, "*", "0"), new TVGenre("fav", "Favorite", "0", "fav", null),
                new TVGenre("1", "News", "1", "news", "0"), new TVGenre("2", "Sports", "2", "sports", "0"),
                new TVGenre("5", "Late", "5", "late", "1")}) {
            ChannelManager.addLiveGroup(genre);
            ChannelManager.putLiveGroupMap(genre);
        }
        assertEquals("Late(xxx)", ChannelManager.getLiveGroup(0, 5).getGroupName());
        // Each row is id, name, portal number and genre id; the genre id becomes the channel's
        // group.
        String[][] data = {{"1", "Loop News", "1", "1"}, {"4", "Goal TV", "10", "2"}, {"5", "Track and Field", "11", "2"},
                {"13", "Late Lounge", "40", "5"}};
        for (String[] ch : data) {
            TVChannel channel = new TVChannel(ch[0], ch[1], ch[2], "http://localhost/ch/" + ch[0] + "_", "1", 0,
                    Integer.parseInt(ch[3]), false, false, 0, "");
            ChannelManager.addLiveChannel(channel);
            ChannelManager.addChannel(0, channel, 0);
        }

        // With group numbering off, channels keep the portal's numbers, so Goal TV is "10"; group
        // -1 (All) leaves out the adult channel.
        Prefer.setGroupChannelNumber(app, 0, 1, false);
        List<TVChannel> all = ChannelManager.getLiveChannels(app, 0, -1);
        assertEquals(List.of("Loop News", "Goal TV", "Track and Field"), names(all));
        assertEquals("10", all.get(1).getNumber());
        assertEquals(List.of("Late Lounge"), names(ChannelManager.getLiveChannels(app, 0, 5)));

        // With group numbering on, numbers follow position in each list: Goal TV is 2 in All and 1
        // in Sports.
        Prefer.setGroupChannelNumber(app, 0, 1, true);
        all = ChannelManager.getLiveChannels(app, 0, -1);
        assertEquals("2", all.get(1).getNumber());
        List<TVChannel> sports = ChannelManager.getLiveChannels(app, 0, 2);
        assertEquals(List.of("Goal TV", "Track and Field"), names(sports));
        assertEquals("1", sports.get(0).getNumber());
        assertEquals("2", sports.get(1).getNumber());

        // Track and Field is saved first, yet the Favorite group lists Loop News before it.
        ChannelManager.saveFavGroup(app, sports.get(1), -2);
        ChannelManager.saveFavGroup(app, all.get(0), -2);
        List<TVChannel> favourites = ChannelManager.getLiveChannels(app, 0, -2);
        assertEquals(List.of("Loop News", "Track and Field"), names(favourites));
        // Saving the reversed list sets a new order, and numbering follows it, so Track and Field
        // becomes "1".
        FavoriteChannelEditUtil.saveSequenceInfo(app, new ArrayList<>(List.of(favourites.get(1), favourites.get(0))), -2);
        favourites = ChannelManager.getLiveChannels(app, 0, -2);
        assertEquals(List.of("Track and Field", "Loop News"), names(favourites));
        assertEquals("1", favourites.get(0).getNumber());
    }

    @Test
    public void zapWrapsInTheChannelAndGroupLists() throws Exception {
        start(StandIns.get().portalUrl, "", "", 0);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Up from the first channel wraps to 12 of 12, and Down wraps back to 1.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Little Lab", text(R.id.channel_name));
        assertEquals("All (12/12)", text(R.id.channel_group_name));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Loop News", text(R.id.channel_name));
        press(KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals("Little Lab", text(R.id.channel_name));
        // Up from All wraps to the last group; three Downs then pass All and Favorite to reach
        // News, which holds 3 channels.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("News (1/3)", text(R.id.channel_group_name));
    }

    @Test
    public void onlyTheParentalPinPasses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stores the PIN the dialog checks input against.
        Prefer.setParentalPincode(app, 0x31323334);
        List<Boolean> answers = new ArrayList<>();
        PinCodeDialog dialog = new PinCodeDialog(Robolectric.buildActivity(Activity.class).setup().get(), 2);
        dialog.setPinMode(0);
        dialog.setPinAction(3);
        // The listener records each result, so the list shows both how many attempts ended and
        // what each one gave.
        dialog.setOnPinocdeInputListener((isPass, input) -> answers.add(isPass));
        dialog.show();
        // A wrong PIN reports false and keeps the dialog open with a toast; the right one reports
        // true and closes it.
        typePin("0000");
        assertEquals(List.of(false), answers);
        assertTrue(dialog.isShowing());
        assertEquals("PIN code mismatch", ShadowToast.getTextOfLatestToast());
        typePin("1234");
        assertEquals(List.of(false, true), answers);
        assertFalse(dialog.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    private void typePin(String pin) throws InterruptedException {
        for (char digit : pin.toCharArray()) {
            // Digit key codes are consecutive, so '5' gives KEYCODE_0 + 5 = KEYCODE_5; each digit
            // goes to whatever dialog is on top at that moment.
            press(topDialog(), KeyEvent.KEYCODE_0 + digit - '0');
        }
    }

    private static TVChannel channel(String name) {
        // Linear search of list 0 that returns the first channel with that name, or null when none
        // matches.
        for (TVChannel channel : ChannelManager.getLiveChannels(0)) {
            if (channel.getName().equals(name)) {
                return channel;
            }
        }
        return null;
    }

    private static List<String> names(List<TVChannel> channels) {
        List<String> out = new ArrayList<>();
        for (TVChannel channel : channels) {
            out.add(channel.getName());
        }
        return out;
    }

    /** The favourite channels the stand-in portal keeps for this box, asked as a box asks. */
    private static List<String> portalFavourites() {
        try {
            // The portal answers with js.data, an array of channel objects; only their names are
            // kept, in the order sent.
            JSONArray data = new JSONObject(portal("type=itv&action=get_all_fav_channels")).getJSONObject("js").getJSONArray("data");
            List<String> names = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                names.add(data.getJSONObject(i).getString("name"));
            }
            return names;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** One API call to the stand-in portal in a session of its own, with this box's MAC. */
    private static String portal(String call) throws Exception {
        // The MAC comes from the same slot (0, 1) the app uses, so the portal treats these calls
        // as coming from this box.
        String api = StandIns.get().base + "/stalker_portal/server/load.php?JsHttpRequest=1-xml&mac="
                + Utils.getStalkerMacAddress(RuntimeEnvironment.getApplication(), 0, 1) + "&";
        // Each call first does its own handshake, and its token becomes the Bearer header of the
        // one call that follows.
        String token = new JSONObject(get(api + "type=stb&action=handshake", null)).getJSONObject("js").getString("token");
        return get(api + call, token);
    }

    private static String get(String url, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A null token sends no Authorization header, as for the handshake itself.
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        // getInputStream throws for an HTTP error status, so a failed call ends the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Clicks the view with this id in the dialog on top, as OK on it does. */
    private void choose(int id) throws InterruptedException {
        // Clicks the view directly, without moving focus to it first.
        topDialog().findViewById(id).performClick();
        pause(300);
    }

    /** Clicks the button with this text in the dialog on top, as OK on it does. */
    private void choose(String text) throws InterruptedException {
        View button = find(topDialog().getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        pause(300);
    }

    private static View find(View view, String text) {
        // Depth-first search for the first clickable TextView whose text matches exactly; returns
        // null when none does, and choose asserts on that.
        if (view instanceof TextView && view.isClickable() && ((TextView) view).getText().toString().equals(text)) {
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

    private void assertPlaying(int streamId, String name) throws InterruptedException {
        // The trailing "&" keeps stream=1 from matching stream=12 or stream=13.
        String link = "/play/live.php?stream=" + streamId + "&";
        // The wait's result is ignored; the assertTrue below fails with the last URL as its
        // message.
        waitFor(() -> playedUrl() != null && playedUrl().contains(link), 5000);
        assertTrue(playedUrl(), playedUrl().contains(link));
        assertEquals(name, ChannelManager.getSelectChannel(0).getName());
    }

    private ActivityController<TVListActivity> start(String url, String user, String password, int playerType)
            throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // The player type is stored before the activity is built, so the activity creates that
        // player.
        Prefer.setPlayerSettingType(app, playerType);
        Portal portal = new Portal(1, 0, "Stand-in", url, "", false);
        portal.setUsername(user);
        portal.setPassword(password);
        PortalManager.getInstance(app).storePortal(0, 1, portal);
        Intent intent = new Intent(app, TVListActivity.class).putExtra("type", 0).putExtra("portal", 1)
                .putExtra("fromSetup", false);
        return open(intent);
    }

    private ActivityController<TVListActivity> open(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume. The wait ends after a login
        // with a played URL, or when any dialog appears, such as the wrong-password error; callers
        // check which one it was.
        mController = Robolectric.buildActivity(TVListActivity.class, intent).setup();
        mActivity = mController.get();
        waitFor(() -> (loggedIn() && playedUrl() != null) || topDialog() != null, 15000);
        return mController;
    }

    /** The activity finished and asked for ServerManager.goLogin's TVListActivity: follow it. */
    private void relogin() throws InterruptedException {
        assertTrue(mActivity.isFinishing());
        // Saving favourites finishes the screen and restarts live TV; the old controller is torn
        // down before the new activity opens.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(TVListActivity.class.getName(), intent.getComponent().getClassName());
        mController.pause().stop().destroy();
        open(intent);
    }

    private boolean loggedIn() {
        // Counts as logged in once the login overlay is GONE.
        return mActivity.findViewById(R.id.login_layout).getVisibility() == View.GONE;
    }

    /** What the chosen player stand-in was given to play, or null. */
    private String playedUrl() {
        Object player;
        // Follows the chosen player's private fields down to its media. Each step checks for null,
        // so the method returns null until the player has a source.
        switch (Prefer.getPlayerSettingType(mActivity)) {
            case 1:
                player = ReflectionHelpers.getField(mActivity, "mVlcPlayer");
                Object vlc = player == null ? null : ReflectionHelpers.getField(player, "mMediaPlayer");
                Object media = vlc == null ? null : ReflectionHelpers.callInstanceMethod(vlc, "getMedia");
                // The (Object) cast makes String.valueOf take its Object form for the generic
                // reflection result.
                return media == null ? null : String.valueOf((Object) ReflectionHelpers.callInstanceMethod(media, "getUri"));
            case 3:
                player = ReflectionHelpers.getField(mActivity, "mIjkVideoView");
                Object ijk = player == null ? null : ReflectionHelpers.getField(player, "mMediaPlayer");
                return ijk == null ? null : ReflectionHelpers.callInstanceMethod(ijk, "getDataSource");
            default:
                player = ReflectionHelpers.getField(mActivity, "mExoPlayer");
                Object exo = player == null ? null : ReflectionHelpers.callInstanceMethod(player, "getExoPlayerInstance");
                Object source = exo == null ? null : ReflectionHelpers.getField(exo, "mMediaSource");
                Object item = source == null ? null : ReflectionHelpers.callInstanceMethod(source, "getMediaItem");
                return item == null ? null : String.valueOf((Object) ReflectionHelpers.getField(item, "mUri"));
        }
    }

    private void press(int keyCode) throws InterruptedException {
        Remote.press(mActivity, keyCode);
        // The 300 ms pause lets work posted by the key run before the next check.
        pause(300);
    }

    private void press(Dialog dialog, int keyCode) throws InterruptedException {
        // Sends key down and key up straight to the dialog, then pauses 300 ms like the other key
        // helpers.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        pause(300);
    }

    private String text(int id) {
        // Expects the view with this id to be a TextView on the current activity.
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }
}
