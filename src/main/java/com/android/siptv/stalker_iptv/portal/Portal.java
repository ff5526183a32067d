/*
 * Holds one saved portal or M3U playlist entry: its slot id, kind, title, URL, credentials, expiry
 * text, EPG URL, display flags and an in-memory connection status. PortalManager fills these
 * mutable records from stored settings and writes them back, and PortalCardPresenter reads status,
 * id, type, title, URL and expiry to draw a card. Equality and hashing use only title, URL,
 * username and password.
 */
package com.android.siptv.stalker_iptv.portal;

import com.android.siptv.stalker_iptv.util.Logp;

import java.util.Objects;

public class Portal {
    private static final String TAG = Portal.class.getSimpleName();
    /**
     * Status values the card presenter checks: STATUS_ACTIVE shows the online label,
     * STATUS_CONNECTED the connected label, and any other value hides the status row; a new object
     * starts at 0, which is STATUS_INACTIVE.
     */
    public static final int STATUS_INACTIVE = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_CONNECTED = 2;

    /**
     * These values are also the portalType key PortalManager uses for stored settings, so changing
     * them changes which stored slots are read.
     */
    public final static int TYPE_PORTAL = 0;
    public final static int TYPE_M3U = 1;

    private int type;

    /**
     * The slot number under which PortalManager stores the entry; loaded entries are numbered from
     * 1, and the card presenter treats id 0 as the "add" placeholder.
     */
    private int id;
    private String title;
    private String url;
    private String username;
    private String password;
    private String expire;
    private String epgUrl;

    private int status;
    /**
     * These defaults match the values PortalManager.resetPortal writes for a blanked slot: hideUrl
     * and groupChannelNumber true, autoInsert false.
     */
    private boolean autoInsert = false;
    private boolean hideUrl = true;
    private boolean usbImported = false;
    private boolean groupChannelNumber = true;

    /**
     * Strings stay null here, but the presenter calls length() on url and expire for any id other
     * than 0, so those two must be set before such a card is bound.
     */
    public Portal(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public Portal(int id, int type, boolean autoInsert) {
        this.id = id;
        this.type = type;
        this.autoInsert = autoInsert;
        Logp.d(TAG, "[" + id + "]" + " Type : "+ type + ", auto : " + autoInsert);
    }

    /**
     * Delegates to the two-argument form, so autoInsert keeps its false default and the log shows
     * false.
     */
    public Portal(int id, int type, String title, String url, String expire) {
        this(id, type);
        this.title = title;
        this.url = url;
        this.expire = expire;
        Logp.d(TAG, "[" + id + "]" + " Type : "+ type + ", auto : " + autoInsert);
    }

    public Portal( int id, int type, String title, String url, String expire, boolean autoInsert) {
        this(id, type);
        this.title = title;
        this.url = url;
        this.expire = expire;
        this.autoInsert = autoInsert;
        Logp.d(TAG, "[" + id + "]" + " Type : "+ type + ", auto : " + autoInsert);
    }

    /**
     * Goes through the five-argument constructor, which logs too, so one construction writes two
     * debug lines.
     */
    public Portal(int id, int type, String title, String url, String username, String password, String expire) {
        this(id, type, title, url, expire);
        this.username = username;
        this.password = password;
        Logp.d(TAG, "[" + id + "]" + " Type : "+ type + ", auto : " + autoInsert);
    }

    /**
     * The log in the delegated constructor still shows autoInsert false; only this second log line
     * shows the value passed in.
     */
    public Portal(int id, int type, String title, String url, String username, String password,
                  String expire, boolean autoInsert) {
        this(id, type, title, url, expire);
        this.username = username;
        this.password = password;
        this.autoInsert = autoInsert;
        Logp.d(TAG, "[" + id + "]" + " Type : "+ type + ", auto : " + autoInsert);
    }

    /**
     * Slot id, type, expiry, status and flags are ignored, so two slots holding the same title,
     * URL, username and password are equal. For example, ArrayList.indexOf would then return the
     * first of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if ( !(o instanceof Portal)) {
            return false;
        }

        Portal portal = (Portal) o;
        return Objects.equals(title, portal.title) && Objects.equals(url, portal.url)
                && Objects.equals(username, portal.username)
                && Objects.equals(password, portal.password);
    }

    /**
     * Uses the same four fields as equals, so equal portals hash alike; changing any of them while
     * the object sits in a hash-based collection leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(title, url, username, password);
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getEpgUrl() {
        return epgUrl;
    }

    public void setEpgUrl(String epgUrl) {
        this.epgUrl = epgUrl;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Status is only held in memory; PortalManager.storePortal does not write it, and
     * getPortalList recomputes it on each load.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isHideUrl() {
        return hideUrl;
    }

    public void setHideUrl(boolean hideUrl) {
        this.hideUrl = hideUrl;
    }

    public boolean isGroupChannelNumber() {
        return groupChannelNumber;
    }

    public void setGroupChannelNumber(boolean groupChannelNumber) {
        this.groupChannelNumber = groupChannelNumber;
    }

    public boolean isAutoInsert() {
        return this.autoInsert;
    }

    public void setAutoInsert(boolean autoInsert) {
        this.autoInsert = autoInsert;
    }
}
