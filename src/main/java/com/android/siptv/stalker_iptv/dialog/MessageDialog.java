/*
 * Builds a full-screen, top-anchored message dialog from the dialog_message layout, with an image,
 * a title, content text and either a left/right button pair or a single center button. The
 * constructor inflates the layout and looks up every view, so each setter can be called right
 * after construction and before show(). Each button setter stores a DialogInterface listener and
 * makes the button call it with this dialog and a fixed index. All buttons share one focus
 * listener that recolors their background. An optional timeout, set before the dialog is first
 * shown, dismisses it after that many milliseconds.
 */
package com.android.siptv.stalker_iptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.Utils;

public class MessageDialog extends Dialog {

    private final static String TAG = "MessageDialog";

    private Context mContext;

    private ImageView mDialogImg;
    private TextView mTitleView;
    private TextView mContentView;

    private Button mLeftButton;
    private Button mRightButton;
    private Button mCenterButton;
    private LinearLayout mTwoButtonLayout;

    private DialogInterface.OnClickListener mLeftClickListener = null;
    private DialogInterface.OnClickListener mRightClickListener = null;
    private DialogInterface.OnClickListener mCenterClickListener = null;

    /**
     * Passed straight to postDelayed, so it is in milliseconds; zero or a negative value means the
     * dialog never closes by itself.
     */
    private int mAutoCloseTimeout = 0;

    public MessageDialog(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    /**
     * Must run before any setter, since every setter dereferences the views found here;
     * requestWindowFeature has to come before setContentView, or Android rejects the feature
     * request once content exists.
     */
    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // A zero color is fully transparent, so only the layout draws anything; the catch only
            // prints the trace, and construction continues.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().setGravity(Gravity.TOP);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        setCancelable(true);

        setContentView(R.layout.dialog_message);

        // Sizes the window to the whole default display, e.g. a 1920x1080 screen gives a 1920x1080
        // window, so the layout decides where the content sits.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = size.x;
        params.height = size.y;
        getWindow().setAttributes(params);

        mTwoButtonLayout = (LinearLayout) findViewById(R.id.dialog_btn_layout);
        mLeftButton = (Button) findViewById(R.id.dialog_left_btn);
        mRightButton = (Button) findViewById(R.id.dialog_right_btn);
        mCenterButton = (Button) findViewById(R.id.dialog_center_btn);
        mDialogImg = (ImageView) findViewById(R.id.dialog_img);
        mTitleView = (TextView) findViewById(R.id.title_view);
        mContentView = (TextView) findViewById(R.id.content_view);

        // The center button stays hidden until setDialogSetting is called with twoBtn false.
        mCenterButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mAutoCloseTimeout > 0) {
            new Handler().postDelayed(() -> {
                dismiss();
            }, mAutoCloseTimeout);
        }
    }

    public void setAutoCloseTimeout(int mAutoCloseTimeout) {
        this.mAutoCloseTimeout = mAutoCloseTimeout;
    }

    public void setDialogSetting(int type, boolean twoBtn, int imageId) {
        setTwoButton(twoBtn);
        mDialogImg.setImageResource(imageId);
    }

    /**
     * Exactly one button mode is visible: true shows the left/right row and hides the center
     * button, false does the reverse.
     */
    private void setTwoButton(boolean isTwoButton) {
        if (isTwoButton) {
            mTwoButtonLayout.setVisibility(View.VISIBLE);
            mCenterButton.setVisibility(View.GONE);
        } else {
            mTwoButtonLayout.setVisibility(View.GONE);
            mCenterButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(titleId);
    }

    public void setTitle(String titleString) {
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(titleString);
    }


    public void setContent(int contentId) {
        mContentView.setVisibility(View.VISIBLE);
        mContentView.setText(mContext.getResources().getString(contentId));
    }

    public void setContent(String contentStr) {
        mContentView.setVisibility(View.VISIBLE);
        mContentView.setText(contentStr);
    }

    /**
     * Focused buttons get the selector tinted with the cursor color read from Prefer, and
     * unfocused ones get a fixed color string; if Utils returns null, the current background is
     * kept.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Drawable drawable;
            if (hasFocus) {
                drawable = Utils.getAppColorDrawable(getContext(), R.drawable.selector_general_button, Prefer.getAppColorCursor(getContext()));
            } else {
                drawable = Utils.getAppColorDrawable(getContext(), R.drawable.selector_general_button, "#1fffffff");
            }
            if (drawable != null) {
                v.setBackground(drawable);
            }
        }
    };

    /**
     * Replaces any earlier listener; a click passes this dialog and which=0, and a null listener
     * makes the click do nothing. The dialog is not dismissed here, so the listener has to do that
     * if it is wanted.
     */
    public void setLeftButton(String text, DialogInterface.OnClickListener listener) {
        mLeftButton.setText(text);
        mLeftClickListener = listener;
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mLeftClickListener != null) {
                    mLeftClickListener.onClick(MessageDialog.this, 0);
                }
            }
        });
        mLeftButton.setOnFocusChangeListener(onFocusChangeListener);
    }

    public void setLeftButton(int textId, DialogInterface.OnClickListener listener) {
        setLeftButton(mContext.getString(textId), listener);
    }

    /**
     * Same pattern as the left button, but reports which=1.
     */
    public void setRightButton(String text, DialogInterface.OnClickListener listener) {
        mRightButton.setText(text);
        mRightClickListener = listener;
        mRightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mRightClickListener != null) {
                    mRightClickListener.onClick(MessageDialog.this, 1);
                }
            }
        });
        mRightButton.setOnFocusChangeListener(onFocusChangeListener);
    }

    public void setRightButton(int textId, DialogInterface.OnClickListener listener) {
        setRightButton(mContext.getString(textId), listener);
    }

    /**
     * Reports which=2; the button is only seen once setDialogSetting selects single-button mode.
     */
    public void setCenterButton(String text, DialogInterface.OnClickListener listener) {
        mCenterButton.setText(text);
        mCenterClickListener = listener;
        mCenterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCenterClickListener != null) {
                    mCenterClickListener.onClick(MessageDialog.this, 2);
                }
            }
        });
        mCenterButton.setOnFocusChangeListener(onFocusChangeListener);
    }

    public void setCenterButton(int textId, DialogInterface.OnClickListener listener) {
        setCenterButton(mContext.getString(textId), listener);
    }

    // index: 0 = left, 1 = right, 2 = center
    public void setFocusButton(int index) {
        switch (index) {
            case 0:
                if (mLeftButton != null && mLeftButton.getVisibility() == View.VISIBLE) {
                    mLeftButton.requestFocus();
                }
                break;
            case 2:
                if (mCenterButton != null && mCenterButton.getVisibility() == View.VISIBLE) {
                    mCenterButton.requestFocus();
                }
                break;
            case 1:
                if (mRightButton != null && mRightButton.getVisibility() == View.VISIBLE) {
                    mRightButton.requestFocus();
                }
                break;
            default:
                break;
        }
    }

}
