/*
 * Drives the app under Robolectric in place of a TV box's system and its user. run sets up the
 * device: no touch mode, storage permissions, a connected Ethernet network and a bound OpenVPN
 * service. start then pushes the first activity, and settle turns the main looper until nothing
 * has changed for a while. follow acts as the system: it answers network callbacks, replays queued
 * service starts and stops, starts the activities the top one asked for, and pops finished ones,
 * handing results down. press sends keys to the top dialog or activity, and report prints and
 * saves the screen after each step.
 */
package com.android.siptv.stalker_iptv.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.android.siptv.stalker_iptv.ShadowRetrofitPlatform;
import com.android.siptv.stalker_iptv.jobs.Remote;

import de.blinkt.openvpn.api.ExternalOpenVPNService;
import stubs.server.StandInServers;

/**
 * The host's part, as an example: starts the stand-in servers, starts the app from its launcher (or from an activity
 * named with -Dstart.activity), follows the activities and services it starts, presses the remote's keys given in
 * -Dstart.keys and, after each step, prints what the screen shows and saves a PNG of it to -Dstart.out.
 * Not a test: run it by name, e.g. mvn -B test -Dtest=StartApp -Dstart.keys=DPAD_DOWN,ENTER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television", instrumentedPackages = "retrofit2",
        shadows = {ShadowRetrofitPlatform.class, StartApp.ShadowDeviceStatFs.class,
        StartApp.ShadowServiceOrder.class, StartApp.ShadowTaskActivity.class})
public class StartApp {
    // Activities of the task from bottom to top; peek gives the one on screen.
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    // Holds the request code of each mStack entry at the same depth, or -1 when no result is
    // wanted. Both stacks are always pushed and popped together.
    private final Deque<Integer> mRequestCodes = new ArrayDeque<>();
    // Callbacks already told the network is available, so each registered callback gets
    // onAvailable once although follow runs many times.
    private final Set<ConnectivityManager.NetworkCallback> mCalledBack = new HashSet<>();
    /** Started services, held until they stop, as the system holds them. */
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    // Folder for the PNG files, from -Dstart.out, or target/start when that is not set.
    private File mOut;
    // Counts report calls, and the count names each PNG file.
    private int mStep;
    // Toasts already printed, so report prints a toast only when it is newer than the last step.
    private int mToasts;
    // Address typed in place of {base}; mXtream is typed in place of {xtream}. Both stay empty
    // until run fills them.
    private String mBase = "";
    private String mXtream = "";

    @Test
    public void run() throws Exception {
        // Hardware mode lets PixelCopy in report draw the windows through the renderer.
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        // The port comes from -Dstandin.port, or 0 when that is not set.
        StandInServers servers = StandInServers.start(Integer.getInteger("standin.port", 0), null);
        servers.setSystemProperties();
        System.out.println(servers.describe());
        mBase = servers.base;
        mXtream = servers.xtreamBase;
        mOut = new File(System.getProperty("start.out", "target/start"));
        mOut.mkdirs();

        Application app = RuntimeEnvironment.getApplication();
        // A TV box has no touch screen: its windows give their first view the focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Granted up front, so the app's storage code runs as on a box where these were already
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Makes a connected Ethernet network the active one; follow hands this network to each
        // network callback.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        Intent vpn = new Intent("de.blinkt.openvpn.api.IOpenVPNAPIService").setPackage("de.blinkt.openvpn");
        ExternalOpenVPNService vpnService = Robolectric.setupService(ExternalOpenVPNService.class);
        // An intent for this action in package de.blinkt.openvpn binds to the
        // ExternalOpenVPNService set up here, so the app's bindService gets that service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(vpn,
                new ComponentName("de.blinkt.openvpn", ExternalOpenVPNService.class.getName()), vpnService.onBind(vpn));

        Intent start = startIntent(app);
        // -1 because the first activity answers no caller, so follow never sends a result for it.
        start(start, -1);
        report("start " + start.getComponent().getShortClassName());

        String keys = System.getProperty("start.keys", "");
        // An unset property gives "", and split on that gives one empty string, which the trim
        // check skips. Spaces around names are dropped, so "DPAD_DOWN, ENTER" also works.
        for (String key : keys.split(",")) {
            if (!key.trim().isEmpty()) {
                press(key.trim());
                report(key.trim());
            }
        }
        servers.stop();
    }

    /** The manifest's launcher activity, or -Dstart.activity with -Dstart.extras=name=value;name=int:3;name=bool:true */
    private Intent startIntent(Application app) {
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // Takes the first launcher activity the package manager returns for this package;
            // get(0) throws if the manifest declares none.
            ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
            return main.setClassName(app, info.activityInfo.name);
        }
        // A name starting with a dot is read under the package's activity subpackage, so ".Foo"
        // gives <package>.activity.Foo. Any other name is taken as the full class name.
        Intent intent = new Intent().setClassName(app, name.startsWith(".")
                ? app.getPackageName() + ".activity" + name : name);
        for (String extra : System.getProperty("start.extras", "").split(";")) {
            // Entries without '=', such as the empty string from an unset property, are skipped.
            // Only the first '=' splits, so a value may hold more of them.
            int eq = extra.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = extra.substring(0, eq);
            String value = extra.substring(eq + 1);
            // For example "count=int:3" puts the int 3 under count, "live=bool:true" puts the
            // boolean true, and "title=News" puts the string News. Integer.parseInt throws on a
            // value that is not a number.
            if (value.startsWith("int:")) {
                intent.putExtra(key, Integer.parseInt(value.substring(4)));
            } else if (value.startsWith("bool:")) {
                intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws ClassNotFoundException {
        // The intent must name its component; follow calls this only for intents that do.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!mStack.isEmpty()) {
            // The old top is paused and stopped before the new one is set up, in the order of a
            // forward move. It stays on the stack so it can be restarted when the new one
            // finishes.
            mStack.peek().pause().stop();
        }
        mStack.push(Robolectric.buildActivity(cls, Remote.parceled(intent)).setup());
        // Pushed right after the activity, so both stacks keep the same depth.
        mRequestCodes.push(requestCode);
        // The new activity may itself start or finish others; settle lets follow handle that
        // before this returns.
        settle();
    }

    /** Lets the main looper and the app's background work (AsyncTask, threads, HTTP) run, then follows the app. */
    private void settle() throws ClassNotFoundException {
        // The quiet time is in real milliseconds, from -Dstart.settle, or 2000 when that is not
        // set.
        long quietFor = Long.getLong("start.settle", 2000);
        long end = System.currentTimeMillis() + quietFor;
        while (System.currentTimeMillis() < end) {
            // the app's clock runs at twice real time, so its delayed messages and timeouts come
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Any change pushes the end back, so settle returns only after quietFor ms with
            // nothing started or finished. With 2000, a change at 1500 ms keeps the loop going
            // until about 3500 ms.
            if (follow()) {
                end = System.currentTimeMillis() + quietFor;
            }
            try {
                // The real sleep gives the app's background threads time to run and post work back
                // to the main looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // When interrupted, it stops waiting at once and leaves the app as it is.
                return;
            }
        }
    }

    /** Starts what the app asked for and unwinds finished activities; true when something changed. */
    private boolean follow() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // mCalledBack.add returns false for a callback already answered. A callback registered
        // later is answered on the next pass.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (mCalledBack.add(callback)) {
                callback.onAvailable(cm.getActiveNetwork());
            }
        }
        // in the order the app asked: a stop then a start (a restart) leaves the service running
        for (Map.Entry<Intent, Boolean> asked = ShadowServiceOrder.ASKED.poll(); asked != null;
                asked = ShadowServiceOrder.ASKED.poll()) {
            // poll drains ASKED until it is empty, so each request is handled once and in order.
            Intent service = asked.getKey();
            if (asked.getValue()) {
                startService(service);
            } else if (service.getComponent() != null && mServices.containsKey(service.getComponent().getClassName())) {
                mServices.remove(service.getComponent().getClassName()).destroy();
                System.out.println("<- service stopped " + service.getComponent().getShortClassName());
            }
        }
        // Removing through the iterator lets the map change while it is being walked; removing
        // through mServices here would throw ConcurrentModificationException.
        for (Iterator<ServiceController<? extends Service>> it = mServices.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> running = it.next();
            if (shadowOf(running.get()).isStoppedBySelf()) {
                it.remove();
                running.destroy();
                System.out.println("<- service stopped itself " + running.get().getClass().getSimpleName());
            }
        }
        // With no activity left there is nothing more to follow; services were still handled
        // above.
        if (mStack.isEmpty()) {
            return false;
        }
        ShadowActivity top = shadowOf(mStack.peek().get());
        // Each call takes the next started intent off the shadow, so a later pass sees only later
        // starts.
        ShadowActivity.IntentForResult next = top.getNextStartedActivityForResult();
        if (next != null && next.intent.getComponent() != null) {
            System.out.println("-> starts " + next.intent.getComponent().getShortClassName() + " " + next.intent.getExtras());
            // start pushes the activity and settles, and settle calls follow again, so a chain of
            // starts is handled within this call.
            start(next.intent, next.requestCode);
            return true;
        }
        if (next != null) {
            // no app here takes an intent with no component (a video site, the package installer)
            System.out.println("-> intent " + next.intent.getAction() + " data=" + next.intent.getData()
                    + " type=" + next.intent.getType());
            // Counts as a change so settle keeps waiting, but nothing is pushed.
            return true;
        }
        // Only the top is checked; a finishing activity below it is handled once it reaches the
        // top.
        if (mStack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = mStack.pop();
            int requestCode = mRequestCodes.pop();
            // The result code and data are read before the activity is destroyed.
            int resultCode = shadowOf(done.get()).getResultCode();
            Intent data = shadowOf(done.get()).getResultIntent();
            done.pause().stop().destroy();
            System.out.println("<- finished " + done.get().getClass().getSimpleName());
            // finishAffinity takes the activities below it in the task too
            while (((ShadowTaskActivity) shadowOf(done.get())).mFinishedAffinity && !mStack.isEmpty()) {
                mRequestCodes.pop();
                System.out.println("<- finished " + mStack.pop().destroy().get().getClass().getSimpleName());
            }
            if (!mStack.isEmpty()) {
                // Only an activity started for a result, with a code of 0 or more, hands its code
                // and data to the activity below. For example, request code 2 and RESULT_OK reach
                // the activity below, matched by done.getIntent().
                if (requestCode >= 0) {
                    shadowOf(mStack.peek().get()).receiveResult(done.getIntent(), resultCode, Remote.parceled(data));
                }
                // The activity below returns through restart and then resume, the order of coming
                // back to the front.
                mStack.peek().restart().resume();
            }
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws ClassNotFoundException {
        // Implicit service intents reach nothing here and are dropped.
        if (intent.getComponent() == null) {
            return;
        }
        String name = intent.getComponent().getClassName();
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
        System.out.println("-> service " + cls.getSimpleName());
        ServiceController<? extends Service> running = mServices.get(name);
        // There is one controller per class name. A second start of a running service reuses its
        // controller and only runs the start command again.
        if (running == null) {
            running = Robolectric.buildService(cls, intent).create();
            mServices.put(name, running);
        }
        // Every start uses flags 0 and start id 1.
        running.withIntent(intent).startCommand(0, 1);
    }

    /**
     * A key by its KeyEvent name without KEYCODE_ (DPAD_DOWN, ENTER, PROG_RED, F5, 7, ...), text:typed words
     * ({base} = the stand-ins' address, {xtream} = the Xtream and M3U stand-in's), ime (the on-screen keyboard's
     * action key), usb:dir (a stick is mounted) or launch (the launcher starts the app again once its task is gone).
     */
    private void press(String key) throws ClassNotFoundException {
        if (key.equals("launch")) {
            // Acts only when the task is empty; while an activity is shown, "launch" does nothing.
            if (mStack.isEmpty()) {
                // the same app with its stored data, started again as the launcher starts it
                Intent start = startIntent(RuntimeEnvironment.getApplication());
                System.out.println("-> launcher starts " + start.getComponent().getShortClassName());
                start(start, -1);
            }
            return;
        }
        if (mStack.isEmpty()) {
            return;
        }
        // When a dialog is on top, its window supplies the focused view; otherwise the top
        // activity's window does.
        Dialog dialog = Remote.topDialog();
        View root = (dialog != null ? dialog.getWindow() : mStack.peek().get().getWindow()).getDecorView();
        View focus = root.findFocus();
        if (key.startsWith("text:")) {
            // Replaces the whole text of the focused EditText, then puts the cursor at its end.
            // Nothing happens when the focus is not an EditText.
            if (focus instanceof EditText) {
                ((EditText) focus).setText(key.substring(5).replace("{base}", mBase)
                        .replace("{xtream}", mXtream));
                ((EditText) focus).setSelection(((EditText) focus).length());
            }
        } else if (key.equals("ime")) {
            if (focus instanceof EditText) {
                ((EditText) focus).onEditorAction(((EditText) focus).getImeOptions() & EditorInfo.IME_MASK_ACTION);
            }
        } else if (key.startsWith("usb:")) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(key.substring(4)))));
        } else {
            // PROG_RED becomes KEYCODE_PROG_RED, and 7 becomes KEYCODE_7.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
            int direction = direction(code);
            boolean handled = false;
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent event = new KeyEvent(action, code);
                // the up goes to the window that has the focus after the down: a dialog the down opened
                shadowOf(Looper.getMainLooper()).idle();
                dialog = Remote.topDialog();
                if (dialog != null) {
                    // Only the result of the down counts as handled; the up is still delivered to
                    // whichever window is on top at that time.
                    handled |= dialog.dispatchKeyEvent(event) && action == KeyEvent.ACTION_DOWN;
                } else {
                    handled |= mStack.peek().get().dispatchKeyEvent(event) && action == KeyEvent.ACTION_DOWN;
                }
            }
            // Only an arrow that neither the dialog nor the activity took moves the focus here.
            if (!handled && direction != 0) {
                moveFocus(root, focus, direction);
            }
        }
        settle();
    }

    /** An arrow that no view took moves the focus, as the device's window does. */
    private static void moveFocus(View root, View focus, int direction) {
        if (focus == null) {
            // With nothing focused, the window's default focus view gets the focus.
            root.restoreDefaultFocus();
            return;
        }
        View next = focus.focusSearch(direction);
        // A search that finds nothing, or finds the same view, leaves the focus where it is.
        if (next != null && next != focus) {
            next.requestFocus(direction);
        }
    }

    // Maps the four D-pad keys to View focus directions. Every other key gives 0, which press
    // reads as "not an arrow".
    private static int direction(int code) {
        return code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
    }

    private void report(String step) throws Exception {
        // Incremented first, so the first step is 1 and its image is 01.png.
        mStep++;
        System.out.println("=== " + mStep + " " + step + " : "
                + (mStack.isEmpty() ? "(no activity)" : mStack.peek().get().getClass().getSimpleName()));
        if (mStack.isEmpty()) {
            return;
        }
        View root = mStack.peek().get().getWindow().getDecorView();
        texts(root, "  ");
        // shownToastCount counts every toast so far. Comparing it with mToasts prints only the
        // latest toast, so two toasts in one step show just the second.
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = Remote.topDialog();
        if (dialog != null) {
            System.out.println("  [dialog " + dialog.getClass().getSimpleName() + "]");
            texts(dialog.getWindow().getDecorView(), "    ");
        }
        // Clamped to 1 because createBitmap throws on a zero width or height, which a window that
        // is not laid out has.
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // drawn as a device draws, through the hardware renderer: a view's canvas is the size of that view
        PixelCopy.request(mStack.peek().get().getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            Bitmap box = Bitmap.createBitmap(Math.max(d.getWidth(), 1), Math.max(d.getHeight(), 1), Bitmap.Config.ARGB_8888);
            PixelCopy.request(dialog.getWindow(), box, result -> { }, new Handler(Looper.getMainLooper()));
            // Draws the dialog centered on the screen image; a 960x540 screen and a 400x200 dialog
            // put it at 280,170.
            new Canvas(bitmap).drawBitmap(box, (w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f, null);
        }
        // %02d turns step 3 into 03.png, so the files sort by step up to step 99.
        File png = new File(mOut, String.format("%02d.png", mStep));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (screen: " + png + ")");
    }

    private void texts(View view, String indent) {
        // A view that is not shown is skipped along with all its children.
        if (!view.isShown()) {
            return;
        }
        // A TextView with text prints that text, with "* " when it has the focus. A focused view
        // without text prints its class name. Children are walked in every case.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view.isFocused() ? "* " : "") + ((TextView) view).getText());
        } else if (view.isFocused()) {
            System.out.println(indent + "* (focus) " + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children print with the same indent, so the output is a flat list in child
                // order.
                texts(group.getChildAt(i), indent);
            }
        }
    }

    /** Remembers an activity's finishAffinity, which closes the whole task on a device. */
    @Implements(Activity.class)
    public static class ShadowTaskActivity extends ShadowActivity {
        /**
         * Set before the real finishAffinity runs and never cleared; follow reads it from the
         * finished activity to pop the rest of the stack.
         */
        boolean mFinishedAffinity;

        @Override
        @Implementation
        protected void finishAffinity() {
            mFinishedAffinity = true;
            super.finishAffinity();
        }
    }

    /** Keeps the app's service starts and stops in one queue, in the order it made them. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowServiceOrder extends ShadowContextImpl {
        /**
         * Static, so StartApp can read the queue without a shadow instance. A concurrent queue
         * lets starts and stops from any thread be added while follow polls it.
         */
        static final Queue<Map.Entry<Intent, Boolean>> ASKED = new ConcurrentLinkedQueue<>();

        @Override
        @Implementation
        protected ComponentName startService(Intent service) {
            // Recorded as true for a start, and as false in stopService for a stop, before the
            // call goes on to ContextImpl's own handling.
            ASKED.add(Map.entry(service, true));
            return super.startService(service);
        }

        @Override
        @Implementation
        protected boolean stopService(Intent service) {
            ASKED.add(Map.entry(service, false));
            return super.stopService(service);
        }
    }

    /** StatFs reports the real free space of the path it is given, as on a device. */
    @Implements(StatFs.class)
    public static class ShadowDeviceStatFs extends ShadowStatFs {
        @Override
        @Implementation
        protected void __constructor__(String path) {
            File file = new File(path);
            // Each count is bytes divided by BLOCK_SIZE and cast to int. A path that does not
            // exist reports 0 for all three counts, since File gives 0 for such paths. The stats
            // are registered before the shadowed constructor runs, so its lookup finds them.
            registerStats(path, (int) (file.getTotalSpace() / BLOCK_SIZE), (int) (file.getFreeSpace() / BLOCK_SIZE),
                    (int) (file.getUsableSpace() / BLOCK_SIZE));
            super.__constructor__(path);
        }
    }
}
