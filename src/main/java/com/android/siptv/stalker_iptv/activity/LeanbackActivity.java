/*
 * Returning true from onSearchRequested claims search requests without starting any search.
 */
package com.android.siptv.stalker_iptv.activity;

import androidx.fragment.app.FragmentActivity;

public abstract class LeanbackActivity extends FragmentActivity {
    @Override
    public boolean onSearchRequested() {
        return true;
    }
}
