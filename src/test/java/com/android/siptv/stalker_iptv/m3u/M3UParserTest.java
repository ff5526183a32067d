/*
 * Checks M3UParser on a file and on text given in pieces. A file with CRLF and LF line ends, an
 * option line and a blank line must give one header and two items. Two parse calls on one
 * M3UPlayList must add to the same item list.
 */
package com.android.siptv.stalker_iptv.m3u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class M3UParserTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void parsesHeaderItemsAndPassesOverOtherLines() throws Exception {
        File file = mFolder.newFile("list.m3u");
        // The first block ends lines in \r\n and the last in \n, so both kinds of line end must be
        // cut. The #EXTVLCOPT line and the blank line sit between an #EXTINF and its URL, and
        // neither may become an item.
        Files.write(file.toPath(), ("#EXTM3U url-tvg=\"http://127.0.0.1/epg.xml\"\r\n"
                + "#EXTINF:-1 tvg-id=\"n1\" tvg-logo=\"http://127.0.0.1/n1.png\" group-title=\"News, World\",News One\r\n"
                + "#EXTVLCOPT:http-user-agent=Test\r\n"
                + "http://127.0.0.1/live/n1.ts\r\n"
                + "\r\n"
                + "#EXTINF:0,Plain Channel\n"
                + "http://127.0.0.1/movie/plain.mp4\n").getBytes(StandardCharsets.UTF_8));

        M3UPlayList list = M3UParser.parse(file);

        // The header keeps its attributes as written, without its line end.
        assertEquals("#EXTM3U url-tvg=\"http://127.0.0.1/epg.xml\"", list.getHeader().toString());
        assertEquals(2, list.getItems().size());
        M3UItem first = list.getItems().get(0);
        assertEquals("News One", first.getName());
        assertEquals("http://127.0.0.1/n1.png", first.getLogo());
        // The quoted group title holds a comma, yet the name after it is still News One.
        assertEquals("News, World", first.getGroupTitle());
        assertEquals("http://127.0.0.1/live/n1.ts", first.getUrl());
        M3UItem second = list.getItems().get(1);
        assertEquals("Plain Channel", second.getName());
        // An #EXTINF with no attributes gives a null group title, not an empty one.
        assertNull(second.getGroupTitle());
        assertEquals("http://127.0.0.1/movie/plain.mp4", second.getUrl());
    }

    @Test
    public void chunksAppendToOneList() {
        M3UPlayList list = new M3UPlayList();
        M3UParser.parse(list, "#EXTM3U\n#EXTINF:-1 group-title=\"A\",One\nhttp://h/1\n");
        // This second piece has no #EXTM3U header, and its item still lands after the first
        // piece's item.
        M3UParser.parse(list, "#EXTINF:-1 group-title=\"B\",Two\nhttp://h/2\n");
        assertEquals(2, list.getItems().size());
        assertEquals("B", list.getItems().get(1).getGroupTitle());
    }
}
