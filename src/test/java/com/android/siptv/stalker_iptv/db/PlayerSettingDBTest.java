/*
 * Checks that replacing a player setting twice under one key leaves a single row with the second
 * value, that replace returns true both times and search returns null before the first, and that
 * the database name pads its number to four digits, e.g. 123 gives player_setting_0123.db.
 */
package com.android.siptv.stalker_iptv.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.siptv.stalker_iptv.define.PlayerSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerSettingDBTest {
    @Test
    public void replaceKeepsOneRowPerKey() {
        PlayerSettingDB.setup(RuntimeEnvironment.getApplication(), 3);
        PlayerSettingDB db = PlayerSettingDB.getInstance();

        assertNull(db.search("00:1A:79:00:00:01"));
        assertTrue(db.replace("00:1A:79:00:00:01", 1));
        assertTrue(db.replace("00:1A:79:00:00:01", 2));

        PlayerSetting setting = db.search("00:1A:79:00:00:01");
        assertEquals(2, setting.getPlayerType());
        assertEquals("player_setting_0123.db", PlayerSettingDB.getDbName(123));
    }
}
