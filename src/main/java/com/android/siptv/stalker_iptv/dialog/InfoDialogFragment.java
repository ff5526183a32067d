/*
 * Builds an alert dialog with an optional icon, an optional title, a message and an OK button that
 * closes it. The values are kept in the fragment's argument Bundle, so they are available again
 * when the fragment recreates its dialog.
 */
package com.android.siptv.stalker_iptv.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.util.Logp;

public class InfoDialogFragment extends DialogFragment {
    private static final String TAG = "InfoDialogFragment";

    /**
     * An icon of 0 means no icon, and a null or empty title means no title.
     */
    public static InfoDialogFragment newInstance(int icon, String title, String msg) {
        InfoDialogFragment frag = new InfoDialogFragment();
        Bundle args = new Bundle();
        args.putInt("icon", icon);
        args.putString("title", title);
        args.putString("msg", msg);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int icon_id = getArguments().getInt("icon");
        String title = getArguments().getString("title");
        String msg =  getArguments().getString("msg");

        // The OK handler only dismisses; no result is sent back to the caller.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        if (icon_id != 0) {
            builder.setIcon(icon_id);
        }

        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }

        builder.setMessage(msg);
        return builder.create();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        String msg = getArguments().getString("msg");
        Logp.e(TAG,  "msg : " + msg);
        try {
            // Sizing happens in onResume, after the dialog's window exists. Only this exact
            // message gets a 400 by 200 pixel window. The catch covers a null message, dialog or
            // window.
            if(msg.equals("Changing codec...")){
                getDialog().getWindow().setLayout(400, 200);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    @Override
    public void dismiss(){
        // Delegates to DialogFragment.dismiss with no extra behavior.
        super.dismiss();
    }
}
