/*
 * Holds one live channel's data: identifiers, display number, stream URLs, logo, EPG source name
 * and the favourite, lock, archive and adult flags. The constructor parses the id and number
 * strings into ints, falling back to -1 when parsing fails. It also cuts the playable URL out of
 * the command string and marks the channel adult when ChannelManager.isAdult says so for its type
 * and group. The object can be passed through a Parcel, but only the id, name, number, the four
 * URL strings and the favourite value are carried; every other field comes back at its initial
 * value.
 */
package com.android.siptv.stalker_iptv.define;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.siptv.stalker_iptv.util.ChannelManager;

public class TVChannel implements Parcelable {

    private static final String TAG = TVChannel.class.getSimpleName();
    private String id;
    private int idNum = 0;
    /**
     * Stays -1 until setChIndex assigns a position.
     */
    private int chIndex = -1;
    private String name;
    private String number;
    private int chNum = 0;
    private boolean isArchive;

    private String cmdUrl;
    private String realUrl;
    /**
     * Starts as an empty string rather than null, so callers can read it before setTmpUrl is
     * called.
     */
    private String tmpUrl = "";
    private String httptempLink;
    private String logourl;

    /**
     * Stored as an int; getFav treats any positive value as true, and setFav writes only 0 or 1.
     */
    private int favorite = 0; //0:false, 1:true

    private int groupId = 0;
    private boolean isLock;
    private boolean isReleased;
    private boolean isAdult;
    private String epgName;
    private long epgUpdateTime;

    private int tvRadioType;

    /**
     * cmdUrl must be non-null, because indexOf is called on it directly.
     */
    public TVChannel(String id, String name, String number, String cmdUrl, String httptempLink, int favorite, int groupId, boolean isLock, boolean isArchive, int tvRadioType, String logourl) {
        this.id = id;

        try {
            // Integer.parseInt throws for null or non-numeric text, so an id such as "abc" leaves
            // idNum at -1.
            idNum = Integer.parseInt(this.id);
        } catch (Exception inputArgs) {
            idNum = -1;
        }

        this.name = name;
        this.number = number;

        try {
            chNum = Integer.parseInt(this.number);
        } catch (Exception inputArgs) {
            chNum = -1;
        }

        this.cmdUrl = cmdUrl;

        int position = cmdUrl.indexOf("http");
        if (position >= 0) {
            this.realUrl = cmdUrl.substring(position).trim();
        }

        this.httptempLink = httptempLink;
        this.favorite = favorite;
        this.groupId = groupId;
        this.isLock = isLock;
        this.isArchive = isArchive;
        this.tvRadioType = tvRadioType;
        this.logourl = logourl;

        // Only ever switches the flag on here; setAdult is the only way to clear it.
        if (ChannelManager.isAdult(tvRadioType, groupId)) {
            this.isAdult = true;
        }
    }

    public boolean haslogo() {
        // Both a null and an empty logo URL count as no logo.
        if (logourl == null || logourl.length() <= 0) {
            return false;
        }
        return true;
    }

    public boolean IsXmlEpg() {
        if (epgName == null) {
            return false;
        }
        // Case-sensitive match, so "XMLTV" is not treated as an XML EPG.
        return epgName.equals("xmltv");
    }

    public int getChIndex() {
        return chIndex;
    }

    public void setChIndex(int channelIndex) {
        this.chIndex = channelIndex;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getChEpgName() {
        return epgName;
    }

    public void setChEpgName(String epgName) {
        this.epgName = epgName;
    }

    public String getLogourl() {
        return logourl;
    }

    public void setLogourl(String logourl) {
        this.logourl = logourl;
    }

    public String getId() {
        return id;
    }

    /**
     * Unlike the constructor, there is no fallback here: non-numeric text throws
     * NumberFormatException, and by then id already holds the new string.
     */
    public void setId(String id) {
        this.id = id;
        this.idNum = Integer.parseInt(id);
    }

    public int getIdNum() {
        return this.idNum;
    }

    /**
     * Keeps the string and numeric ids in step by deriving the string from the number.
     */
    public void setId(int idNum) {
        this.idNum = idNum;
        this.id = String.valueOf(idNum);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Only the string changes; chNum keeps its value until setChannelNum is called.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public int getChannelNum() {
        return this.chNum;
    }

    public void setChannelNum(int chNum) {
        this.chNum = chNum;
    }

    public String getCmdUrl() {
        return cmdUrl;
    }

    /**
     * realUrl is not recomputed from the new command.
     */
    public void setCmdUrl(String cmd) {
        cmdUrl = cmd;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public void setRealUrl(String url) {
        realUrl = url;
    }

    public String getHttpTempLink() {
        return httptempLink;
    }

    public void setHttpTempLink(String httptempLink) {
        this.httptempLink = httptempLink;
    }

    public String getTmpUrl() {
        return tmpUrl;
    }

    public void setTmpUrl(String url) {
        tmpUrl = url;
    }

    public boolean getFav() {
        return (this.favorite > 0) ? true : false;
    }

    public void setFav(boolean isFav) {
        if (isFav) {
            favorite = 1;
        } else {
            favorite = 0;
        }
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        this.isLock = lock;
    }

    public boolean isReleased() {
        return isReleased;
    }

    public void setReleased(boolean released) {
        this.isReleased = released;
    }

    public boolean isArchive() {
        return isArchive;
    }

    public void setArchive(boolean isArchive) {
        this.isArchive = isArchive;
    }

    public boolean isAdult() {
        return isAdult;
    }

    public void setAdult(boolean yesOrNo) {
        this.isAdult = yesOrNo;
    }

    public void setTvRadioType(int tvRadioType) {
        this.tvRadioType = tvRadioType;
    }

    public int tvRadioType() {
        return tvRadioType;
    }

    public long getEpgUpdateTime() {
        return epgUpdateTime;
    }

    public void setEpgUpdateTime(long epgUpdateTime) {
        this.epgUpdateTime = epgUpdateTime;
    }

    /**
     * Writes a fixed sequence of seven strings then one int; readFromParcel must read them back in
     * exactly this order and with the same types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.number);

        dest.writeString(this.cmdUrl);
        dest.writeString(this.realUrl);
        dest.writeString(this.tmpUrl);
        dest.writeString(this.httptempLink);

        dest.writeInt(this.favorite);
    }

    private void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.number = source.readString();

        this.cmdUrl = source.readString();
        this.realUrl = source.readString();
        this.tmpUrl = source.readString();
        this.httptempLink = source.readString();

        this.favorite = source.readInt();
    }

    /**
     * Fields not read from the parcel keep their initial values: idNum 0, chIndex -1, chNum 0,
     * groupId 0 and all flags false.
     */
    private TVChannel(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TVChannel createFromParcel(Parcel source) {
            return new TVChannel(source);
        }

        public TVChannel[] newArray(int size) {
            return new TVChannel[size];
        }
    };

}
