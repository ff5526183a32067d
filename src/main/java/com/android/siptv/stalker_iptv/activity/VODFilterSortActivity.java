/*
 * Lets the user pick one option for a single VOD filter or sort setting and returns the updated
 * filter data. The "vod_filter_type" extra, a view id, picks which option list from VODFilterData
 * is shown, and the "vod_filter_data" extra supplies the current choices. initViews fills the
 * adapter with option titles and moves its cursor onto the current choice. dispatchKeyEvent then
 * steps that cursor with Up and Down, and on Enter maps the selected title back to an option,
 * stores it in mFilterData and finishes with RESULT_OK. Back or a closed system dialog finishes
 * without setting a result.
 */
package com.android.siptv.stalker_iptv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.adapter.VODFilterListAdapter;
import com.android.siptv.stalker_iptv.databinding.ActivityVodFilterSortBinding;
import com.android.siptv.stalker_iptv.define.VODFilterData;
import com.android.siptv.stalker_iptv.util.Logp;

import java.util.ArrayList;

public class VODFilterSortActivity extends AppCompatActivity {
    private static final String TAG = VODFilterSortActivity.class.getSimpleName();

    private ActivityVodFilterSortBinding mBinding;

    private int mFilterType;
    private VODFilterData mFilterData;
    private VODFilterListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_vod_filter_sort);
        // The value is -1 when the extra is missing; that matches no case in initViews or on
        // Enter, so no title or list is set, and Enter returns the data unchanged.
        mFilterType = getIntent().getIntExtra("vod_filter_type", -1);
        mFilterData = (VODFilterData) getIntent().getSerializableExtra("vod_filter_data");
        initViews();

        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mBroadcastReceiver, f, null, null);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void initViews() {
        mAdapter = new VODFilterListAdapter();
        mBinding.filterItemList.setAdapter(mAdapter);
        mBinding.filterItemList.setLayoutManager(new LinearLayoutManager(this));
        mBinding.filterItemList.requestFocus();

        // Each case shows one option list and advances the adapter cursor once for each entry
        // before the current choice, then scrolls to it. A current title at index 3 means three
        // next() calls. With no match, next() runs once for every entry.
        switch (mFilterType) {
            case R.id.vod_filter_first_letter:
                mBinding.title.setText(R.string.vod_filter_first_letter);
                ArrayList<String> firstList = getTitleList(VODFilterData.FirstLetterFilter.LIST);
                mAdapter.setList(firstList);
                for (int i = 0; i < firstList.size(); i++) {
                    if (firstList.get(i).equals(mFilterData.getFirstLetter().getTitle())) {
                        mBinding.filterItemList.scrollToPosition(i);
                        break;
                    } else {
                        mAdapter.next();
                    }
                }
                break;
            case R.id.vod_filter_year:
                mBinding.title.setText(R.string.vod_filter_year);
                ArrayList<String> yearList = getTitleList(VODFilterData.YearFilter.LIST);
                mAdapter.setList(yearList);
                for (int i = 0; i < yearList.size(); i++) {
                    if (yearList.get(i).equals(mFilterData.getYear().getTitle())) {
                        mBinding.filterItemList.scrollToPosition(i);
                        break;
                    } else {
                        mAdapter.next();
                    }
                }
                break;
            case R.id.vod_filter_genre:
                mBinding.title.setText(R.string.vod_filter_genre);
                ArrayList<String> genreList = getTitleList(VODFilterData.GenreFilter.LIST);
                mAdapter.setList(genreList);
                for (int i = 0; i < genreList.size(); i++) {
                    if (genreList.get(i).equals(mFilterData.getGenre().getTitle())) {
                        mBinding.filterItemList.scrollToPosition(i);
                        break;
                    } else {
                        mAdapter.next();
                    }
                }
                break;
            case R.id.vod_sort_by:
                mBinding.title.setText(R.string.vod_filter_sort_by);
                ArrayList<String> sortByList = getTitleList(VODFilterData.SortByFilter.LIST);
                mAdapter.setList(sortByList);
                for (int i = 0; i < sortByList.size(); i++) {
                    if (sortByList.get(i).equals(mFilterData.getSortBy().getTitle())) {
                        mBinding.filterItemList.scrollToPosition(i);
                        break;
                    } else {
                        mAdapter.next();
                    }
                }
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-up events return false without going through the default handling; only key-down
        // events act.
        if (event.getAction() == KeyEvent.ACTION_UP) return false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // previous() and next() move the adapter cursor and return the index that is then
                // scrolled to, so the highlighted row stays visible.
                mBinding.filterItemList.scrollToPosition(mAdapter.previous());
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mBinding.filterItemList.scrollToPosition(mAdapter.next());
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // findByTitle maps the selected title back to its option object. The same
                // VODFilterData instance is changed and returned in the result extra, so the other
                // filter fields keep their incoming values.
                String selectedValue = mAdapter.getItemValue();
                switch (mFilterType) {
                    case R.id.vod_filter_first_letter:
                        mFilterData.setFirstLetter(findByTitle(VODFilterData.FirstLetterFilter.LIST, selectedValue));
                        break;
                    case R.id.vod_filter_year:
                        mFilterData.setYear(findByTitle(VODFilterData.YearFilter.LIST, selectedValue));
                        break;
                    case R.id.vod_filter_genre:
                        mFilterData.setGenre(findByTitle(VODFilterData.GenreFilter.LIST, selectedValue));
                        break;
                    case R.id.vod_sort_by:
                        mFilterData.setSortBy(findByTitle(VODFilterData.SortByFilter.LIST, selectedValue));
                        break;
                }
                Intent data = new Intent();
                data.putExtra("vod_filter_data", mFilterData);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Keeps the order of the option list, so index i here is index i in LIST, which the
     * preselection loops in initViews rely on.
     */
    private <T extends VODFilterData.AbstractFilterType> ArrayList<String> getTitleList(ArrayList<T> list) {
        ArrayList<String> titleList = new ArrayList<>();
        for (T item : list) {
            titleList.add(item.getTitle());
        }
        return titleList;
    }

    // Falls back to the first entry when no title matches
    private <T extends VODFilterData.AbstractFilterType> T findByTitle(ArrayList<T> list, String title) {
        // Compares each item's title with equals, so with duplicate titles the earliest entry
        // wins; on an empty list the fallback get(0) throws IndexOutOfBoundsException.
        for (T item : list) {
            if (item.getTitle().equals(title))
                return item;
        }

        return list.get(0);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                // Any non-null reason finishes the screen without a result; the two checked values
                // only choose the log message.
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        Logp.d(TAG, ">>> Home Clcik Event");
                    } else if (reason.equals("recentapps")) {
                        Logp.d(TAG, ">>> Home Long Press Event");
                    }
                    finish();
                }
            }
        }
    };
}
