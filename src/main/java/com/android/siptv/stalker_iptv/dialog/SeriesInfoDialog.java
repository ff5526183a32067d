/*
 * Displays an episode's title and description in a scrolling dialog that closes on Back or Info.
 * The layout is set in the constructor, so setTitle and setDescription work before show.
 */
package com.android.siptv.stalker_iptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;

public class SeriesInfoDialog extends Dialog {

    private Context mContext = null;

    private TextView mTitleView;
    private ScrollView mDescView;

    public SeriesInfoDialog(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.layout_series_info);
        mTitleView = findViewById(R.id.episode_title);
        mDescView = findViewById(R.id.episode_desc);
    }

    /**
     * Writes into the layout's title view, not the window title, which stays unused.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    /**
     * Creates the text view in code with the dialog content colour at 21 sp. A ScrollView accepts
     * one direct child, so a second call on the same dialog fails.
     */
    public void setDescription(CharSequence description) {
        TextView textView = new TextView(mContext);
        textView.setTextColor(mContext.getResources().getColor(R.color.dialog_content));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        textView.setText(description);

        mDescView.addView(textView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Back and Info dismiss, and the key is still passed to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_INFO:
                dismiss();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
