/*
 * Builds a full-screen settings menu over a partly transparent black backdrop. It has five buttons
 * and a badge that shows a count such as the version difference passed in. A shared focus listener
 * recolours whichever button gains or loses focus, using the app's cursor colour from preferences
 * when focused. setAlarmNum and clearAlarmNum can update the badge after construction.
 */
package com.android.siptv.stalker_iptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.Utils;

public class SettingOptionDialog extends Dialog {

    private static final String TAG = SettingOptionDialog.class.getSimpleName();

    private TextView mAlarmNum;
    private Button mUpdateBtn;

    /**
     * Shared by all five buttons: the focused one gets the preference cursor colour and the others
     * a fixed colour. A null drawable leaves the current background unchanged.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Drawable drawable;
            if (hasFocus) {
                drawable = Utils.getAppColorDrawable(getContext(), R.drawable.selector_dialog_button_bg, Prefer.getAppColorCursor(getContext()));
            } else {
                drawable = Utils.getAppColorDrawable(getContext(), R.drawable.selector_dialog_button_bg, "#555555");
            }
            if (drawable != null) {
                view.setBackground(drawable);
            }
        }
    };
    private Button mLanguageBtn;
    private Button mPinChangeBtn;
    private Button mPlayerSettingBtn;
    private Button mUrlImportBtn;

    public SettingOptionDialog(Context context, int alarmNum) {
        // Translucent full-screen theme without a title bar; the backdrop colour is set on the
        // window below.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        Logp.e(TAG, "Version Difference =======> " + alarmNum);

        setContentView(R.layout.dialog_setting_option); // content view resource

        mAlarmNum = findViewById(R.id.update_alarm);
        // Moves the badge to the end of its parent's child order, so it draws over the buttons it
        // overlaps.
        mAlarmNum.bringToFront();

        getWindow().setBackgroundDrawable(new ColorDrawable(0xBB000000));

        // Zero or a negative count hides the badge.
        if (alarmNum > 0) setAlarmNum(alarmNum);
        else clearAlarmNum();

        mUpdateBtn = findViewById(R.id.setting_menu_update_btn);
        mLanguageBtn = findViewById(R.id.setting_menu_menu_language_btn);
        mPinChangeBtn = findViewById(R.id.setting_menu_pin_change_btn);
        mUrlImportBtn = findViewById(R.id.setting_menu_url_import_usb_btn);
        mPlayerSettingBtn = findViewById(R.id.setting_menu_player_setting_btn);

        mUpdateBtn.setOnFocusChangeListener(onFocusChangeListener);
        mLanguageBtn.setOnFocusChangeListener(onFocusChangeListener);
        mPinChangeBtn.setOnFocusChangeListener(onFocusChangeListener);
        mUrlImportBtn.setOnFocusChangeListener(onFocusChangeListener);
        mPlayerSettingBtn.setOnFocusChangeListener(onFocusChangeListener);

    }

    public void setAlarmNum(int alarmNum) {
        Logp.e(TAG, "Version Difference =======> " + alarmNum);
        mAlarmNum.setText(String.valueOf(alarmNum));
        mAlarmNum.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the badge's space in the layout, so the buttons around it do not shift.
     */
    public void clearAlarmNum() {
        mAlarmNum.setText("");
        mAlarmNum.setVisibility(View.INVISIBLE);
    }
}
