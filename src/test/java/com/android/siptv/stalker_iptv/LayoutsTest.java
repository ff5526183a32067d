/*
 * Inflates each layout from the app's own layout folder in a themed context and collects every
 * failure rather than stopping at the first, so one run reports all broken layouts. For each
 * R.layout field that has a matching file, it picks AppTheme.Leanback or AppTheme by name. It then
 * reads the layout's start tags to choose the host context and the attach flag, and inflates into
 * a throwaway FrameLayout. A final check compares the matched count with the folder's file count,
 * so a file with no matching field fails the test.
 */
package com.android.siptv.stalker_iptv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import androidx.fragment.app.FragmentActivity;
import com.google.common.base.Throwables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Inflates every layout of the app (src/main/res/layout) in the theme of the screen that uses it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Matched exactly against R.layout field names; any layout not listed here is inflated with
     * AppTheme instead.
     */
    private static final List<String> LEANBACK = Arrays.asList("activity_portal_leanback", // AppTheme.Leanback
            "activity_detail_example", "activity_search_actor", "activity_series_main", "character_card",
            "media_image_card", "movie_card", "my_image_card_view", "actor_view_content", "actor_view_logo_content",
            "detail_view_content", "portal_item", "fragment_dialog_portal", "fragment_dialog_portal_new");

    @Test
    public void everyLayoutInflates() throws Exception {
        // Failures are gathered so that every broken layout appears in the one assertion message
        // at the end.
        List<String> failures = new ArrayList<>();
        int count = 0; // layouts with a file in src/main/res/layout (R.layout also holds the libraries')
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            // Fields with no file in the module's own folder come from libraries and are skipped;
            // the relative path resolves against the working directory, which must be the module
            // root.
            if (!new File("src/main/res/layout/" + name + ".xml").exists()) {
                continue;
            }
            count++;
            // Layout ids are static fields, so the instance argument is null.
            int id = field.getInt(null);
            int theme = LEANBACK.contains(name) ? R.style.AppTheme_Leanback : R.style.AppTheme;
            Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
            try {
                // Returns the start-tag names padded with spaces, e.g. " merge TextView ", so the
                // contains and startsWith checks below match whole names only.
                String tags = tags(context, id);
                if (tags.contains(" fragment ")) { // <fragment> needs a FragmentActivity as host
                    ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
                    // The theme is set before create() so the activity's window is built with it.
                    host.get().setTheme(theme);
                    context = host.create().get();
                }
                FrameLayout parent = new FrameLayout(context);
                // A root merge tag can only be inflated into a parent, so attachToRoot is true
                // exactly when the first tag is merge; otherwise the parent only supplies layout
                // params.
                assertNotNull(LayoutInflater.from(context).inflate(id, parent, tags.startsWith(" merge ")));
            } catch (Throwable e) {
                // Throwable is caught so that errors are recorded as well as exceptions; the root
                // cause is added only when it differs, e.g. an InflateException wrapping a
                // ClassNotFoundException.
                Throwable root = Throwables.getRootCause(e);
                failures.add(name + ": " + e + (root != e ? " <- root cause " + root : ""));
            }
        }
        // count > 0 fails a run from the wrong directory, where every field would be skipped, and
        // short-circuits before list() is called on a folder that is not there.
        assertTrue(count + " layouts in R.layout, not all files of src/main/res/layout",
                count > 0 && count == new File("src/main/res/layout").list().length);
        assertTrue(failures.size() + " layouts fail to inflate:\n" + String.join("\n", failures),
                failures.isEmpty());
    }

    /**
     * Walks the whole layout and appends each start tag's name and a space to a leading space,
     * e.g. " LinearLayout TextView "; try-with-resources closes the parser.
     */
    private static String tags(Context context, int id) throws Exception {
        StringBuilder tags = new StringBuilder(" ");
        try (XmlResourceParser parser = context.getResources().getLayout(id)) {
            for (int e = parser.next(); e != XmlResourceParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlResourceParser.START_TAG) {
                    tags.append(parser.getName()).append(' ');
                }
            }
        }
        return tags.toString();
    }
}
