/*
 * Shows a fullscreen translucent options panel whose eight buttons come from the
 * dialog_live_option layout. The constructor binds each button and gives all of them the same
 * focus listener. That listener tints the focused button with the app cursor color and the others
 * grey. No click listeners are attached in this class.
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

public class LiveOptionDialog extends Dialog {

    private Button mConnectionBtn;
    private Button mRecordingBtn;
    private Button mEpgTimeSetBtn;
    private Button mOsdTimeoutBtn;
    private Button mAudioChoiceBtn;
    private Button mSubtitleChoiceBtn;
    private Button mAspectRatioBtn;
    private Button mReportComplainBtn;

    /**
     * The background is rebuilt from the same selector on every focus change; a null drawable
     * leaves the old background in place.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Drawable drawable = null;
            if(hasFocus){
                drawable = Utils.getAppColorDrawable(getContext(), R.drawable.selector_dialog_button_bg, Prefer.getAppColorCursor(getContext()));
            }else{
                drawable = Utils.getAppColorDrawable(getContext(), R.drawable.selector_dialog_button_bg, "#555555");
            }
            if (drawable != null)
                v.setBackground(drawable);
        }
    };


    public LiveOptionDialog(Context context) {
        // The translucent fullscreen theme plus the background below gives a dark overlay that is
        // about 73 percent opaque (alpha 0xbb = 187) over the content behind.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        setContentView(R.layout.dialog_live_option);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xbb000000));
        // Every id must exist in the layout. A missing one makes findViewById return null, and the
        // listener setup below then throws.
        mConnectionBtn = (Button) findViewById(R.id.live_option_connections_btn);
        mRecordingBtn = (Button) findViewById(R.id.live_option_recordings_btn);
        mEpgTimeSetBtn = (Button) findViewById(R.id.live_option_epg_timeset_btn);
        mOsdTimeoutBtn = (Button) findViewById(R.id.live_option_osd_timeout_btn);
        mAudioChoiceBtn = (Button) findViewById(R.id.live_option_audio_choice_btn);
        mSubtitleChoiceBtn = (Button) findViewById(R.id.live_option_subtitle_choice_btn);
        mAspectRatioBtn = (Button) findViewById(R.id.live_option_aspect_ratio_choice_btn);
        mReportComplainBtn = (Button) findViewById(R.id.live_option_report_complain_btn);

        // The same listener instance serves all eight buttons, so changing its colors changes
        // every option at once.
        mConnectionBtn.setOnFocusChangeListener(onFocusChangeListener);
        mRecordingBtn.setOnFocusChangeListener(onFocusChangeListener);
        mEpgTimeSetBtn.setOnFocusChangeListener(onFocusChangeListener);
        mOsdTimeoutBtn.setOnFocusChangeListener(onFocusChangeListener);
        mAudioChoiceBtn.setOnFocusChangeListener(onFocusChangeListener);
        mSubtitleChoiceBtn.setOnFocusChangeListener(onFocusChangeListener);
        mAspectRatioBtn.setOnFocusChangeListener(onFocusChangeListener);
        mReportComplainBtn.setOnFocusChangeListener(onFocusChangeListener);

    }
}
