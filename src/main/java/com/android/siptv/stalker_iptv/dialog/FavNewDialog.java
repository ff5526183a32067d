/*
 * Asks for a new favourite group name. The left button saves it and closes the dialog, and the
 * right button only closes it. setOnApplyListener returns the dialog for chaining. The listener is
 * read only on save, so it can be set at any time before the click.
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.util.Logp;

import java.util.Objects;

public class FavNewDialog extends Dialog {
    private static final String TAG = "FavNewDialog";
    private Context mContext;
    private EditText mNewFavName;
    private Button btnLeft, btnRight;

    private Handler mHandler;
    private FavNewDialog.OnApplyInterface mListener = null;
    private String mFavGroupName = "";

    public interface OnApplyInterface{
        void onApply(String favGroupName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window lets the layout's own background and shape show.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before content is added, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);

        setContentView(R.layout.fragment_dialog_fav_group);
        mHandler = new Handler();

        // When the text field gains focus, the caret jumps to the end; for a name "News" it lands
        // at index 4.
        View.OnFocusChangeListener focusChangeListener = (view, hasFocus) -> {
            Logp.e(TAG, "onFocusChange : " + hasFocus);
            if (hasFocus && view instanceof EditText) {
                EditText editText = (EditText)view;
                editText.setSelection(editText.length());
                Logp.e(TAG, "onFocusChange : move cursor to the end ");
            }
        };
        mNewFavName = findViewById(R.id.add_fav_name);
        btnLeft = findViewById(R.id.dialog_left_btn);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContents(true);
            }
        });
        btnRight = findViewById(R.id.dialog_right_btn);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mNewFavName.setOnFocusChangeListener(focusChangeListener);
        // The Done action moves focus to the save button and hides the keyboard. Returning false
        // keeps the default editor handling.
        mNewFavName.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                Logp.e(TAG, ">> Name Created");
                btnLeft.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mNewFavName.getWindowToken(), 0);
            }
            return false;
        });
    }

    public FavNewDialog(Context context) {
        super(context);
        mContext = context;

    }

    public FavNewDialog setOnApplyListener(FavNewDialog.OnApplyInterface listener){
        mListener = listener;
        return this;
    }

    /**
     * The dismiss flag lets a caller save without closing; the only caller here passes true.
     */
    private void saveContents(boolean dismiss){
        mFavGroupName = mNewFavName.getText().toString();
        // An empty name is only logged. It is still shown in the toast and passed to the listener,
        // so the listener must handle an empty string.
        if(mFavGroupName.isEmpty()){
            Logp.e(TAG, "default favorite name >> " + mFavGroupName);
        }
        Logp.showToast(mContext, "New group " + mFavGroupName + " saved");
        if (mListener != null) mListener.onApply(mFavGroupName);
        if(dismiss){
            dismiss();
        }
    }

}
