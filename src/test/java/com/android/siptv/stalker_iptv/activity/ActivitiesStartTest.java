/*
 * Starts each activity in a table with the intent extras its callers pass, on a landscape
 * television configuration, and checks that it either reaches RESUMED or is finishing. Every case
 * first grants storage permissions, stores and activates a portal at an address with no listener,
 * and selects a channel group, so screens that need a chosen portal or group have one. The extras
 * are given as flat key/value pairs and copied into the intent by type. The activity is then set
 * up and the main looper drained before the state is checked.
 */
package com.android.siptv.stalker_iptv.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.define.VODFilterData;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.portal.Portal;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.util.ChannelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collection;

/** Starts each manifest activity with the extras its callers pass and checks it reaches onResume or finishes. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class ActivitiesStartTest {
    /**
     * Same host and port as the portal set up in the test.
     */
    private static final String URL = "http://localhost:1/movie/1.mp4";

    /**
     * "{0}" makes the first column each case's display name, so two rows for one class are told
     * apart by their labels, e.g. movies and series.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> activities() {
        // Each row is a label, an activity class and an even-length array of alternating extra
        // keys and values; the value's boxed type picks the putExtra overload, so 90000L is put as
        // a long and 1 as an int.
        return Arrays.asList(new Object[][]{
                {"IntroActivity", IntroActivity.class, new Object[]{}},
                {"PortalLeanbackActivity", PortalLeanbackActivity.class, new Object[]{"intent_flag", "quickstart"}},
                {"TVListActivity", TVListActivity.class, new Object[]{"type", 0, "portal", 1, "fromSetup", false}},
                {"RadioListActivity", RadioListActivity.class, new Object[]{}},
                {"RecFileListActivity", RecFileListActivity.class, new Object[]{}},
                {"VODListActivity movies", VODListActivity.class, new Object[]{"category_vod", 1}},
                {"VODListActivity series", VODListActivity.class, new Object[]{"category_vod", 2}},
                {"VODPlayerActivity", VODPlayerActivity.class, new Object[]{"name", "Movie", "episodeName", "",
                        "nextEpisode", "", "url", URL, "hasPrevSeries", false, "hasNextSeries", false, "playerType", 0}},
                {"VODPlayerActivity catch-up", VODPlayerActivity.class, new Object[]{"name", "News", "length", 90000L,
                        "url", URL, "hasPrevCatchUp", false, "hasNextCatchUp", false}},
                {"VideoDetailsActivity", VideoDetailsActivity.class, new Object[]{"VODType", 1, "MenuType", 1,
                        "CategoryID", "1", "CategoryName", "Movies", "VODInfo", vod()}},
                {"VideoDetailsActivity series", VideoDetailsActivity.class, new Object[]{"VODType", 2, "MenuType", 2,
                        "CategoryID", "1", "CategoryName", "Series", "VODInfo", vod()}},
                {"TmdbVODChooseEpisodeActivity", TmdbVODChooseEpisodeActivity.class, new Object[]{"ExtType", false,
                        "MenuType", 2, "CategoryID", "1", "VODInfo", vod()}},
                {"TmdbSearchActorActivity", TmdbSearchActorActivity.class, new Object[]{"category_vod", 1,
                        "Actor", "Actor Name", "ProfilePath", "/profile.jpg"}},
                {"SearchListActivity", SearchListActivity.class, new Object[]{"category_vod", 1,
                        "Actor", "Actor Name", "ProfilePath", "/profile.jpg"}},
                {"VODFilterSortActivity", VODFilterSortActivity.class, new Object[]{"vod_filter_type",
                        R.id.vod_filter_genre, "vod_filter_data", new VODFilterData()}},
                {"VODCategoryEditActivity", VODCategoryEditActivity.class, new Object[]{"vodType", 1}},
                {"TVGenreEditActivity", TVGenreEditActivity.class, new Object[]{"tvRadioType", 0}},
        });
    }

    /**
     * A fresh object per row; it reaches the intent through the Serializable branch, so VODInfo
     * must implement Serializable.
     */
    private static VODInfo vod() {
        return new VODInfo("1", "Movie", "", "/media/1.mp4");
    }

    private final Class<? extends Activity> mClass;
    private final Object[] mExtras;

    /**
     * The name argument only feeds the runner's display name and is not stored.
     */
    public ActivitiesStartTest(String name, Class<? extends Activity> cls, Object[] extras) {
        mClass = cls;
        mExtras = extras;
    }

    @Test
    public void startsWithoutException() {
        // Granted on the application before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screens past the intro are reached with a portal chosen; nothing listens on its port.
        Portal portal = new Portal(1, 0);
        portal.setTitle("Portal");
        portal.setUrl("http://localhost:1/stalker_portal/c/");
        PortalManager portals = PortalManager.getInstance(RuntimeEnvironment.getApplication());
        // Stored as type 0, slot 1, and made active with the same pair; the TVListActivity row
        // passes type 0 and portal 1, which name this portal.
        portals.storePortal(0, 1, portal);
        portals.setActivePortalType(0);
        portals.setActivePortal(0, 1);
        // The genre editor is opened from the channel screen, where a group is always selected.
        ChannelManager.setSelectGroup(new TVGenre("*", "All", "0", "", "0"), 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), mClass);
        // Steps over the array by twos; an odd-length array would throw
        // ArrayIndexOutOfBoundsException at mExtras[i + 1].
        for (int i = 0; i < mExtras.length; i += 2) {
            String key = (String) mExtras[i];
            Object value = mExtras[i + 1];
            // The cast unboxes the value so that the primitive overload is chosen; a boxed Integer
            // would otherwise match putExtra(String, Serializable) first.
            if (value instanceof Integer) {
                intent.putExtra(key, (int) (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (long) (Long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) value);
            } else if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else {
                // Any remaining value must be Serializable, or this cast throws
                // ClassCastException.
                intent.putExtra(key, (java.io.Serializable) value);
            }
        }
        // setup() drives create, start, postCreate, resume and visible in that order.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(mClass, intent).setup();
        // Runs work posted during setup, including a posted finish(), before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        // An activity that is not a LifecycleOwner cannot report RESUMED, so it passes only by
        // finishing.
        boolean resumed = activity instanceof LifecycleOwner
                && ((LifecycleOwner) activity).getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
        assertTrue(mClass.getSimpleName() + " neither resumed nor finishing", resumed || activity.isFinishing());
        // Reached only when the assertion holds; it takes the activity through pause, stop and
        // destroy before the next case.
        controller.pause().stop().destroy();
    }
}
