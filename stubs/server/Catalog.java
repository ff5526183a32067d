// Stand-in servers' shared content (for the Stalker and Xtream stand-ins): channels, radio, an EPG computed from the current day, movies and series.
package stubs.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

final class Catalog {
    /** Programme ids are channelId * ID_SPAN + (start minute modulo ID_SPAN). */
    private static final long ID_SPAN = 100000;

    final int pageSize;
    final List<Map<String, Object>> genres;
    final List<Map<String, Object>> channels;
    final List<Map<String, Object>> radioGenres;
    final List<Map<String, Object>> radio;
    final List<Map<String, Object>> vodCategories;
    final List<Map<String, Object>> movies;
    final List<Map<String, Object>> seriesCategories;
    final List<Map<String, Object>> series;
    private final Map<String, Object> mSchedules;

    Catalog(Map<String, Object> root) {
        pageSize = (int) Math.max(1, Json.num(root, "page_size"));
        genres = Json.maps(root.get("genres"));
        channels = Json.maps(root.get("channels"));
        radioGenres = Json.maps(root.get("radio_genres"));
        radio = Json.maps(root.get("radio"));
        vodCategories = Json.maps(root.get("vod_categories"));
        movies = Json.maps(root.get("movies"));
        seriesCategories = Json.maps(root.get("series_categories"));
        series = Json.maps(root.get("series"));
        mSchedules = Json.map(root.get("schedules"));
    }

    static Map<String, Object> byId(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> m : list) {
            if (Json.str(m, "id").equals(id)) return m;
        }
        return null;
    }

    /** A live channel (or a radio channel when radio is true). */
    Map<String, Object> channel(String id, boolean isRadio) {
        return byId(isRadio ? radio : channels, id);
    }

    /** A movie or a series by id. */
    Map<String, Object> title(String id) {
        Map<String, Object> m = byId(movies, id);
        return m != null ? m : byId(series, id);
    }

    /** The running time in minutes of a movie ("1005.mp4") or an episode (its stream id, "3002101.mkv"), 0 if none. */
    long runtime(String stream) {
        String id = stream.replaceAll("\\..*", "");
        Map<String, Object> m = byId(movies, id);
        if (m == null && id.matches("\\d{4,}")) {
            m = byId(series, String.valueOf(Long.parseLong(id) / 1000));
        }
        return m == null ? 0 : Json.num(m, "time");
    }

    static boolean isSeries(Map<String, Object> title) {
        return title.containsKey("seasons");
    }

    /** Episode counts per season (season n = index n-1). */
    static List<Object> seasons(Map<String, Object> title) {
        return Json.list(title.get("seasons"));
    }

    static int episodeCount(Map<String, Object> title, int season) {
        List<Object> seasons = seasons(title);
        return season >= 1 && season <= seasons.size() ? ((Number) seasons.get(season - 1)).intValue() : 0;
    }

    /** Xtream-style episode stream id: seriesId * 1000 + season * 100 + episode. */
    static long episodeId(Map<String, Object> title, int season, int episode) {
        return Json.num(title, "id") * 1000 + season * 100L + episode;
    }

    /** Distinct genre names of the items, sorted; a genre's id is its position + 1. */
    static List<String> genreNames(List<Map<String, Object>> items) {
        TreeSet<String> names = new TreeSet<>();
        for (Map<String, Object> m : items) {
            for (Object g : Json.list(m.get("genres"))) names.add(g.toString());
        }
        return new ArrayList<>(names);
    }

    static String genresStr(Map<String, Object> m) {
        List<String> names = new ArrayList<>();
        for (Object g : Json.list(m.get("genres"))) names.add(g.toString());
        return String.join(", ", names);
    }

    static long now() {
        return Instant.now().getEpochSecond();
    }

    static String time(long epochSecond, ZoneId zone, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(Instant.ofEpochSecond(epochSecond).atZone(zone));
    }

    static String slug(Map<String, Object> channel) {
        return Json.str(channel, "name").toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "") + ".standin";
    }

    static final class Prog {
        long id;
        String channelId;
        long start;
        long stop;
        String name;
        String descr;
        boolean archive;
    }

    /** The channel's programmes of one day: its schedule repeated from midnight, cut at the next midnight. */
    List<Prog> day(Map<String, Object> channel, LocalDate date, ZoneId zone) {
        List<Prog> result = new ArrayList<>();
        List<Object> schedule = Json.list(mSchedules.get(Json.str(channel, "schedule")));
        if (schedule.isEmpty()) return result;
        long dayEnd = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
        long archiveSeconds = Json.num(channel, "archive_days") * 86400L;
        long now = now();
        long t = date.atStartOfDay(zone).toEpochSecond();
        for (int i = 0; t < dayEnd; i++) {
            List<Object> item = Json.list(schedule.get(i % schedule.size()));
            Prog p = new Prog();
            p.channelId = Json.str(channel, "id");
            p.start = t;
            p.stop = Math.min(dayEnd, t + ((Number) item.get(2)).longValue() * 60);
            p.id = Json.num(channel, "id") * ID_SPAN + (t / 60) % ID_SPAN;
            p.name = item.get(0).toString();
            p.descr = item.get(1).toString();
            p.archive = archiveSeconds > 0 && p.stop <= now && p.start >= now - archiveSeconds;
            result.add(p);
            t = p.stop;
        }
        return result;
    }

    /** Programmes that overlap [from, to). */
    List<Prog> between(Map<String, Object> channel, long from, long to, ZoneId zone) {
        List<Prog> result = new ArrayList<>();
        LocalDate first = Instant.ofEpochSecond(from).atZone(zone).toLocalDate();
        LocalDate last = Instant.ofEpochSecond(to).atZone(zone).toLocalDate();
        for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
            for (Prog p : day(channel, d, zone)) {
                if (p.stop > from && p.start < to) result.add(p);
            }
        }
        return result;
    }

    /** The live programme with this id, or null (ids of the past ~69 days resolve). */
    Prog programme(long id, ZoneId zone) {
        Map<String, Object> channel = channel(String.valueOf(id / ID_SPAN), false);
        if (channel == null) return null;
        long nowMinute = now() / 60;
        long minute = nowMinute - Math.floorMod(nowMinute - id % ID_SPAN, ID_SPAN);
        for (Prog p : between(channel, minute * 60, minute * 60 + 1, zone)) {
            if (p.id == id) return p;
        }
        return null;
    }
}
