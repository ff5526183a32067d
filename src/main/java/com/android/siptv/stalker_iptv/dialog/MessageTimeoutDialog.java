/*
 * Shows a full-screen dialog from the dialog_message_timeout layout that lets the user choose with
 * a left or right button, and otherwise applies a default after a countdown. The countdown starts
 * when the dialog is first shown. When it runs out, it calls the OnApplyInterface listener with id
 * 1 on the activity's UI thread, unless a button press has already set the shared mQuit flag.
 * Button presses call finishThread first and then their DialogInterface listener, and onStop drops
 * any countdown still pending. The dialog never dismisses itself; the listeners decide that.
 */
package com.android.siptv.stalker_iptv.dialog;

import android.app.Activity;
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
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.Utils;

public class MessageTimeoutDialog extends Dialog implements View.OnClickListener {

    private final static String TAG = "MessageTimeoutDialog";

    private Context mContext;
    private Activity mActivity;

    private ImageView mDialogImg;
    private TextView mTitleView;
    private TextView mContentView;

    private Button mLeftButton;
    private Button mRightButton;
    private LinearLayout mTwoButtonLayout;

    private DialogInterface.OnCancelListener mCancelListener = null;
    private OnApplyInterface mApplyListener = null;
    /**
     * Set by finishThread and never cleared, so after any button press this instance never
     * auto-applies again, even if it is shown a second time.
     */
    private boolean mQuit = false;
    private DialogInterface.OnClickListener mLeftClickListener = null;
    private DialogInterface.OnClickListener mRightClickListener = null;

    /**
     * Countdown length in seconds; zero or less turns off the automatic apply.
     */
    private int mAutoCloseTimeout = 0;

    /**
     * Created with the dialog, so it is bound to the looper of the constructing thread, and the
     * timer callback runs there.
     */
    private Handler mHandler = new Handler();
    private Thread mThread;
    private String mMessage;


    @FunctionalInterface
    public interface OnApplyInterface {
        void onApply(int id);
    }

    /**
     * The activity is kept only so the auto-apply can be posted onto its UI thread; timeoutCount
     * is the countdown in seconds.
     */
    public MessageTimeoutDialog(Context context, Activity activity, int timeoutCount) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        mActivity = activity;
        mAutoCloseTimeout = timeoutCount;
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().setGravity(Gravity.TOP);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        setCancelable(true);

        setContentView(R.layout.dialog_message_timeout);

        // Fills the whole default display, e.g. a 1280x720 screen gives a 1280x720 window.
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
        mDialogImg = (ImageView) findViewById(R.id.dialog_img);
        mTitleView = (TextView) findViewById(R.id.title_view);
        mContentView = (TextView) findViewById(R.id.content_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mAutoCloseTimeout > 0) {
            // timeout is given in seconds
            mHandler.postDelayed(() -> {
                if (mApplyListener != null && !mQuit) {
                    // Moves the call onto the activity's UI thread, whichever thread built the
                    // dialog.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logp.e(TAG, "Apply = " + mQuit);
                            mApplyListener.onApply(1);
                        }
                    });
                }
            }, mAutoCloseTimeout * 1000L);
        }
    }

    public void setDialogSetting(int type, boolean twoBtn, int imageId) {
        setTwoButton(twoBtn);
        mDialogImg.setImageResource(imageId);
    }

    /**
     * With false the button row is hidden, and this class makes no other button visible in its
     * place.
     */
    private void setTwoButton(boolean isTwoButton) {
        if (isTwoButton) {
            mTwoButtonLayout.setVisibility(View.VISIBLE);
        } else {
            mTwoButtonLayout.setVisibility(View.GONE);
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
        // Keeps the resolved text in mMessage as well as showing it.
        mMessage = mContext.getResources().getString(contentId);
        Logp.e(TAG, ">> = " + mMessage);
        mContentView.setVisibility(View.VISIBLE);
        mContentView.setText(mMessage);
    }

    public void setContent(String contentStr) {
        mMessage = contentStr;
        mContentView.setVisibility(View.VISIBLE);
        mContentView.setText(contentStr);
    }

    /**
     * finishThread runs before the listener, so the countdown cannot apply after the user has
     * chosen, even if the listener leaves the dialog open; the listener gets which=0.
     */
    public void setLeftButton(int textId, DialogInterface.OnClickListener listener) {
        mLeftButton.setText(mContext.getString(textId));
        mLeftClickListener = listener;
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishThread();
                if (mLeftClickListener != null) {
                    mLeftClickListener.onClick(MessageTimeoutDialog.this, 0);
                }
            }
        });
        mLeftButton.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * Same as the left button, but passes which=1.
     */
    public void setRightButton(int textId, DialogInterface.OnClickListener listener) {
        mRightButton.setText(mContext.getString(textId));
        mRightClickListener = listener;
        mRightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishThread();
                if (mRightClickListener != null)
                    mRightClickListener.onClick(MessageTimeoutDialog.this, 1);
            }
        });
        mRightButton.setOnFocusChangeListener(onFocusChangeListener);
    }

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

    // index: 0 = left, 1 = right
    public void setFocusButton(int index) {
        switch (index) {
            case 0:
                if (mLeftButton != null && mLeftButton.getVisibility() == View.VISIBLE) {
                    mLeftButton.requestFocus();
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

    @Override
    public void onClick(View v) {
        if (mApplyListener != null) {
            mApplyListener.onApply((v.getId() == R.id.dialog_left_btn) ? 1 : 0);
        }
        finishThread();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The listener is stored in mCancelListener and also passed to super, so Dialog's own
     * cancel handling invokes it.
     */
    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mCancelListener = listener;
        super.setOnCancelListener(listener);
    }

    public void setOnApplyListener(OnApplyInterface listener) {
        mApplyListener = listener;
    }

    /**
     * Sets mQuit so neither the timer callback nor the polling thread applies automatically.
     */
    private void finishThread() {
        if (mThread != null) {
            Logp.e(TAG, "Finish ==> " + mQuit);
        }
        mQuit = true;
    }

    /**
     * Polls mQuit every 100 ms while the elapsed count is at most 10000. Without a press it sleeps
     * 101 times, about 10.1 s, and then applies id 1 on the UI thread. An interrupt or other
     * exception returns without applying.
     */
    private void progress() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int time = 0;
                try {
                    while (time <= 10000 && !mQuit) {
                        time = time + 100;
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Logp.e(TAG, "Quit = " + mQuit);
                if (mApplyListener != null && !mQuit) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mApplyListener.onApply(1);
                        }
                    });
                }
            }
        });
        mThread.start();
    }

}
