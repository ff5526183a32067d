package com.android.siptv.stalker_iptv.anim;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page transition in depth: the page moving left slides out as usual, while the page moving
 * right stays in place, fades out and shrinks towards 75%.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        int pageWidth = page.getWidth();

        if (position < -1) {
            // Way off-screen to the left.
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The default slide for the page moving left.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 1) {
            // Fades out, and cancels the slide so the page stays under the incoming one.
            page.setAlpha(1 - position);
            page.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            // Way off-screen to the right.
            page.setAlpha(0f);
        }
    }
}
