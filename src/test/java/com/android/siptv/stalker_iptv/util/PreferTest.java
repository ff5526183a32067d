/*
 * Robolectric tests of Prefer. They check that portal settings are kept apart by a type number and
 * a slot number, that pin codes packed into an int read back as the same four characters, and that
 * the OSD timeout is stored in seconds but read in milliseconds. The pack and unpack helpers
 * mirror how the app's screens encode pins, so the test stores exactly what the app would store.
 */
package com.android.siptv.stalker_iptv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferTest {
    /**
     * Every byte is 0x30, which unpack turns into "0000"; the pin test asserts that this is what
     * both getters return when no pin has been stored.
     */
    private static final int DEFAULT_PIN = 0x30303030;

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void portalSlotsStayApartPerTypeAndSlot() {
        Prefer.setPortalUrlExt(mContext, 0, 1, "http://one.example/c/");
        Prefer.setPortalnameExt(mContext, 0, 1, "One");
        Prefer.setPortalUrlExt(mContext, 0, 2, "http://two.example/c/");
        Prefer.setPortalnameExt(mContext, 0, 2, "Two");
        Prefer.setPortalUrlExt(mContext, 1, 1, "/sdcard/list.m3u");

        assertEquals("http://one.example/c/", Prefer.getPortalUrlExt(mContext, 0, 1));
        assertEquals("Two", Prefer.getPortalnameExt(mContext, 0, 2));
        assertEquals("/sdcard/list.m3u", Prefer.getPortalUrlExt(mContext, 1, 1));
        // Slot 1 of type 1 was given only a URL, so its name reads back as the empty string rather
        // than null.
        assertEquals("", Prefer.getPortalnameExt(mContext, 1, 1));

        // PortalManager lists slots 1, 2, ... until isPortalExistExt is false.
        assertTrue(Prefer.isPortalExistExt(mContext, 0, 2));
        // Slot 3 of type 0 and slot 2 of type 1 were never written, so they count as absent.
        assertFalse(Prefer.isPortalExistExt(mContext, 0, 3));
        assertFalse(Prefer.isPortalExistExt(mContext, 1, 2));
        // A removed portal keeps its slot (empty URL), so the slots after it stay listed.
        Prefer.setPortalUrlExt(mContext, 0, 1, "");
        assertTrue(Prefer.isPortalExistExt(mContext, 0, 1));
    }

    @Test
    public void pinPackedAsPortalLeanbackActivityStoresIt() {
        assertEquals("0000", unpack(Prefer.getAppPincode(mContext, DEFAULT_PIN)));
        assertEquals("0000", unpack(Prefer.getParentalPincode(mContext, DEFAULT_PIN)));

        Prefer.setAppPincode(mContext, pack("1234"));
        Prefer.setParentalPincode(mContext, pack("9087"));
        assertEquals("1234", unpack(Prefer.getAppPincode(mContext, DEFAULT_PIN)));
        assertEquals("9087", unpack(Prefer.getParentalPincode(mContext, DEFAULT_PIN)));
    }

    @Test
    public void osdTimeoutStoredAsSecondsReadAsMilliseconds() {
        // Before any set, the timeout reads as 5000 milliseconds.
        assertEquals(5000, Prefer.getOsdTimeout(mContext));
        Prefer.setOsdTimeout(mContext, "10");
        // The stored "10" seconds is multiplied by 1000 on the way out.
        assertEquals(10000, Prefer.getOsdTimeout(mContext));
    }

    /** As PortalLeanbackActivity.setNewPincode: one character per byte, first in the high byte. */
    private static int pack(String pin) {
        // The byte cast keeps the low 8 bits of each char, which is the whole value for ASCII
        // digits.
        int n = (byte) pin.charAt(0);
        for (int i = 1; i < 4; i++) {
            // Each step shifts the bytes collected so far up by eight bits and ORs in the next
            // one, so "1234" becomes 0x31323334.
            n = (n << 8) | (byte) pin.charAt(i);
        }
        return n;
    }

    /** As PinCodeDialog's constructor. */
    private static String unpack(int pin) {
        // Each byte is masked with 0xFF and passed to %c as a code point, so 0x31323334 turns back
        // into "1234".
        return String.format("%c%c%c%c", ((pin >> 24) & 0xFF), ((pin >> 16) & 0xFF), ((pin >> 8) & 0xFF), (pin & 0xFF));
    }
}
