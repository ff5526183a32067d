/*
 * Feeds Parsor sample portal replies, each followed by an HTML error page. Together they pin down
 * what each parser returns on failure: null, an empty list, an empty string, or a message whose
 * event is "". The existing comments name the callers that rely on these values. Runs under
 * Robolectric because parsorGenre takes an Android context.
 */
package com.android.siptv.stalker_iptv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.siptv.stalker_iptv.define.Epg;
import com.android.siptv.stalker_iptv.define.PanelMsg;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.define.VODInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParsorTest {
    /**
     * An HTML error page in place of JSON, so each parser must take its failure path.
     */
    private static final String MALFORMED = "<html><body>502 Bad Gateway</body></html>";

    @Test
    public void xpcomGivesApiPathAndQuery() {
        // The API path is the part after portal_path. This line has no query, so the parameter
        // string is empty.
        String plain = "if (this.ajax_loader == '') {}\n"
                + "this.ajax_loader = this.portal_protocol+'://'+this.portal_ip+'/'+this.portal_path+'/server/load.php';\n";
        assertEquals("/server/load.php", Parsor.parsorServerPHPUrl(plain));
        assertEquals("", Parsor.parsorParamValue(plain, "SN0001", "00:1A:79:12:34:56"));

        String withQuery = "this.ajax_loader = this.portal_protocol + \"://\" + this.portal_ip + \"/\" + this.portal_path"
                + " + \"/portal.php?sn=\" + this.serial_number + \"&mac=\" + this.mac + \"&\";\n";
        assertEquals("/portal.php", Parsor.parsorServerPHPUrl(withQuery));
        // The query's fields are filled from the given serial and MAC, and the MAC's colons are
        // URL-encoded as %3A.
        assertEquals("sn=SN0001&mac=00%3A1A%3A79%3A12%3A34%3A56",
                Parsor.parsorParamValue(withQuery, "SN0001", "00:1A:79:12:34:56"));

        // LoginService gives up on null or "".
        assertNull(Parsor.parsorServerPHPUrl("var stb = {}; // no api here"));
    }

    @Test
    public void genresPutAllAndFavouriteFirst() {
        String body = "{\"js\":[{\"id\":\"*\",\"title\":\"All\",\"alias\":\"*\",\"censored\":0},"
                + "{\"id\":\"3\",\"title\":\"News\",\"number\":\"1\",\"alias\":\"news\",\"censored\":\"0\"},"
                + "{\"id\":\"7\",\"title\":\"Night\",\"number\":\"2\",\"alias\":\"night\",\"censored\":\"1\"}]}";
        ArrayList<TVGenre> genres = Parsor.parsorGenre(RuntimeEnvironment.getApplication(), body);

        // Three reply entries give four groups: groups -1 and -2 come first, then genre 3 and the
        // adult genre after it.
        assertEquals(4, genres.size());
        assertEquals(-1, genres.get(0).getGroupId());
        assertEquals(-2, genres.get(1).getGroupId());
        assertEquals(3, genres.get(2).getGroupId());
        assertEquals("News", genres.get(2).getTitle());
        // censored comes as a number or as a string; the string "1" marks the genre adult.
        assertFalse(genres.get(2).isAdult());
        assertTrue(genres.get(3).isAdult());

        assertNull(Parsor.parsorGenre(RuntimeEnvironment.getApplication(), MALFORMED));
    }

    @Test
    public void shortEpgInMillisecondsWithoutBrokenEntries() {
        String body = "{\"js\":[{\"id\":\"11\",\"ch_id\":\"5\",\"name\":\"Morning news\",\"descr\":\"Daily\","
                + "\"time\":\"2024-01-01 10:00:00\",\"time_to\":\"2024-01-01 11:00:00\","
                + "\"start_timestamp\":1704103200,\"stop_timestamp\":\"1704106800\",\"mark_archive\":\"1\"},"
                + "{\"id\":\"12\",\"ch_id\":\"5\",\"name\":\"No length\","
                + "\"start_timestamp\":1704106800,\"stop_timestamp\":1704106800}]}";
        ArrayList<Epg> epgs = Parsor.getParsorChannelEPG(body);

        // The second entry starts and stops at the same second, so it is dropped and only one
        // entry remains.
        assertEquals(1, epgs.size());
        Epg epg = epgs.get(0);
        assertEquals(5, epg.getChannelId());
        assertEquals("Morning news", epg.getName());
        // Seconds times 1000, whether the timestamp came as a number or as a string: 1704103200
        // gives 1704103200000.
        assertEquals(1704103200000L, epg.getTimeStampStartMillSec(false));
        assertEquals(1704106800000L, epg.getTimeStampEndMillSec(false));
        assertTrue(epg.getMarkArchive());

        // LiveNetAsync checks size(), so a bad reply must give an empty list, not null.
        assertTrue(Parsor.getParsorChannelEPG(MALFORMED).isEmpty());
    }

    @Test
    public void tempLinkWithoutPlayerPrefix() {
        // The leading "ffmpeg " is cut from cmd, and a cmd without it comes back unchanged.
        assertEquals("http://portal.example/ch/5?play_token=abc",
                Parsor.getParsorHttpTempUrl("{\"js\":{\"id\":\"5\",\"cmd\":\"ffmpeg http://portal.example/ch/5?play_token=abc\"}}"));
        assertEquals("http://portal.example/media/9.mpg",
                Parsor.getParsorHttpTempUrl("{\"js\":{\"cmd\":\"http://portal.example/media/9.mpg\"}}"));
        // Callers take length() == 0 as failure.
        assertEquals("", Parsor.getParsorHttpTempUrl("{\"js\":{\"id\":\"\",\"cmd\":\"\",\"error\":\"nothing_to_play\"}}"));
        assertEquals("", Parsor.getParsorHttpTempUrl(MALFORMED));
    }

    @Test
    public void favouriteIdsFromChannelListOrIdText() {
        // Ids given as strings or as numbers both come back as strings, in reply order. A js that
        // is comma-separated text gives the same kind of list.
        assertEquals(Arrays.asList("12", "40"), Parsor.getParsorFavorite(
                "{\"js\":{\"total_items\":2,\"data\":[{\"id\":\"12\",\"name\":\"One\"},{\"id\":40,\"name\":\"Two\"}]}}"));
        assertEquals(Arrays.asList("3", "8"), Parsor.getParsorFavorite("{\"js\":\"3,8\"}"));
        assertTrue(Parsor.getParsorFavorite(MALFORMED).isEmpty());
    }

    @Test
    public void serverMessageEventAndFlags() {
        // The flags arrive as "1" and "0" strings and become booleans; the id string "77" becomes
        // a long.
        PanelMsg msg = Parsor.parseServerMessageJson("{\"js\":{\"data\":{\"msgs\":1,\"id\":\"77\","
                + "\"event\":\"send_msg\",\"msg\":\"Maintenance at 2:00\",\"need_confirm\":\"1\","
                + "\"reboot_after_ok\":\"0\"}}}");
        assertEquals("send_msg", msg.getEvent());
        assertEquals(77L, msg.getId());
        assertEquals("Maintenance at 2:00", msg.getMsg());
        assertTrue(msg.getNeedConfirm());
        assertFalse(msg.getRebootAfterOk());

        // The listeners switch on getEvent(): never null, "" when there is no event.
        assertEquals("", Parsor.parseServerMessageJson("{\"js\":{\"data\":{\"msgs\":0}}}").getEvent());
        assertEquals("", Parsor.parseServerMessageJson(MALFORMED).getEvent());
    }

    @Test
    public void vodInfoFirstEntryCmdAndProtocol() {
        // The first data entry's cmd loses its "ffmpeg " prefix, while its protocol is kept as
        // given.
        VODInfo info = Parsor.parseVodInfoJson("{\"js\":{\"total_items\":1,\"max_page_items\":14,\"data\":["
                + "{\"id\":\"901\",\"name\":\"Episode 1\",\"cmd\":\"ffmpeg http://vod.example/e1.mp4\","
                + "\"protocol\":\"custom\",\"is_series\":\"1\"}]}}");
        assertEquals("901", info.getId());
        assertEquals("http://vod.example/e1.mp4", info.getCmd());
        assertEquals("custom", info.getProtocol());

        // Callers show "not found" on null.
        assertNull(Parsor.parseVodInfoJson("{\"js\":{\"total_items\":0,\"data\":[]}}"));
        assertNull(Parsor.parseVodInfoJson(MALFORMED));
    }
}
