/*
 * Models a VOD category by a string id, a numeric idNum and a title, and holds an in-memory list
 * of VODInfo items. The constructor maps the special ids "*", "fav" and "hst" to -1, -2 and -3 and
 * parses any other id, with -1 when parsing fails. Titles judged adult by ChannelManager.isAdult
 * get "(xxx)" appended unless they already contain it in any letter case. The item list is filled
 * through addVod and emptied with clearList.
 */
package com.android.siptv.stalker_iptv.define;

import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Logp;

import java.util.ArrayList;

public class VODCategory {
    private static final String TAG = VODCategory.class.getSimpleName();

    public static final String ALL = "*";
    public static final String FAVORITE = "fav";
    public static final String HISTORY = "hst";

    private String id;
    private int idNum;
    private String title;

    private boolean adult = false;

    private int seq;
    private boolean hidden;

    /**
     * getListVod returns this same instance, so changes a caller makes to the returned list change
     * the category's contents.
     */
    ArrayList<VODInfo> listVod = new ArrayList<VODInfo>();

    public VODCategory(String id, String title) {
        this.id = id;
        this.title = title;

        if (ALL.equals(id)) {
            idNum = -1;
        } else if (FAVORITE.equals(id)) {
            idNum = -2;
        } else if (HISTORY.equals(id)) {
            idNum = -3;
        } else {
            try {
                idNum = Integer.parseInt(id);
            } catch (Exception e) {
                e.printStackTrace();
                idNum = -1;
            }
        }

        // "Drama" stays as it is unless ChannelManager.isAdult flags it; a flagged "Adults"
        // becomes "Adults(xxx)".
        if (title != null && ChannelManager.isAdult(title)) {
            adult = true;
            Logp.d(TAG, "Adult channel (title) >> " + this.title);
        }

        if (adult && !this.title.toLowerCase().contains("xxx")) {
            this.title = this.title + "(xxx)";
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Does no special-id mapping: "fav" fails to parse and gives -1 rather than -2, and the stack
     * trace is printed.
     */
    public void setId(String id) {
        this.id = id;
        try {
            this.idNum = Integer.parseInt(id);
        } catch (Exception e) {
            e.printStackTrace();
            idNum = -1;
        }
    }

    public int getIdNum() {
        return this.idNum;
    }

    /**
     * Keeps both forms in step by deriving the string from the number, e.g. -3 becomes "-3".
     */
    public void setId(int idNum) {
        this.idNum = idNum;
        this.id = String.valueOf(idNum);
    }

    public String getGroupName() {
        return title;
    }

    public void setGroupName(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAdult() {
        // Logs at error level on every call, not only for adult categories.
        Logp.e(TAG, "isAdult ==> " + this.title);
        return adult;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void clearList() {
        listVod.clear();
    }

    public void addVod(VODInfo vod) {
        listVod.add(vod);
    }

    public int getVodCount() {
        return listVod.size();
    }

    public VODInfo getVodInfo(int position) {
        // Valid positions run from 0 to getVodCount() - 1; anything else throws
        // IndexOutOfBoundsException.
        return listVod.get(position);
    }

    public ArrayList<VODInfo> getListVod() {
        return listVod;
    }
}
