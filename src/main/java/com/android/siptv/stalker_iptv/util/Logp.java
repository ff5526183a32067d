/*
 * Wraps android.util.Log so nothing is written unless LOGGING_ENABLED is true, drops messages
 * whose tag is in a fixed filter list, and prefixes each message with the caller's method name and
 * line number. It also shows toasts one at a time, cancelling any toast still shown.
 */
package com.android.siptv.stalker_iptv.util;

import android.content.Context;
import android.widget.Toast;

public class Logp {
    /**
     * Tags are compared whole and ignoring case, not as substrings.
     */
    private static final String[] FILTER_KEYWORD = {"EPGListView", "EPGItemView", "Epg", "EpgManager", "EpgUpdateService", "NetConfig", "StalkerApplication", "VlcVideoPlayer"};
    private static Toast mToast;
    private static String TAG = "StalkerLogp";

    // Logging ON/OFF setting
    public static boolean LOGGING_ENABLED = false;

    private Logp() {
        // this utility class is not publicly instantiable
    }

    // Checking filter keyword
    public static boolean isFilter(String tag, int level) {

        for (String filter_str : FILTER_KEYWORD) {
            // The level argument plays no part in the match, so a filtered tag is dropped at every
            // level.
            if (tag.equalsIgnoreCase(filter_str))
                return true;
        }

        return false;
    }

    /**
     * Messages over 2000 characters are logged in 2000-character pieces at debug level under the
     * StalkerLogp tag, e.g. 4500 characters go out as 0-2000, 2000-4000 and 4000-4500, between two
     * banner lines.
     */
    public static void print(String TAG, String msg) {
        if (LOGGING_ENABLED) {
            Logp.e(Logp.TAG, "########################################################");
            int maxLogStringSize = 2000;
            int strLen = msg.length();

            if (strLen > maxLogStringSize) {
                int iStart = 0;

                for (int i = 0; i < strLen; ) {
                    iStart = i;
                    i += maxLogStringSize;
                    Logp.d(Logp.TAG, msg.substring(iStart, Math.min(strLen, i)));
                }
            } else {
                Logp.e(Logp.TAG, msg);
            }
            Logp.e(Logp.TAG, "########################################################");
        }
    }

    public static void e(String TAG, String msg) {
        if (LOGGING_ENABLED) {
            if (!isFilter(TAG, android.util.Log.ERROR))
                android.util.Log.e(TAG, buildLogMsg(msg));
        }
    }

    /**
     * Logs only the caller's method and line prefix, at warn level, without the tag filter.
     */
    public static void msg(String TAG) {
        if (LOGGING_ENABLED)
            android.util.Log.w(TAG, buildLogMsg(""));
    }

    public static void d(String TAG, String msg) {
        if (LOGGING_ENABLED) {
            if (!isFilter(TAG, android.util.Log.DEBUG))
                android.util.Log.d(TAG, buildLogMsg(msg));
        }
    }

    public static void w(String TAG, String msg) {
        if (LOGGING_ENABLED) {
            if (!isFilter(TAG, android.util.Log.WARN))
                android.util.Log.w(TAG, buildLogMsg(msg));
        }
    }

    public static void v(String TAG, String msg) {
        if (LOGGING_ENABLED) {
            if (!isFilter(TAG, android.util.Log.VERBOSE))
                android.util.Log.v(TAG, buildLogMsg(msg));
        }
    }

    public static void i(String TAG, String msg) {
        if (LOGGING_ENABLED) {
            if (!isFilter(TAG, android.util.Log.INFO))
                android.util.Log.i(TAG, buildLogMsg(msg));
        }
    }

    /**
     * Uses the fixed StalkerLogp tag and bypasses the tag filter.
     */
    public static void printException(Exception e) {
        if (LOGGING_ENABLED)
            android.util.Log.e(Logp.TAG, "printException >> " + android.util.Log.getStackTraceString(e));
    }

    // Toast message
    public static void showToast(Context context, int id) {
        // The previous toast is cancelled first so toasts do not queue. This id version shows the
        // text for a long time and the string version for a short time.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        mToast = Toast.makeText(context, context.getString(id), Toast.LENGTH_LONG);
        mToast.show();
    }

    // Toast message
    public static void showToast(Context context, String msg) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    // Prefixes the message with the caller's method name and line number
    private static String buildLogMsg(String message) {
        // Index 4 skips the frames of getStackTrace itself, buildLogMsg and the Logp method that
        // called it, so it points at the code that called Logp. Calling buildLogMsg through any
        // other depth would report the wrong method.
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        StringBuilder strBld = new StringBuilder();

        strBld.append("[");
        strBld.append(stackTraceElement.getMethodName());
        strBld.append("]");
        strBld.append("[");
        strBld.append(stackTraceElement.getLineNumber());
        strBld.append("]");
        strBld.append(" ");
        strBld.append(message);

        return strBld.toString();
    }
}
