/*
 * A RelativeLayout whose hasOverlappingRendering returns false, so Android can apply alpha
 * straight to its children without an offscreen buffer; the constructors only pass through to
 * RelativeLayout.
 */
package com.android.siptv.stalker_iptv.leanback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyNonOverlappingRelativeLayout extends RelativeLayout {

    public MyNonOverlappingRelativeLayout(Context context) {
        this(context, null);
    }

    public MyNonOverlappingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MyNonOverlappingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
