/*
 * Mutable paging state with public fields and no logic or checks.
 */
package com.android.siptv.stalker_iptv.util;

public class PageInfo {
    public int cur_page;
    public int total_page;
    public int total_items;
    public int max_page_items;
    public int selected_item;
}
