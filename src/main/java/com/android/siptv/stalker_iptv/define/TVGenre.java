/*
 * Models a channel group (genre) as both a string id and a numeric groupId, where "*" maps to -1
 * and "fav" maps to -2. The server-data constructor flags the group as adult from a censored value
 * of "1", from the title or from the alias. The numeric constructor checks only the title. Adult
 * groups get "(xxx)" appended to the title unless it already contains that text in any letter
 * case.
 */
package com.android.siptv.stalker_iptv.define;

import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Logp;

public class TVGenre {
    private static final String TAG = TVGenre.class.getSimpleName();
    private String id;
    private int groupId;

    private String title;
    private String number;
    private String alias;

    private boolean isLock;
    private boolean adult = false;

    private int seq;
    private boolean hidden;

    public TVGenre(String id, String title, String number, String alias, String censored) {
        this.id = id;
        this.title = title;
        this.number = number;
        this.alias = alias;

        // Case-insensitive match, so only "1" counts; null or any other value leaves the flag as
        // it is.
        if (censored != null && censored.equalsIgnoreCase("1")) {
            adult = true;
            Logp.d(TAG, "Adult channel (censored) >> " + censored);
        }

        if (this.title != null && ChannelManager.isAdult(title)) {
            adult = true;
            Logp.e(TAG, "Adult channel (title) >> " + this.title);
        }

        if (this.alias != null && ChannelManager.isAdult(alias)) {
            adult = true;
            Logp.d(TAG, "Adult channel (alias) >> " + this.title);
        }

        // The title must be non-null when the group is adult. "Movies" becomes "Movies(xxx)",
        // while "XXX Club" is left unchanged because the check lowercases the title first.
        if (adult && !this.title.toLowerCase().contains("xxx")) {
            this.title = this.title + "(xxx)";
        }

        // The special ids are matched ignoring case, and any other id is parsed as a number, e.g.
        // "12" gives 12. An unparseable id also becomes -1, which puts it in the same group as
        // "*".
        if (this.id.equalsIgnoreCase("*")) {
            this.groupId = -1;
        } else if (this.id.equalsIgnoreCase("fav")) {
            this.groupId = -2;
        } else {
            try {
                this.groupId = Integer.parseInt(this.id);
            } catch (NumberFormatException e) {
                this.groupId = -1;
            }
        }
    }

    /**
     * Builds a group from a known numeric id; the number and alias stay null, and no censored
     * value is considered.
     */
    public TVGenre(int groupId, String title, boolean isLock) {
        this.groupId = groupId;
        this.title = title;

        this.isLock = isLock;

        if (groupId == -1) {
            this.id = "*";
        } else if (groupId == -2) {
            this.id = "fav";
        } else {
            try {
                // Any other group id becomes its decimal string, e.g. 7 becomes "7".
                this.id = String.valueOf(groupId);
            } catch (Exception e) {
                this.groupId = -1;
            }
        }

        if (title != null && ChannelManager.isAdult(title)) {
            adult = true;
            Logp.d(TAG, "Adult channel (title) >> " + this.title);
        }

        if (adult && !this.title.toLowerCase().contains("xxx")) {
            this.title = this.title + "(xxx)";
        }
    }

    public int getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    /**
     * Uses case-sensitive equals, unlike the constructor, so "FAV" fails to parse and gives -1
     * rather than -2.
     */
    public void setId(String id) {
        this.id = id;

        if (this.id.equals("*")) {
            this.groupId = -1;
        } else if (this.id.equals("fav")) {
            this.groupId = -2;
        } else {
            try {
                this.groupId = Integer.parseInt(this.id);
            } catch (Exception e) {
                this.groupId = -1;
            }
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Changing the title does not recheck the adult flag or add the "(xxx)" suffix.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Same field as getTitle, under a second name.
     */
    public String getGroupName() {
        return title;
    }

    public void setGroupName(String title) {
        this.title = title;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isAdult() {
        return adult;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        this.isLock = lock;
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
}
