/*
 * Callback for a full guide refresh or one named channel's update.
 */
package com.android.siptv.stalker_iptv.util;

public interface EpgUpdateCallback
{
	public void onEpgUpdateAll();
	public void onEpgUpdateChannel(int channelId, String channelName);
}
