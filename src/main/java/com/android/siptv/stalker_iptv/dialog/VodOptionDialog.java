/*
 * Shows a full-screen, see-through menu of four option buttons over a dimmed backdrop. All four
 * buttons share one focus listener, which repaints whichever button gains or loses focus. A
 * focused button takes the cursor colour saved in Prefer, and an unfocused one takes a fixed grey.
 * The focus-driven background is the only behaviour wired here.
 */
package com.android.siptv.stalker_iptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.Utils;

public class VodOptionDialog extends Dialog {
    private Button mConnectionBtn;
    private Button mRecordingBtn;
    private Button mOsdTimeoutBtn;
    private Button mPlayerChangeBtn;
    
    public VodOptionDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.dialog_vod_option);

        // The ARGB value 0xBB000000 is black with alpha 0xBB (187 of 255), so the screen behind
        // the dialog stays partly visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xBB000000));

        mConnectionBtn = (Button) findViewById(R.id.vod_option_connections_btn);
        mRecordingBtn = (Button) findViewById(R.id.vod_option_recordings_btn);
        mOsdTimeoutBtn = (Button) findViewById(R.id.vod_option_osd_timeout_btn);
        mPlayerChangeBtn = (Button) findViewById(R.id.vod_option_player_change_btn);

        // The listener is a field initializer, so it is already set before this constructor body
        // runs and is never null here.
        mConnectionBtn.setOnFocusChangeListener(onFocusChangeListener);
        mRecordingBtn.setOnFocusChangeListener(onFocusChangeListener);
        mOsdTimeoutBtn.setOnFocusChangeListener(onFocusChangeListener);
        mPlayerChangeBtn.setOnFocusChangeListener(onFocusChangeListener);


    }

    /**
     * One instance serves all four buttons and acts only on the view it is given, so adding a
     * button needs just one more setOnFocusChangeListener call.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Drawable drawable;
            if (hasFocus) {
                // Both branches tint the same selector drawable; only the colour differs, so focus
                // is shown purely by colour.
                drawable = Utils.getAppColorDrawable(getContext(), R.drawable.selector_dialog_button_bg, Prefer.getAppColorCursor(getContext()));
            } else {
                drawable = Utils.getAppColorDrawable(getContext(), R.drawable.selector_dialog_button_bg, "#555555");
            }
            // When Utils returns null, the button keeps whatever background it already had instead
            // of being cleared.
            if (drawable != null) {
                v.setBackground(drawable);
            }
        }
    };
}
