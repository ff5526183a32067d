package com.android.siptv.stalker_iptv.leanback.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.Define;
import com.android.siptv.stalker_iptv.define.VodWatchData;
import com.android.siptv.stalker_iptv.util.Logp;

/**
 * ImageCardView provides an UI widget to display a favorite card with image. The view can be
 * used for various kinds of image cards including normal image cards with live image, cards with
 * vector graphic icons or app shortcut icons.
 */
public class MyImageCardView extends BaseCardView {
    private static final String TAG = "MyImageCardView";

    /**
     * CardType flag: Show only main image.
     */
    @SuppressWarnings("unused")  // Framework.
    public final static int CARD_TYPE_FLAG_IMAGE_ONLY = 0;

    /**
     * CardType flag: Show title text area.
     */
    @SuppressWarnings("unused")  // Framework.
    public final static int CARD_TYPE_FLAG_TITLE = 1 << 0;

    /**
     * CardType flag: Show content text area.
     */
    @SuppressWarnings("unused")  // Framework.
    public final static int CARD_TYPE_FLAG_CONTENT = 1 << 1;

    /**
     * CardType flag: Show badge main image area at right side.
     */
    @SuppressWarnings("unused")  // Framework.
    public final static int CARD_TYPE_FLAG_ICON_RIGHT = 1 << 2;

    /**
     * CardType flag: Show badge main image area at left side.
     */
    @SuppressWarnings("unused")  // Framework.
    public final static int CARD_TYPE_FLAG_ICON_LEFT = 1 << 3;

    private static final String ALPHA = "alpha";

    private TextView mTitleView;
    private TextView mContentView;
    private ImageView mImageView;
    private ImageView mBadgeImage;
    private ViewGroup mInfoArea;

    private boolean mAttachedToWindow;
    ObjectAnimator mFadeInAnimator;

    /**
     * Each card keeps its own context here, set by its constructors, and
     * setProgressBar uses it for the dp-to-pixel conversion.
     */
    private Context mContext;

    private FrameLayout watch_length;
    private FrameLayout progress_bar;

    /**
     * @param context The Context that will determine this widget's theme.
     * @param styleResId Style resource ID.
     * @deprecated use {@link #MyImageCardView(Context, AttributeSet, int)} instead.
     */
    @Deprecated
    public MyImageCardView(Context context, int styleResId) {
        // The themed wrapper is used for inflation, while mContext keeps the unwrapped context.
        this(new ContextThemeWrapper(context, styleResId));
        mContext = context;
    }

    /**
     * Constructor for inflating via XML.
     * @param context Context to create this view.
     * @param attrs Attributes to construct this view.
     * @param defStyleAttr Theme attribute resource for the default style attribute.
     */
    public MyImageCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        buildImageCardView(attrs, defStyleAttr, R.style.Widget_Leanback_ImageCardView);
    }

    /**
     * The card layout must be inflated before any findViewById call. The cardType flags then
     * decide which info-area children exist.
     */
    private void buildImageCardView(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.my_image_card_view, this);

        TypedArray a = getContext().obtainStyledAttributes(
                attrs, androidx.leanback.R.styleable.lbImageCardView, defStyleAttr, defStyleRes);

        // Index 1 of lbImageCardView holds the card type flags
        int cardType = a.getInt(1, CARD_TYPE_FLAG_IMAGE_ONLY);
        // cardType 0 means image only. The info area is then removed, the title, content and badge
        // views stay null, and their setters do nothing.
        boolean mainImageOnly = (cardType == CARD_TYPE_FLAG_IMAGE_ONLY);
        boolean hasTitle = ((cardType & CARD_TYPE_FLAG_TITLE) == CARD_TYPE_FLAG_TITLE);
        boolean hasContent = ((cardType & CARD_TYPE_FLAG_CONTENT) == CARD_TYPE_FLAG_CONTENT);

        boolean inheritedIconVisibility =
                (cardType & (CARD_TYPE_FLAG_ICON_RIGHT | CARD_TYPE_FLAG_ICON_LEFT)) != 0;
        // If both icon flags are set, the right badge wins. For example, cardType 12 (ICON_RIGHT |
        // ICON_LEFT) gives only a right badge.
        boolean hasBadgeImageRight =
                inheritedIconVisibility && (cardType & CARD_TYPE_FLAG_ICON_RIGHT) != 0;
        boolean hasBadgeImageLeft =
                inheritedIconVisibility && !hasBadgeImageRight
                        && (cardType & CARD_TYPE_FLAG_ICON_LEFT) != 0;

        mImageView = findViewById(R.id.main_image);
        // INVISIBLE hides an empty image but keeps its space in the layout until a drawable
        // arrives.
        if (mImageView.getDrawable() == null) {
            mImageView.setVisibility(View.INVISIBLE);
        }

        watch_length = findViewById(R.id.watch_length);
        progress_bar = findViewById(R.id.progress_bar);

        // The animator always ends at alpha 1. fadeIn sets the start alpha to 0 before each run.
        mFadeInAnimator = ObjectAnimator.ofFloat(mImageView, ALPHA, 1f);
        mFadeInAnimator.setDuration(mImageView.getResources().getInteger(
                        android.R.integer.config_shortAnimTime));

        mInfoArea = (ViewGroup) findViewById(R.id.info_field);
        if (mainImageOnly) {
            removeView(mInfoArea);
            // The TypedArray is recycled on both branches and must not be read after this.
            a.recycle();
        } else {
            if (hasTitle) {
                mTitleView = (TextView) inflater.inflate(R.layout.lb_image_card_view_themed_title,
                        mInfoArea, false);
                mInfoArea.addView(mTitleView);
            }
            if (hasContent) {
                mContentView = (TextView) inflater.inflate(
                        R.layout.lb_image_card_view_themed_content, mInfoArea, false);
                mInfoArea.addView(mContentView);
            }
            if (hasBadgeImageRight || hasBadgeImageLeft) {
                mBadgeImage = (ImageView) inflater.inflate(hasBadgeImageLeft ?
                                R.layout.lb_image_card_view_themed_badge_left :
                                R.layout.lb_image_card_view_themed_badge_right,
                        mInfoArea, false);
                mInfoArea.addView(mBadgeImage);
            }

            // Adjust the layout params of the title to align with the badge properly
            if (hasTitle && !hasContent && mBadgeImage != null) {
                RelativeLayout.LayoutParams titleParams =
                        (RelativeLayout.LayoutParams) mTitleView.getLayoutParams();
                if (hasBadgeImageLeft) {
                    titleParams.addRule(RelativeLayout.END_OF, mBadgeImage.getId());
                } else {
                    titleParams.addRule(RelativeLayout.START_OF, mBadgeImage.getId());
                }
                mTitleView.setLayoutParams(titleParams);
            }

            // Adjust the layout params of the content to align with the badge properly
            if (hasContent) {
                RelativeLayout.LayoutParams contentParams =
                        (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
                // Without a title, the content moves to the top of the info area.
                if (!hasTitle) {
                    contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                if (hasBadgeImageLeft) {
                    // Start-side rules are removed before END_OF is added, so the content sits
                    // after a left badge without conflicting placement.
                    contentParams.removeRule(RelativeLayout.START_OF);
                    contentParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    contentParams.addRule(RelativeLayout.END_OF, mBadgeImage.getId());
                }
                mContentView.setLayoutParams(contentParams);
            }

            // Adjust the layout params of the badge image view
            if (mBadgeImage != null) {
                RelativeLayout.LayoutParams badgeParams =
                        (RelativeLayout.LayoutParams) mBadgeImage.getLayoutParams();
                if (hasContent) {
                    badgeParams.addRule(RelativeLayout.ALIGN_BOTTOM, mContentView.getId());
                } else if (hasTitle) {
                    badgeParams.addRule(RelativeLayout.ALIGN_BOTTOM, mTitleView.getId());
                }
                mBadgeImage.setLayoutParams(badgeParams);
            }

            // Index 0 of lbImageCardView holds the info area background
            Drawable background = a.getDrawable(0);
            if (background != null) {
                setInfoAreaBackground(background);
            }

            // The badge stays GONE, taking no space, until setBadgeImage supplies a drawable.
            if (mBadgeImage != null && mBadgeImage.getDrawable() == null) {
                mBadgeImage.setVisibility(View.GONE);
            }

            a.recycle();
        }
    }

    /**
     * Constructor used during View inflation.
     * @param context Context to create this view.
     */
    public MyImageCardView(Context context) {
        this(context, null);
        mContext = context;
    }

    /**
     * Constructor used during View inflation.
     * @param context Context to create this view.
     * @param attrs Attributes to construct this view.
     */
    public MyImageCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
        mContext = context;
    }

    /**
     * Returns the image view.
     */
    public final ImageView getMainImageView() {
        return mImageView;
    }

    /**
     * see {@link ImageView#setAdjustViewBounds(boolean)}.
     */
    public void setMainImageAdjustViewBounds(boolean adjustViewBounds) {
        if (mImageView != null) {
            mImageView.setAdjustViewBounds(adjustViewBounds);
        }
    }

    /**
     * see {@link ImageView#setScaleType(ImageView.ScaleType)}.
     */
    public void setMainImageScaleType(ImageView.ScaleType scaleType) {
        if (mImageView != null) {
            mImageView.setScaleType(scaleType);
        }
    }

    /**
     * Sets the drawable to image view and fades the drawable in.
     */
    public void setMainImage(Drawable drawable) {
        setMainImage(drawable, true);
    }

    /**
     * Sets the drawable to image view and optionally need fade in when set.
     * Note: no fade in animation when drawable is null.
     */
    public void setMainImage(Drawable drawable, boolean fade) {
        // A null drawable cancels any running fade and restores alpha to 1. This keeps a later
        // image set without fading from staying transparent.
        if (mImageView != null) {
            mImageView.setImageDrawable(drawable);
            if (drawable == null) {
                mFadeInAnimator.cancel();
                mImageView.setAlpha(1f);

                mImageView.setVisibility(View.INVISIBLE);
            } else {
                mImageView.setVisibility(View.VISIBLE);

                // With fade on, the image starts at alpha 0. The animation runs only while the
                // view is attached.
                if (fade) {
                    fadeIn();
                } else {
                    mFadeInAnimator.cancel();
                    mImageView.setAlpha(1f);
                }
            }
        }
    }

    /**
     * Sets the width and height of main image
     */
    public void setMainImageDimensions(int width, int height) {
        // Width and height are in pixels, or are ViewGroup.LayoutParams constants such as
        // MATCH_PARENT.
        ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mImageView.setLayoutParams(lp);
    }

    /**
     * Gets the foreground drawable of main image.
     */
    public Drawable getMainImage() {
        return mImageView == null ? null : mImageView.getDrawable();
    }

    /**
     * Gets background of info area which is a ViewGroup.
     */
    public Drawable getInfoAreaBackground() {
        return mInfoArea != null ? mInfoArea.getBackground() : null;
    }

    /**
     * Sets background of info area which is a ViewGroup.
     */
    public void setInfoAreaBackground(Drawable drawable) {
        if (mInfoArea != null) {
            mInfoArea.setBackground(drawable);
        }
    }

    /**
     * Sets the background color of info area
     */
    public void setInfoAreaBackgroundColor(int color) {
        if (mInfoArea != null) {
            mInfoArea.setBackgroundColor(color);
        }
    }



    /**
     * Sets title text.
     */
    public void setTitleText(CharSequence text) {
        if (mTitleView != null) {
            mTitleView.setText(text);
        }
    }

    /**
     * Returns title text.
     */
    public CharSequence getTitleText() {
        return mTitleView == null ? null : mTitleView.getText();
    }

    /**
     * Sets content text.
     */
    public void setContentText(CharSequence text)  {
        if (mContentView != null) {
            mContentView.setText(text);
        }
    }

    /**
     * Returns content text.
     */
    public CharSequence getContentText() {
        return mContentView == null ? null : mContentView.getText();
    }

    /**
     * Sets the foreground drawable of badge image area.
     */
    public void setBadgeImage(Drawable drawable) {
        if (mBadgeImage != null) {
            mBadgeImage.setImageDrawable(drawable);

            if (drawable != null) {
                mBadgeImage.setVisibility(View.VISIBLE);
            } else {
                mBadgeImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gets the foreground drawable of badge image area.
     */
    public Drawable getBadgeImage() {
        return mBadgeImage == null ? null : mBadgeImage.getDrawable();
    }

    /**
     * Returning false lets the framework apply alpha changes, such as the image fade, without an
     * offscreen buffer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * If the view is detached, the image stays at alpha 0 until onAttachedToWindow starts the
     * fade.
     */
    private void fadeIn() {
        mImageView.setAlpha(0f);
        if (mAttachedToWindow) {
            mFadeInAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;

        // In case of card view is recycling, avoid duplicate fading-in by testing alpha value.
        if (mImageView.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        // Detaching resets alpha to 1, so a recycled card does not fade again when reattached.
        mFadeInAnimator.cancel();
        mImageView.setAlpha(1f);
        super.onDetachedFromWindow();
    }

    //Progress Bar
    public void setProgressBar(String dbKey) {
        Logp.w(TAG, "**********************************************");
        Logp.w(TAG, "DbKey : " + dbKey);
        Logp.w(TAG, "**********************************************");

        // No record, or a total length of 0, hides both bars. This also avoids dividing by zero
        // below.
        VodWatchData watchData = DbManager.searchVodWatchData(dbKey);

        if (watchData == null || watchData.getTotalLength() == 0) {
            watch_length.getLayoutParams().width = 0;
            watch_length.setVisibility(View.GONE);
            progress_bar.setVisibility(View.GONE);
        } else {
            float cardCellWidth = SeriesUtils.convertDpToPixel(mContext, Define.CARD_WIDTH);
            // The watched width is proportional to the card width. For example, a 300 px card with
            // 30 of 120 watched gives 75 px.
            int watLength = (int) (cardCellWidth * watchData.getWatchLength() / watchData.getTotalLength());

            Logp.e(TAG, "watchData Length is " + watchData.getWatchLength() + ", Total Length " + watchData.getTotalLength());

            // A 10 px minimum keeps very small progress visible.
            if (watLength < 10) {
                watLength = 10;
            }

            watch_length.getLayoutParams().width = watLength;
            watch_length.setVisibility(View.VISIBLE);
            progress_bar.setVisibility(View.VISIBLE);

            // This moves the watched segment to the end of its parent's draw order, so it draws
            // above its siblings.
            watch_length.bringToFront();
        }
    }
}
