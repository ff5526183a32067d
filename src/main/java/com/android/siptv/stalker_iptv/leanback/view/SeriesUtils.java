package com.android.siptv.stalker_iptv.leanback.view;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Size helpers for the series screens.
 */
public class SeriesUtils {
    private SeriesUtils() {
    }

    /**
     * Density-independent pixels to pixels on this screen: 150 dp is 300 px at xhdpi.
     */
    public static float convertDpToPixel(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
