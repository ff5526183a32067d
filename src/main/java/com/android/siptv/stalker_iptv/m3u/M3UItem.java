package com.android.siptv.stalker_iptv.m3u;

/**
 * One playlist entry: the #EXTINF line's name, tvg-logo and group-title, and the URL line after it.
 */
public class M3UItem
{
    private String mName;
    private String mLogo;
    private String mGroupTitle;
    private String mUrl;

    public M3UItem(String name, String logo, String groupTitle, String url)
    {
        this.mName = name;
        this.mLogo = logo;
        this.mGroupTitle = groupTitle;
        this.mUrl = url;
    }

    public String getName()
    {
        return mName;
    }

    public String getLogo()
    {
        return mLogo;
    }

    public String getGroupTitle()
    {
        return mGroupTitle;
    }

    public String getUrl()
    {
        return mUrl;
    }

    @Override
    public String toString() {
        return "[" + mGroupTitle + "] " + mName + " " + mUrl;
    }
}
