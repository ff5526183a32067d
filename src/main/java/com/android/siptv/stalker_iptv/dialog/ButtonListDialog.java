/*
 * Shows a fullscreen translucent dialog with a title and a container of buttons that callers add
 * one at a time before showing it. Buttons appear in the order the add methods are called.
 * Clicking any button runs its optional Runnable and then dismisses the dialog. Every button
 * shares one focus listener, which gives the focused button the app's cursor color and every other
 * button a grey background. The three add methods differ only in the layout they inflate and in
 * whether the current button's text is recolored.
 */
package com.android.siptv.stalker_iptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.Utils;

public class ButtonListDialog extends Dialog {
    private static final String TAG = "ButtonListDialog";
    private ViewGroup mViewGroup;
    private LayoutInflater mInflater;

    /**
     * Shared by every added button. It rebuilds the background from the same selector, tinted with
     * the preference cursor color when focused and with a fixed grey when not. If Utils returns
     * null, the existing background is kept.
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

    public ButtonListDialog(Context context, int titleResId) {
        // Resolves the string resource and delegates, so both constructors build the same view.
        this(context, context.getString(titleResId));
    }

    public ButtonListDialog(Context context, final String title) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.dialog_button_list);
        // Alpha 0xbb is 187 of 255, so the content behind shows through a dark overlay that is
        // about 73 percent opaque.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xbb000000));
        ( (TextView) findViewById(R.id.dialog_title)).setText(title);
        // All add methods append to this container, so the layout must define linear_root.
        mViewGroup = (ViewGroup) findViewById(R.id.linear_root);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addNoHighlightButton(final String title, final Runnable onSelected, boolean isCurrent) {
        // Passing the container with attachToRoot false lets it supply layout params, while the
        // button is attached only later by the explicit addView.
        final Button button = (Button) mInflater.inflate(R.layout.dialog_button, mViewGroup, false);
        button.setText(title);
        // The callback runs before dismiss, so it can still read the dialog's state; a null
        // callback only closes the dialog.
        button.setOnClickListener(v -> {
            if (onSelected != null) {
                onSelected.run();
            }
            dismiss();
        });
        button.setOnFocusChangeListener(onFocusChangeListener);
        // Make sure the first button is focused.
        if (isCurrent || mViewGroup.getChildCount() == 0) {
            // Focus is requested before addView, so the child count does not yet include this
            // button. With no current button, only the first button (count 0) requests focus. A
            // later current button requests focus again after it.
            button.requestFocus();
        }
        mViewGroup.addView(button);
    }

    public void addNoHighlightButton(final int strResId, final Runnable onSelected, boolean isCurrent) {
        // Same as the String overload, with the label looked up from resources.
        addNoHighlightButton(getContext().getString(strResId), onSelected, isCurrent);
    }

    public void addButton(final String title, final Runnable onSelected, boolean isCurrent) {
        final Button button = (Button) mInflater.inflate(R.layout.dialog_button, mViewGroup, false);
        button.setText(title);
        button.setOnClickListener(v -> {
            if (onSelected != null) {
                onSelected.run();
            }
            dismiss();
        });
        button.setOnFocusChangeListener(onFocusChangeListener);
        // Make sure the first button is focused.
        if (isCurrent || mViewGroup.getChildCount() == 0) {
            button.requestFocus();
        }
        // Only this variant recolors the current entry's text with a fixed color. The other two
        // variants mark the current entry with focus alone.
        if(isCurrent){
            button.setTextColor(Color.parseColor("#ffffe400"));
        }
        mViewGroup.addView(button);
    }

    public void addButton(final int strResId, final Runnable onSelected, boolean isCurrent) {
        addButton(getContext().getString(strResId), onSelected, isCurrent);
    }


    public void addSmallButton(final String title, final Runnable onSelected, boolean isCurrent) {
        // Behaves like addNoHighlightButton but inflates the smaller button layout.
        final Button button = (Button) mInflater.inflate(R.layout.dialog_small_button, mViewGroup, false);
        button.setText(title);
        button.setOnClickListener(v -> {
            if (onSelected != null) {
                onSelected.run();
            }
            dismiss();
        });
        button.setOnFocusChangeListener(onFocusChangeListener);
        // Make sure the first button is focused.
        if (isCurrent || mViewGroup.getChildCount() == 0) {
            button.requestFocus();
        }
        mViewGroup.addView(button);
    }

    public void addSmallButton(final int strResId, final Runnable onSelected, boolean isCurrent) {
        addSmallButton(getContext().getString(strResId), onSelected, isCurrent);
    }
}
