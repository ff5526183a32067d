package com.android.siptv.stalker_iptv.m3u;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads M3U playlists: an optional #EXTM3U header, then #EXTINF lines each followed by the entry's URL.
 * Other # lines and blank lines are passed over.
 */
public class M3UParser
{
    private static final String HEADER = "#EXTM3U";
    private static final String INFO = "#EXTINF:";
    private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z0-9-]+)=\"([^\"]*)\"");

    public static M3UPlayList parse(File file) throws IOException
    {
        M3UPlayList playList = new M3UPlayList();
        parse(playList, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        return playList;
    }

    /**
     * Appends the entries of one chunk of playlist text to the list, creating its item list if absent.
     * A chunk may end on an #EXTINF line whose URL has not arrived: that entry is dropped.
     */
    public static void parse(M3UPlayList playList, String chunk)
    {
        if (playList.getItems() == null) {
            playList.setItems(new ArrayList<M3UItem>());
        }
        String info = null;
        for (String line : chunk.split("\r?\n|\r")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith(HEADER)) {
                playList.setHeader(new M3UHeader(line));
            } else if (line.startsWith(INFO)) {
                info = line;
            } else if (!line.startsWith("#") && info != null) {
                playList.getItems().add(parseItem(info, line));
                info = null;
            }
        }
    }

    private static M3UItem parseItem(String info, String url)
    {
        String logo = null;
        String group = null;
        int nameStart = 0;
        Matcher m = ATTRIBUTE.matcher(info);
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase("tvg-logo")) {
                logo = m.group(2);
            } else if (m.group(1).equalsIgnoreCase("group-title")) {
                group = m.group(2);
            }
            nameStart = m.end();
        }
        // The name follows the first comma after the attributes, which may themselves hold commas.
        int comma = info.indexOf(',', nameStart);
        String name = comma >= 0 ? info.substring(comma + 1).trim() : "";
        return new M3UItem(name, logo, group, url);
    }
}
