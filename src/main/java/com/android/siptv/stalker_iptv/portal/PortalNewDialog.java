/*
 * Builds a dialog that edits one Portal in place: onCreate fills the views from the Portal given
 * to setPortal and wires the switches and keyboard actions, and the left button runs saveContents,
 * which checks the URL, writes the fields back and hands the Portal to the OnApplyInterface
 * listener. Switch changes run through a Handler about 10 ms later. Some of them write to the
 * Portal or to PortalManager at once, without waiting for a save. For type 1 portals, a picker
 * copies a chosen .m3u or .m3u8 file into app media storage and points the URL at that copy.
 * setPortal and the text setters must be called before the dialog is first shown, because onCreate
 * reads them.
 */
package com.android.siptv.stalker_iptv.portal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.dialog.ButtonListDialog;
import com.android.siptv.stalker_iptv.util.FileManager;
import com.android.siptv.stalker_iptv.util.Files;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.StorageFileListTask;
import com.android.siptv.stalker_iptv.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * Holds the Portal reference rather than a copy, so changes made by the switch handlers reach the
 * caller's object even if the dialog is cancelled.
 */
public class PortalNewDialog extends Dialog {
    private static final String TAG = PortalNewDialog.class.getSimpleName();

    /**
     * Taken from the Portal id in onCreate and used for the default name in saveContents and for
     * logging.
     */
    private int mPortalNo;
    private Button btnLeft, btnRight;
    /**
     * Both texts stay empty strings unless their setters run before onCreate.
     */
    private String mTitleText = "";
    private String mButtonText = "";
    private EditText mEvname, mEvUrl;
    private ImageButton btnOpenM3U;

    private TextView mTitle, mTextChannelNumber;
    private SwitchCompat mSwitchGroupNumber, mSwitchInputUserPass;
    private TextView mTextInputUserPass;

    private SwitchCompat mSwitchHideUrl;
    private TextView mTextHideUrl;

    private SwitchCompat mSwitchIdOption;
    private TextView mMacPrefix;

    private TextView mPasswordLabel;
    private TextView mUserNameLabel;
    private EditText mPasswordValue;
    private EditText mUserNameValue;
    private TextView mPortalName;
    private TextView mPortalAddress;

    private Context mContext;
    private Activity mActivity;

    /**
     * Stays null until setOnApplyListener; saveContents skips the callback in that case.
     */
    private OnApplyInterface mListener = null;

    /**
     * Created in onCreate on the thread that builds the dialog, so every delayed switch action
     * runs on that same thread.
     */
    private Handler mHandler;

    private Portal mPortal;

    /**
     * ownerActivity is used only to show the custom toasts from the M3U file picker.
     */
    public PortalNewDialog(Context context, Activity ownerActivity) {
        super(context);
        mContext = context;
        mActivity = ownerActivity;
    }

    /**
     * Must be called before onCreate, which reads mPortal without a null check.
     */
    public void setPortal(Portal portal) {
        this.mPortal = portal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For dialog background transparent to Fragment
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);

        setContentView(R.layout.fragment_dialog_portal);

        mHandler = new Handler();

        // Moves the cursor to the end whenever an EditText gains focus, so typing appends to the
        // stored text instead of inserting wherever focus landed.
        View.OnFocusChangeListener focusChange = (v, hasFocus) -> {
            Logp.e(TAG, "onFocusChange : " + hasFocus);
            if (hasFocus && v instanceof EditText) {
                EditText et = (EditText) v;
                et.setSelection(et.length());
                Logp.e(TAG, "onFocusChange : move cursor to the end ");
            }
        };

        mTitle = findViewById(R.id.portal_title);
        mTitle.setText(mTitleText);

        mEvname = findViewById(R.id.name);
        mEvUrl = findViewById(R.id.url);


        mTextInputUserPass = findViewById(R.id.text_input_user_pass);
        // The username and password switch and its label appear only for type 0 portals.
        mTextInputUserPass.setVisibility(mPortal.getType() == 0 ? View.VISIBLE : View.GONE);
        mSwitchInputUserPass = findViewById(R.id.switch_input_user_pass);
        mSwitchInputUserPass.setVisibility(mPortal.getType() == 0 ? View.VISIBLE : View.GONE);

        mSwitchGroupNumber = findViewById(R.id.switch_group_number);
        // Writes straight into the Portal; registered before setChecked, so a stored true value
        // fires once and writes the same value back.
        mSwitchGroupNumber.setOnCheckedChangeListener((buttonView, isChecked) ->
                mHandler.postDelayed(() -> mPortal.setGroupChannelNumber(isChecked), 10));
        mSwitchGroupNumber.setChecked(mPortal.isGroupChannelNumber());

        PortalManager portalManager = PortalManager.getInstance(mContext);
        final int type = mPortal.getType();
        final int id = mPortal.getId();

        mSwitchIdOption = findViewById(R.id.switch_id_option);
        mMacPrefix = findViewById(R.id.prefix_id_option);
        String macPrefix = portalManager.getPortalMacPrefix(type, id);
        Logp.d(TAG, "Type : " + type + ", Portal : " + id + " MAC Prefix ==> " + macPrefix);
        mMacPrefix.setText(macPrefix);
        // The switch is on only when the stored prefix starts with the first of the two prefixes;
        // every other stored value shows the switch off.
        mSwitchIdOption.setChecked(macPrefix.startsWith("00:1B:1C"));
        // Registered after the initial setChecked, so opening the dialog does not write a prefix.
        // Each later toggle saves a prefix to PortalManager at once, whether or not the user
        // saves.
        mSwitchIdOption.setOnCheckedChangeListener((buttonView, isChecked) -> mHandler.postDelayed(() -> {
            if (isChecked) {
                portalManager.setPortalMacPrefix(type, id, "00:1B:1C");
                mMacPrefix.setText("00:1B:1C");
            } else {
                portalManager.setPortalMacPrefix(type, id, "00:1A:79");
                mMacPrefix.setText("00:1A:79");
            }
        }, 10));

        // Flips the username label's current visibility instead of reading isChecked, and applies
        // that one value to all four credential views so they always change together.
        mSwitchInputUserPass.setOnCheckedChangeListener((buttonView, isChecked) -> mHandler.postDelayed(() -> {
            int visibility = mUserNameLabel.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE;
            mUserNameLabel.setVisibility(visibility);
            mPasswordLabel.setVisibility(visibility);
            mUserNameValue.setVisibility(visibility);
            mPasswordValue.setVisibility(visibility);
        }, 10));
        // These lookups follow the listener registration, which is fine because the listener body
        // runs only after its 10 ms delay.
        mUserNameLabel = findViewById(R.id.username_label);
        mPasswordLabel = findViewById(R.id.password_label);

        mPortalName = findViewById(R.id.portal_name);
        mPortalAddress = findViewById(R.id.portal_address);

        mUserNameValue = findViewById(R.id.username_value);
        mUserNameValue.setText(mPortal.getUsername());
        mUserNameValue.setOnFocusChangeListener(focusChange);
        mPasswordValue = findViewById(R.id.password_value);
        mPasswordValue.setText(mPortal.getPassword());
        mPasswordValue.setOnFocusChangeListener(focusChange);
        if (mPortal.getType() == 0) {
            mPortalName.setText(R.string.settings_portal_name);
            mPortalAddress.setText(R.string.settings_portal_addr);
        } else {
            mPortalName.setText(R.string.settings_m3u_portal_name);
            mPortalAddress.setText(R.string.settings_m3u_portal_addr);
        }
        // Turns the switch on when either stored credential is non-empty; through the listener
        // above, this shows the four credential views.
        if (!TextUtils.isEmpty(mPortal.getUsername()) || !TextUtils.isEmpty(mPortal.getPassword())) {
            mSwitchInputUserPass.setChecked(true);
        }

        mTextHideUrl = findViewById(R.id.text_hide_url);
        mTextHideUrl.setText(mPortal.getType() == 0 ? R.string.label_hide_portal_url : R.string.label_hide_playlist_url);
        mSwitchHideUrl = findViewById(R.id.switch_hide_url);
        // doAuthUrl resets the field to the stored URL, so any text already in the field is read
        // first and put back. For example, if the field holds an edited URL, the toggle re-masks
        // it and keeps that edit.
        mSwitchHideUrl.setOnCheckedChangeListener((buttonView, isChecked) -> mHandler.postDelayed(() -> {
            String typedUrl = mEvUrl.getText().toString();
            doAuthUrl(mPortal);
            if (!typedUrl.isEmpty()) {
                mEvUrl.setText(typedUrl);
            }
        }, 10));
        // Set after the listener is registered, so a stored hide flag of true runs the masking
        // pass once.
        mSwitchHideUrl.setChecked(mPortal.isHideUrl());

        // Auto-inserted portals lock the hide switch. Otherwise it is enabled only when no PIN
        // code is stored; with a PIN code its enabled state is left untouched.
        if (mPortal.isAutoInsert()) {
            mSwitchHideUrl.setEnabled(false);
            Logp.d(TAG, "Auto inserted Portal ");
        } else {
            String code = loadCode(mPortal.getId());
            if (code.isEmpty()) {
                mSwitchHideUrl.setEnabled(true);
                Logp.d(TAG, "Manual inserted Portal ");
            }
        }

        // left button
        btnLeft = findViewById(R.id.dialog_left_btn);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveContents closes the dialog only when the URL passes validation; otherwise
                // the dialog stays open.
                saveContents(true);
            }
        });
        btnLeft.setText(mButtonText);
        // right button
        btnRight = findViewById(R.id.dialog_right_btn);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // ImageButton OpenM3U file
        btnOpenM3U = findViewById(R.id.dialog_open_m3u_btn);
        // The M3U file picker button is offered only for type 1 portals.
        if (mPortal.getType() == 1) {
            btnOpenM3U.setVisibility(View.VISIBLE);
            btnOpenM3U.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCopyM3uFile();
                }
            });
        } else {
            btnOpenM3U.setVisibility(View.GONE);
        }

        mPortalNo = mPortal.getId();
        mEvname.setOnFocusChangeListener(focusChange);
        // Done on the name field moves focus to the URL field; returning false lets the default
        // action handling run as well.
        mEvname.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mEvUrl.requestFocus();
            }
            return false;
        });

        String key = mPortal.getTitle();
        if (key != null && !key.isEmpty()) {
            Logp.e(TAG, "portal name");
            mEvname.setText(key);
        }

        mEvUrl.setOnFocusChangeListener(focusChange);
        // Focus moves to the next control for the portal type, which is a switch in both cases, so
        // the soft keyboard is hidden as well.
        mEvUrl.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (mPortal.getType() == 0) {
                    mSwitchInputUserPass.requestFocus();
                } else {
                    mSwitchHideUrl.requestFocus();
                }
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEvUrl.getWindowToken(), 0);
            }
            return false;
        });

        // Sets the same focus listener a second time; only the editor action listener is new.
        mUserNameValue.setOnFocusChangeListener(focusChange);
        mUserNameValue.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mPasswordValue.requestFocus();
            }
            return false;
        });
        mPasswordValue.setOnFocusChangeListener(focusChange);
        mPasswordValue.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mSwitchHideUrl.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPasswordValue.getWindowToken(), 0);
            }
            return false;
        });

        // first display of the url
        doAuthUrl(mPortal);

        //Auto focus to end of line
        if (mEvUrl.length() > 0)
            mEvUrl.setSelection(mEvUrl.length());

    }

    /**
     * Returns this for chaining; the value is read only at apply time, so it may be set at any
     * point before a save.
     */
    public PortalNewDialog setOnApplyListener(OnApplyInterface listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Read in onCreate only, so calling it after the dialog is first shown has no visible effect.
     */
    public PortalNewDialog setTitleText(String text) {
        this.mTitleText = text;
        return this;
    }

    public PortalNewDialog setLeftButtonText(String text) {
        this.mButtonText = text;
        return this;
    }

    /*
     * M3U file Custom
     * */
    private void doCopyM3uFile() {
        // StorageFileListTask reports a success flag and the matching paths. An empty list with
        // success false is shown as missing storage, and an empty list with success true as no
        // playlist found. Otherwise a list dialog gets one button per file, and the last argument
        // is true only for the first entry.
        Logp.e(TAG, ">>>>> doCopyM3uFile");
        new StorageFileListTask((success, paths) -> {
            if (paths.size() == 0) {
                if (!success) {
                    Logp.e(TAG, "No USB Storage. Please insert");
                    Utils.showCustomToast(mActivity, mContext.getString(R.string.import_error_no_usb));
                } else {
                    // success
                    Logp.e(TAG, "Not found .m3u file");
                    Utils.showCustomToast(mActivity, mContext.getString(R.string.import_error_no_file, ".m3u"));
                }
            } else {
                ButtonListDialog m3uDialog = new ButtonListDialog(mContext, R.string.movielist_url);
                for (int i = 0; i < paths.size(); i++) {
                    String m3uPath = paths.get(i);
                    // Keeps the text after the last slash, so "/a/b/list.m3u" becomes "list.m3u";
                    // a path with no slash stays whole because lastIndexOf returns -1.
                    String filename = m3uPath.substring(m3uPath.lastIndexOf("/") + 1);
                    m3uDialog.addNoHighlightButton(filename, () -> {
                        try {
                            File extStorageDirectory = Files.getOutputMediaPath(mContext);
                            if (extStorageDirectory != null) {
                                // The file is copied aside first and any existing file is replaced
                                // only after that copy returns. The portal URL is changed only
                                // after the copy returns, so a throwing copy leaves the URL as it was.
                                String filePath = extStorageDirectory.getAbsolutePath() + File.separator + filename;
                                String tmpPath = filePath + ".tmp";
                                if (!FileManager.copy(m3uPath, tmpPath)) {
                                    // Removes any partial temp file before failing, so no temp
                                    // file is left beside the target.
                                    Files.deleteFile(tmpPath);
                                    throw new IOException("copy failed: " + m3uPath);
                                }
                                // The old file at the target path is removed before the rename,
                                // since renameTo can fail when the target already exists.
                                Files.deleteFile(filePath);
                                if (!new File(tmpPath).renameTo(new File(filePath))) {
                                    throw new IOException("rename failed: " + filePath);
                                }
                                // Only the Portal URL is changed here; the title and the other
                                // fields are still written only by saveContents.
                                mPortal.setUrl(filePath);
                                doClearTextUrl(mPortal);

                                Logp.e(TAG, ">>>>> No=" + mPortalNo + ", name=" + mEvname.getText().toString() + ", path=" + filePath);
                            }
                        } catch (Exception e) {
                            // Any failure is only logged: the user sees no message, and the Portal
                            // URL keeps its old value.
                            Logp.e(TAG, e.getLocalizedMessage());
                        }
                    }, i == 0);
                }
                m3uDialog.show();
            }
        }).execute(new String[]{".m3u", ".m3u8"});
    }

    /**
     * A null or empty stored URL leaves the field as it is. When Utils.isEmptyPortalUrl accepts
     * the URL, the text is still set but the masking mode is not changed.
     */
    private void doAuthUrl(Portal portal) {
        String portalUrl = portal.getUrl();
        if (portalUrl != null && portalUrl.length() > 0) {
            if (Logp.LOGGING_ENABLED) {
                Logp.showToast(mContext, "[URL] : " + portalUrl);
            }

            if (!Utils.isEmptyPortalUrl(portalUrl)) {
                // masked unless there is no PIN code and hiding is off
                if (loadCode(mPortal.getId()).isEmpty() && mSwitchHideUrl.isChecked() == false) {
                    mEvUrl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                    mEvUrl.setTransformationMethod(null);
                } else {
                    mEvUrl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEvUrl.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                }
            }
            mEvUrl.setText(portalUrl);
        }
    }

    /**
     * Shows the copied file path unmasked and switches hiding off. If the switch was on, its
     * listener then runs doAuthUrl after 10 ms, which masks the field again when a PIN code is
     * stored.
     */
    private void doClearTextUrl(Portal portal) {
        String portalUrl = portal.getUrl();
        Logp.v(TAG, "Url ==> " + portalUrl);

        if (Utils.isEmptyPortalUrl(portalUrl) == false) {
            mPortal.setHideUrl(false);
            mSwitchHideUrl.setChecked(mPortal.isHideUrl());

            mEvUrl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
            mEvUrl.setTransformationMethod(null);
            mEvUrl.setText(portalUrl);
        }
    }

    /**
     * Saves only when checkPortalUrl passes. An empty name becomes the default name plus the
     * portal number, e.g. the default name followed by " 3" for portal 3.
     */
    private void saveContents(boolean finish) {
        String portalUrl = mEvUrl.getText().toString();
        String portalName = mEvname.getText().toString();

        if (portalName == null || portalName.isEmpty()) {
            portalName = mContext.getResources().getString(R.string.default_portalname) + " " + mPortalNo;
            Logp.e(TAG, "default portal name >> " + portalName);
        }

        if (checkPortalUrl(portalUrl)) {
            mPortal.setTitle(portalName);
            mPortal.setUrl(portalUrl);
            // The expiry is cleared on every save, whether or not the URL changed.
            mPortal.setExpire("");

            // With the credentials switch off, both stored values are blanked, even if the fields
            // still hold text.
            if (mSwitchInputUserPass.isChecked()) {
                mPortal.setUsername(mUserNameValue.getText().toString());
                mPortal.setPassword(mPasswordValue.getText().toString());
            } else {
                mPortal.setUsername("");
                mPortal.setPassword("");
            }

            mPortal.setHideUrl(mSwitchHideUrl.isChecked());

            Logp.showToast(mContext, mContext.getString(R.string.save_portal_url, portalName));
            if (mListener != null) {
                mListener.onApply(mPortal);
            }
            if (finish) {
                dismiss();
            }
        }
    }

    /**
     * On failure it shows a toast and moves focus back to the URL field, so the user can correct
     * the URL in place.
     */
    private boolean checkPortalUrl(String portalUrl) {
        if (Utils.isPortalUrl(portalUrl)) {
            return true;
        } else {
            Logp.showToast(mContext, R.string.loading_invalid_portal_msg);
            mEvUrl.requestFocus();
        }
        return false;
    }

    /**
     * Returns the PIN code PortalManager stores for the portal id; callers treat an empty string
     * as no PIN code.
     */
    private String loadCode(int portal) {
        PortalManager portalManager = PortalManager.getInstance(mContext);
        return portalManager.getPortalPinCode(portal);
    }

    /**
     * Receives the edited Portal after a save that passes URL validation.
     */
    public interface OnApplyInterface {
        void onApply(Portal portal);
    }

    /**
     * Shows every character of the URL field as an asterisk while keeping the real text in the
     * field.
     */
    public static class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private static class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source;
            }

            /**
             * Matches the source length, so the field shows one asterisk per real character.
             */
            public int length() {
                return mSource.length();
            }

            /**
             * Every index maps to the same character, so no part of the source is displayed.
             */
            public char charAt(int index) {
                return '*';
            }

            /**
             * Returns the underlying source characters, not asterisks.
             */
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end);
            }

        }
    }
}
