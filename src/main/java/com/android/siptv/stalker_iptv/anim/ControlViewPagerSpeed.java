package com.android.siptv.stalker_iptv.anim;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.android.siptv.stalker_iptv.util.Logp;

import java.lang.reflect.Field;

/**
 * Replaces the private Scroller of a ViewPager so page changes animate in a fixed time.
 */
public class ControlViewPagerSpeed {
    private static final String TAG = ControlViewPagerSpeed.class.getSimpleName();

    private final ViewPager mViewPager;

    public ControlViewPagerSpeed(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    /**
     * Every page scroll then takes duration milliseconds; 0 switches pages at once. When the
     * field cannot be reached, the pager keeps its own scroller.
     */
    public void controlSpeed(int duration) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(),
                    getPagerInterpolator(), duration);
            scrollerField.set(mViewPager, scroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logp.e(TAG, "controlSpeed failed : " + e);
        }
    }

    /**
     * The pager's own easing curve, or null (the Scroller default) when it cannot be read.
     */
    private static Interpolator getPagerInterpolator() {
        try {
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            return (Interpolator) interpolatorField.get(null);
        } catch (NoSuchFieldException | IllegalAccessException | ClassCastException e) {
            return null;
        }
    }

    private static class FixedSpeedScroller extends Scroller {
        private final int mDuration;

        FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
            super(context, interpolator);
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
