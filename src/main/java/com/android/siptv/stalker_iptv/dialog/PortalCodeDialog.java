/*
 * Shows a small four-slot code box in the bottom-right corner that starts with a key already
 * entered by the caller. The constructor stores that first key, and onCreate builds the views and
 * places it in slot one. onKeyDown then adds digits until four are collected, hands the code to
 * the listener 100 ms later and closes. Back or any direction key closes it without calling the
 * listener.
 */
package com.android.siptv.stalker_iptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.util.Logp;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PortalCodeDialog extends Dialog {

    private static final String TAG = PortalCodeDialog.class.getSimpleName();
    private static final int DEFAULT_PINCODE_LENGTH = 4;
    private String inputPass;
    private int mPosition = 0;
    private int mPincodeLength = DEFAULT_PINCODE_LENGTH;
    private OnPortalCodeInputListener mPortalCodeListener;
    /**
     * Placed in the first slot during onCreate. The next digit truncates inputPass to one
     * character, so only its first character is kept.
     */
    private String mFirstKey;

    /* pin code */
    private Context mContext = null;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Receives the 300 ms ticks through a weak reference; handleMessage has only a default branch,
     * so they take no action here.
     */
    private final Handler mPinCodeHandler = new PinCodeHandler(this);
    private TextView[] pinCodeText = null;
    private int[] mPinCodeViewId = {
            R.id.pin1,
            R.id.pin2,
            R.id.pin3,
            R.id.pin4
    };

    private static class PinCodeHandler extends Handler {
        private final WeakReference<PortalCodeDialog> mDialog;

        private PinCodeHandler(PortalCodeDialog dialog) {
            this.mDialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            PortalCodeDialog dialog = this.mDialog.get();
            if (dialog != null) {
                dialog.handleMessage(msg);
            }
        }

    }

    /**
     * Views are not built here; they exist only after onCreate, so no slot can be touched before
     * the dialog is created.
     */
    public PortalCodeDialog(Context context, String firstKey) {
        super(context);
        mContext = context;
        mFirstKey = firstKey;
        mPincodeLength = DEFAULT_PINCODE_LENGTH;
        Logp.e(TAG, "mPinCodeLength : " + mPincodeLength);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logp.e(TAG, "mPinCodeLength : " + mPincodeLength);

        // 1 is Window.FEATURE_NO_TITLE, requested before setContentView as the platform requires.
        requestWindowFeature(1);

        // Transparent background with no dimming, pinned to the bottom-right corner, so the
        // content behind stays fully visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setGravity(Gravity.BOTTOM | Gravity.END);

        setCancelable(true);
        setContentView(R.layout.dialog_portalcode);

        pinCodeText = new TextView[mPinCodeViewId.length];

        for (int index = 0; index < pinCodeText.length; index++) {
            pinCodeText[index] = (TextView) findViewById(mPinCodeViewId[index]);
            if (index < mPincodeLength)
                pinCodeText[index].setVisibility(View.VISIBLE);
            else
                pinCodeText[index].setVisibility(View.GONE);
        }

        // initPinCodeText must come first: it sets inputPass to "" and mPosition to 0, so the
        // first key is appended to an empty entry and lands in slot 0.
        initPinCodeText();

        inputPass += mFirstKey;
        pinCodeText[mPosition].setText("*");
        mPosition++;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mTimer == null) {
            mTask = new TimerTask() {

                @Override
                public void run() {
                    mPinCodeHandler.sendMessage(Message.obtain(mPinCodeHandler, 0));
                }
            };

            mTimer = new Timer(true);
            mTimer.schedule(mTask, 0, 300);
        }
    }

    /**
     * Stops the tick timer; onStart creates a fresh one, because mTimer is nulled here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

    private void initPinCodeText() {
        Logp.d(TAG, "=========== initPinCodeText ================");
        for (int index = 0; index < mPincodeLength; index++) {
            pinCodeText[index].setTextColor(mContext.getResources().getColor(R.color.black, null));
            pinCodeText[index].setText("-");
        }

        Logp.d(TAG, "=========== BLINK ================" + mPosition);

        mPosition = 0;
        inputPass = "";
    }

    @Override
    public void onBackPressed() {
        Logp.d(TAG, "=========== onBackPressed ================");
        initPinCodeText();
        super.onBackPressed();
    }

    /**
     * Works on key presses, unlike PinCodeDialog, which reacts to releases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        Logp.d(TAG, "Action : " + msg.getAction() + ", KeyCode : " + keyCode);

        switch (keyCode) {
            // Back and the four direction keys close the box and consume the event, and the
            // listener is not called.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                dismiss();
                return true;
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_0:
                // 7 is KeyEvent.KEYCODE_0, so, for example, KEYCODE_3 (10) becomes 3.
                keyCode -= 7;

                Logp.d(TAG, "=========== KEYCODE_0..9 ================");
                Logp.d(TAG, "<1> POS : " + mPosition + " PASS : " + inputPass);

                if (mPosition >= mPincodeLength) {
                    Logp.d(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!");
                    initPinCodeText();
                }

                // Keeps inputPass as long as the slots filled so far; for example, after onCreate
                // with mPosition 1 it keeps one character.
                inputPass = inputPass.substring(0, mPosition);

                Logp.d(TAG, "<2> POS : " + mPosition + " PASS : " + inputPass);

                String iii = Integer.toString(keyCode);
                inputPass += iii;

                Logp.d(TAG, "<3> POS : " + mPosition + " PASS : " + inputPass);

                pinCodeText[mPosition].setText("*");
                mPosition++;

                Logp.d(TAG, "<4> POS : " + mPosition + " PASS : " + inputPass + " LENGTH : " + mPincodeLength);

                // With four digits collected, the 100 ms delay lets the last "*" show before the
                // listener receives the code and the box closes and clears.
                if (mPosition >= mPincodeLength) {
                    new Handler().postDelayed(() -> {
                        if (mPortalCodeListener != null)
                            mPortalCodeListener.onPortalCodeInputListener(inputPass);

                        Logp.d(TAG, "POST ACTION : " + inputPass);
                        dismiss();
                        initPinCodeText();
                        inputPass = "";
                    }, 100);
                }
                break;
        }
        return super.onKeyDown(keyCode, msg);
    }

    public interface OnPortalCodeInputListener {
        void onPortalCodeInputListener(String password);
    }

    public void setOnPortalCodeInputListener(OnPortalCodeInputListener pincodeListener) {
        mPortalCodeListener = pincodeListener;
    }
}
