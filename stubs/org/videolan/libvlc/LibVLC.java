// Plain stand-in for libVLC (a renderer) used because the libVLC AAR's native libraries only load on Android, so it is not on the class path; it decodes nothing.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private static final String START_TIME = "--start-time=";

    private final Context mContext;
    private final List<String> mOptions;
    private String mUserAgent;
    private boolean mReleased;

    public LibVLC(Context context, List<String> options) {
        mContext = context;
        mOptions = options != null ? new ArrayList<>(options) : new ArrayList<>();
    }

    public void setUserAgent(String name, String http) {
        mUserAgent = name + " " + http;
    }

    public void release() {
        mReleased = true;
    }

    public boolean isReleased() {
        return mReleased;
    }

    /** The "--start-time=<seconds>" option in ms, 0 if not given. */
    long getStartTimeMs() {
        for (String option : mOptions) {
            if (option.startsWith(START_TIME)) {
                try {
                    return (long) (Double.parseDouble(option.substring(START_TIME.length())) * 1000);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }
}
