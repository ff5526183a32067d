/*
 * Remembers the last two distinct channels saved, each as a group id and list index, so the one
 * before the current channel can be recalled. Two slots are used in turn: saveCurrChannel writes
 * the slot named by sRecallPrevChIdx and then flips the index. The newest entry is therefore at
 * index ^ 1, and the slot at the index holds the older one.
 */
package com.android.siptv.stalker_iptv.util;

public class RecallChannelUtil {
    private static final String TAG = RecallChannelUtil.class.getSimpleName();

    private static RecallChannelData[] sRecallChannelData = new RecallChannelData[2];

    /**
     * Always 0 or 1, toggled by XOR with 1.
     */
    private static int sRecallPrevChIdx;

    public static class RecallChannelData {
        private int groupId;
        private int listIdx;

        public RecallChannelData(int groupId, int listIdx) {
            this.groupId = groupId;
            this.listIdx = listIdx;
        }

        public int getGroupId() {
            return groupId;
        }

        public int getListIdx() {
            return listIdx;
        }
    }

    /**
     * Returns the channel saved before the latest one, or null until two channels are saved.
     * Trace: save A fills slot 0 and the index becomes 1; save B fills slot 1 and the index
     * becomes 0; load returns A.
     */
    public static RecallChannelData loadPrevChannel() {
        if (sRecallChannelData[sRecallPrevChIdx] != null) {
            Logp.i(TAG, ">>>>> Recall Channel Loading [list idx:" + sRecallChannelData[sRecallPrevChIdx].listIdx + ", group id:" + sRecallChannelData[sRecallPrevChIdx].groupId + "]");
        }

        return sRecallChannelData[sRecallPrevChIdx];
    }

    public static void saveCurrChannel(int groupId, int listIdx) {
        // Compares only with the newest entry, so saving the current channel twice in a row leaves
        // the older one recallable.
        if (sRecallChannelData[sRecallPrevChIdx ^ 1] != null) {
            // Skip saving if it matches the last saved channel
            if ((sRecallChannelData[sRecallPrevChIdx ^ 1].listIdx == listIdx) &&
                    (sRecallChannelData[sRecallPrevChIdx ^ 1].groupId == groupId)) {
                Logp.i(TAG, "Skip to save recall channel because it already saved");
                return;
            }
        }

        Logp.i(TAG, "Recall Channel Saving [list idx:" + listIdx + ", group id:" + groupId + "]");
        sRecallChannelData[sRecallPrevChIdx] = new RecallChannelData(groupId, listIdx);
        sRecallPrevChIdx ^= 1;
    }

}
