// Stand-in for an Xtream Codes server: player_api.php, xmltv.php, the get.php M3U playlist and the live/movie/series/timeshift streams.
package stubs.server;

import stubs.server.Catalog.Prog;
import stubs.server.StandInServers.Req;
import stubs.server.StandInServers.Resp;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class XtreamServer implements StandInServers.Route {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final List<Map<String, Object>> mAccounts;
    private final Catalog mCatalog;
    private final String mBase;
    private final int mPort;
    private final ZoneId mZone = ZoneId.systemDefault();

    XtreamServer(Map<String, Object> xtreamJson, Catalog catalog, String base, int port) {
        mAccounts = Json.maps(xtreamJson.get("accounts"));
        mCatalog = catalog;
        mBase = base;
        mPort = port;
    }

    /** The account when username and password match, else null. */
    private Map<String, Object> account(String user, String pass) {
        for (Map<String, Object> a : mAccounts) {
            if (Json.str(a, "username").equals(user) && Json.str(a, "password").equals(pass)) return a;
        }
        return null;
    }

    private static boolean active(Map<String, Object> a) {
        return a != null && "Active".equals(Json.str(a, "status")) && Json.num(a, "exp_days") > 0;
    }

    @Override
    public Resp handle(Req req) {
        String path = req.path;
        switch (path) {
            case "/player_api.php":
                return playerApi(req);
            case "/xmltv.php":
                return active(account(req.p("username"), req.p("password")))
                        ? Resp.text(200, "application/xml; charset=utf-8", xmltv()) : Resp.status(403, "Forbidden");
            case "/get.php":
                return active(account(req.p("username"), req.p("password")))
                        ? Resp.text(200, "audio/x-mpegurl; charset=utf-8", m3u(req.p("username"), req.p("password")))
                        : Resp.status(403, "Forbidden");
            case "/streaming/timeshift.php":
                return timeshift(req);
            default:
                break;
        }
        String[] seg = path.split("/");
        if (seg.length == 5 && (seg[1].equals("live") || seg[1].equals("movie") || seg[1].equals("series"))) {
            if (!active(account(seg[2], seg[3]))) return Resp.status(403, "Forbidden");
            int dot = seg[4].lastIndexOf('.');
            String id = dot < 0 ? seg[4] : seg[4].substring(0, dot);
            String ext = dot < 0 ? "" : seg[4].substring(dot + 1);
            boolean found;
            if (seg[1].equals("live")) {
                found = mCatalog.channel(id, false) != null || mCatalog.channel(id, true) != null;
            } else if (seg[1].equals("movie")) {
                Map<String, Object> m = Catalog.byId(mCatalog.movies, id);
                found = m != null && Json.str(m, "ext").equals(ext);
            } else {
                found = id.matches("\\d{4,}") && episode(Long.parseLong(id)) != null;
            }
            // A found stream is answered with whatever StandInServers.streamBytes makes from the
            // request path, not with the channel's or file's media as a real server sends, and any
            // extension is accepted for live and series paths.
            return found ? Resp.bytes("video/mp2t", StandInServers.streamBytes(path)) : Resp.status(404, "Not found");
        }
        return null;
    }

    private Resp playerApi(Req req) {
        Map<String, Object> a = account(req.p("username"), req.p("password"));
        if (a == null) {
            return Resp.json(Json.obj("user_info", Json.obj("auth", 0)));
        }
        long exp = Catalog.now() + Json.num(a, "exp_days") * 86400;
        // is_trial and active_cons are fixed at "0" and created_at is set exactly one year before
        // exp_date, whereas a real panel reports the account's stored values and its current
        // connection count.
        Map<String, Object> userInfo = Json.obj("username", Json.str(a, "username"), "password", Json.str(a, "password"),
                "message", "", "auth", 1, "status", Json.str(a, "status"), "exp_date", String.valueOf(exp), "is_trial", "0",
                "active_cons", "0", "created_at", String.valueOf(exp - 365 * 86400L),
                "max_connections", Json.str(a, "max_connections"), "allowed_output_formats", List.of("m3u8", "ts"));
        String action = req.p("action");
        if (action.isEmpty() || !active(a)) {
            return Resp.json(Json.obj("user_info", userInfo, "server_info", Json.obj("url", "127.0.0.1",
                    "port", String.valueOf(mPort), "https_port", "", "server_protocol", "http", "rtmp_port", "",
                    "timezone", mZone.getId(), "timestamp_now", Catalog.now(), "time_now", Catalog.time(Catalog.now(), mZone, TIME))));
        }
        String category = req.p("category_id");
        List<Object> list = new ArrayList<>();
        switch (action) {
            case "get_live_categories":
                addCategories(list, mCatalog.genres);
                addCategories(list, mCatalog.radioGenres);
                return Resp.json(list);
            case "get_vod_categories":
                addCategories(list, mCatalog.vodCategories);
                return Resp.json(list);
            case "get_series_categories":
                addCategories(list, mCatalog.seriesCategories);
                return Resp.json(list);
            case "get_live_streams":
                for (boolean radio : new boolean[]{false, true}) {
                    for (Map<String, Object> ch : radio ? mCatalog.radio : mCatalog.channels) {
                        if (!category.isEmpty() && !Json.str(ch, "genre").equals(category)) continue;
                        long archive = Json.num(ch, "archive_days");
                        // added is the fixed "1700000000" for every channel, where a real server
                        // gives the time each stream was added.
                        list.add(Json.obj("num", list.size() + 1, "name", Json.str(ch, "name"),
                                "stream_type", radio ? "radio_streams" : "live", "stream_id", Json.num(ch, "id"),
                                "stream_icon", mBase + "/images/ch" + Json.str(ch, "id") + ".png", "epg_channel_id", radio ? "" : Catalog.slug(ch),
                                "added", "1700000000", "category_id", Json.str(ch, "genre"), "custom_sid", "",
                                "tv_archive", archive > 0 ? 1 : 0, "direct_source", "", "tv_archive_duration", archive));
                    }
                }
                return Resp.json(list);
            case "get_vod_streams":
                for (Map<String, Object> m : mCatalog.movies) {
                    if (!category.isEmpty() && !Json.str(m, "category").equals(category)) continue;
                    list.add(Json.obj("num", list.size() + 1, "name", Json.str(m, "name"), "stream_type", "movie",
                            "stream_id", Json.num(m, "id"), "stream_icon", poster(m), "rating", Json.str(m, "rating"),
                            "rating_5based", rating5(m), "added", added(m), "category_id", Json.str(m, "category"),
                            "container_extension", Json.str(m, "ext"), "custom_sid", "", "direct_source", "", "tmdb_id", Json.str(m, "tmdb_id")));
                }
                return Resp.json(list);
            case "get_vod_info": {
                Map<String, Object> m = Catalog.byId(mCatalog.movies, req.p("vod_id"));
                if (m == null) return Resp.json(Json.obj("info", List.of(), "movie_data", List.of()));
                long secs = Json.num(m, "time") * 60;
                return Resp.json(Json.obj("info", Json.obj("tmdb_id", Json.str(m, "tmdb_id"), "name", Json.str(m, "name"),
                        "o_name", Json.str(m, "name"), "cover_big", poster(m), "movie_image", poster(m),
                        "releasedate", Json.str(m, "year") + "-01-01", "youtube_trailer", "", "director", Json.str(m, "director"),
                        "actors", Json.str(m, "actors"), "cast", Json.str(m, "actors"), "description", Json.str(m, "description"),
                        "plot", Json.str(m, "description"), "age", Json.str(m, "age"), "genre", Catalog.genresStr(m),
                        "duration_secs", secs, "duration", String.format("%02d:%02d:00", secs / 3600, secs / 60 % 60),
                        "rating", Json.str(m, "rating")),
                        "movie_data", Json.obj("stream_id", Json.num(m, "id"), "name", Json.str(m, "name"), "added", added(m),
                                "category_id", Json.str(m, "category"), "container_extension", Json.str(m, "ext"),
                                "custom_sid", "", "direct_source", "")));
            }
            case "get_series":
                for (Map<String, Object> m : mCatalog.series) {
                    if (!category.isEmpty() && !Json.str(m, "category").equals(category)) continue;
                    Map<String, Object> info = seriesInfo(m);
                    info.put("num", list.size() + 1);
                    info.put("series_id", Json.num(m, "id"));
                    list.add(info);
                }
                return Resp.json(list);
            case "get_series_info": {
                Map<String, Object> m = Catalog.byId(mCatalog.series, req.p("series_id"));
                if (m == null) return Resp.json(Json.obj("seasons", List.of(), "info", List.of(), "episodes", List.of()));
                List<Object> seasons = new ArrayList<>();
                Map<String, Object> episodes = new LinkedHashMap<>();
                for (int s = 1; s <= Catalog.seasons(m).size(); s++) {
                    List<Object> eps = new ArrayList<>();
                    for (int e = 1; e <= Catalog.episodeCount(m, s); e++) {
                        eps.add(Json.obj("id", String.valueOf(Catalog.episodeId(m, s, e)), "episode_num", e,
                                "title", String.format("%s - S%02dE%02d", Json.str(m, "name"), s, e), "container_extension", Json.str(m, "ext"),
                                "season", s, "added", added(m), "direct_source", "",
                                "info", Json.obj("duration_secs", Json.num(m, "time") * 60, "movie_image", poster(m))));
                    }
                    seasons.add(Json.obj("season_number", s, "name", "Season " + s, "episode_count", eps.size(), "cover", poster(m)));
                    episodes.put(String.valueOf(s), eps);
                }
                return Resp.json(Json.obj("seasons", seasons, "info", seriesInfo(m), "episodes", episodes));
            }
            case "get_simple_data_table": {
                Map<String, Object> ch = mCatalog.channel(req.p("stream_id"), false);
                if (ch != null) {
                    long from = LocalDate.now(mZone).minusDays(1).atStartOfDay(mZone).toEpochSecond();
                    for (Prog p : mCatalog.between(ch, from, from + 2 * 86400, mZone)) list.add(listing(p, ch));
                }
                return Resp.json(Json.obj("epg_listings", list));
            }
            default:
                return Resp.json(list);
        }
    }

    private static void addCategories(List<Object> list, List<Map<String, Object>> categories) {
        for (Map<String, Object> c : categories) {
            list.add(Json.obj("category_id", Json.str(c, "id"), "category_name", Json.str(c, "title"), "parent_id", 0));
        }
    }

    private String poster(Map<String, Object> m) {
        return mBase + "/images/vod" + Json.str(m, "id") + ".png";
    }

    private static double rating5(Map<String, Object> m) {
        try {
            return Math.round(Double.parseDouble(Json.str(m, "rating")) * 5) / 10.0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String added(Map<String, Object> m) {
        try {
            return String.valueOf(LocalDateTime.parse(Json.str(m, "added"), DateTimeFormatter.ofPattern(TIME))
                    .atZone(mZone).toEpochSecond());
        } catch (DateTimeParseException e) {
            return "0";
        }
    }

    private Map<String, Object> seriesInfo(Map<String, Object> m) {
        return Json.obj("name", Json.str(m, "name"), "cover", poster(m), "plot", Json.str(m, "description"),
                "cast", Json.str(m, "actors"), "director", Json.str(m, "director"), "genre", Catalog.genresStr(m),
                "releaseDate", Json.str(m, "year") + "-01-01", "last_modified", added(m), "rating", Json.str(m, "rating"),
                "rating_5based", rating5(m), "backdrop_path", List.of(poster(m)), "youtube_trailer", "",
                "episode_run_time", Json.str(m, "time"), "category_id", Json.str(m, "category"), "tmdb_id", Json.str(m, "tmdb_id"));
    }

    /** The series of an episode stream id, when the season and episode exist. */
    private Map<String, Object> episode(long episodeId) {
        Map<String, Object> series = Catalog.byId(mCatalog.series, String.valueOf(episodeId / 1000));
        int season = (int) (episodeId % 1000 / 100);
        int episode = (int) (episodeId % 100);
        return series != null && episode >= 1 && episode <= Catalog.episodeCount(series, season) ? series : null;
    }

    private Map<String, Object> listing(Prog p, Map<String, Object> ch) {
        long now = Catalog.now();
        Base64.Encoder b64 = Base64.getEncoder();
        return Json.obj("id", String.valueOf(p.id), "epg_id", String.valueOf(p.id),
                "title", b64.encodeToString(p.name.getBytes(StandardCharsets.UTF_8)), "lang", "en",
                "start", Catalog.time(p.start, mZone, TIME), "end", Catalog.time(p.stop, mZone, TIME),
                "description", b64.encodeToString(p.descr.getBytes(StandardCharsets.UTF_8)), "channel_id", Catalog.slug(ch),
                "start_timestamp", String.valueOf(p.start), "stop_timestamp", String.valueOf(p.stop),
                "now_playing", p.start <= now && now < p.stop ? 1 : 0, "has_archive", p.archive ? 1 : 0);
    }

    private Resp timeshift(Req req) {
        if (!active(account(req.p("username"), req.p("password")))) return Resp.status(403, "Forbidden");
        Map<String, Object> ch = mCatalog.channel(req.p("stream"), false);
        long start;
        try {
            start = LocalDateTime.parse(req.p("start"), DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")).atZone(mZone).toEpochSecond();
        } catch (DateTimeParseException e) {
            return Resp.status(400, "Bad start");
        }
        long archive = ch == null ? 0 : Json.num(ch, "archive_days") * 86400;
        if (archive == 0 || start < Catalog.now() - archive || start >= Catalog.now() || !req.p("duration").matches("\\d+")) {
            return Resp.status(404, "No archive");
        }
        // duration is only checked to be digits and does not shape the reply, where a real server
        // plays that many minutes of archive from start; the body again comes from streamBytes on
        // a label built from the stream and start, not from recorded media.
        return Resp.bytes("video/mp2t", StandInServers.streamBytes("timeshift " + req.p("stream") + " " + start));
    }

    private String xmltv() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"stand-in\">\n");
        for (Map<String, Object> ch : mCatalog.channels) {
            sb.append("  <channel id=\"").append(xml(Catalog.slug(ch))).append("\"><display-name>").append(xml(Json.str(ch, "name")))
                    .append("</display-name><icon src=\"").append(mBase).append("/images/ch").append(Json.str(ch, "id")).append(".png\"/></channel>\n");
        }
        long from = LocalDate.now(mZone).minusDays(1).atStartOfDay(mZone).toEpochSecond();
        for (Map<String, Object> ch : mCatalog.channels) {
            for (Prog p : mCatalog.between(ch, from, from + 3 * 86400 - 1, mZone)) {
                sb.append("  <programme start=\"").append(Catalog.time(p.start, mZone, "yyyyMMddHHmmss Z"))
                        .append("\" stop=\"").append(Catalog.time(p.stop, mZone, "yyyyMMddHHmmss Z"))
                        .append("\" channel=\"").append(xml(Catalog.slug(ch))).append("\"><title>").append(xml(p.name))
                        .append("</title><desc>").append(xml(p.descr)).append("</desc></programme>\n");
            }
        }
        return sb.append("</tv>\n").toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String m3u(String user, String pass) {
        String cred = user + "/" + pass + "/";
        StringBuilder sb = new StringBuilder("#EXTM3U url-tvg=\"" + mBase + "/xmltv.php?username=" + user + "&password=" + pass + "\"\n");
        for (boolean radio : new boolean[]{false, true}) {
            for (Map<String, Object> ch : radio ? mCatalog.radio : mCatalog.channels) {
                Map<String, Object> g = Catalog.byId(radio ? mCatalog.radioGenres : mCatalog.genres, Json.str(ch, "genre"));
                entry(sb, Json.str(ch, "name"), radio ? "" : Catalog.slug(ch), mBase + "/images/ch" + Json.str(ch, "id") + ".png",
                        g == null ? "" : Json.str(g, "title"), mBase + "/live/" + cred + Json.str(ch, "id") + ".ts");
            }
        }
        for (Map<String, Object> m : mCatalog.movies) {
            Map<String, Object> c = Catalog.byId(mCatalog.vodCategories, Json.str(m, "category"));
            entry(sb, Json.str(m, "name"), "", poster(m), c == null ? "" : Json.str(c, "title"),
                    mBase + "/movie/" + cred + Json.str(m, "id") + "." + Json.str(m, "ext"));
        }
        for (Map<String, Object> m : mCatalog.series) {
            Map<String, Object> c = Catalog.byId(mCatalog.seriesCategories, Json.str(m, "category"));
            for (int s = 1; s <= Catalog.seasons(m).size(); s++) {
                for (int e = 1; e <= Catalog.episodeCount(m, s); e++) {
                    entry(sb, String.format("%s S%02d E%02d", Json.str(m, "name"), s, e), "", poster(m),
                            c == null ? "" : Json.str(c, "title"),
                            mBase + "/series/" + cred + Catalog.episodeId(m, s, e) + "." + Json.str(m, "ext"));
                }
            }
        }
        return sb.toString();
    }

    private static void entry(StringBuilder sb, String name, String tvgId, String logo, String group, String url) {
        sb.append("#EXTINF:-1 tvg-id=\"").append(tvgId).append("\" tvg-name=\"").append(name).append("\" tvg-logo=\"")
                .append(logo).append("\" group-title=\"").append(group).append("\",").append(name).append('\n')
                .append(url).append('\n');
    }
}
