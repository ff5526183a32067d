/*
 * Shows an EPG entry's title, time and scrollable description in a plain dialog that closes on
 * Back or Info. The views are bound in the constructor, so the setters can be called before
 * show().
 */
package com.android.siptv.stalker_iptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;

public class EpgInfoDialog extends Dialog {
    private Context mContext;
    private TextView mTimeView;
    private TextView mTitleView;
    private ScrollView mDescView;

    public EpgInfoDialog(Context context) {
        super(context);
        mContext = context;
        // Binding here rather than in onCreate means the setters below never see null views.
        initView();
    }

    private void initView(){
        this.setContentView(R.layout.layout_epg_info);
        mTitleView = findViewById(R.id.epg_title);
        mTimeView = findViewById(R.id.epg_time);
        mDescView = findViewById(R.id.channel_desc);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle to write into the layout's own title view instead of the
        // window title.
        mTitleView.setText(title);
    }

    public void setTime(CharSequence str) {
        mTimeView.setText(str);
    }

    public void setDescription(CharSequence str) {
        // A new TextView is added on every call. A ScrollView holds only one direct child, so this
        // must be called at most once per dialog.
        TextView tv = new TextView(mContext);
        tv.setTextColor(mContext.getResources().getColor(R.color.dialog_content));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        tv.setText(str);
        mDescView.addView(tv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // ADJUST_RESIZE shrinks the window when the soft keyboard appears instead of panning it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_INFO:
                // The key is still passed to super afterwards, so Back also goes through the
                // default cancel handling.
                dismiss();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
