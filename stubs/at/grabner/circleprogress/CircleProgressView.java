// Stand-in for the CircleProgressView widget library (not served here): draws the value as an arc.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * A ring in the rim colour with the share value / max value drawn over it as an arc in the bar
 * colour, starting at the top and running clockwise, and the value written in the middle. The
 * maximum is 10 (a rating scale) unless the layout sets cpv_maxValue.
 */
public class CircleProgressView extends View {
    private static final float DEFAULT_MAX_VALUE = 10f;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    /**
     * The default maximum is 10 in this stub, while the library's default maximum is 100.
     */
    private float mMaxValue = DEFAULT_MAX_VALUE;
    private float mValue;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                // Only cpv_maxValue is read here, matched by its name alone. The library also
                // applies its other cpv_ attributes, such as bar and rim colour, which this stub
                // ignores.
                if ("cpv_maxValue".equals(attrs.getAttributeName(i))) {
                    try {
                        mMaxValue = Float.parseFloat(attrs.getAttributeValue(i));
                    } catch (NumberFormatException e) {
                        mMaxValue = DEFAULT_MAX_VALUE;
                    }
                }
            }
        }
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setColor(Color.DKGRAY);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setColor(Color.GREEN);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValue(float value) {
        mValue = Math.max(0f, Math.min(value, mMaxValue));
        invalidate();
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        mRimPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        mRimPaint.setStrokeWidth(stroke);
        mBarPaint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (width - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (height - size) / 2f + stroke / 2f;
        mArcBounds.set(left, top, left + size - stroke, top + size - stroke);

        canvas.drawArc(mArcBounds, 0f, 360f, false, mRimPaint);
        if (mMaxValue > 0f && mValue > 0f) {
            canvas.drawArc(mArcBounds, -90f, 360f * mValue / mMaxValue, false, mBarPaint);
        }
        mTextPaint.setTextSize(size / 3f);
        float baseline = mArcBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(String.format(Locale.US, "%.1f", mValue), mArcBounds.centerX(), baseline, mTextPaint);
    }
}
