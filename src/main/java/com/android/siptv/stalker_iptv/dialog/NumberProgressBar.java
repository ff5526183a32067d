/*
 * Draws a thin horizontal bar with its percentage text placed at the progress point, splitting the
 * bar into a reached segment before the text and an unreached segment after it. setProgress clamps
 * the value, asks for a redraw and reports to an optional listener. onMeasure sizes the height to
 * fit the taller of the text and the bar. onDraw works out the segment positions from the current
 * width on every draw, so nothing depends on a layout pass having stored them.
 */
package com.android.siptv.stalker_iptv.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Horizontal progress bar of 0 to 100 with the percentage written at the progress point: the
 * reached part left of the number, the remaining part right of it.
 */
public class NumberProgressBar extends View {
    private static final int MAX_PROGRESS = 100;
    private static final int REACHED_COLOR = Color.rgb(66, 145, 241);
    private static final int UNREACHED_COLOR = Color.rgb(204, 204, 204);
    private static final int TEXT_COLOR = Color.WHITE;

    private int mProgress = 0;
    /**
     * Bar thickness (2 dp) and the gap on each side of the text (3 dp), turned into pixels once in
     * the constructor from the screen density.
     */
    private final float mBarHeight;
    private final float mTextOffset;
    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressBarListener mListener;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBarHeight = dpToPx(2f);
        mTextOffset = dpToPx(3f);
        mReachedPaint.setColor(REACHED_COLOR);
        mUnreachedPaint.setColor(UNREACHED_COLOR);
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f,
                getResources().getDisplayMetrics()));
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        mListener = listener;
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0; the listener is called on every call,
        // even when the value did not change.
        mProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
        if (mListener != null) {
            mListener.onProgressChange(MAX_PROGRESS, mProgress);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text line height is descent minus the negative ascent; the taller of it and the bar,
        // plus vertical padding, is the wanted height, which resolveSize then fits to an exact or
        // at-most parent height.
        int textHeight = (int) Math.ceil(mTextPaint.descent() - mTextPaint.ascent());
        int wanted = Math.max(textHeight, (int) Math.ceil(mBarHeight))
                + getPaddingTop() + getPaddingBottom();
        // The width comes from the parent spec; the suggested minimum is used only when the parent
        // leaves it unconstrained.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = mProgress + "%";
        float textWidth = mTextPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float barTop = centerY - mBarHeight / 2f;
        float barBottom = centerY + mBarHeight / 2f;

        // The number sits where the reached part ends, kept inside the view at 100%.
        float room = right - left - textWidth - 2 * mTextOffset;
        // Example with 200 px inner width, 30 px text and a 6 px gap: room is 200 - 30 - 12 = 158,
        // so 50% ends the reached part at 79, starts the text at 85 and the unreached part at 121;
        // at 100% the text ends at 194 and unreachedStart equals right, so no grey part is drawn.
        // Room is floored at 0, so a view narrower than the text never draws backwards.
        float reachedEnd = left + Math.max(0f, room) * mProgress / MAX_PROGRESS;
        if (reachedEnd > left) {
            canvas.drawRect(left, barTop, reachedEnd, barBottom, mReachedPaint);
        }
        // At 0% the text starts at the left edge with no gap and no reached part is drawn.
        float textStart = reachedEnd + (mProgress > 0 ? mTextOffset : 0f);
        // Ascent is negative, so this baseline centres the text's ascent-to-descent box on
        // centerY; ascent -11 and descent 3 put the baseline 4 px below the centre.
        float textBaseline = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(text, textStart, textBaseline, mTextPaint);
        float unreachedStart = textStart + textWidth + mTextOffset;
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, barTop, right, barBottom, mUnreachedPaint);
        }
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
