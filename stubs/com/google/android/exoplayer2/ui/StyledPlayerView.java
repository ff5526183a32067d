// Plain stand-in for ExoPlayer 2 (a renderer) used because real playback needs device codecs and surfaces; it decodes nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

/** A content frame, an overlay frame and an error line; shows the player error text from the provider. */
public class StyledPlayerView extends FrameLayout {
    private final AspectRatioFrameLayout mContentFrame;
    private final FrameLayout mOverlayFrame;
    private final TextView mErrorView;
    private Player mPlayer;
    private ErrorMessageProvider<? super PlaybackException> mErrorMessageProvider;
    private boolean mControllerAutoShow = true;
    private final Player.Listener mListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState != Player.STATE_IDLE) {
                mErrorView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            if (mErrorMessageProvider != null) {
                Pair<Integer, String> message = mErrorMessageProvider.getErrorMessage(error);
                mErrorView.setText(message.second);
                mErrorView.setVisibility(View.VISIBLE);
            }
        }
    };

    public StyledPlayerView(Context context) {
        this(context, null);
    }

    public StyledPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyledPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContentFrame = new AspectRatioFrameLayout(context);
        addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mOverlayFrame = new FrameLayout(context);
        addView(mOverlayFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mErrorView = new TextView(context);
        mErrorView.setVisibility(View.GONE);
        addView(mErrorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * There are no thread checks here. ExoPlayer's view requires the main thread and a player
     * whose application looper is the main looper.
     */
    public void setPlayer(Player player) {
        if (mPlayer == player) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.removeListener(mListener);
        }
        mPlayer = player;
        mErrorView.setVisibility(View.GONE);
        if (player != null) {
            player.addListener(mListener);
        }
    }

    public Player getPlayer() {
        return mPlayer;
    }

    /** Surface-view lifecycle hooks; nothing is drawn, so there is nothing to pause. */
    public void onPause() {
    }

    public void onResume() {
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
        // This only stores the flag, because this view has no controller. ExoPlayer's view uses it
        // to show its controls when playback starts or ends.
        mControllerAutoShow = controllerAutoShow;
    }

    public boolean getControllerAutoShow() {
        return mControllerAutoShow;
    }

    public void setErrorMessageProvider(ErrorMessageProvider<? super PlaybackException> errorMessageProvider) {
        mErrorMessageProvider = errorMessageProvider;
    }

    public void setResizeMode(int resizeMode) {
        mContentFrame.setResizeMode(resizeMode);
    }

    public int getResizeMode() {
        return mContentFrame.getResizeMode();
    }

    public FrameLayout getOverlayFrameLayout() {
        return mOverlayFrame;
    }
}
