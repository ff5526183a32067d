/*
 * Collects a numeric PIN from remote-control digit keys and either checks it or runs a two-step
 * PIN change. The constructors load the expected PIN and build the digit views. dispatchKeyEvent
 * then fills one slot per key release and, once every slot is filled, waits 100 ms before judging
 * the whole entry. The mode, the change step and the post-action flags are all shared between the
 * public setters and that delayed judgement, so setPinMode and setPinAction must be called before
 * input starts. A 300 ms timer runs between onStart and onStop and posts ticks to a weakly held
 * handler.
 */
package com.android.siptv.stalker_iptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PinCodeDialog extends Dialog {

    private static final String TAG = PinCodeDialog.class.getSimpleName();

    /**
     * Packed PIN used when no PIN is stored: each of the four bytes, high byte first, becomes one
     * character of the expected PIN in the first constructor.
     */
    private static final int DEFAULT_PASSWORD = 0x30303030;
    private static final int DEFAULT_PINCODE_LENGTH = 4;

    /**
     * Bit flags that are combined in mPinPostAction. For example, 0x3 both dismisses on a match
     * and shows a toast on a mismatch, while the default 0x2 leaves the dialog open after a
     * correct PIN.
     */
    private static final int PIN_ACTION_NOTHING = 0x0;
    private static final int PIN_ACTION_DISMISS = 0x1;
    private static final int PIN_ACTION_WITH_MSG = 0x2;

    /**
     * Selects what happens when the entry is full: compare it with the stored PIN, or walk through
     * the mChangeStep states.
     */
    private static final int PIN_MODE_CHECKPIN = 0;
    private static final int PIN_MODE_CHANGEPIN = 1;

    /**
     * Only the first constructor reads this value: READABLE loads the app PIN, and any other value
     * loads the parental PIN.
     */
    private static final int PIN_TYPE_BLIND = 0;
    private static final int PIN_TYPE_READABLE = 1;

    /**
     * Steps of a PIN change. setPinMode enters ADDNEWPIN, a new PIN that differs from the current
     * one moves to CONFIRMPIN, and a confirmation attempt ends in END.
     */
    private static final int PIN_CHANGE_NONE = 0;
    private static final int PIN_CHANGE_ADDNEWPIN = 1;
    private static final int PIN_CHANGE_CONFIRMPIN = 2;
    private static final int PIN_CHANGE_END = 3;

    private int mChangeStep = PIN_CHANGE_NONE;
    private int mPinMode = PIN_MODE_CHECKPIN;
    private int mPinPostAction = PIN_ACTION_WITH_MSG;
    private int mPinType = PIN_TYPE_BLIND;

    /* pin code */
    private int mPosition = 0;
    private int mPincodeLength = DEFAULT_PINCODE_LENGTH;
    /**
     * When true, every key event is consumed by this dialog instead of also going to the default
     * Dialog handling.
     */
    private boolean mNoExit = false;
    private String inputPass = null;
    /**
     * Accepted as correct alongside password in check mode, and refused as a new PIN in change
     * mode.
     */
    private String mMasterPin = "7041";
    private String password = null;
    private String mNewPin = null;
    private Context mContext = null;
    /**
     * Tracks whether the current slot shows "*" or a blank for the blink toggle. It is set true
     * after each digit so the next toggle blanks that slot.
     */
    private boolean bfliker = false;
    private OnPincodeInputListener mPincodeListener;

    private TimerTask mTask;
    private Timer mTimer;
    /**
     * Receives the timer ticks on the thread that created the dialog, so view work stays off the
     * timer thread.
     */
    private final Handler mPinCodeHandler = new PinCodeHandler(this);

    private TextView pinCodeInfo = null;
    private TextView[] pinCodeText = null;
    private int[] mPinCodeViewId = {
            R.id.pin1,
            R.id.pin2,
            R.id.pin3,
            R.id.pin4
    };

    /**
     * Holds the dialog only weakly, so a pending message does not keep a dismissed dialog
     * reachable; a message arriving after the dialog is collected is dropped.
     */
    private static class PinCodeHandler extends Handler {
        private final WeakReference<PinCodeDialog> mDialog;

        private PinCodeHandler(PinCodeDialog dialog) {
            this.mDialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            PinCodeDialog dialog = this.mDialog.get();
            if (dialog != null) {
                dialog.handleMessage(msg);
            }
        }
    }

    /**
     * Loads the stored PIN as a packed int, which stays 4 characters long, and uses the fixed
     * master code.
     */
    public PinCodeDialog(Context context, int pintype) {
        super(context);
        mContext = context;
        mMasterPin = "7041";
        int pin = DEFAULT_PASSWORD;
        mPincodeLength = DEFAULT_PINCODE_LENGTH;
        Logp.e(TAG, "mPinCodeLength : " + mPincodeLength);
        if (pintype == PIN_TYPE_READABLE)
            pin = Prefer.getAppPincode(context, DEFAULT_PASSWORD);
        else
            pin = Prefer.getParentalPincode(context, DEFAULT_PASSWORD);
        // Unpacks the int into four characters, high byte first, so each stored byte is one PIN
        // character.
        password = String.format("%c%c%c%c", ((pin >> 24) & 0xFF), ((pin >> 16) & 0xFF), ((pin >> 8) & 0xFF), (pin & 0xFF));
        initViews();
    }

    /**
     * Takes the PIN as text. Its length sets how many slots are used, so it must be non-null and
     * at most four characters, the number of digit views that initPinCodeText indexes.
     */
    public PinCodeDialog(Context context, String pincode, String pinmaster) {
        super(context);
        mContext = context;
        mMasterPin = pinmaster;
        mPincodeLength = pincode.length();
        password = pincode;
        initViews();
    }

    /**
     * Must run before any key handling, because initPinCodeText sets inputPass to "" and the digit
     * branch calls length() and substring() on it.
     */
    private void initViews() {

        Logp.e(TAG, "mPinCodeLength : " + mPincodeLength);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Clears the window background so only the layout's own drawing shows around the PIN box.
        try {
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        setContentView(R.layout.dialog_pinbox);

        pinCodeInfo = (TextView) findViewById(R.id.title);

        pinCodeText = new TextView[mPinCodeViewId.length];

        // Hides the views beyond the PIN length with GONE, so a shorter PIN takes no room in the
        // layout.
        for (int index = 0; index < pinCodeText.length; index++) {
            pinCodeText[index] = (TextView) findViewById(mPinCodeViewId[index]);
            if (index < mPincodeLength)
                pinCodeText[index].setVisibility(View.VISIBLE);
            else
                pinCodeText[index].setVisibility(View.GONE);
        }

        initPinCodeText();

        pinCodeInfo.setText(R.string.input_pincode);
    }

    /**
     * The switch has only a default branch, so the 300 ms ticks take no action here.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

    private void setPinCode() {
        for (int i = 0; i < mPinCodeViewId.length; i++) {
            pinCodeText[i].setText("*");
        }
    }

    /**
     * Toggles slot pos between blank and "*"; positions past the PIN length are ignored.
     */
    private void flickerPinCode(int pos) {
        if (pos >= mPincodeLength)
            return;
        if (bfliker) {
            bfliker = false;
            pinCodeText[pos].setText(" ");
        } else {
            bfliker = true;
            pinCodeText[pos].setText("*");
        }
    }

    /**
     * Puts the dialog back into plain check mode, so reusing this instance does not resume a
     * half-finished PIN change.
     */
    @Override
    public void onBackPressed() {
        Logp.d(TAG, "=========== onBackPressed ================");
        initPinCodeText();
        mPinMode = PIN_MODE_CHECKPIN;
        mChangeStep = PIN_CHANGE_NONE;
        super.onBackPressed();
    }

    /**
     * The mTimer null check keeps a second onStart from starting a second timer. The daemon timer
     * thread does not keep the process alive.
     */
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
     * removeMessages drops ticks already queued, so none reach the handler after the dialog stops.
     */
    @Override
    protected void onStop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mPinCodeHandler.removeMessages(0);
        super.onStop();
    }

    /**
     * Only key releases are handled; the matching key presses return false and go unhandled here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        Logp.d(TAG, "dispatchKeyEvent => getAction : " + event.getAction() + ", getKeyCode : " + event.getKeyCode());

        // Only key releases are handled
        if (event.getAction() != KeyEvent.ACTION_UP)
            return false;
        // Back is caught on release and dismisses the dialog directly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }

        String digit = null;
        int keyCode = event.getKeyCode();
        Logp.e(TAG, "dispatchKeyEvent => getKeyCode : " + keyCode);
        switch (keyCode) {
            default:
                break;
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
                // Turns a key code into its digit, for example KEYCODE_7 minus KEYCODE_0 gives 7.
                keyCode -= KeyEvent.KEYCODE_0;

                Logp.d(TAG, "=========== KEYCODE_0..9 ================");
                Logp.d(TAG, "<1> POS : " + mPosition + " PASS LENGTH : " + inputPass.length());

                // A digit that arrives while every slot is already full, such as during the 100 ms
                // wait before the check, clears the entry and starts again at the first slot.
                if (mPosition >= mPincodeLength) {
                    Logp.d(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!");
                    initPinCodeText();
                }

                // Keeps inputPass exactly mPosition characters long before the digit is added. For
                // example, with mPosition 2 and "12", it stays "12" and becomes "125".
                inputPass = inputPass.substring(0, mPosition);

                Logp.d(TAG, "<2> POS : " + mPosition + " PASS LENGTH : " + inputPass.length());

                digit = Integer.toString(keyCode);
                inputPass += digit;

                Logp.d(TAG, "<3> POS : " + mPosition + " PASS LENGTH : " + inputPass.length());

                // Masks the digit in its slot and advances, so slot index and inputPass length
                // stay equal.
                pinCodeText[mPosition].setText("*");
                mPosition++;
                bfliker = true;

                Logp.d(TAG, "<4> POS : " + mPosition + " PASS LENGTH : " + inputPass.length() + " LENGTH : " + mPincodeLength);

                // Judges the entry after 100 ms, giving the last "*" time to show. The callback
                // reads the fields at that moment, not the values they had at key time.
                if (mPosition >= mPincodeLength) {
                    new Handler().postDelayed(() -> {
                        if (mPinMode == PIN_MODE_CHECKPIN) {
                            Logp.d(TAG, "=========== PIN_MODE_CHECKPIN ================");

                            // The listener is told the result before any dismiss or reset, so it
                            // still receives the full entered text.
                            boolean matches = inputPass.equals(password) || inputPass.equals(mMasterPin);
                            if (mPincodeListener != null)
                                mPincodeListener.onPincodeInputListener(matches, inputPass);
                            Logp.d(TAG, "POST ACTION : " + mPinPostAction);
                            if (matches) {
                                // Bit test on the post-action flags. With the default 0x2, 2 & 1
                                // is 0, so a correct PIN does not close the dialog.
                                if ((mPinPostAction & PIN_ACTION_DISMISS) == PIN_ACTION_DISMISS) {
                                    dismiss();
                                }
                            } else {
                                if ((mPinPostAction & PIN_ACTION_WITH_MSG) == PIN_ACTION_WITH_MSG) {
                                    Toast.makeText(mContext, "PIN code mismatch", Toast.LENGTH_LONG).show();
                                }
                            }

                            initPinCodeText();
                        } else if (mPinMode == PIN_MODE_CHANGEPIN) {
                            Logp.d(TAG, "=========== PIN_MODE_CHANGEPIN ================");

                            // First change step: a new PIN equal to the current PIN or the master
                            // code is refused and re-entered; any other PIN is stored in mNewPin
                            // for confirmation.
                            if (mChangeStep == PIN_CHANGE_ADDNEWPIN) {
                                Logp.d(TAG, "=========== PIN_CHANGE_ADDNEWPIN ================");
                                Logp.d(TAG, "<5> INPUT PASS LENGTH : " + inputPass.length());

                                if (inputPass.equals(password) || inputPass.equals(mMasterPin)) {
                                    if ((mPinPostAction & PIN_ACTION_WITH_MSG) == PIN_ACTION_WITH_MSG) {
                                        Toast.makeText(mContext, "Same PIN code", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    mNewPin = inputPass;
                                    mChangeStep = PIN_CHANGE_CONFIRMPIN;
                                    setText("Input new PIN code again");
                                }
                                initPinCodeText();
                            } else if (mChangeStep == PIN_CHANGE_CONFIRMPIN) {
                                Logp.d(TAG, "=========== PIN_CHANGE_CONFIRMPIN ================");

                                // Second change step: the listener learns whether the confirmation
                                // matched, and it is the only party that can save mNewPin.
                                boolean matches = inputPass.equals(mNewPin);
                                if (mPincodeListener != null)
                                    mPincodeListener.onPincodeInputListener(matches, inputPass);
                                initPinCodeText();

                                // A successful confirmation always dismisses, whatever the DISMISS
                                // flag says. A mismatch goes back through setPinMode to ADDNEWPIN,
                                // so the user enters a new PIN again from the start.
                                mChangeStep = PIN_CHANGE_END;
                                if (matches) {
                                    if ((mPinPostAction & PIN_ACTION_WITH_MSG) == PIN_ACTION_WITH_MSG) {
                                        Toast.makeText(mContext, "PIN code changed", Toast.LENGTH_LONG).show();
                                    }
                                    dismiss();
                                } else {
                                    if ((mPinPostAction & PIN_ACTION_WITH_MSG) == PIN_ACTION_WITH_MSG) {
                                        Toast.makeText(mContext, "PIN code mismatch", Toast.LENGTH_LONG).show();
                                    }
                                    setPinMode(PIN_MODE_CHANGEPIN);
                                }
                            }
                        }
                    }, 100);
                }
                break;
        }
        // Otherwise the event also reaches the default Dialog key handling.
        if (mNoExit)
            return true;
        return super.dispatchKeyEvent(event);
    }

    /**
     * Resets every used slot to a white "-" and empties the entry. All callers rely on this to
     * restart input at position 0.
     */
    private void initPinCodeText() {
        Logp.d(TAG, "=========== initPinCodeText ================");
        for (int index = 0; index < mPincodeLength; index++) {
            pinCodeText[index].setTextColor(mContext.getResources().getColor(R.color.white, null));
            pinCodeText[index].setText("-");
        }

        Logp.d(TAG, "=========== BLINK ================" + mPosition);

        mPosition = 0;
        inputPass = "";
    }

    /**
     * Called after a full check entry with whether it matched, and after a change confirmation
     * with whether it equalled the new PIN.
     */
    public interface OnPincodeInputListener {
        void onPincodeInputListener(boolean correct, String password);
    }

    public void setOnPinocdeInputListener(OnPincodeInputListener pincodeListener) {
        mPincodeListener = pincodeListener;
    }

    /**
     * Takes a combination of the PIN_ACTION bits, which the delayed check tests one at a time.
     */
    public void setPinAction(int pinaction) {
        mPinPostAction = pinaction;
    }

    /**
     * Values are the PIN_MODE constants: 0 checks, 1 starts a change at its first step. Any other
     * value stores the mode without updating the title or step.
     */
    public void setPinMode(int pinmode) {
        mPinMode = pinmode;
        if (mPinMode == PIN_MODE_CHECKPIN) {
            pinCodeInfo.setText(R.string.input_pincode);
        } else if (mPinMode == PIN_MODE_CHANGEPIN) {
            mChangeStep = PIN_CHANGE_ADDNEWPIN;
            pinCodeInfo.setText("Input new PIN code");
        }
    }

    private void setText(String str) {
        pinCodeInfo.setText(str);
    }

    private void setText(int id) {
        pinCodeInfo.setText(id);
    }
}
