package com.android.siptv.stalker_iptv.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The job tests' remote control and eyes: keys, the dialog on top, the texts shown, the clock. */
public final class Remote {
    private Remote() {
    }

    /** The system delivers its own copy of an Intent, extras and all, through a Parcel. */
    public static Intent parceled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(Remote.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** The last shown dialog that still shows, or null. */
    public static Dialog topDialog() {
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                top = d;
            }
        }
        return top;
    }

    /**
     * A remote key (DOWN and UP) to the dialog on top, else the activity; an arrow no view took moves the focus, as the
     * device's window does. The caller lets the app run after it.
     */
    static void press(Activity activity, int code) {
        Dialog dialog = topDialog();
        View focus = (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView().findFocus();
        boolean handled = false;
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, code);
            handled |= (dialog != null ? dialog.dispatchKeyEvent(event) : activity.dispatchKeyEvent(event))
                    && action == KeyEvent.ACTION_DOWN;
        }
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN
                ? View.FOCUS_DOWN : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (!handled && direction != 0 && focus != null) {
            View next = focus.focusSearch(direction);
            if (next != null && next != focus) {
                next.requestFocus(direction);
            }
        }
    }

    /** The non-empty texts of the shown TextViews of the activity's window, in view order. */
    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The non-empty texts of the shown TextViews under view, in view order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Advances the main looper's clock by ms (no real time passes). */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper and lets the app's own threads work for ms of real time. */
    static void pause(long ms) {
        waitFor(() -> false, ms);
    }

    /** Runs the main looper and lets the app's own threads work until done or ms have passed; tells if done. */
    static boolean waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            idle(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }
}
