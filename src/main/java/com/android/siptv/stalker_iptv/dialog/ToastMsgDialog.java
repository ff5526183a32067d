/*
 * A full-screen, title-less dialog anchored to the top of the screen that shows a text message and
 * one OK button. The constructor builds the window and finds the views, so callers can call
 * seMessage, setOkButton and setFocusButton right after construction and before show(). The OK
 * button hands clicks to a DialogInterface.OnClickListener with which set to 0, and swaps its
 * background tint when focus changes.
 */
package com.android.siptv.stalker_iptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.Utils;

public class ToastMsgDialog extends Dialog {

    private static final String TAG = ToastMsgDialog.class.getSimpleName();

    private Context mContext;
    private TextView mMessageView;
    private Button mOkButton;

    private DialogInterface.OnClickListener mOkClickListener=null;

    /**
     * Tints the shared button selector drawable. A focused button uses the cursor colour from
     * Prefer, and an unfocused one uses a fixed colour string, so the highlight follows D-pad
     * focus.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Drawable image = null;
            if (hasFocus) {
                image = Utils.getAppColorDrawable(getContext(), R.drawable.selector_general_button,
                        Prefer.getAppColorCursor(getContext()));
            } else {
                image = Utils.getAppColorDrawable(getContext(), R.drawable.selector_general_button,
                        "#1fffffff");
            }
            // If no drawable is produced, the view keeps its current background instead of losing
            // it.
            if (image != null) {
                v.setBackground(image);
            }
        }
    };

    public ToastMsgDialog(Context context) {
        super(context);
        mContext = context;
        // The views are set up here rather than in onCreate, so the setters work on a dialog that
        // has not been shown yet.
        initViews();
    }

    private void initViews() {
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If there is no window, the exception is only logged and setup goes on.
        try {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setGravity(Gravity.TOP);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        setCancelable(true);
        setContentView(R.layout.layout_message_box);

        // Stretches the window to the full display size. For example, a 1920x1080 display gives
        // params of width 1920 and height 1080.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width =  size.x;
        params.height = size.y ;
        getWindow().setAttributes(params);

        mMessageView = (TextView)findViewById(R.id.text);
        mOkButton = (Button)findViewById(R.id.ok_button);
        // Forced visible because setFocusButton only moves focus to a visible button.
        mOkButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void seMessage(String message) {
        mMessageView.setVisibility(View.VISIBLE);
        mMessageView.setText(message);
    }

    /**
     * Resolves the string through the context given to the constructor, then uses the String
     * overload.
     */
    public void setOkButton(int textId, final OnClickListener listener) {
        setOkButton(mContext.getString(textId), listener);
    }

    public void setOkButton(String title, final OnClickListener listener) {
        mOkButton.setText(title);
        // The click wrapper reads this field when the click happens. With a null listener, a click
        // does nothing, and the dialog stays open because nothing here calls dismiss.
        mOkClickListener = listener;
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOkClickListener != null) {
                    mOkClickListener.onClick(ToastMsgDialog.this, 0);
                }
            }
        });
        // Focus tinting is attached only here, so until setOkButton is called the button keeps the
        // background from its layout.
        mOkButton.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * Only id 0, the OK button, is handled, and other values are ignored.
     */
    public void setFocusButton(int viewId) {
        switch (viewId) {
            case 0:
                if (mOkButton != null && (mOkButton.getVisibility() == View.VISIBLE)) {
                    mOkButton.requestFocus();
                }
                break;
        }
    }
}
