/*
 * Draws text with an optional outline. When stroke is enabled, the text is rendered twice: first
 * as a stroke in strokeColor, then as normal filled text on top. The three settings are read from
 * the CustomTextOutLineView styleable when the view is inflated from XML.
 */
package com.android.siptv.stalker_iptv.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;

public class CustomTextOutLineView extends TextView {

    private  boolean stroke = false;
    private  float strokeWidth = 0.0f;
    private  int strokeColor;

    /**
     * This constructor skips initView, so a view created in code keeps stroke off and has no way
     * to turn it on.
     */
    public CustomTextOutLineView(Context context) {
        super(context);

    }

    public CustomTextOutLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CustomTextOutLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTextOutLineView);

        // styleable indices: 0 = stroke, 1 = stroke color, 2 = stroke width
        stroke = ta.getBoolean(0, false);
        // Read with getFloat, so the width is a plain number passed as a pixel stroke width, not a
        // dimension resource.
        strokeWidth = ta.getFloat(2, 0.0f);
        strokeColor = ta.getColor(1, Color.WHITE);
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stroke) {
            ColorStateList states = getTextColors();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);

            getPaint().setStyle(Paint.Style.FILL);
            // Restoring the saved ColorStateList keeps the per-state colours for the fill pass.
            setTextColor(states);
        }

        // Runs in both cases; with stroke on, it paints the fill over the outline drawn above.
        super.onDraw(canvas);
    }
}
