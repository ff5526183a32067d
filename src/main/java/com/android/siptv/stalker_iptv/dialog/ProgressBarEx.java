/*
 * A cancelable loading dialog with a transparent window, a progress view and an optional message
 * line. The constructors inflate the layout at once, so updateMessage may be called before the
 * dialog is shown. show and dismiss also switch the loading view's visibility and add dimming
 * behind the window.
 */
package com.android.siptv.stalker_iptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;

public class ProgressBarEx extends Dialog {
    private String mTextMsg;

    private View mView;
    private TextView mLoadingText;
    private ProgressBar mLoadingBar;

    public ProgressBarEx(Context context, String msg) {
        super(context);
        this.mTextMsg = msg;
        // The layout is set in the constructor, so the view fields are ready before onCreate or
        // show.
        initView();
        setCancelable(true);
    }

    public ProgressBarEx(Context context, boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener, String msg) {
        super(context, cancelable, cancelListener);
        this.mTextMsg = msg;
        initView();
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    private void initView() {
        setContentView(R.layout.layout_dialog_progress); // content view resource
        mView = this.findViewById(R.id.ivLoadingBar);
        mLoadingBar = this.findViewById(R.id.ivLoadingImg);
        mLoadingText = this.findViewById(R.id.tvMsg);
        // A null or empty message leaves the text view's visibility as the layout defines it.
        if (this.mTextMsg != null && mTextMsg.length() > 0) {
            mLoadingText.setText(this.mTextMsg);
            mLoadingText.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Null or empty text is ignored, so the previous message stays on screen.
     */
    public void updateMessage(String msg) {
        if (msg != null && msg.length() > 0) {
            mLoadingText.setText(msg);
            mLoadingText.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Dimming is added after super.show(), once the window is showing.
     */
    @Override
    public void show() {
        super.show();
        mView.setVisibility(View.VISIBLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mView.setVisibility(View.GONE);
    }
}
