package com.android.siptv.stalker_iptv.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.KeyEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.activity.TvBaseActivity;
import com.android.siptv.stalker_iptv.adapter.RecListAdapter;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.RecFileInfo;
import com.android.siptv.stalker_iptv.util.GetFileListTask;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recordings page: lists the .mp4 files in the Recording folder of the USB storage (newest
 * first, with a frame of each as its picture) and plays the chosen one in the VLC player, the
 * player that records them and that takes a plain file path.
 */
public class PageRecFile extends BasePage {
    private static final String REC_FILE_SUFFIX = ".mp4";
    // Player types: 0 = EXO, 1 = VLC, 3 = IJK
    private static final int PLAYER_TYPE_VLC = 1;
    // Rows skipped by the channel/page keys.
    private static final int PAGE_STEP = 8;

    private Context mContext;
    private RecyclerView mRecListView;
    private RecListAdapter mRecListAdapter;

    /**
     * categoryRec is the section the list was opened from (1 movie, 2 series); the activity
     * handles its shortcut keys, so the page only logs it.
     */
    public PageRecFile(TvBaseActivity activity, int categoryRec) {
        super(activity);
        mContext = thisActivity;
        Logp.d(TAG, "PageRecFile : category => " + categoryRec);

        // The player looks up the resume point (VodWatchDB), which a portal session without VOD
        // has not opened yet.
        DbManager.initVodDB(mContext.getApplicationContext());
        initViews();
        loadRecFileList();
    }

    private void initViews() {
        mRecListAdapter = new RecListAdapter(mContext);
        mRecListView = viewParent.findViewById(R.id.rec_file_list);
        mRecListView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecListView.setAdapter(mRecListAdapter);
    }

    private void loadRecFileList() {
        new GetFileListTask((foundVolume, fileList) -> {
            if (fileList.isEmpty()) {
                Utils.showCustomToast(thisActivity, foundVolume
                        ? mContext.getString(R.string.import_error_no_file, "recording")
                        : mContext.getString(R.string.import_error_no_usb));
                return;
            }
            List<File> files = new ArrayList<>(fileList);
            // Newest recording first.
            Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            ArrayList<RecFileInfo> infoList = new ArrayList<>();
            for (File file : files) {
                mRecListAdapter.setList(file.getName(), file.getPath(), null);
                infoList.add(mRecListAdapter.getItem(mRecListAdapter.getItemCount() - 1));
            }
            Logp.d(TAG, "Recorded files : " + files.size());
            mRecListAdapter.setCurrentPos(0);
            mRecListView.requestFocus();

            new ThumbnailTask().execute(infoList.toArray(new RecFileInfo[0]));
        }).execute(REC_FILE_SUFFIX);
    }

    /**
     * Handles key-down events; true when the key was used. Up/down (and the channel/page keys)
     * move the cursor, OK plays the file under it.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return moveCursor(-1);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return moveCursor(1);
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_PAGE_UP:
                return moveCursor(-PAGE_STEP);
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                return moveCursor(PAGE_STEP);
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return playCurrentFile();
            default:
                return false;
        }
    }

    /**
     * The cursor stops at the first and last rows. Returns false with an empty list.
     */
    private boolean moveCursor(int delta) {
        int count = mRecListAdapter.getItemCount();
        if (count == 0) {
            return false;
        }
        int pos = Math.max(0, Math.min(count - 1, mRecListAdapter.getCurrentPosition() + delta));
        mRecListAdapter.setCurrentPos(pos);
        mRecListView.scrollToPosition(pos);
        return true;
    }

    private boolean playCurrentFile() {
        if (mRecListAdapter.getItemCount() == 0) {
            return false;
        }
        RecFileInfo info = mRecListAdapter.getItem(mRecListAdapter.getCurrentPosition());
        Logp.d(TAG, "Play recorded file : " + info.getPath());
        ServerManager.startVod(info.getPath(), info.getName(), PLAYER_TYPE_VLC, thisActivity);
        return true;
    }

    @Override
    public int getLayoutViewId(TvBaseActivity activity) {
        return R.layout.page_recfile;
    }

    /**
     * Takes a frame of each recording off the main thread and shows it in its row as soon as it
     * is ready.
     */
    private class ThumbnailTask extends AsyncTask<RecFileInfo, Integer, Void> {
        private RecFileInfo[] mInfos;

        @Override
        protected Void doInBackground(RecFileInfo... infos) {
            mInfos = infos;
            for (int i = 0; i < infos.length && !isCancelled(); i++) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(infos[i].getPath(),
                        MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap != null) {
                    infos[i].setBitmap(bitmap);
                    publishProgress(i);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Rows keep their list order, so the task's index is the row position.
            if (mRecListAdapter.getItemCount() > values[0]
                    && mRecListAdapter.getItem(values[0]) == mInfos[values[0]]) {
                mRecListAdapter.notifyItemChanged(values[0]);
            }
        }
    }
}
