/*
 * Edits a portal's name and URL in a dialog. onCreateDialog builds the form and fills it from the
 * Portal given to setPortal. Done on the name field moves focus to the URL field, and Done on the
 * URL field saves. A save checks the URL with Utils.isPortalUrl, writes title, URL and a blank
 * expiry into that same Portal object, and hands it to the apply listener; Delete hands it to the
 * delete listener. setPortal and the listener setters must run before the fragment is created,
 * because onCreate closes a fragment that has no portal.
 */
package com.android.siptv.stalker_iptv.portal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Utils;

public class PortalNewDialogFragment extends DialogFragment {
    private final static String TAG = PortalNewDialogFragment.class.getSimpleName();

    /**
     * Hint line under the fields; focusing the name shows enter_to_address and focusing the URL
     * shows enter_to_save.
     */
    private TextView mDescription;
    private EditText mEvname;
    private EditText mEvUrl;
    /**
     * Edited in place by saveContents, so the object the caller passed in is the one that changes.
     */
    private Portal mPortal;

    /**
     * Kept so saveContents can dismiss the dialog after a save succeeds.
     */
    private Dialog mPortalDialog;
    private String mTitleText = "";

    /**
     * Called only after the URL passes checkPortalUrl, and receives the already updated mPortal.
     */
    @FunctionalInterface
    public interface OnApplyInterface {
        void onApply(Portal portal);
    }

    /**
     * The dialog does not remove the portal itself; it only passes it here and then dismisses.
     */
    @FunctionalInterface
    public interface OnDeleteInterface {
        void onDelete(Portal portal);
    }

    /**
     * A null listener is skipped, and the dialog still dismisses after save or delete.
     */
    private OnApplyInterface mApplyListener = null;
    private OnDeleteInterface mDeleteListener = null;

    /**
     * Returns this so the setters can be chained.
     */
    public PortalNewDialogFragment setOnApplyListener(OnApplyInterface listener) {
        mApplyListener = listener;
        return this;
    }

    public PortalNewDialogFragment setOnDeleteListener(OnDeleteInterface listener) {
        mDeleteListener = listener;
        return this;
    }

    /**
     * Unlike the other setters this one does not return this; it must be called before onCreate.
     */
    public void setPortal(Portal portal) {
        mPortal = portal;
    }

    /**
     * Android recreates fragments through this empty public constructor, which is why onCreate
     * must cope with mPortal being null.
     */
    public PortalNewDialogFragment() {
    }

    public PortalNewDialogFragment setTitleText(String title) {
        this.mTitleText = title;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates has no portal and no listeners, so it closes unshown.
        if (mPortal == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View editDialogView = inflater.inflate(R.layout.fragment_dialog_portal_new, null);

        // Name
        mEvname = editDialogView.findViewById(R.id.name);
        mEvUrl = editDialogView.findViewById(R.id.url);
        mDescription = editDialogView.findViewById(R.id.description);

        TextView etTitle = editDialogView.findViewById(R.id.portal_title);
        etTitle.setText(mTitleText);

        // On focus the cursor moves to the end so typing appends to an existing name.
        mEvname.setOnFocusChangeListener((v, b) -> {
            Logp.e(TAG, "onFocusChange : " + b);
            if (b) {
                mEvname.setSelection(mEvname.length());
                Logp.e(TAG, "onFocusChange : move cursor to the end ");
                mDescription.setText(R.string.enter_to_address);
                mDescription.setVisibility(View.VISIBLE);
            }
        });

        // Returning false lets the default IME handling run as well.
        mEvname.setOnEditorActionListener((v, actionId, event) -> {

            Logp.e(TAG, "Name Length ==> " + mEvname.length());

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mEvUrl.requestFocus();
            }

            return false;
        });

        // Relies on mPortal being non-null; an empty or null title leaves the field blank so
        // saveContents supplies a default name.
        String portalName = mPortal.getTitle();
        if (portalName != null && !portalName.isEmpty()) {
            Logp.e(TAG, "portal name");
            mEvname.setText(portalName);
        }


        mEvUrl = editDialogView.findViewById(R.id.url);

        mDescription = editDialogView.findViewById(R.id.description);

        // Focusing an empty URL field prefills it through doClearUrl, which also turns off
        // masking.
        mEvUrl.setOnFocusChangeListener((v, b) -> {
            Logp.v(TAG, "onFocusChange : " + b);
            if (b) {
                if (mEvUrl.length() == 0) {
                    doClearUrl();
                }
                mEvUrl.setSelection(mEvUrl.length());
                Logp.e(TAG, "onFocusChange : move cursor to the end ");
                mDescription.setText(R.string.enter_to_save);
                mDescription.setVisibility(View.VISIBLE);
            }
        });

        // Done saves and dismisses, but only when the URL is valid.
        mEvUrl.setOnEditorActionListener((v, actionId, event) -> {
            Logp.e(TAG, "Url Length ==> " + mEvUrl.length());
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveContents(true);
            }

            return false;
        });

        // Fills the URL and picks plain or masked input before the cursor is moved to the end.
        doAuthUrl(mPortal);
        if (mEvUrl.length() > 0) {
            mEvUrl.setSelection(mEvUrl.length());
        }

        // Buttons exist only after the dialog is shown. Replacing their click listeners in onShow
        // bypasses AlertDialog's automatic dismiss, so Save can keep the dialog open when the URL
        // is invalid.
        mPortalDialog = new AlertDialog.Builder(getActivity())
            .setPositiveButton(R.string.alert_dialog_save, null)
            .setNeutralButton(R.string.alert_dialog_delete, null)
            .setNegativeButton(R.string.cancel, (d, witch) -> d.dismiss())
            .setView(editDialogView)
            .create();

        // OnShow Listener
        mPortalDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Shadows the field, but it refers to the same dialog.
                AlertDialog mPortalDialog = (AlertDialog) dialog;
                Button btnPositive = mPortalDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setTextColor(Color.parseColor("#FF4080"));
                btnPositive.setOnClickListener(view -> saveContents(true));

                Button btnNegative = mPortalDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNegative.setTextColor(Color.parseColor("#FF4080"));

                Button btnNeutral = mPortalDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                btnNeutral.setTextColor(Color.parseColor("#FF4080"));
                // Delete always dismisses, whether or not a listener is set.
                btnNeutral.setOnClickListener(view -> {
                    if (mDeleteListener != null) {
                        mDeleteListener.onDelete(mPortal);
                    }
                    mPortalDialog.dismiss();
                });
            }
        });

        // After 500 ms the keyboard is shown for the name field; the null check covers a fragment
        // detached during the delay.
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (getActivity() == null) {
                return;
            }
            final InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(mEvname, 0);
            } else {
                Logp.e(TAG, ">>>>> InputMethodManager is null");
            }
        }, 500);

        return mPortalDialog;
    }

    /**
     * Shows every character as '*' while length matches the source, so cursor positions and
     * selection still line up with the real text.
     */
    public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source;
            }

            @Override
            public char charAt(int index) {
                return '*';
            }

            @Override
            public int length() {
                // Same length as the real text, so a 12-character URL shows as 12 asterisks.
                return mSource.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Delegates to the source rather than returning asterisks.
                return mSource.subSequence(start, end);
            }
        }
    }

    /**
     * A null or empty URL leaves the field and its input type untouched. A URL that
     * Utils.isEmptyPortalUrl accepts is set as text without changing the input type. Any other URL
     * is masked only when a PIN is stored for this portal.
     */
    private void doAuthUrl(Portal portal) {
        String url = portal.getUrl();
        if (url != null && url.length() > 0) {
            if (Logp.LOGGING_ENABLED) {
                Logp.showToast(getActivity(), "[URL] : " + url);
            }
            boolean isEmptyUrl = Utils.isEmptyPortalUrl(url);
            if (!isEmptyUrl) {
                // Assumes loadCode never returns null, since isEmpty is called on it directly.
                String pin = loadCode(mPortal.getId());
                if (!pin.isEmpty()) {
                    mEvUrl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEvUrl.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                } else {
                    // Plain text URL
                    mEvUrl.setInputType(InputType.TYPE_CLASS_TEXT);
                    mEvUrl.setTransformationMethod(null);
                }
            }
            mEvUrl.setText(url);
        }
    }

    private void doClearUrl() {
        Logp.v(TAG, "doClearUrl ==> ");
        mEvUrl.setInputType(InputType.TYPE_CLASS_TEXT);
        mEvUrl.setTransformationMethod(null);
        mEvUrl.setText("http://");
        mEvUrl.setSelection(mEvUrl.length());
    }

    /**
     * A blank name becomes the default name, a space and the portal id, e.g. id 3 gives
     * "<default_portalname> 3". On an invalid URL nothing is written to mPortal, the listener is
     * not called and the dialog stays open. Both callers pass true for dismiss.
     */
    private void saveContents(boolean dismiss) {

        String url = mEvUrl.getText().toString();
        String name = mEvname.getText().toString();

        if (name == null || name.isEmpty()) {
            name = getResources().getString(R.string.default_portalname) + " " + mPortal.getId();
            Logp.e(TAG, "default portal name >> " + name);
        }

        if (checkPortalUrl(url)) {
            mPortal.setTitle(name);
            mPortal.setUrl(url);
            // Every successful save blanks the expiry value.
            mPortal.setExpire("");

            if (mApplyListener != null) {
                mApplyListener.onApply(mPortal);
            }

            if (dismiss) {
                mPortalDialog.dismiss();
            }
        }
    }

    /**
     * On failure it shows a toast and returns focus to the URL field, which also shows the
     * enter_to_save hint again.
     */
    private boolean checkPortalUrl(String url) {
        boolean isValid = Utils.isPortalUrl(url);
        if (!isValid) {
            Logp.showToast(getActivity(), R.string.loading_invalid_portal_msg);
            mEvUrl.requestFocus();
            return false;
        }
        return true;
    }

    // security PIN management
    private String loadCode(int portalId) {
        return PortalManager.getInstance(getActivity()).getPortalPinCode(portalId);
    }
}
