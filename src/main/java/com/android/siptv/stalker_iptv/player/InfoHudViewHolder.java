package com.android.siptv.stalker_iptv.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Adds label/value rows to the HUD TableLayout and refreshes them every 500 ms while a player is
 * set. The output frame rate last read is kept in fpsInfo for the info bar.
 */
public class InfoHudViewHolder {
    private static final long UPDATE_INTERVAL_MS = 500;

    public static int fpsInfo;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TableLayout mTableLayout;
    private final TextView mResolution;
    private final TextView mFps;
    private final TextView mPosition;
    private IjkMediaPlayer mMediaPlayer;

    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer == null) {
                return;
            }
            fpsInfo = Math.round(mMediaPlayer.getVideoOutputFramesPerSecond());
            mResolution.setText(mMediaPlayer.getVideoWidth() + "x" + mMediaPlayer.getVideoHeight());
            mFps.setText(String.valueOf(fpsInfo));
            mPosition.setText(String.format(Locale.US, "%d / %d s",
                    mMediaPlayer.getCurrentPosition() / 1000, mMediaPlayer.getDuration() / 1000));
            mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    public InfoHudViewHolder(Context context, TableLayout tableLayout) {
        mTableLayout = tableLayout;
        // The table holds only the HUD, so rows of an earlier holder are dropped.
        mTableLayout.removeAllViews();
        mResolution = appendRow(context, "resolution");
        mFps = appendRow(context, "fps");
        mPosition = appendRow(context, "position");
    }

    private TextView appendRow(Context context, String label) {
        TableRow row = new TableRow(context);
        TextView name = new TextView(context);
        name.setText(label);
        name.setTextColor(Color.LTGRAY);
        name.setPadding(0, 0, 16, 0);
        TextView value = new TextView(context);
        value.setTextColor(Color.WHITE);
        row.addView(name);
        row.addView(value);
        mTableLayout.addView(row);
        return value;
    }

    /** Null stops the refresh and resets fpsInfo. */
    public void setMediaPlayer(IjkMediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
        mHandler.removeCallbacks(mUpdateRunnable);
        if (mediaPlayer != null) {
            mHandler.post(mUpdateRunnable);
        } else {
            fpsInfo = 0;
        }
    }
}
