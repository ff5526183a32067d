package com.android.siptv.stalker_iptv.leanback.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.leanback.app.BackgroundManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.android.siptv.stalker_iptv.util.Logp;

import java.lang.ref.WeakReference;

/**
 * Sets the activity window's background through the leanback BackgroundManager. An image URL is
 * loaded with Glide a short delay after it is asked for, so quick selection changes load only the
 * last one. Optionally the image is dimmed by showing it at a given opacity over black.
 */
public class PicassoBackgroundManager {
    private static final String TAG = PicassoBackgroundManager.class.getSimpleName();
    private static final int BACKGROUND_UPDATE_DELAY = 500;

    private final WeakReference<Activity> mActivity;
    // One per activity: a second getInstance before the first one's fragment is added would
    // make another manager.
    private final BackgroundManager mBackgroundManager;
    private final int mDefaultBackgroundId;
    private final int mErrorBackgroundId;
    private final DisplayMetrics mMetrics;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mUpdateBackgroundRunnable = this::loadBackground;

    private boolean mUseAlpha = false;
    private int mAlphaPercent = 100;
    private String mBackgroundUrl;
    private int mLoadGeneration = 0;

    /**
     * defaultBackgroundId is shown while no image URL is set, errorBackgroundId when an image
     * fails to load.
     */
    public PicassoBackgroundManager(Activity activity, int defaultBackgroundId, int errorBackgroundId) {
        mActivity = new WeakReference<>(activity);
        mDefaultBackgroundId = defaultBackgroundId;
        mErrorBackgroundId = errorBackgroundId;
        mMetrics = activity.getResources().getDisplayMetrics();
        mBackgroundManager = BackgroundManager.getInstance(activity);
        if (!mBackgroundManager.isAttached()) {
            mBackgroundManager.attach(activity.getWindow());
        }
    }

    /**
     * With use true, later backgrounds are shown at alphaPercent (0 to 100) opacity over black:
     * 40 gives a dark background, 100 the plain image.
     */
    public void setAlpha(boolean use, int alphaPercent) {
        mUseAlpha = use;
        mAlphaPercent = Math.max(0, Math.min(100, alphaPercent));
    }

    /**
     * Shows the drawable now, cancelling a delayed image update.
     */
    public void setBackground(Drawable drawable) {
        mHandler.removeCallbacks(mUpdateBackgroundRunnable);
        showDrawable(drawable);
    }

    /**
     * Shows the last image again (or the default background when none was set) after the delay,
     * for example when the screen comes back to the front.
     */
    public void updateBackgroundWithDelay() {
        mHandler.removeCallbacks(mUpdateBackgroundRunnable);
        mHandler.postDelayed(mUpdateBackgroundRunnable, BACKGROUND_UPDATE_DELAY);
    }

    public void updateBackgroundWithDelay(String url) {
        mBackgroundUrl = url;
        updateBackgroundWithDelay();
    }

    private void loadBackground() {
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (TextUtils.isEmpty(mBackgroundUrl)) {
            showDrawable(AppCompatResources.getDrawable(activity, mDefaultBackgroundId));
            return;
        }
        Logp.d(TAG, "Background URL : " + mBackgroundUrl);
        // A new target per load: the shown image stays in use until the next one replaces it.
        final int generation = ++mLoadGeneration;
        Glide.with(activity)
                .load(mBackgroundUrl)
                .centerCrop()
                .error(mErrorBackgroundId)
                .into(new CustomTarget<Drawable>(mMetrics.widthPixels, mMetrics.heightPixels) {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource,
                            @Nullable Transition<? super Drawable> transition) {
                        if (generation != mLoadGeneration) {
                            return;
                        }
                        showDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (generation != mLoadGeneration) {
                            return;
                        }
                        Logp.e(TAG, "Fail to load background : " + mBackgroundUrl);
                        showDrawable(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private void showDrawable(Drawable drawable) {
        Activity activity = mActivity.get();
        if (activity == null || activity.isDestroyed() || drawable == null) {
            return;
        }
        if (mUseAlpha && mAlphaPercent < 100) {
            Drawable image = drawable.mutate();
            image.setAlpha(mAlphaPercent * 255 / 100);
            drawable = new LayerDrawable(new Drawable[]{new ColorDrawable(Color.BLACK), image});
        }
        mBackgroundManager.setDrawable(drawable);
    }
}
