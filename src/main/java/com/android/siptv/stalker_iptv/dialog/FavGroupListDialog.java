/*
 * Lists favourite groups and turns remote-control keys into numbered actions for the listener: 1
 * selects, 2 deletes, 3 cancels. Up and Down move the adapter's own cursor rather than
 * RecyclerView focus. Select and delete look up the group id from the highlighted name through
 * ChannelManager. Views and the adapter are created only in onCreate, so addGroup and deleteGroup
 * need the dialog to have been shown first; otherwise the adapter is null.
 */
package com.android.siptv.stalker_iptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.adapter.FavGroupListAdapter;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Logp;

import java.lang.ref.WeakReference;

public class FavGroupListDialog extends Dialog {
    private static final String TAG = "FavGroupListDialog";

    private RecyclerView mGroupListView;
    private FavGroupListAdapter mGroupListAdapter;
    private LinearLayoutManager mGroupLayoutManager;

    private TextView mTitleView;
    private String mTitle;

    private Context mContext;
    private OnFavGroupDialogListener mListener;

    public interface OnFavGroupDialogListener{
        void onSelectFavGroup(int action, int position, int favId);
    }

    /**
     * Only stores the arguments; all view setup waits for onCreate.
     */
    public FavGroupListDialog(Context context, OnFavGroupDialogListener listener, String title) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        mListener = listener;
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fav_group_list);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xbb000000));

        mGroupListView = findViewById(R.id.fag_group_view);
        mGroupLayoutManager = new LinearLayoutManager(getContext());
        mGroupListView.setLayoutManager(mGroupLayoutManager);

        // The adapter owns both the group names and the current position that onKeyDown reads.
        mGroupListAdapter = new FavGroupListAdapter(getContext());
        mGroupListView.setAdapter(mGroupListAdapter);

        mTitleView = findViewById(R.id.fav_group_title);
        mTitleView.setText(mTitle);
    }

    public void addGroup(String gName){
        mGroupListAdapter.addGroup(gName);
    }

    /**
     * The handler is created with the field initializer, on the constructing thread's Looper, so
     * the dialog must be built on a thread that has one.
     */
    private final Handler mFavListHandler = new FavListHandler(this);

    private static class FavListHandler extends Handler {
        /**
         * A weak reference lets a queued message outlive the dialog without keeping it alive;
         * messages that arrive after collection are dropped.
         */
        private final WeakReference<FavGroupListDialog> mDialog;

        public FavListHandler(FavGroupListDialog dialog) {
            mDialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            FavGroupListDialog listDialog = mDialog.get();
            if (listDialog != null) {
                listDialog.handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                // Do nothing.
        }
    }

    public void deleteGroup(int position) {
        mGroupListAdapter.deleteGroup(position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Read before the key is handled, so for Up and Down this is the old position; only the
        // other keys use it.
        int position = mGroupListAdapter.getCurrentPosition();
        Logp.e(TAG, "Position : " + position);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                mGroupListAdapter.keyUp();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mGroupListAdapter.keyDown();
                break;
            // Back reports cancel with favId 0 and does not dismiss here; super.onKeyDown then
            // performs the default Back handling.
            case KeyEvent.KEYCODE_BACK:
                // Action 3: cancel
                mListener.onSelectFavGroup(3, position, 0);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // The item is cast to String and its name resolved to an id, so two groups with
                // the same name resolve to the same id.
                String favName = (String) mGroupListAdapter.getItem(position);
                int favId = ChannelManager.getFavGroupId(mContext, favName);
                Logp.e(TAG, "Pos : " + position + ", Fav id : " + favId + ", group name : " + favName);
                // Action 1: select
                mListener.onSelectFavGroup(1, position, favId);
                break;
            case KeyEvent.KEYCODE_PROG_RED:
                Logp.e(TAG, "Press RED : " + position);
                // Rows 0 and 1 can never be deleted; for example, pressing Red on position 1
                // reports nothing.
                if(position > 1){
                    favName = (String) mGroupListAdapter.getItem(position);
                    favId = ChannelManager.getFavGroupId(mContext, favName);
                    // Action 2: delete
                    mListener.onSelectFavGroup(2, position, favId);
                }
                break;
        }
        // Every key, handled or not, is also passed to the default Dialog handling.
        return super.onKeyDown(keyCode, event);
    }
}
