/*
 * Drives the app end to end under Robolectric as a landscape TV device. Each test logs in to the
 * portal that StandIns.get() describes, walks from the channel list to a movie or series details
 * screen with remote key presses and clicks, and checks what the screens show, what DbManager
 * stores and which URL reaches the player. Robolectric does not launch the activities the app
 * starts, so the test keeps its own stack of ActivityControllers. step() runs the main looper,
 * pushes each started activity, pops finished ones and hands their results back, and every wait,
 * press and click goes through it. newProcess must run before each test so static state from an
 * earlier test does not carry over.
 */
package com.android.siptv.stalker_iptv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.android.siptv.stalker_iptv.jobs.Remote.texts;
import static com.android.siptv.stalker_iptv.jobs.Remote.topDialog;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.ShadowRetrofitPlatform;
import com.android.siptv.stalker_iptv.StandIns;
import com.android.siptv.stalker_iptv.activity.SearchListActivity;
import com.android.siptv.stalker_iptv.activity.TVListActivity;
import com.android.siptv.stalker_iptv.activity.TmdbSearchActorActivity;
import com.android.siptv.stalker_iptv.activity.TmdbVODChooseEpisodeActivity;
import com.android.siptv.stalker_iptv.activity.VODListActivity;
import com.android.siptv.stalker_iptv.activity.VODPlayerActivity;
import com.android.siptv.stalker_iptv.activity.VideoDetailsActivity;
import com.android.siptv.stalker_iptv.adapter.VODListAdapter;
import com.android.siptv.stalker_iptv.cards.CharacterCardView;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.VodWatchData;
import com.android.siptv.stalker_iptv.dialog.MessageTimeoutDialog;
import com.android.siptv.stalker_iptv.leanback.view.Movie;
import com.android.siptv.stalker_iptv.leanback.view.MyImageCardView;
import com.android.siptv.stalker_iptv.player.ExoVideoPlayer;
import com.android.siptv.stalker_iptv.player.IjkVideoView;
import com.android.siptv.stalker_iptv.player.VlcVideoPlayer;
import com.android.siptv.stalker_iptv.portal.Portal;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.tmdb.KnownFor;
import com.android.siptv.stalker_iptv.tmdb.TmdbMovieCreditResult;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.RecallChannelUtil;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.Utils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * V5-V8: VOD details, playing, series and the actor page on the stand-in Stalker portal and TMDB. Retrofit hands the
 * app's callbacks to the main thread, as on a device (on the JVM it would call them on its own threads).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television", instrumentedPackages = "retrofit2",
        shadows = ShadowRetrofitPlatform.class)
public class VodDetailsPlayTest {
    static {
        // Runs once when the class is initialised, before any test method, so the base and
        // portalUrl values read from it later come from a single StandIns instance.
        StandIns.get();
    }

    /** The activities the app started, the top last, each with the request code it was started for. */
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    /**
     * Pushed and popped together with mStack in openTitle and step(), so the head always belongs
     * to the activity on top. The root gets -1, which step() treats as "send no result back".
     */
    private final Deque<Integer> mRequestCodes = new ArrayDeque<>();
    /** Intents for other apps (the YouTube trailer). */
    private final List<Intent> mOutside = new ArrayList<>();

    @Before
    public void newProcess() {
        // Static fields outlive a test in the same JVM. Clearing mInstance makes
        // PortalManager.getInstance build a new manager, and the recall data is reset to two empty
        // slots at index 0, as a fresh process would have it.
        ReflectionHelpers.setStaticField(PortalManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(RecallChannelUtil.class, "sRecallChannelData", new RecallChannelUtil.RecallChannelData[2]);
        ReflectionHelpers.setStaticField(RecallChannelUtil.class, "sRecallPrevChIdx", 0);
    }

    // ------------------------------------------------------------------ V5

    @Test
    public void v5_movieDetailsFavouritePlayerAndTrailer() throws Exception {
        openTitle(false, "Deep Blue Atlas");
        // The asserts below need both the release date text and a filled Cast row, so the wait
        // holds until both are there, for up to 5 s.
        waitFor(() -> texts(top()).contains("2022-03-22") && !row("Cast").isEmpty()
                && ((TmdbMovieCreditResult.Cast) row("Cast").get(0)).getName().equals("Tom Hale"), 5000);
        // Pins the buttons first, then the title, genre, date and plot, in the order texts returns
        // them.
        assertEquals(List.of("Watch", "Trailer", "Favorite", "Player", "Deep Blue Atlas", "Documentary", "2022-03-22",
                "Mapping the deep sea."), texts(top()));
        assertEquals("Narrator", ((TmdbMovieCreditResult.Cast) row("Cast").get(0)).getCharacter());

        click("Favorite");
        // The 1 passed here is the same number as the portal id that openTitle stores.
        assertEquals("Deep Blue Atlas", DbManager.getVodFavoriteList(1).get(0).getName());
        click("Player");
        // Choosing the VLC entry is expected to save player type 1 for this title, which the Watch
        // step below then finds as the playerType extra.
        click(top().getString(R.string.vlc_player));
        assertEquals(1, DbManager.searchPlayerSettingData("Deep Blue Atlas").getPlayerType());
        click("Trailer");
        // The trailer intent has no component, so step() records it in mOutside instead of
        // launching an activity.
        assertEquals("vnd.youtube://DpBlTrail01", mOutside.get(0).getDataString());

        click("Watch");
        // playedUrl stays null until step() has pushed the player and the player has been given
        // its media.
        waitFor(() -> playedUrl() != null, 5000);
        // Only the prefix up to the & is compared, so the rest of the query may vary from run to
        // run.
        assertTrue(playedUrl(), playedUrl().startsWith(StandIns.get().base + "/stalker_portal/play/movie.php?stream=1005.mp4&"));
        assertEquals(1, top().getIntent().getIntExtra("playerType", -1));
        VlcVideoPlayer vlc = ReflectionHelpers.getField(top(), "mVlcPlayer");
        waitFor(() -> vlc.getLength() > 0, 3000);
        // 88 * 60000 = 5,280,000 ms, an 88-minute title. The wait above gives the VLC player time
        // to report it.
        assertEquals(88 * 60000L, vlc.getLength());
    }

    // ------------------------------------------------------------------ V6

    @Test
    public void v6_playPauseSeekTracksAspectAndResume() throws Exception {
        openTitle(false, "Deep Blue Atlas");
        click("Watch");
        VODPlayerActivity player = (VODPlayerActivity) top();
        // This test reads mExoPlayer below, so it relies on the ExoPlayer path being used here
        // rather than the VLC choice made in v5.
        waitFor(() -> ReflectionHelpers.getField(player, "mPlayerStarted"), 5000);
        ExoVideoPlayer exo = ReflectionHelpers.getField(player, "mExoPlayer");
        assertTrue(playedUrl(), playedUrl().startsWith(StandIns.get().base + "/stalker_portal/play/movie.php?stream=1005.mp4&"));
        assertEquals(88 * 60000L, exo.getLength());
        assertEquals("Deep Blue Atlas", text(R.id.vodosd_channel_info));

        // Each MEDIA_PLAY_PAUSE toggles the state, so two presses must return to playing.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(exo.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(exo.isPlaying());

        long start = exo.getTime();
        showInfoBar();
        // The info bar has to be up for the arrows to seek. Two presses must move at least 120000
        // ms, which is 60 s per press at the default interval. The 5 s margin allows for the clock
        // running during the waits.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor(() -> exo.getTime() >= start + 120000, 3000);
        assertTrue(start + " -> " + exo.getTime(), exo.getTime() >= start + 120000 && exo.getTime() < start + 125000);

        showInfoBar();
        click(player.getString(R.string.jump_interval));
        click("10 min");
        // The 10 min choice is stored as seconds, 600, so a single press below must then jump at
        // least 600000 ms.
        assertEquals(600, Prefer.getJumpInterval(player));
        showInfoBar();
        long before = exo.getTime();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor(() -> exo.getTime() >= before + 600000, 3000);
        assertTrue(before + " -> " + exo.getTime(), exo.getTime() >= before + 600000 && exo.getTime() < before + 605000);

        showInfoBar();
        click(player.getString(R.string.audio_track));
        AlertDialog tracks = (AlertDialog) topDialog();
        // The first entry is the localised audio label followed by " 1".
        assertEquals(player.getString(R.string.audio) + " 1", tracks.getListView().getAdapter().getItem(0));
        tracks.getListView().performItemClick(tracks.getListView().getChildAt(0), 0, 0);
        // Gives the player time to apply the new selection before the selector is read.
        idle(300);
        MappingTrackSelector.MappedTrackInfo info = exo.getSelectorInstance().getCurrentMappedTrackInfo();
        assertEquals(C.TRACK_TYPE_AUDIO, info.getRendererType(1));
        // Renderer 1 must be the audio renderer. Clicking item 0 must leave an override there on
        // group 0.
        assertEquals(0, exo.getSelectorInstance().getParameters().getSelectionOverride(1, info.getTrackGroups(1)).groupIndex);
        showInfoBar();
        click(player.getString(R.string.aspect_ratio));
        click(player.getString(R.string.full_screen));
        // The full screen entry maps to RESIZE_MODE_FILL on the StyledPlayerView.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, ((StyledPlayerView) player.findViewById(R.id.player_view)).getResizeMode());

        long watched = exo.getTime();
        press(KeyEvent.KEYCODE_BACK);
        // The first Back may be taken without opening the exit dialog. A second Back is sent only
        // in that case, and OK then confirms leaving.
        if (topDialog() == null) {
            press(KeyEvent.KEYCODE_BACK);
        }
        click(player.getString(R.string.ok));
        // OK finishes the player, and step() pops it and restarts the details activity below.
        assertTrue(top() instanceof VideoDetailsActivity);
        VodWatchData saved = DbManager.searchVodWatchData("Deep Blue Atlas");
        // The saved position must be at least the time read before leaving and no more than 5 s
        // after it.
        assertTrue(watched + " " + saved.getWatchLength(), saved.getWatchLength() >= watched && saved.getWatchLength() < watched + 5000);
        assertEquals(88 * 60000L, saved.getTotalLength());

        click("Watch");
        // A title with saved progress now asks first. The message formats the saved length in
        // seconds.
        assertEquals(top().getString(R.string.vod_resume_message, Utils.changeToPlayingTime(saved.getWatchLength() / 1000)),
                text(topDialog(), R.id.content_view));
        // The centre key takes the focused button, which here must be resume, so the new player's
        // resume extra equals the saved length.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(saved.getWatchLength(), top().getIntent().getLongExtra("resume", 0));
        VODPlayerActivity again = (VODPlayerActivity) top();
        // A new VODPlayerActivity instance must be on top, not the one closed above.
        assertTrue(again != player);
        waitFor(() -> ReflectionHelpers.getField(again, "mPlayerStarted"), 5000);
        long resumed = ((ExoVideoPlayer) ReflectionHelpers.getField(again, "mExoPlayer")).getTime();
        assertTrue(saved.getWatchLength() + " " + resumed, resumed >= saved.getWatchLength() && resumed < saved.getWatchLength() + 5000);
    }

    // ------------------------------------------------------------------ V7

    @Test
    public void v7_seasonsEpisodesNextEpisodeAndProgress() throws Exception {
        openTitle(true, "Maple Street");
        waitFor(() -> texts(top()).contains("2020-09-01"), 5000);
        assertEquals(List.of("Episodes", "Trailer", "Favorite", "Player", "Maple Street", "Drama", "2020-09-01",
                "Life on one street over the years."), texts(top()));
        click("Episodes");
        // The chooser is a browse screen with one row per season. Its rows are read through row().
        waitFor(() -> top() instanceof TmdbVODChooseEpisodeActivity, 6000);
        assertEquals(3, row("Season 1").size());
        assertEquals("[Ep 2] The Fence", ((Movie) row("Season 1").get(1)).getTitle());
        assertEquals("[Ep 2] Old Letters", ((Movie) row("Season 2").get(1)).getTitle());

        // Two centre presses start the first episode from the chooser's initial focus.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        VODPlayerActivity first = (VODPlayerActivity) top();
        waitFor(() -> ReflectionHelpers.getField(first, "mPlayerStarted"), 5000);
        assertEquals("Maple Street Season 1-1 : Moving Day", text(R.id.vodosd_channel_info));
        // The stream value differs from the movie's, so this checks which episode's URL reached
        // the player.
        assertTrue(playedUrl(), playedUrl().startsWith(StandIns.get().base + "/stalker_portal/play/movie.php?stream=3001101.mp4&"));

        // watched to its last half minute, the countdown to the next episode comes up; at the end the next one plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45 * 60 - 25));
        // The idle above advances the looper clock by 45 * 60 - 25 = 2675 s, which is 25 s before
        // the 45-minute end. The countdown dialog must be up by then and must name episode 2.
        waitFor(() -> topDialog() instanceof MessageTimeoutDialog, 3000);
        assertEquals("Maple Street Season 1-2", text(topDialog(), R.id.title_view));
        Player exo = ((ExoVideoPlayer) ReflectionHelpers.getField(first, "mExoPlayer")).getExoPlayerInstance();
        // Calling each registered listener with STATE_ENDED delivers the end of playback at once,
        // without waiting for the player to reach it.
        for (Player.Listener listener : ReflectionHelpers.<List<Player.Listener>>getField(exo, "mListeners")) {
            listener.onPlaybackStateChanged(Player.STATE_ENDED);
        }
        // The next episode counts only once a different VODPlayerActivity is on top and has
        // started.
        waitFor(() -> top() instanceof VODPlayerActivity && top() != first
                && (boolean) ReflectionHelpers.getField(top(), "mPlayerStarted"), 8000);
        assertEquals("Maple Street Season 1-2 : The Fence", text(R.id.vodosd_channel_info));
        assertTrue(playedUrl(), playedUrl().startsWith(StandIns.get().base + "/stalker_portal/play/movie.php?stream=3001102.mp4&"));
        // Episode 1 is saved at 45 * 60000 - 10 = 2,699,990 ms, just short of its full length.
        assertEquals(45 * 60000L - 10, DbManager.searchVodWatchData("Maple Street Season 1-1").getWatchLength());

        // ten minutes of the second, then back to the chooser: the cards show how much was watched
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // Stop opens a confirmation, and OK on it finishes the player so the chooser comes back on
        // top.
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        click(top().getString(R.string.ok));
        assertTrue(top() instanceof TmdbVODChooseEpisodeActivity);
        assertEquals(View.VISIBLE, card("[Ep 1] Moving Day").findViewById(R.id.progress_bar).getVisibility());
        View second = card("[Ep 2] The Fence");
        assertEquals(View.VISIBLE, second.findViewById(R.id.progress_bar).getVisibility());
        int watched = second.findViewById(R.id.watch_length).getLayoutParams().width;
        // The watched bar's width must be 10/45 of the card's width, within 2 px for rounding. For
        // example, a 450 px card gives 100 px.
        assertTrue(watched + " of " + second.getWidth(), Math.abs(watched - second.getWidth() * 10 / 45) <= 2);
        // An episode never played shows no progress bar at all.
        assertEquals(View.GONE, card("[Ep 3] First Snow").findViewById(R.id.progress_bar).getVisibility());
    }

    // ------------------------------------------------------------------ V8

    @Test
    public void v7_backOnTheNextEpisodeCountdownKeepsTheEpisode() throws Exception {
        openTitle(true, "Maple Street");
        waitFor(() -> texts(top()).contains("2020-09-01"), 5000);
        click("Episodes");
        waitFor(() -> top() instanceof TmdbVODChooseEpisodeActivity, 6000);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        VODPlayerActivity first = (VODPlayerActivity) top();
        waitFor(() -> ReflectionHelpers.getField(first, "mPlayerStarted"), 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45 * 60 - 25));
        waitFor(() -> topDialog() instanceof MessageTimeoutDialog, 3000);

        // Back closes the countdown: neither its timeout nor the episode's end plays the next one
        press(KeyEvent.KEYCODE_BACK);
        // Back must close the dialog at once, leaving the first player on top.
        assertNull(topDialog());
        // 35 s is more than the 25 s the countdown had left, so a timeout that still fired would
        // have started the next episode by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertEquals(first, top());
        Player exo = ((ExoVideoPlayer) ReflectionHelpers.getField(first, "mExoPlayer")).getExoPlayerInstance();
        for (Player.Listener listener : ReflectionHelpers.<List<Player.Listener>>getField(exo, "mListeners")) {
            listener.onPlaybackStateChanged(Player.STATE_ENDED);
        }
        idle(1000);
        // After the end is delivered, no other VODPlayerActivity may have taken the top.
        assertFalse(top() instanceof VODPlayerActivity && top() != first);
    }

    @Test
    public void v8_castMemberActorPageRelatedMoviesDetails() throws Exception {
        openTitle(false, "Deep Blue Atlas");
        waitFor(() -> !row("Cast").isEmpty() && ((TmdbMovieCreditResult.Cast) row("Cast").get(0)).getName().equals("Tom Hale"), 5000);
        // Up to four DPAD_DOWN presses move the focus into the cast row. The loop stops early once
        // a CharacterCardView holds the focus.
        for (int i = 0; i < 4 && !(top().getWindow().getDecorView().findFocus() instanceof CharacterCardView); i++) {
            press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(top() instanceof TmdbSearchActorActivity);
        // The actor page must show both the birth place and a filled Known For row before the
        // texts are compared.
        waitFor(() -> texts(top()).contains("Leeds, England") && !row("Known For").isEmpty(), 5000);
        assertEquals(List.of("Related Movies", "Tom Hale", "Born", "April 18, 1968", "Leeds, England",
                "Character actor and narrator."), texts(top()));
        List<String> knownFor = new ArrayList<>();
        // Items in the Known For row are KnownFor objects, read in row order.
        for (Object movie : row("Known For")) {
            knownFor.add(((KnownFor) movie).getTitle());
        }
        assertEquals(List.of("The Quiet Orchard", "Deep Blue Atlas", "Maple Street"), knownFor);

        // The centre key on the initial focus opens a search list filled with the person's name.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(top() instanceof SearchListActivity);
        waitFor(() -> count(top().findViewById(R.id.list_view)) > 0, 5000);
        assertEquals("Tom Hale", text(R.id.vod_search));
        // The adapter holds the full result list, so names collects all titles even if not every
        // card is laid out.
        VODListAdapter found = (VODListAdapter) ((RecyclerView) top().findViewById(R.id.list_view)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < found.getItemCount(); i++) {
            names.add(found.getItem(i).getName());
        }
        // his films: he directs two, acts in one
        assertTrue(names.toString(), names.containsAll(List.of("Deep Blue Atlas", "Harbor Lights", "The Quiet Orchard")));
        // A title not linked to the person must stay out of the results.
        assertFalse(names.toString(), names.contains("Steel Horizon"));
        // a search that finds nothing says so, with no poster left of the last one
        EditText search = top().findViewById(R.id.vod_search);
        // Setting the text starts a new search. The wait needs both the no-results message and an
        // empty RecyclerView.
        search.setText("zzzz");
        ViewGroup posters = top().findViewById(R.id.list_view);
        waitFor(() -> top().findViewById(R.id.vod_no_results_text).isShown() && posters.getChildCount() == 0, 5000);
        assertTrue(top().findViewById(R.id.vod_no_results_text).isShown());
        assertEquals(0, posters.getChildCount());
        search.setText("Tom Hale");
        search.setSelection(search.length());                   // typed: the cursor stands at the end
        // Typing the name back must bring back as many results as the first search found.
        waitFor(() -> count(top().findViewById(R.id.list_view)) == names.size(), 5000);
        assertFalse(top().findViewById(R.id.vod_no_results_text).isShown());

        // Down moves the focus from the search box into the list. Then there is one right press
        // per position before the wanted title.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < names.indexOf("Harbor Lights"); i++) {
            press(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Opening a result must lead to the same details screen as the movie list does.
        assertTrue(top() instanceof VideoDetailsActivity);
        waitFor(() -> texts(top()).contains("2021-08-20"), 5000);
        assertEquals(List.of("Watch", "Trailer", "Favorite", "Player", "Harbor Lights", "Action", "2021-08-20",
                "A night at the docks goes wrong."), texts(top()));
    }

    // ------------------------------------------------------------------ the resume point

    @Test
    public void resumePoint_latestIsOfferedResumeOrStartOverAutoPlayNeverAsks() throws Exception {
        // A plain Activity suffices as the caller, because startVod is called directly and
        // DbManager only needs a context for its database.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DbManager.initVodDB(activity);
        String url = StandIns.get().base + "/stalker_portal/play/movie.php?stream=1001.mkv";

        ServerManager.startVod(url, "Steel Horizon", 0, activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // With nothing saved for the title, the player is started at once with request code 101
        // and no resume extra.
        assertEquals(101, started.requestCode);
        assertFalse(started.intent.hasExtra("resume"));

        DbManager.updateVodWatchData("Steel Horizon", 754000, 118 * 60000L);
        // Only the latest of two saves counts. 1234000 ms is 1234 s, which is 20 min 34 s, hence
        // "00:20:34" below.
        DbManager.updateVodWatchData("Steel Horizon", 1234000, 118 * 60000L);
        ServerManager.startVod(url, "Steel Horizon", 0, activity);
        shadowOf(Looper.getMainLooper()).idle();
        // While the question is open, no activity has been started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Resume playing from 00:20:34?", text(topDialog(), R.id.content_view));
        // The left button resumes and the right one starts over, as the two calls below check.
        topDialog().findViewById(R.id.dialog_left_btn).performClick();
        assertEquals(1234000L, shadowOf(activity).getNextStartedActivityForResult().intent.getLongExtra("resume", 0));
        assertNull(topDialog());

        ServerManager.startVod(url, "Steel Horizon", 0, activity);
        shadowOf(Looper.getMainLooper()).idle();
        topDialog().findViewById(R.id.dialog_right_btn).performClick();
        assertFalse(shadowOf(activity).getNextStartedActivityForResult().intent.hasExtra("resume"));

        // the next episode played on its own starts from its beginning without asking
        DbManager.updateVodWatchData("Steel Horizon Season 1-2", 5000, 45 * 60000L);
        // This overload, with its three true flags, must start at once: no dialog and no resume
        // extra, even though 5000 ms are saved for the title.
        ServerManager.startVod(url, "Steel Horizon Season 1-2", "", "", true, true, true, 0, activity);
        assertFalse(shadowOf(activity).getNextStartedActivityForResult().intent.hasExtra("resume"));
        assertNull(topDialog());
    }

    // ------------------------------------------------------------------ helpers

    /** Shows the player's info bar (any key does) unless it is up. */
    private void showInfoBar() throws Exception {
        if (top().findViewById(R.id.infobar_layout).getVisibility() != View.VISIBLE) {
            press(KeyEvent.KEYCODE_DPAD_CENTER);
        }
    }

    private String text(int id) {
        // Reads the view on the top activity, not on a dialog. Dialogs use the overload below.
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Logs in to the stand-in portal as ServerManager.goLogin starts it, switches to movies (or series), opens a title. */
    private void openTitle(boolean series, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants storage permissions and reports a connected Ethernet network, so the app's
        // permission and network checks pass under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // Stores a portal with id 1 that points at StandIns portalUrl. The intent's portal extra 1
        // below refers to it.
        PortalManager.getInstance(app).storePortal(0, 1, new Portal(1, 0, "Stand-in", StandIns.get().portalUrl, "", false));
        Intent intent = new Intent(app, TVListActivity.class).putExtra("type", 0).putExtra("portal", 1)
                .putExtra("fromSetup", false);
        mStack.push(Robolectric.buildActivity(TVListActivity.class, intent).setup());
        // The root activity sends no result, hence -1.
        mRequestCodes.push(-1);
        // Login is over once the login layout is gone. It may take up to 15 s.
        waitFor(() -> top().findViewById(R.id.login_layout).getVisibility() == View.GONE, 15000);
        if (series) {
            ServerManager.startSeries(top());
        } else {
            ServerManager.startMovie(top());
        }
        // startMovie and startSeries start VODListActivity, which step() pushes. The wait also
        // needs its list filled.
        waitFor(() -> top() instanceof VODListActivity && count(top().findViewById(R.id.list_view)) > 0, 8000);
        VODListAdapter list = (VODListAdapter) ((RecyclerView) top().findViewById(R.id.list_view)).getAdapter();
        // The first press puts the focus on the list. Then there is one press for each item before
        // the wanted name, so a title at index 2 gets three presses in all.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; !list.getItem(i).getName().equals(name); i++) {
            press(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(String.valueOf(top()), top() instanceof VideoDetailsActivity);
    }

    /** What the player stand-in of the VODPlayerActivity on top was given to play, or null. */
    private String playedUrl() {
        // Only a VODPlayerActivity on top has player fields to read.
        if (!(top() instanceof VODPlayerActivity)) {
            return null;
        }
        Object vlc = ReflectionHelpers.getField(top(), "mVlcPlayer");
        Object exo = ReflectionHelpers.getField(top(), "mExoPlayer");
        // VLC is checked first, then ExoPlayer, and the IjkVideoView field is read only when both
        // are null. Each branch returns the URI or data source its player was given, or null if it
        // has none yet.
        if (vlc != null) {
            Object media = ((org.videolan.libvlc.MediaPlayer) ReflectionHelpers.getField(vlc, "mMediaPlayer")).getMedia();
            return media == null ? null : ((org.videolan.libvlc.Media) media).getUri().toString();
        } else if (exo != null) {
            // The Exo path goes from the player's mMediaSource to its MediaItem and reads that
            // item's mUri.
            Object source = ReflectionHelpers.getField(((ExoVideoPlayer) exo).getExoPlayerInstance(), "mMediaSource");
            return source == null ? null : String.valueOf((Object) ReflectionHelpers.getField(
                    ReflectionHelpers.callInstanceMethod(source, "getMediaItem"), "mUri"));
        }
        IjkVideoView ijk = ReflectionHelpers.getField(top(), "mVideoView");
        Object player = ReflectionHelpers.getField(ijk, "mMediaPlayer");
        return player == null ? null : ((tv.danmaku.ijk.media.player.IMediaPlayer) player).getDataSource();
    }

    /** The rows of the leanback screen on top. */
    private ObjectAdapter rows() {
        // Only the first fragment is looked at. Anything that is not a DetailsSupportFragment is
        // cast to BrowseSupportFragment.
        Fragment fragment = ((FragmentActivity) top()).getSupportFragmentManager().getFragments().get(0);
        return fragment instanceof DetailsSupportFragment ? ((DetailsSupportFragment) fragment).getAdapter()
                : ((BrowseSupportFragment) fragment).getAdapter();
    }

    /** The items of the row with this header on the leanback screen on top. */
    private List<Object> row(String header) {
        // Gathers the items of every ListRow whose header matches. It returns an empty list when
        // none does, which the waits poll with isEmpty.
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < rows().size(); i++) {
            Object row = rows().get(i);
            if (row instanceof ListRow && ((ListRow) row).getHeaderItem().getName().equals(header)) {
                ObjectAdapter adapter = ((ListRow) row).getAdapter();
                for (int j = 0; j < adapter.size(); j++) {
                    items.add(adapter.get(j));
                }
            }
        }
        return items;
    }

    /** The episode card showing this title on the chooser on top. */
    private View card(String title) {
        // Climbs from the matching text view to the MyImageCardView that contains it, where the
        // progress views live.
        View card = find(top().getWindow().getDecorView(), title);
        while (!(card instanceof MyImageCardView)) {
            card = (View) card.getParent();
        }
        return card;
    }

    private static int count(View list) {
        // Counts the adapter's items, not the laid-out children, so it can be larger than
        // getChildCount on the same list.
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    private Activity top() {
        // The activity of the controller at the head of mStack, which is the last one pushed and
        // not yet popped.
        return mStack.peek().get();
    }

    /** A remote key to the dialog on top or the activity; an arrow no view took moves the focus, as the window does. */
    private void press(int code) throws Exception {
        Remote.press(top(), code);
        // The 300 ms of stepping lets the app react and lets step() follow any activity the key
        // started or finished.
        idle(300);
    }

    /** Clicks the view showing this text in the dialog on top or the activity, as OK on it does. */
    private void click(String text) throws Exception {
        Dialog dialog = topDialog();
        // A dialog on top is searched instead of the activity, so dialog buttons win over the same
        // text behind them.
        View view = find((dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView(), text);
        assertNotNull(text + " in " + texts(top()), view);
        // Climbs from the text to the nearest clickable ancestor, because the text view itself may
        // not handle clicks.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(300);
    }

    private static View find(View view, String text) {
        // Depth-first search for a shown TextView with exactly this text. The first match wins,
        // and null means none was found.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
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

    private void idle(long ms) throws Exception {
        // Steps until the wall-clock time has passed. Each step sleeps 50 ms, so idle(300) runs at
        // most six steps, each moving the looper clock 100 ms.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private void waitFor(BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before each step. Running out of time does not fail here, so
        // the asserts that follow report it.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            step();
        }
        // One more step runs after the condition holds or time is up, so work the last change
        // posted gets to run.
        step();
    }

    /** Runs the main looper a little, lets the app's threads work and follows the activities it starts or finishes. */
    @SuppressWarnings("unchecked")
    private void step() throws Exception {
        // The main looper's clock moves 100 ms per step however long the step takes in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only the top activity's started intents are read. Each step handles at most one start or
        // one finish.
        ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
        if (next != null) {
            // An intent with no component is meant for another app, so it is recorded rather than
            // launched.
            if (next.intent.getComponent() == null) {
                mOutside.add(next.intent);
            } else {
                // The current activity is paused and stopped before the new one is set up,
                // following the usual lifecycle order.
                mStack.peek().pause().stop();
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
                mStack.push(Robolectric.buildActivity(cls, next.intent).setup());
                mRequestCodes.push(next.requestCode);
            }
        } else if (top().isFinishing() && mStack.size() > 1) {
            ActivityController<? extends Activity> done = mStack.pop();
            int requestCode = mRequestCodes.pop();
            done.pause().stop().destroy();
            // A result is delivered only when the popped activity was started for one. Root
            // entries carry -1.
            if (requestCode >= 0) {
                shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
                        shadowOf(done.get()).getResultIntent());
            }
            // The activity below is restarted and resumed after it has received any result.
            mStack.peek().restart().resume();
        }
        // The sleep gives the app's background threads real time to work. Callbacks they post to
        // the main looper run on the next step.
        Thread.sleep(50);
    }
}
