/*
 * Holds one parsed M3U playlist as a header and an ordered item list, and prints it as text with
 * the header (or "No header") on the first line and one item per line after it.
 */
package com.android.siptv.stalker_iptv.m3u;

import java.util.List;

public class M3UPlayList
{
    private M3UHeader mHeader;
    private List<M3UItem> mItems;
    public M3UHeader getHeader()
    {
        return mHeader;
    }

    public void setHeader(M3UHeader header)
    {
        this.mHeader = header;
    }

    public List<M3UItem> getItems()
    {
        return mItems;
    }

    public void setItems(List<M3UItem> items)
    {
        // The list is stored as given, not copied, so later changes the caller makes to it show up
        // here.
        this.mItems = items;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (mHeader != null) {
            sb.append(mHeader.toString());
        } else {
            sb.append("No header");
        }

        sb.append('\n');
        if (mItems != null) {
            for (M3UItem item : mItems) {
                sb.append(item.toString());
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}
