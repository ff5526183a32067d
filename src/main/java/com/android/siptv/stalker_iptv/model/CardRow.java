package com.android.siptv.stalker_iptv.model;

/**
 * The row description a CardListRow carries beside its header and cards. No screen reads
 * anything from it yet, so it holds no data.
 */
public class CardRow {
}
