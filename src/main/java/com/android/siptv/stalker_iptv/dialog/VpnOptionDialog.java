/*
 * Asks the user whether the VPN should be on, through a single switch that starts from the value
 * stored in Prefer. The chosen state is kept in mChecked. The left button hands that value to the
 * registered OnApplyInterface and then closes the dialog. The right button closes it without
 * reporting anything. A caller should register its listener through setOnApplyListener before the
 * user presses the left button.
 */
package com.android.siptv.stalker_iptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.util.Prefer;

import java.util.Objects;

public class VpnOptionDialog extends Dialog {
    private static final String TAG = "VpnOptionDialog";

    private Context mContext;
    private Handler mHandler;
    private Button mBtnLeft;
    private Button mBtnRight;
    private SwitchCompat mSwitchVpnOption;
    private OnApplyInterface mListener = null;
    /**
     * Starts false and changes only when the switch fires its change listener, so it holds the
     * switch state only after at least one change.
     */
    private boolean mChecked;

    public VpnOptionDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The transparent window background lets only the layout's own drawn shape show around the
        // content.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(true);
        setContentView(R.layout.dialog_vpn_option);
        mHandler = new Handler();
        mSwitchVpnOption = findViewById(R.id.switch_vpn_option);
        // The new state reaches mChecked 10 ms after each toggle, posted on the Handler created in
        // onCreate on the main thread.
        mSwitchVpnOption.setOnCheckedChangeListener((compoundButton, b)  -> mHandler.postDelayed(() -> mChecked = b, 10));
        // CompoundButton fires its listener only when the checked state actually changes. The
        // stored value therefore reaches mChecked only if it differs from the layout's initial
        // state.
        mSwitchVpnOption.setChecked(Prefer.isVpnConnect(mContext));

        mBtnLeft = findViewById(R.id.dialog_left_btn);
        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, the left button just dismisses, like the right one.
                if (mListener != null) mListener.onApply(mChecked);
                dismiss();
            }
        });

        mBtnRight = findViewById(R.id.dialog_right_btn);
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Returns this so the call can be chained onto the constructor before show().
     */
    public VpnOptionDialog setOnApplyListener(OnApplyInterface listener) {
        mListener = listener;
        return this;
    }
    public interface OnApplyInterface {
        void onApply(boolean checked);
    }
}
