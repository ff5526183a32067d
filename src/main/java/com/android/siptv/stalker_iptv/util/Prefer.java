/*
 * Static typed access to the app's settings, kept in one SharedPreferences store, plus a backup of
 * that store in a file. Each getter or setter builds its key from a fixed prefix and, where
 * needed, a portal type and slot, a server number, a group id or a track name, and it supplies a
 * default when the key is absent. Setters use apply, so the new value is visible at once and
 * reaches disk later. saveSharedPreferencesToFile serializes the whole store except the licence
 * flag, and loadSharedPreferencesFromFile reads it back through a class-filtering stream and fills
 * in only the keys the store lacks; sFileLock keeps these two from touching the file at the same
 * time. getDeviceLock and getServerTotalNum read live StoApiService state instead of the store.
 */
package com.android.siptv.stalker_iptv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.android.siptv.stalker_iptv.sto.StoApiService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's settings, kept in its default SharedPreferences file (the one the *EditUtil classes
 * use too). The *EditUtil classes save it to a backup file on external storage after their edits, and
 * loadSharedPreferencesFromFile brings back what the store lacks, e.g. after a reinstall.
 * Portal slots are keyed by portal type (0 portal, 1 M3U) and slot number (from 1).
 */
public class Prefer {
    private static final String TAG = "Prefer";

    private static final String BACKUP_DIR = "siptv_kali";
    private static final String BACKUP_FILE = "preferences.bak";
    /**
     * Guards the backup file, so a load in one thread never reads a file that a save in another
     * thread of this process is still writing.
     */
    private static final Object sFileLock = new Object();

    /** Licence state of this process: never written to or read from the backup file. */
    private static final String KEY_CHECK_AUTH = "check_auth_flag";

    private static final String KEY_ACTIVE_PORTAL_TYPE = "active_portal_type";
    private static final String KEY_ACTIVE_PORTAL_IDX = "active_portal_idx";
    private static final String KEY_PORTAL_NAME = "portal_name";
    private static final String KEY_PORTAL_URL = "portal_url";
    private static final String KEY_PORTAL_USERNAME = "portal_username";
    private static final String KEY_PORTAL_PASSWORD = "portal_password";
    private static final String KEY_PORTAL_EPG_URL = "portal_epg_url";
    private static final String KEY_PORTAL_MAC_PREFIX = "portal_mac_prefix";
    private static final String KEY_PORTAL_EXPIRE = "portal_expire";
    private static final String KEY_PORTAL_HIDE_URL = "portal_hide_url";
    private static final String KEY_PORTAL_GROUP_NUMBER = "portal_group_number";
    private static final String KEY_PORTAL_AUTO_INSERT = "portal_auto_insert";
    private static final String KEY_PORTAL_PINCODE = "portal_pincode";
    private static final String KEY_LAST_CHANNEL = "last_channel_id";
    private static final String KEY_LAST_RADIO_CHANNEL = "last_radio_channel_id";
    private static final String KEY_LAST_GENRE = "last_genre_id";
    private static final String KEY_LAST_RADIO_GENRE = "last_radio_genre_id";
    private static final String KEY_LAST_CATEGORY = "last_category_id";
    private static final String KEY_LAST_SERIES_CATEGORY = "last_series_category_id";

    private static final String KEY_APP_PINCODE = "app_pincode";
    private static final String KEY_PARENTAL_PINCODE = "parental_pincode";
    private static final String KEY_PLAYER_TYPE = "player_type";
    private static final String KEY_VOD_PLAYER_TYPE = "vod_player_type";
    private static final String KEY_SERIES_PLAYER_TYPE = "series_player_type";
    private static final String KEY_OSD_TIMEOUT = "osd_timeout";
    private static final String KEY_OSD_LANGUAGE = "osd_language";
    private static final String KEY_EPG_TIME_OFFSET = "epg_time_offset";
    /**
     * Prefix keys: the group id is appended, e.g. group -3 is kept under "fav_group_name_-3"; the
     * track keys below append the channel or title name the same way.
     */
    private static final String KEY_FAV_GROUP_NAME = "fav_group_name_";
    private static final String KEY_AUDIO_TRACK = "audio_track_";
    private static final String KEY_SUBTITLE_TRACK = "subtitle_track_";
    private static final String KEY_JUMP_INTERVAL = "jump_interval";
    private static final String KEY_RECORD_DURATION = "record_default_duration";
    private static final String KEY_CODEC_TYPE = "codec_type";
    private static final String KEY_YOUR_CITY = "your_city";
    private static final String KEY_SERVER_NUM = "server_num";
    private static final String KEY_VPN_CONNECT = "vpn_connect";

    private static final String KEY_USE_DEVICE_IMG = "sto_use_device_img";
    private static final String KEY_USE_APP_IMG = "sto_use_app_img";
    private static final String KEY_USE_APP_COLOR_CURSOR = "sto_use_app_color_cursor";
    private static final String KEY_APP_COLOR_CURSOR = "sto_app_color_cursor";
    private static final String KEY_REMOTE_TYPE = "sto_remote_type";
    private static final String KEY_MENU_TYPE = "sto_menu_type";
    private static final String KEY_VOD_TYPE = "sto_vod_type";
    private static final String KEY_DEFAULT_LANGUAGE = "sto_default_language";
    private static final String KEY_VPN_AUTH_TYPE = "sto_vpn_auth_type";
    private static final String KEY_VPN_USERNAME = "sto_vpn_username";
    private static final String KEY_VPN_PASSWORD = "sto_vpn_password";
    private static final String KEY_VPN_CONFIG_URL = "sto_vpn_config_url";
    /**
     * Prefix keys for Sto server entries: the server number is appended, e.g. server 2's URL is
     * kept under "sto_server_url_2".
     */
    private static final String KEY_SERVER_PROFILE_ID = "sto_server_profile_id_";
    private static final String KEY_SERVER_TYPE = "sto_server_type_";
    private static final String KEY_SERVER_NAME = "sto_server_name_";
    private static final String KEY_SERVER_URL = "sto_server_url_";
    private static final String KEY_SERVER_EPG_URL = "sto_server_epg_url_";
    private static final String KEY_SERVER_USE_PASSWORD = "sto_server_use_password_";
    private static final String KEY_SERVER_USERNAME = "sto_server_username_";
    private static final String KEY_SERVER_PASSWORD = "sto_server_password_";

    private static final String DEFAULT_COLOR_CURSOR = "#217166";
    private static final String DEFAULT_MAC_PREFIX = "00:1A:79";
    /**
     * Held in seconds; getOsdTimeout multiplies by 1000, so the fallback comes out as 5000 ms.
     */
    private static final int DEFAULT_OSD_TIMEOUT_SEC = 5;
    private static final int DEFAULT_JUMP_INTERVAL_SEC = 60;
    private static final int DEFAULT_RECORD_DURATION_MIN = 60;
    /** The default favourite group (id -2); user groups -3 to -12 have no default name. */
    private static final int DEFAULT_FAV_GROUP_ID = -2;
    private static final String DEFAULT_FAV_GROUP_NAME = "Favorite";

    /**
     * Only static members, so the class is never instantiated.
     */
    private Prefer() {
    }

    // ============================ Store =================================

    private static SharedPreferences getPref(Context context) {
        // The name matches the one PreferenceManager.getDefaultSharedPreferences uses, so this
        // class and code using the default preferences share one store.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String def) {
        String value = getPref(context).getString(key, def);
        // Guards against a null coming back, so callers always get a non-null string whenever def
        // is non-null.
        return value == null ? def : value;
    }

    private static int getInt(Context context, String key, int def) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type,
        // e.g. a String written by putString.
        return getPref(context).getInt(key, def);
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        return getPref(context).getBoolean(key, def);
    }

    private static void putString(Context context, String key, String value) {
        // A null value is stored as "", so the key stays present; isPortalExistExt relies on that
        // to count a cleared slot as still existing.
        getPref(context).edit().putString(key, value == null ? "" : value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        getPref(context).edit().putBoolean(key, value).apply();
    }

    private static String slotKey(String name, int type, int idx) {
        // Builds a slot key, e.g. slotKey("portal_url", 1, 2) gives "portal_url_1_2", so each type
        // and slot number has its own key.
        return name + "_" + type + "_" + idx;
    }

    // ============================ Backup file =================================

    private static File getBackupFile() {
        // Resolves to siptv_kali/preferences.bak under the external storage root, a location
        // shared with other apps.
        return new File(new File(Environment.getExternalStorageDirectory(), BACKUP_DIR), BACKUP_FILE);
    }

    /**
     * Writes every entry of pref except the licence flag to the backup file. False when the file
     * cannot be written (e.g. no storage permission yet).
     */
    public static boolean saveSharedPreferencesToFile(SharedPreferences pref) {
        // Copies the store into a plain HashMap, so the serialized root object is a HashMap, a
        // type BackupInputStream accepts.
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
            Object value = entry.getValue();
            // The licence flag stays out of the file, as do null values, which have no typed put
            // to restore them with.
            if (KEY_CHECK_AUTH.equals(entry.getKey()) || value == null) {
                continue;
            }
            // String sets are copied into a HashSet so only HashSet is written, which matches the
            // class filter applied on reading.
            map.put(entry.getKey(), value instanceof Set ? new HashSet<>((Set<?>) value) : value);
        }

        synchronized (sFileLock) {
            File file = getBackupFile();
            File dir = file.getParentFile();
            // Creates the directory only when it is missing; if that fails, nothing is written and
            // the caller gets false.
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                Logp.w(TAG, "Cannot create " + dir);
                return false;
            }
            // FileOutputStream truncates any existing file, so each save replaces the whole
            // backup; try-with-resources closes the stream on both paths.
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(map);
                return true;
            } catch (IOException | SecurityException e) {
                Logp.w(TAG, "saveSharedPreferencesToFile : " + e);
                return false;
            }
        }
    }

    /**
     * Puts each entry of the backup file that the store does not hold yet into the store. Values
     * already set are kept, and the licence flag is never restored. False when there is no
     * readable backup.
     */
    public static boolean loadSharedPreferencesFromFile(Context context) {
        Map<?, ?> map;
        // Only the file read is done under the lock; the store is updated after the lock is
        // released, so a slow commit does not hold up a concurrent save.
        synchronized (sFileLock) {
            File file = getBackupFile();
            // No backup, or a directory in its place: returns false with the store left unchanged.
            if (!file.isFile()) {
                return false;
            }
            // A class outside the filter makes BackupInputStream throw InvalidClassException, an
            // IOException, so it lands in the catch below and the load returns false.
            try (ObjectInputStream in = new BackupInputStream(new FileInputStream(file))) {
                Object obj = in.readObject();
                // A file whose top-level object is not a map is rejected as a whole.
                if (!(obj instanceof Map)) {
                    return false;
                }
                map = (Map<?, ?>) obj;
            } catch (IOException | ClassNotFoundException | SecurityException e) {
                Logp.w(TAG, "loadSharedPreferencesFromFile : " + e);
                return false;
            }
        }

        // One editor collects every restored entry so they are written together by the single
        // commit below.
        SharedPreferences pref = getPref(context);
        SharedPreferences.Editor editor = pref.edit();
        int restored = 0;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys that are not strings cannot be preference keys and are skipped.
            if (!(entry.getKey() instanceof String)) {
                continue;
            }
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            // Values already in the store win, e.g. a URL entered after a reinstall is never
            // overwritten by the older one in the backup.
            if (KEY_CHECK_AUTH.equals(key) || pref.contains(key)) {
                continue;
            }
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Set) {
                // Non-String elements are dropped, so a set holding only other objects comes back
                // as an empty set.
                HashSet<String> set = new HashSet<>();
                for (Object o : (Set<?>) value) {
                    if (o instanceof String) {
                        set.add((String) o);
                    }
                }
                editor.putStringSet(key, set);
            } else {
                // Values of any other type are neither written nor counted as restored.
                continue;
            }
            restored++;
        }
        // commit writes synchronously, so the restored values are on disk once this method
        // returns.
        editor.commit();
        // For example, a backup of 10 entries of which 3 keys already exist and 1 is the licence
        // flag logs "6 of 10 restored".
        Logp.d(TAG, "loadSharedPreferencesFromFile : " + restored + " of " + map.size() + " restored");
        // True once a backup has been read, even if every key already existed and nothing was
        // restored.
        return true;
    }

    /**
     * Reads back only the types a preference map holds, since the file lies on shared storage.
     */
    private static class BackupInputStream extends ObjectInputStream {
        /**
         * The ObjectInputStream constructor reads the stream header, so a file that is not a
         * serialization stream fails here with an IOException.
         */
        BackupInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Called for each class descriptor in the stream; java.lang.Number must be let through
            // because serialized Integer, Long and Float values carry their Number superclass
            // descriptor.
            switch (desc.getName()) {
                case "java.util.HashMap":
                case "java.util.HashSet":
                case "java.lang.String":
                case "java.lang.Number":
                case "java.lang.Integer":
                case "java.lang.Long":
                case "java.lang.Float":
                case "java.lang.Boolean":
                    return super.resolveClass(desc);
                default:
                    // Any other class, including a nested collection type, fails the whole read
                    // before an instance is created.
                    throw new InvalidClassException(desc.getName(), "not a preference value");
            }
        }
    }

    // ============================ Portal slots =================================

    /**
     * A slot exists once a URL has been stored in it (a removed portal keeps an empty URL).
     * PortalManager lists slots 1, 2, ... up to the first one that never held a portal.
     */
    public static boolean isPortalExistExt(Context context, int type, int idx) {
        // Index 0 and negative indexes are rejected without a lookup, and contains is used instead
        // of the value, so a slot whose URL was set to "" still exists.
        return idx > 0 && getPref(context).contains(slotKey(KEY_PORTAL_URL, type, idx));
    }

    public static int getActivePortalTypeExt(Context context) {
        // Defaults to 0, the portal type.
        return getInt(context, KEY_ACTIVE_PORTAL_TYPE, 0);
    }

    public static void setActivePortalTypeExt(Context context, int type) {
        putInt(context, KEY_ACTIVE_PORTAL_TYPE, type);
    }

    /**
     * 0 means no active portal of that type.
     */
    public static int getActivePortalIdxExt(Context context, int type) {
        // Each type has its own active slot, e.g. the active M3U slot is kept under
        // "active_portal_idx_1".
        return getInt(context, KEY_ACTIVE_PORTAL_IDX + "_" + type, 0);
    }

    public static void setActivePortalIdxExt(Context context, int type, int idx) {
        putInt(context, KEY_ACTIVE_PORTAL_IDX + "_" + type, idx);
    }

    public static String getPortalnameExt(Context context, int type, int idx) {
        // Slot text fields default to "", so an unset field and one cleared with null read the
        // same.
        return getString(context, slotKey(KEY_PORTAL_NAME, type, idx), "");
    }

    public static void setPortalnameExt(Context context, int type, int idx, String name) {
        putString(context, slotKey(KEY_PORTAL_NAME, type, idx), name);
    }

    public static String getPortalUrlExt(Context context, int type, int idx) {
        return getString(context, slotKey(KEY_PORTAL_URL, type, idx), "");
    }

    public static void setPortalUrlExt(Context context, int type, int idx, String url) {
        putString(context, slotKey(KEY_PORTAL_URL, type, idx), url);
    }

    public static String getPortalUsernameExt(Context context, int type, int idx) {
        return getString(context, slotKey(KEY_PORTAL_USERNAME, type, idx), "");
    }

    public static void setPortalUsernameExt(Context context, int type, int idx, String username) {
        putString(context, slotKey(KEY_PORTAL_USERNAME, type, idx), username);
    }

    public static String getPortalPasswordExt(Context context, int type, int idx) {
        return getString(context, slotKey(KEY_PORTAL_PASSWORD, type, idx), "");
    }

    public static void setPortalPasswordExt(Context context, int type, int idx, String password) {
        putString(context, slotKey(KEY_PORTAL_PASSWORD, type, idx), password);
    }

    public static String getPortalEpgUrlExt(Context context, int type, int idx) {
        return getString(context, slotKey(KEY_PORTAL_EPG_URL, type, idx), "");
    }

    public static void setPortalEpgUrlExt(Context context, int type, int idx, String epgUrl) {
        putString(context, slotKey(KEY_PORTAL_EPG_URL, type, idx), epgUrl);
    }

    public static String getPortalMacPrefixExt(Context context, int type, int idx) {
        // A slot without its own MAC prefix gets the shared default prefix.
        return getString(context, slotKey(KEY_PORTAL_MAC_PREFIX, type, idx), DEFAULT_MAC_PREFIX);
    }

    public static void setPortalMacPrefixExt(Context context, int type, int idx, String prefix) {
        putString(context, slotKey(KEY_PORTAL_MAC_PREFIX, type, idx), prefix);
    }

    public static String getExpireDateExt(Context context, int type, int idx) {
        return getString(context, slotKey(KEY_PORTAL_EXPIRE, type, idx), "");
    }

    public static void setExpireDateExt(Context context, int type, int idx, String expire) {
        putString(context, slotKey(KEY_PORTAL_EXPIRE, type, idx), expire);
    }

    public static boolean isHideUrlExt(Context context, int type, int idx) {
        // Defaults to true, so a slot's URL is hidden until it is explicitly unhidden.
        return getBoolean(context, slotKey(KEY_PORTAL_HIDE_URL, type, idx), true);
    }

    public static void setHideUrlExt(Context context, int type, int idx, boolean hide) {
        putBoolean(context, slotKey(KEY_PORTAL_HIDE_URL, type, idx), hide);
    }

    public static boolean isGroupChannelNumber(Context context, int type, int idx) {
        // Defaults to true for a slot with no stored choice.
        return getBoolean(context, slotKey(KEY_PORTAL_GROUP_NUMBER, type, idx), true);
    }

    public static void setGroupChannelNumber(Context context, int type, int idx, boolean group) {
        putBoolean(context, slotKey(KEY_PORTAL_GROUP_NUMBER, type, idx), group);
    }

    public static boolean isAutoInsert(Context context, int type, int idx) {
        // Defaults to false for a slot with no stored choice.
        return getBoolean(context, slotKey(KEY_PORTAL_AUTO_INSERT, type, idx), false);
    }

    public static void setAutoInsert(Context context, int type, int idx, boolean autoInsert) {
        putBoolean(context, slotKey(KEY_PORTAL_AUTO_INSERT, type, idx), autoInsert);
    }

    /**
     * Activation pin code of a portal, keyed by slot number alone. "" when none.
     */
    public static String getPortalPinCode(Context context, int idx) {
        // The key has no type part, e.g. "portal_pincode_2", so portal slot 2 and M3U slot 2 share
        // one pin.
        return getString(context, KEY_PORTAL_PINCODE + "_" + idx, "");
    }

    public static void setPortalPinCode(Context context, int idx, String pinCode) {
        putString(context, KEY_PORTAL_PINCODE + "_" + idx, pinCode);
    }

    public static void removePortalPinCode(Context context, int idx) {
        // Removes the key instead of storing "", so the pin is absent from the next backup save
        // and reads back as "".
        getPref(context).edit().remove(KEY_PORTAL_PINCODE + "_" + idx).apply();
    }

    public static String getLastChannelIdExt(Context context, int type, int idx) {
        // "" means no channel was stored for that slot; each slot keeps its own last channel,
        // genre and category ids.
        return getString(context, slotKey(KEY_LAST_CHANNEL, type, idx), "");
    }

    public static void setLastChannelIdExt(Context context, int type, int idx, String id) {
        putString(context, slotKey(KEY_LAST_CHANNEL, type, idx), id);
    }

    public static String getLastRadioChannelIdExt(Context context, int type, int idx) {
        return getString(context, slotKey(KEY_LAST_RADIO_CHANNEL, type, idx), "");
    }

    public static void setLastRadioChannelIdExt(Context context, int type, int idx, String id) {
        putString(context, slotKey(KEY_LAST_RADIO_CHANNEL, type, idx), id);
    }

    public static String getLastGenreIdExt(Context context, int type, int idx) {
        return getString(context, slotKey(KEY_LAST_GENRE, type, idx), "");
    }

    public static void setLastGenreIdExt(Context context, int type, int idx, String id) {
        putString(context, slotKey(KEY_LAST_GENRE, type, idx), id);
    }

    public static String getLastRadioGenreIdExt(Context context, int type, int idx) {
        return getString(context, slotKey(KEY_LAST_RADIO_GENRE, type, idx), "");
    }

    public static void setLastRadioGenreIdExt(Context context, int type, int idx, String id) {
        putString(context, slotKey(KEY_LAST_RADIO_GENRE, type, idx), id);
    }

    public static String getLastCategoryIdExt(Context context, int type, int idx) {
        return getString(context, slotKey(KEY_LAST_CATEGORY, type, idx), "");
    }

    public static void setLastCategoryIdExt(Context context, int type, int idx, String id) {
        putString(context, slotKey(KEY_LAST_CATEGORY, type, idx), id);
    }

    public static String getLastSeriesCategoryIdExt(Context context, int type, int idx) {
        return getString(context, slotKey(KEY_LAST_SERIES_CATEGORY, type, idx), "");
    }

    public static void setLastSeriesCategoryIdExt(Context context, int type, int idx, String id) {
        putString(context, slotKey(KEY_LAST_SERIES_CATEGORY, type, idx), id);
    }

    // ============================ PIN codes =================================

    /**
     * PINs are packed into an int, one ASCII digit per byte, first digit in the high byte:
     * 0x30303030 is "0000".
     */
    public static int getAppPincode(Context context, int def) {
        // For example, "1234" is stored as 0x31323334; def is what the caller gets when no PIN has
        // been stored yet.
        return getInt(context, KEY_APP_PINCODE, def);
    }

    public static void setAppPincode(Context context, int pin) {
        putInt(context, KEY_APP_PINCODE, pin);
    }

    public static int getParentalPincode(Context context, int def) {
        // Same packing as the app PIN, under a separate key, so the two PINs can differ.
        return getInt(context, KEY_PARENTAL_PINCODE, def);
    }

    public static void setParentalPincode(Context context, int pin) {
        putInt(context, KEY_PARENTAL_PINCODE, pin);
    }

    // ============================ Licence / download server =================================

    /**
     * True only after SettingNetAsync.checkMac got an OK answer in this process.
     */
    public static boolean getCheckAuthFlag(Context context) {
        // Defaults to false, and since the flag is neither backed up nor restored, a rebuilt store
        // always starts without it.
        return getBoolean(context, KEY_CHECK_AUTH, false);
    }

    public static void setCheckAuthFlag(Context context, boolean flag) {
        // Writes through its own editor, with the same effect as putBoolean.
        getPref(context).edit().putBoolean(KEY_CHECK_AUTH, flag).apply();
    }

    /**
     * Index into Define.DownloadUrl.
     */
    public static int getServerNum(Context context, int def) {
        // def is returned until a server number has been stored.
        return getInt(context, KEY_SERVER_NUM, def);
    }

    public static void setServerNum(Context context, int num) {
        putInt(context, KEY_SERVER_NUM, num);
    }

    // ============================ Player / OSD =================================

    /**
     * Live player: 0 EXO, 1 VLC, 3 IJK.
     */
    public static int getPlayerSettingType(Context context) {
        // An unset value reads as 0.
        return getInt(context, KEY_PLAYER_TYPE, 0);
    }

    public static void setPlayerSettingType(Context context, int type) {
        putInt(context, KEY_PLAYER_TYPE, type);
    }

    /**
     * Movie (series false) or series (series true) player: 0 EXO, 1 VLC, 3 IJK.
     */
    public static int getVodPlayerSettingType(Context context, boolean series) {
        // Movies and series keep separate keys, so changing one player type leaves the other as it
        // was.
        return getInt(context, series ? KEY_SERIES_PLAYER_TYPE : KEY_VOD_PLAYER_TYPE, 0);
    }

    public static void setVodPlayerSettingType(Context context, boolean series, int type) {
        putInt(context, series ? KEY_SERIES_PLAYER_TYPE : KEY_VOD_PLAYER_TYPE, type);
    }

    /**
     * 1 decodes in software, anything else in hardware.
     */
    public static int getCodectype(Context context) {
        // An unset value reads as 0.
        return getInt(context, KEY_CODEC_TYPE, 0);
    }

    /**
     * The OSD timeout is stored as seconds text ("2", "3", "5", "10", "20") and read back in
     * milliseconds for postDelayed.
     */
    public static int getOsdTimeout(Context context) {
        // The default is given as text, so an unset key parses to 5 like any stored value.
        String value = getString(context, KEY_OSD_TIMEOUT, String.valueOf(DEFAULT_OSD_TIMEOUT_SEC));
        try {
            // For example, " 10 " trims to "10" and becomes 10000 ms.
            return Integer.parseInt(value.trim()) * 1000;
        } catch (NumberFormatException e) {
            // Text that does not parse, such as "" left by a null setter, falls back to 5000 ms.
            return DEFAULT_OSD_TIMEOUT_SEC * 1000;
        }
    }

    public static void setOsdTimeout(Context context, String seconds) {
        // Takes the seconds as text; a null is stored as "", which getOsdTimeout reads back as the
        // default.
        putString(context, KEY_OSD_TIMEOUT, seconds);
    }

    /**
     * Jump step of the VOD player in seconds.
     */
    public static int getJumpInterval(Context context) {
        // Defaults to 60 seconds when no step has been stored.
        return getInt(context, KEY_JUMP_INTERVAL, DEFAULT_JUMP_INTERVAL_SEC);
    }

    public static void setJumpInterval(Context context, int seconds) {
        putInt(context, KEY_JUMP_INTERVAL, seconds);
    }

    /**
     * Length of a recording started with the record key, in minutes.
     */
    public static int getRecordDefaultDuration(Context context) {
        // Defaults to 60 minutes when no duration has been stored.
        return getInt(context, KEY_RECORD_DURATION, DEFAULT_RECORD_DURATION_MIN);
    }

    /**
     * Audio track chosen for a channel or title; -1 when none was chosen.
     */
    public static int getSelectedAudioTrack(Context context, String name) {
        // Keyed per name, e.g. "audio_track_" followed by the channel name, so each channel or
        // title remembers its own track.
        return getInt(context, KEY_AUDIO_TRACK + name, -1);
    }

    public static void setSelectedAudioTrack(Context context, String name, int track) {
        putInt(context, KEY_AUDIO_TRACK + name, track);
    }

    public static int getSelectedSubtitleTrack(Context context, String name) {
        // Same per-name scheme and -1 default as the audio track.
        return getInt(context, KEY_SUBTITLE_TRACK + name, -1);
    }

    public static void setSelectedSubtitleTrack(Context context, String name, int track) {
        putInt(context, KEY_SUBTITLE_TRACK + name, track);
    }

    // ============================ Live options =================================

    /**
     * Index into the epg_time_offset / epg_time_value arrays.
     */
    public static int getEpgTimeOffSet(Context context) {
        // Defaults to index 0 of those arrays.
        return getInt(context, KEY_EPG_TIME_OFFSET, 0);
    }

    public static void setEpgTimeOffSet(Context context, int index) {
        putInt(context, KEY_EPG_TIME_OFFSET, index);
    }

    /**
     * Name of favourite group id (-2 the default group, -3 to -12 the user's); "" when unused.
     */
    public static String getFavGroupName(Context context, int groupId) {
        // For example, -2 with nothing stored reads "Favorite", while -5 with nothing stored reads
        // "".
        return getString(context, KEY_FAV_GROUP_NAME + groupId,
                groupId == DEFAULT_FAV_GROUP_ID ? DEFAULT_FAV_GROUP_NAME : "");
    }

    public static void setFavGroupName(Context context, int groupId, String name) {
        putString(context, KEY_FAV_GROUP_NAME + groupId, name);
    }

    /**
     * Menu language code, or "system" to follow the device (or the Sto default language).
     */
    public static String getOsdLanguage(Context context) {
        // Defaults to "system" while no language has been chosen.
        return getString(context, KEY_OSD_LANGUAGE, "system");
    }

    public static void setOsdLanguage(Context context, String language) {
        putString(context, KEY_OSD_LANGUAGE, language);
    }

    public static String getYourCity(Context context) {
        // "" when no city has been stored.
        return getString(context, KEY_YOUR_CITY, "");
    }

    // ============================ VPN =================================

    /**
     * The user's VPN switch (settings, VpnOptionDialog).
     */
    public static boolean isVpnConnect(Context context) {
        // Defaults to false, so no tunnel is requested until the user turns it on.
        return getBoolean(context, KEY_VPN_CONNECT, false);
    }

    public static void setVpnConnect(Context context, boolean connect) {
        putBoolean(context, KEY_VPN_CONNECT, connect);
    }

    /**
     * Whether TVListActivity brings the OpenVPN tunnel up before login (and down on exit): the
     * user's stored switch, the same value isVpnConnect reads. The tunnel's profile comes from
     * getOpenVPNConfigURL.
     */
    public static boolean getOpenVPNStatus(Context context) {
        // Delegates to isVpnConnect, so both read the same key.
        return isVpnConnect(context);
    }

    public static int getOpenVPNAuthType(Context context) {
        // An unset value reads as 0.
        return getInt(context, KEY_VPN_AUTH_TYPE, 0);
    }

    public static void setOpenVPNAuthType(Context context, int type) {
        putInt(context, KEY_VPN_AUTH_TYPE, type);
    }

    public static String getOpenVPNUserName(Context context) {
        // VPN credentials and the config URL default to "" when unset.
        return getString(context, KEY_VPN_USERNAME, "");
    }

    public static void setOpenVPNUserName(Context context, String userName) {
        putString(context, KEY_VPN_USERNAME, userName);
    }

    public static String getOpenVPNUserPass(Context context) {
        return getString(context, KEY_VPN_PASSWORD, "");
    }

    public static void setOpenVPNUserPass(Context context, String password) {
        putString(context, KEY_VPN_PASSWORD, password);
    }

    public static String getOpenVPNConfigURL(Context context) {
        return getString(context, KEY_VPN_CONFIG_URL, "");
    }

    public static void setOpenVPNConfigURL(Context context, String url) {
        putString(context, KEY_VPN_CONFIG_URL, url);
    }

    // ============================ Sto device profile =================================

    /**
     * Not stored: the lock of the last Sto profile answer (false without one).
     */
    public static boolean getDeviceLock() {
        // Boolean.TRUE.equals maps a null lock, as well as false, to false.
        return Boolean.TRUE.equals(StoApiService.getInstance().getDeviceLock());
    }

    /**
     * Not stored: the number of servers in the last Sto profile answer (0 without one).
     */
    public static int getServerTotalNum() {
        // Delegates to StoApiService and stores nothing here.
        return StoApiService.getInstance().getServerTotalNum();
    }

    public static boolean getUseDeviceIMG(Context context) {
        // The Sto image and cursor switches default to false.
        return getBoolean(context, KEY_USE_DEVICE_IMG, false);
    }

    public static void setUseDeviceIMG(Context context, boolean use) {
        putBoolean(context, KEY_USE_DEVICE_IMG, use);
    }

    public static boolean getUseAppIMG(Context context) {
        return getBoolean(context, KEY_USE_APP_IMG, false);
    }

    public static void setUseAppIMG(Context context, boolean use) {
        putBoolean(context, KEY_USE_APP_IMG, use);
    }

    public static boolean getUseAppColorCursor(Context context) {
        return getBoolean(context, KEY_USE_APP_COLOR_CURSOR, false);
    }

    public static void setUseAppColorCursor(Context context, boolean use) {
        putBoolean(context, KEY_USE_APP_COLOR_CURSOR, use);
    }

    /**
     * Cursor colour as "#RRGGBB" text. A stored value that is not a colour gives the default, so
     * Color.parseColor in the callers always succeeds.
     */
    public static String getAppColorCursor(Context context) {
        // The default is non-null, so the value handed to parseColor below is never null.
        String color = getString(context, KEY_APP_COLOR_CURSOR, DEFAULT_COLOR_CURSOR);
        try {
            // Used only as a check; the parsed colour is thrown away and the text is returned
            // unchanged.
            android.graphics.Color.parseColor(color);
            return color;
        } catch (IllegalArgumentException e) {
            // For example, "#12345" has five hex digits, parseColor rejects it, and the default
            // colour is returned.
            return DEFAULT_COLOR_CURSOR;
        }
    }

    public static void setAppColorCursor(Context context, String color) {
        putString(context, KEY_APP_COLOR_CURSOR, color);
    }

    /**
     * Portal list update from the Sto servers: 1 wipe and add, 2 add only, other none.
     */
    public static int getRemoteType(Context context) {
        // An unset value reads as 0, which performs no update.
        return getInt(context, KEY_REMOTE_TYPE, 0);
    }

    public static void setRemoteType(Context context, int type) {
        putInt(context, KEY_REMOTE_TYPE, type);
    }

    /**
     * 0 the normal layouts, other the alternate ("opt") ones.
     */
    public static int getMenuType(Context context) {
        // An unset value reads as 0, the normal layouts.
        return getInt(context, KEY_MENU_TYPE, 0);
    }

    public static void setMenuType(Context context, int type) {
        putInt(context, KEY_MENU_TYPE, type);
    }

    public static int getVodType(Context context) {
        // An unset value reads as 0.
        return getInt(context, KEY_VOD_TYPE, 0);
    }

    public static void setVodType(Context context, int type) {
        putInt(context, KEY_VOD_TYPE, type);
    }

    /**
     * Sto language index (0 en, 1 es, ... 9), see ServerManager.getDefaultStoLanguage.
     */
    public static int getDefaultLanguage(Context context) {
        // An unset value reads as index 0.
        return getInt(context, KEY_DEFAULT_LANGUAGE, 0);
    }

    public static void setDefaultLanguage(Context context, int language) {
        putInt(context, KEY_DEFAULT_LANGUAGE, language);
    }

    public static int getServerProfileID(Context context, int no) {
        // Keyed per server, e.g. "sto_server_profile_id_2"; 0 when nothing has been stored for
        // that server.
        return getInt(context, KEY_SERVER_PROFILE_ID + no, 0);
    }

    public static void setServerProfileID(Context context, int no, int id) {
        putInt(context, KEY_SERVER_PROFILE_ID + no, id);
    }

    /**
     * Type of Sto server no: 3 is an M3U list, anything else a portal.
     */
    public static int getServerType(Context context, int no) {
        // An unset type reads as 0, so the server is treated as a portal.
        return getInt(context, KEY_SERVER_TYPE + no, 0);
    }

    public static void setServerType(Context context, int no, int type) {
        putInt(context, KEY_SERVER_TYPE + no, type);
    }

    public static String getServerName(Context context, int no) {
        return getString(context, KEY_SERVER_NAME + no, "");
    }

    public static void setServerName(Context context, int no, String name) {
        putString(context, KEY_SERVER_NAME + no, name);
    }

    public static String getServerUrl(Context context, int no) {
        // Server text fields default to "" when nothing has been stored for that number.
        return getString(context, KEY_SERVER_URL + no, "");
    }

    public static void setServerUrl(Context context, int no, String url) {
        putString(context, KEY_SERVER_URL + no, url);
    }

    public static String getServerEpgUrl(Context context, int no) {
        return getString(context, KEY_SERVER_EPG_URL + no, "");
    }

    public static void setServerEpgUrl(Context context, int no, String url) {
        putString(context, KEY_SERVER_EPG_URL + no, url);
    }

    public static boolean getServerUsePassword(Context context, int no) {
        // Defaults to false for a server with no stored choice.
        return getBoolean(context, KEY_SERVER_USE_PASSWORD + no, false);
    }

    public static void setServerUsePassword(Context context, int no, boolean use) {
        putBoolean(context, KEY_SERVER_USE_PASSWORD + no, use);
    }

    public static String getServerUserName(Context context, int no) {
        return getString(context, KEY_SERVER_USERNAME + no, "");
    }

    public static void setServerUserName(Context context, int no, String userName) {
        putString(context, KEY_SERVER_USERNAME + no, userName);
    }

    public static String getServerPassword(Context context, int no) {
        return getString(context, KEY_SERVER_PASSWORD + no, "");
    }

    public static void setServerPassword(Context context, int no, String password) {
        putString(context, KEY_SERVER_PASSWORD + no, password);
    }
}
