/*
 * Reads and writes portal settings kept through Prefer, keyed by portal type and slot number, and
 * builds Portal objects from them. One shared instance keeps the Context passed to the first
 * getInstance call. The "last channel/genre/category" methods, the expiry getter and the active
 * name act on the active portal. That portal is looked up on every call: first the stored active
 * type, then the active slot for that type. Changing the active portal therefore redirects them at
 * once. Removing a slot blanks its values. getPortalList skips blanked slots and stops at the
 * first slot Prefer reports as absent.
 */
package com.android.siptv.stalker_iptv.portal;

import android.content.Context;

import com.android.siptv.stalker_iptv.util.Files;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.Utils;

import java.util.ArrayList;

public class PortalManager {
    private static final String TAG = PortalManager.class.getSimpleName();

    /**
     * Static and set only when the instance is first built; Contexts passed to later getInstance
     * calls are ignored.
     */
    private static Context mContext;
    private static PortalManager mInstance;

    /**
     * Recorded by setConnectingPortal and read only by getConnectingPortalUrl. Both start at 0
     * until that setter runs.
     */
    private int mPortalNo;
    private int mPortalType;

    public static PortalManager getInstance(Context context) {
        if ( mInstance == null ) {
            mInstance = new PortalManager(context);
        }

        return mInstance;
    }

    private PortalManager(Context context) {
        mContext = context;
    }

    /**
     * Scans slots from 1 upward while isPortalExist holds, so a gap ends the scan: if slot 3 is
     * absent, slot 4 is never read. Slots whose name resolves empty, such as a blank URL left by
     * removePortal, are skipped, but the scan goes on. Only the slot that is both of the active
     * type and the active index gets STATUS_ACTIVE. For example, with active type 0 at slot 2,
     * loading type 0 marks slot 2 active and slots 1 and 3 inactive, while loading type 1 marks
     * every slot inactive. The return value is always 0.
     */
    public int getPortalList(int portalType, ArrayList<Portal> portalList, boolean clear) {

        // With clear false, entries are appended to whatever the caller already put in the list.
        if ( clear )
            portalList.clear();

        for( int i=1; isPortalExist(portalType, i); i++ ) {

            String portalName = getPortalName(portalType, i);
            if ( portalName.isEmpty() )
                continue;

            // Loaded ids start at 1, so no loaded entry is taken for the presenter's id-0
            // placeholder.
            Portal portal = new Portal(i, portalType);

            Logp.w(TAG, "[" + i + "]" + " Portal name : " + Prefer.getPortalnameExt(mContext, portalType, i));
            portal.setTitle(Prefer.getPortalnameExt(mContext, portalType, i));
            portal.setUrl(Prefer.getPortalUrlExt(mContext, portalType, i));
            portal.setUsername(Prefer.getPortalUsernameExt(mContext, portalType, i));
            portal.setPassword(Prefer.getPortalPasswordExt(mContext,  portalType, i));
            portal.setExpire(Prefer.getExpireDateExt(mContext,  portalType, i));
            portal.setHideUrl(Prefer.isHideUrlExt(mContext, portalType, i));
            portal.setGroupChannelNumber(Prefer.isGroupChannelNumber(mContext, portalType, i));
            portal.setAutoInsert(Prefer.isAutoInsert(mContext, portalType, i));
            portal.setEpgUrl(Prefer.getPortalEpgUrlExt(mContext, portalType, i));


            if ( getActivePortalType() == portalType) {
                if (getActivePortal(portalType) == i) {
                    portal.setStatus(Portal.STATUS_ACTIVE);
                } else {
                    portal.setStatus(Portal.STATUS_INACTIVE);
                }
            } else {
                portal.setStatus(Portal.STATUS_INACTIVE);
            }
            portalList.add(portal);
        }

        return 0;
    }

    public boolean isPortalExist(int portalType, int portalNo) {
        return Prefer.isPortalExistExt(mContext, portalType, portalNo);
    }

    /**
     * Passing no pin leaves any stored pin for this slot unchanged.
     */
    public int storePortal(int portalType, int portalNo, Portal portal) {
        return storePortal(portalType, portalNo, portal, null);
    }

    /**
     * Every field is written as given, including nulls; id and status are not stored. The pin is
     * keyed by slot number alone, so type 0 slot 2 and type 1 slot 2 share one pin. The log masks
     * the pin, and the method always returns 0.
     */
    public int storePortal(int portalType, int portalNo, Portal portal, String pin) {
        Logp.d(TAG, "[" + portalNo + "]" + " Type : " + portalType
                + ", url : " + portal.getUrl()
                + ", pin : " + (pin != null ? "****" : null));

        Prefer.setPortalnameExt(mContext, portalType, portalNo, portal.getTitle());
        Prefer.setPortalUrlExt(mContext, portalType, portalNo, portal.getUrl());
        Prefer.setPortalUsernameExt(mContext, portalType, portalNo, portal.getUsername());
        Prefer.setPortalPasswordExt(mContext, portalType, portalNo, portal.getPassword());
        Prefer.setExpireDateExt(mContext, portalType, portalNo, portal.getExpire());
        Prefer.setHideUrlExt(mContext, portalType, portalNo, portal.isHideUrl());
        Prefer.setGroupChannelNumber(mContext, portalType, portalNo, portal.isGroupChannelNumber());
        Prefer.setAutoInsert(mContext, portalType, portalNo, portal.isAutoInsert());
        Prefer.setPortalEpgUrlExt(mContext, portalType, portalNo, portal.getEpgUrl());

        if ( null != pin ) {
            Prefer.setPortalPinCode(mContext, portalNo, pin);
        }
        return 0;
    }

    private int resetPortal(int portalType, int portalNo) {

        // The URL is read before the blanking below so a playlist stored on local storage can
        // still be found and deleted.
        String url = getPortalUrl(portalType, portalNo);
        Logp.e("[" + portalNo + "] resetPortal", "Url ==> " + url);

        if ( Utils.isStoragePath(url) ) {
            Files.deleteFile(url);
        }

        // Writes the same defaults a new Portal object has. The pin is removed by slot alone,
        // which also clears it for that slot number under the other type.
        Prefer.setPortalnameExt(mContext, portalType, portalNo, "");
        Prefer.setPortalUrlExt(mContext, portalType, portalNo, "");
        Prefer.setPortalUsernameExt(mContext, portalType, portalNo, "");
        Prefer.setPortalPasswordExt(mContext, portalType, portalNo, "");
        Prefer.setExpireDateExt(mContext, portalType, portalNo, "");
        Prefer.setHideUrlExt(mContext, portalType, portalNo, true);
        Prefer.setGroupChannelNumber(mContext, portalType, portalNo, true);
        Prefer.setAutoInsert(mContext, portalType, portalNo, false);
        Prefer.removePortalPinCode(mContext, portalNo);
        Prefer.setPortalEpgUrlExt(mContext, portalType, portalNo, "");

        return 0;
    }

    /**
     * The slot's values are blanked rather than deleted, so getPortalName returns "" for it and
     * getPortalList skips it. Always returns 0.
     */
    public int removePortal(int portalType, int portalNo) {
        resetPortal(portalType, portalNo);
        return 0;
    }

    public void setActivePortalType(int portalType) {
        Prefer.setActivePortalTypeExt(mContext, portalType);
    }

    public int getActivePortalType() {
        return Prefer.getActivePortalTypeExt(mContext);
    }


    /**
     * Stores the active slot for one type only; which type is active is set separately through
     * setActivePortalType.
     */
    public void setActivePortal(int portalType, int portalNo) {
        Logp.w(TAG, "Activate : " + portalNo + ", type : " + portalType);
        Prefer.setActivePortalIdxExt(mContext, portalType, portalNo);
    }

    public int getActivePortal(int portalType) {
        return Prefer.getActivePortalIdxExt(mContext, portalType);
    }

    public void setPortalName(int portalType, int portalNo, String title) {
        Prefer.setPortalnameExt(mContext, portalType, portalNo, title);
    }

    /**
     * Returns "" unless the stored URL is non-empty and Utils.isEmptyPortalUrl rejects it; only
     * then is the stored name read. A valid URL with an empty stored name also yields "".
     */
    public String getPortalName(int portalType, int portalNo) {
        String portalName = "";

        if (Prefer.getPortalUrlExt(mContext, portalType, portalNo).length() > 0 &&
                !Utils.isEmptyPortalUrl(Prefer.getPortalUrlExt(mContext, portalType, portalNo))) {
            portalName =Prefer.getPortalnameExt(mContext, portalType, portalNo);

            if ( 0 == portalName.length() ) {
                Prefer.setPortalnameExt(mContext, portalType, portalNo, "");
                portalName = "";
            }
        }
        return portalName;
    }
    /**
     * Resolves the active type first and then that type's active slot, then applies the same URL
     * check as the two-argument form.
     */
    public String getPortalName() {
        int portalType = Prefer.getActivePortalTypeExt(mContext);
        int portalNo = Prefer.getActivePortalIdxExt(mContext, portalType);
        return getPortalName(portalType, portalNo);
    }

    public void setPortalMacPrefix(int portalType, int portalNo, String prefix) {
        Prefer.setPortalMacPrefixExt(mContext, portalType, portalNo, prefix);
    }

    public String getPortalMacPrefix(int portalType, int portalNo) {
        return Prefer.getPortalMacPrefixExt(mContext, portalType, portalNo);
    }


    public String getPortalUrl(int portalType, int portalNo) {
        return Prefer.getPortalUrlExt(mContext, portalType, portalNo);
    }

    /**
     * Must be called before getConnectingPortalUrl; otherwise that method reads type 0, slot 0.
     */
    public void setConnectingPortal(int portalType, int portalNo) {
        mPortalType = portalType;
        mPortalNo = portalNo;
    }

    public String getConnectingPortalUrl() {
        return getPortalUrl(mPortalType, mPortalNo);
    }

    private String getActivePortalUrl() {
        int activePortalType = Prefer.getActivePortalTypeExt(mContext);
        return getPortalUrl(activePortalType,
                Prefer.getActivePortalIdxExt(mContext, activePortalType));
    }

    /**
     * Each call looks up the active type and slot again, so the value follows whichever portal is
     * active at the time of the call.
     */
    public String getLastChannelId() {
        int activePortalType = Prefer.getActivePortalTypeExt(mContext);
        int activePortal = Prefer.getActivePortalIdxExt(mContext, activePortalType);
        return Prefer.getLastChannelIdExt(mContext, activePortalType, activePortal);
    }

    public void setLastChannelId(String lastchID) {
        int activePortalType = Prefer.getActivePortalTypeExt(mContext);
        int activePortal = Prefer.getActivePortalIdxExt(mContext, activePortalType);
        Prefer.setLastChannelIdExt(mContext, activePortalType, activePortal, lastchID);
    }

    public String getLastRadioChannelId() {
        int activePortalType = Prefer.getActivePortalTypeExt(mContext);
        int activePortal = Prefer.getActivePortalIdxExt(mContext, activePortalType);
        return Prefer.getLastRadioChannelIdExt(mContext, activePortalType, activePortal);
    }

    public void setLastRadioChannelId(String lastchID) {
        int activePortalType = Prefer.getActivePortalTypeExt(mContext);
        int activePortal = Prefer.getActivePortalIdxExt(mContext, activePortalType);
        Prefer.setLastRadioChannelIdExt(mContext, activePortalType, activePortal, lastchID);
    }

    /**
     * Unlike getPortalName(), this reads the stored name directly, without checking that the
     * slot's URL is valid.
     */
    public String getActivePortalName() {
        int activePortalType = Prefer.getActivePortalTypeExt(mContext);
        int activePortal = Prefer.getActivePortalIdxExt(mContext, activePortalType);
        return Prefer.getPortalnameExt(mContext, activePortalType, activePortal);
    }

    public void setLastGenreId(String gID) {
        int activePortalType = Prefer.getActivePortalTypeExt(mContext);
        int activePortal = Prefer.getActivePortalIdxExt(mContext, activePortalType);
        Prefer.setLastGenreIdExt(mContext, activePortalType, activePortal, gID);
    }

    public String getLastGenreId() {
        int activePortalType = Prefer.getActivePortalTypeExt(mContext);
        int activePortal = Prefer.getActivePortalIdxExt(mContext, activePortalType);
        return Prefer.getLastGenreIdExt(mContext, activePortalType, activePortal);
    }

    public void setLastRadioGenreId(String gID) {
        int activePortalType = Prefer.getActivePortalTypeExt(mContext);
        int activePortal = Prefer.getActivePortalIdxExt(mContext, activePortalType);
        Prefer.setLastRadioGenreIdExt(mContext, activePortalType, activePortal, gID);
    }

    public String getLastRadioGenreId() {
        int activePortalType = Prefer.getActivePortalTypeExt(mContext);
        int activePortal = Prefer.getActivePortalIdxExt(mContext, activePortalType);
        return Prefer.getLastRadioGenreIdExt(mContext, activePortalType, activePortal);
    }

    public void setLastSeriesCategoryId(String cID) {
        int activePortalType = Prefer.getActivePortalTypeExt(mContext);
        int activePortal = Prefer.getActivePortalIdxExt(mContext, activePortalType);
        Prefer.setLastSeriesCategoryIdExt(mContext, activePortalType, activePortal, cID);
    }

    public String getLastSeriesCategoryId() {
        int activePortalType = Prefer.getActivePortalTypeExt(mContext);
        int activePortal = Prefer.getActivePortalIdxExt(mContext, activePortalType);
        return Prefer.getLastSeriesCategoryIdExt(mContext, activePortalType, activePortal);
    }

    public void setLastCategoryId(String cID) {
        int activePortalType = Prefer.getActivePortalTypeExt(mContext);
        int activePortal = Prefer.getActivePortalIdxExt(mContext, activePortalType);
        Prefer.setLastCategoryIdExt(mContext, activePortalType, activePortal, cID);
    }

    public String getLastCategoryId() {
        int activePortalType = Prefer.getActivePortalTypeExt(mContext);
        int activePortal = Prefer.getActivePortalIdxExt(mContext, activePortalType);
        return Prefer.getLastCategoryIdExt(mContext, activePortalType, activePortal);
    }

    // type 1 keeps the VOD category, any other type the series category
    public void setLastCategoryId(int type, String cID) {
        if ( type == 1) {
            setLastCategoryId(cID);
        } else {
            setLastSeriesCategoryId(cID);
        }
    }

    /**
     * Uses the same mapping as the setter above, so a value stored with type 1 is read back only
     * with type 1.
     */
    public String getLastCategoryId(int type) {
        if ( type == 1) {
            return getLastCategoryId();
        } else {
            return getLastSeriesCategoryId();
        }
    }

    /**
     * Reads the expiry of the active portal, while setExpireDate below writes to an explicit type
     * and slot.
     */
    public String getExpireDate() {
        int activePortalType = Prefer.getActivePortalTypeExt(mContext);
        int activePortal = Prefer.getActivePortalIdxExt(mContext, activePortalType);
        return Prefer.getExpireDateExt(mContext, activePortalType, activePortal);
    }

    public void setExpireDate(int portalType, int portalNo, String expireDate) {
        Prefer.setExpireDateExt(mContext, portalType, portalNo, expireDate);
    }

    public void setPortalUsername(int portalType, int portalNo, String username) {
        Prefer.setPortalUsernameExt(mContext, portalType, portalNo, username);
    }

    public String getPortalUsername(int portalType, int portalNo) {
        return Prefer.getPortalUsernameExt(mContext, portalType, portalNo);
    }

    public void setPortalPassword(int portalType, int portalNo, String password) {
        Prefer.setPortalPasswordExt(mContext, portalType, portalNo, password);
    }

    public String getPortalPassword(int portalType, int portalNo) {
        return Prefer.getPortalPasswordExt(mContext, portalType, portalNo);
    }

    /**
     * Keyed by slot number only, like the pin handling in storePortal and resetPortal.
     */
    public void setPortalPinCode(int portalNo, String pinCode) {
        Prefer.setPortalPinCode(mContext, portalNo, pinCode);
    }

    public String getPortalEpgUrl(int portalType, int portalNo) {
        return Prefer.getPortalEpgUrlExt(mContext, portalType, portalNo);
    }

    public void setPortalEpgUrl(int portalType, int portalNo, String epgUrl) {
        Prefer.setPortalEpgUrlExt(mContext, portalType, portalNo, epgUrl);
    }

    public String getPortalPinCode(int portalNo) {
        return Prefer.getPortalPinCode(mContext, portalNo);
    }

    public void removePortalPinCode(int portalNo) {
        Prefer.removePortalPinCode(mContext, portalNo);
    }

    /**
     * Reads the flag straight from storage without building a Portal.
     */
    public boolean isGroupChannelNumber(int type, int no) {
        return Prefer.isGroupChannelNumber(mContext, type, no);
    }
}
