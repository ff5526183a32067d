// Stand-in for the Stalker middleware portal: portal page, c/version.js, c/xpcom.common.js and the API (load.php / portal.php) it names.
package stubs.server;

import stubs.server.Catalog.Prog;
import stubs.server.StandInServers.Req;
import stubs.server.StandInServers.Resp;

import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StalkerPortal implements StandInServers.Route {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final int EPG_PAGE = 10;
    private static final Pattern CHANNEL_CMD = Pattern.compile("/(ch|radio)/(\\d+)");
    private static final Pattern ARCHIVE_CMD = Pattern.compile("/media/(\\d+)\\.mpg");
    private static final Pattern MOVIE_CMD = Pattern.compile("/media/file_(\\d+)\\.mpg");
    private static final Pattern EPISODE_CMD = Pattern.compile("/media/series_(\\d+)_(\\d+)(?:_(\\d+))?\\.mpg");

    private final Map<String, Map<String, Object>> mPortals = new LinkedHashMap<>();
    private final Catalog mCatalog;
    private final String mBase;
    private final Map<String, Session> mSessions = new ConcurrentHashMap<>();
    /** Favourite ids by portal|mac|itv or radio, in the order they were set. */
    private final Map<String, List<String>> mFavourites = new ConcurrentHashMap<>();
    private final Set<String> mConfirmed = ConcurrentHashMap.newKeySet();
    private final Set<String> mPlayTokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom mRandom = new SecureRandom();

    private static final class Session {
        String portal;
        String mac;
        String login = "";
        boolean authed;
        ZoneId zone;
    }

    StalkerPortal(Map<String, Object> portalJson, Catalog catalog, String base) {
        for (Map<String, Object> p : Json.maps(portalJson.get("portals"))) {
            mPortals.put(Json.str(p, "path"), p);
        }
        mCatalog = catalog;
        mBase = base;
    }

    @Override
    public Resp handle(Req req) {
        if (req.path.equals("/")) {
            // A redirect page in front of the portal: the app takes the path before "/c" after "url=".
            String first = mPortals.keySet().iterator().next();
            return Resp.text(200, "text/html; charset=utf-8", "<html><head><meta http-equiv=\"refresh\" content=\"0; url=/"
                    + first + "/c/\"></head><body>Portal moved</body></html>\n");
        }
        String[] seg = req.path.split("/", 3);
        Map<String, Object> portal = mPortals.get(seg[1]);
        if (portal == null) return null;
        String path = seg[1];
        String rest = seg.length > 2 ? "/" + seg[2] : "";
        if (rest.isEmpty() || rest.equals("/") || rest.equals("/c")) {
            return Resp.redirect("/" + path + "/c/");
        }
        if (rest.equals("/c/") || rest.equals("/c/index.html")) {
            return Resp.text(200, "text/html; charset=utf-8", "<html><head><title>Stalker stand-in</title>"
                    + "<script type=\"text/javascript\" src=\"version.js\"></script>"
                    + "<script type=\"text/javascript\" src=\"xpcom.common.js\"></script></head><body></body></html>\n");
        }
        if (rest.equals("/c/version.js")) {
            return Resp.text(200, "application/javascript", "var ver = '" + Json.str(portal, "version") + "';\n");
        }
        if (rest.equals("/c/xpcom.common.js")) {
            return Resp.text(200, "application/javascript", xpcom(portal));
        }
        if (rest.equals(Json.str(portal, "api"))) {
            return api(req, portal);
        }
        if (rest.startsWith("/play/")) {
            if (!mPlayTokens.contains(req.p("play_token"))) {
                return Resp.status(403, "Invalid play token");
            }
            Resp resp = Resp.bytes("video/mp2t", StandInServers.streamBytes(req.path + "?" + req.p("stream")));
            long minutes = rest.equals("/play/movie.php") ? mCatalog.runtime(req.p("stream")) : 0;
            if (minutes > 0) {
                // The length of a movie or an episode, as a player learns it from the media
                resp.headers.put("X-Content-Duration", String.valueOf(minutes * 60));
            }
            return resp;
        }
        return null;
    }

    private String xpcom(Map<String, Object> portal) {
        String query = Boolean.TRUE.equals(portal.get("mac_in_query"))
                ? "?mac=' + this.mac + '&sn=' + this.serial_number;" : "';";
        return "/* Stand-in portal script: where the box sends its API calls. */\n"
                + "function common_xpcom() {\n"
                + "    this.portal_protocol = document.URL.replace(/:\\/\\/.*/, '');\n"
                + "    this.portal_ip = '" + mBase.replace("http://", "") + "';\n"
                + "    this.portal_path = '" + Json.str(portal, "path") + "';\n"
                + "    this.mac = stb.GetDeviceMacAddress();\n"
                + "    this.serial_number = stb.GetDeviceSerialNumber();\n"
                + "    this.ajax_loader = this.portal_protocol + '://' + this.portal_ip + '/' + this.portal_path + '"
                + Json.str(portal, "api") + query + "\n"
                + "    this.load = function (params, callback) {\n"
                + "        var url = this.ajax_loader + (this.ajax_loader.indexOf('?') < 0 ? '?' : '&') + params;\n"
                + "        return new JsHttpRequest().load(url, callback);\n"
                + "    };\n"
                + "}\n";
    }

    // ------------------------------------------------------------------ API

    private Resp api(Req req, Map<String, Object> portal) {
        String path = Json.str(portal, "path");
        String type = req.p("type");
        String action = req.p("action");
        if (type.equals("stb") && action.equals("handshake")) {
            Session s = new Session();
            s.portal = path;
            s.mac = mac(req);
            s.zone = zone(req);
            String token = hex(16);
            mSessions.put(token, s);
            return js(Json.obj("token", token, "random", hex(20), "not_valid", 0));
        }
        String auth = req.header("Authorization");
        Session s = auth.startsWith("Bearer ") ? mSessions.get(auth.substring(7).trim()) : null;
        if (s == null || !s.portal.equals(path)) {
            return Resp.text(200, "text/plain", "Authorization failed.");
        }
        if (!mac(req).isEmpty()) s.mac = mac(req);
        boolean needsLogin = Boolean.TRUE.equals(portal.get("login")) && !s.authed;
        String call = type + "." + action;
        if (needsLogin && !call.equals("stb.get_profile") && !call.equals("stb.do_auth") && !call.equals("stb.log")) {
            return Resp.text(200, "text/plain", "Authorization failed.");
        }
        boolean isRadio = type.equals("radio");
        String favKey = path + "|" + s.mac + "|" + (isRadio ? "radio" : "itv");
        switch (call) {
            case "stb.get_profile":
                if (s.mac.isEmpty()) return js(Json.obj("id", null, "status", 1, "msg", "No MAC address"));
                if (needsLogin) return js(Json.obj("id", null, "status", 2, "msg", "Login and password required"));
                return js(Json.obj("id", Math.abs(s.mac.hashCode() % 100000), "name", s.login.isEmpty() ? s.mac : s.login,
                        "mac", s.mac, "status", 0, "parent_password", Json.str(portal, "parent_password"),
                        "watchdog_timeout", Json.num(portal, "watchdog_timeout"), "force_ch_link_check", "0",
                        "timezone", s.zone.getId(), "stb_lang", "en", "locale", "en_GB.utf8", "hd", 1, "fav_itv_on", 1));
            case "stb.do_auth":
                for (Map<String, Object> a : Json.maps(portal.get("accounts"))) {
                    if (Json.str(a, "login").equals(req.p("login")) && Json.str(a, "password").equals(req.p("password"))) {
                        s.authed = true;
                        s.login = req.p("login");
                        return js(true);
                    }
                }
                return js(false);
            case "stb.get_modules":
                return js(Json.obj("all_modules", portal.get("modules"), "switchable_modules", List.of(),
                        "disabled_modules", List.of(), "restricted_modules", List.of(), "template", "default"));
            case "stb.log":
                return js(1);
            case "account_info.get_main_info": {
                long days = Json.num(portal, "end_days");
                for (Map<String, Object> a : Json.maps(portal.get("accounts"))) {
                    if (Json.str(a, "login").equals(s.login)) days = Json.num(a, "end_days");
                }
                return js(Json.obj("mac", s.mac, "phone", "", "fname", s.login,
                        "end_date", days == 0 ? "" : Catalog.time(Catalog.now() + days * 86400, s.zone, TIME)));
            }
            case "itv.get_genres": {
                List<Object> list = new ArrayList<>();
                list.add(Json.obj("id", "*", "title", "All", "alias", "*", "censored", 0, "number", 0));
                int n = 1;
                for (Map<String, Object> g : mCatalog.genres) {
                    list.add(Json.obj("id", Json.str(g, "id"), "title", Json.str(g, "title"), "alias", Json.str(g, "alias"),
                            "censored", Json.num(g, "censored"), "number", n++));
                }
                return js(list);
            }
            case "itv.get_all_channels":
                return js(page(channels(s, false, "*", false, "number", favKey, path), 1, Integer.MAX_VALUE, 0));
            case "itv.get_ordered_list":
            case "radio.get_ordered_list": {
                String genre = isRadio && req.p("all").equals("1") ? "*" : req.p("genre");
                return js(page(channels(s, isRadio, genre, req.p("fav").equals("1"), req.p("sortby"), favKey, path),
                        req.n("p"), mCatalog.pageSize, 0));
            }
            case "itv.get_all_fav_channels":
            case "radio.get_all_fav_radio":
                return js(page(channels(s, isRadio, "*", true, "fav", favKey, path), 1, Integer.MAX_VALUE, 0));
            case "itv.set_fav":
            case "radio.set_fav": {
                List<String> ids = new ArrayList<>();
                for (String id : req.p(isRadio ? "fav_radio" : "fav_ch").split(",")) {
                    if (mCatalog.channel(id.trim(), isRadio) != null && !ids.contains(id.trim())) ids.add(id.trim());
                }
                mFavourites.put(favKey, ids);
                return js(true);
            }
            case "itv.create_link":
            case "radio.create_link":
            case "tv_archive.create_link":
            case "vod.create_link":
            case "series.create_link":
                return createLink(req, s, path, type);
            case "itv.get_short_epg": {
                Map<String, Object> ch = mCatalog.channel(req.p("ch_id"), false);
                List<Object> list = new ArrayList<>();
                if (ch != null) {
                    int size = req.p("size").isEmpty() ? 4 : req.n("size");
                    for (Prog p : mCatalog.between(ch, Catalog.now(), Catalog.now() + 2 * 86400, s.zone)) {
                        if (list.size() < size) list.add(prog(p, s.zone));
                    }
                }
                return js(list);
            }
            case "itv.get_epg_info": {
                long period = req.p("period").isEmpty() ? 3 : req.n("period");
                Map<String, Object> data = new LinkedHashMap<>();
                for (Map<String, Object> ch : mCatalog.channels) {
                    List<Object> list = new ArrayList<>();
                    for (Prog p : mCatalog.between(ch, Catalog.now(), Catalog.now() + period * 3600, s.zone)) list.add(prog(p, s.zone));
                    if (!list.isEmpty()) data.put(Json.str(ch, "id"), list);
                }
                return js(Json.obj("data", data));
            }
            case "epg.get_simple_data_table":
                return simpleDataTable(req, s);
            case "epg.get_week": {
                List<Object> week = new ArrayList<>();
                LocalDate today = LocalDate.now(s.zone);
                for (int d = -3; d <= 3; d++) {
                    LocalDate day = today.plusDays(d);
                    long t = day.atStartOfDay(s.zone).toEpochSecond();
                    week.add(Json.obj("f_human", Catalog.time(t, s.zone, "EEE d MMM"), "f_mysql", day.toString(), "today", d == 0 ? 1 : 0));
                }
                return js(week);
            }
            case "vod.get_categories":
            case "series.get_categories": {
                List<Object> list = new ArrayList<>();
                list.add(Json.obj("id", "*", "title", "All", "alias", "*", "censored", 0));
                for (Map<String, Object> c : type.equals("vod") ? mCatalog.vodCategories : mCatalog.seriesCategories) {
                    list.add(Json.obj("id", Json.str(c, "id"), "title", Json.str(c, "title"), "alias", Json.str(c, "alias"),
                            "censored", Json.num(c, "censored")));
                }
                return js(list);
            }
            case "vod.get_ordered_list":
            case "series.get_ordered_list":
                return orderedVod(req, path, type.equals("series"));
            case "vod.get_abc":
            case "series.get_abc": {
                TreeSet<String> letters = new TreeSet<>();
                for (Map<String, Object> m : titles(type)) letters.add(Json.str(m, "name").substring(0, 1).toUpperCase(Locale.US));
                return js(filterList(new ArrayList<>(letters), false));
            }
            case "vod.get_genres_by_category_alias":
            case "series.get_genres_by_category_alias":
                return js(filterList(Catalog.genreNames(titles(type)), true));
            case "vod.get_years":
            case "series.get_years": {
                TreeSet<String> years = new TreeSet<>(Collections.reverseOrder());
                // a category that is none of this type's (the app asks before it has one: "null") counts as all
                boolean known = Catalog.byId(type.equals("vod") ? mCatalog.vodCategories : mCatalog.seriesCategories, req.p("category")) != null;
                for (Map<String, Object> m : titles(type)) {
                    if (!known || Json.str(m, "category").equals(req.p("category"))) {
                        years.add(Json.str(m, "year"));
                    }
                }
                return js(filterList(new ArrayList<>(years), false));
            }
            case "watchdog.get_events": {
                Map<String, Object> msg = Json.map(portal.get("message"));
                String id = Json.str(msg, "id");
                if (msg.isEmpty() || mConfirmed.contains(path + "|" + s.mac + "|" + id)) {
                    return js(Json.obj("data", Json.obj("msgs", 0, "additional_services_on", "1")));
                }
                return js(Json.obj("data", Json.obj("msgs", 1, "id", id, "event", Json.str(msg, "event"), "msg", Json.str(msg, "msg"),
                        "need_confirm", Json.str(msg, "need_confirm"), "reboot_after_ok", Json.str(msg, "reboot_after_ok"),
                        "auto_hide_timeout", "0", "send_time", Catalog.time(Catalog.now(), s.zone, TIME))));
            }
            case "watchdog.confirm_event": {
                String id = Json.str(Json.map(portal.get("message")), "id");
                if (!req.p("event_active_id").equals(id)) return js(Json.obj("data", "not found"));
                mConfirmed.add(path + "|" + s.mac + "|" + id);
                return js(Json.obj("data", "ok"));
            }
            default:
                return js(List.of());
        }
    }

    private static Resp js(Object value) {
        return Resp.json(Json.obj("js", value));
    }

    private String mac(Req req) {
        String mac = req.p("mac");
        return mac.isEmpty() ? req.cookies().getOrDefault("mac", "") : mac;
    }

    private static ZoneId zone(Req req) {
        try {
            return ZoneId.of(req.cookies().getOrDefault("timezone", ""));
        } catch (DateTimeException e) {
            return ZoneId.systemDefault();
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    /** One page of items; page 0 or less is the first page. */
    private static Map<String, Object> page(List<Map<String, Object>> items, int page, int size, int selected) {
        int cur = Math.max(page, 1);
        int from = (int) Math.min(items.size(), (long) (cur - 1) * size);
        int to = (int) Math.min(items.size(), (long) from + size);
        return Json.obj("total_items", items.size(), "max_page_items", size == Integer.MAX_VALUE ? Math.max(1, items.size()) : size,
                "selected_item", selected, "cur_page", page > 0 ? cur : 0, "data", new ArrayList<>(items.subList(from, to)));
    }

    /** [{"id":"*","title":"*"}] then one entry per value (id = value, or position + 1 when numbered). */
    private static List<Object> filterList(List<String> values, boolean numbered) {
        List<Object> list = new ArrayList<>();
        list.add(Json.obj("id", "*", "title", "*"));
        for (int i = 0; i < values.size(); i++) {
            list.add(Json.obj("id", numbered ? String.valueOf(i + 1) : values.get(i), "title", values.get(i)));
        }
        return list;
    }

    private List<Map<String, Object>> channels(Session s, boolean isRadio, String genre, boolean favOnly, String sortBy,
                                               String favKey, String path) {
        List<String> favs = mFavourites.getOrDefault(favKey, List.of());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> ch : isRadio ? mCatalog.radio : mCatalog.channels) {
            String id = Json.str(ch, "id");
            if (favOnly && !favs.contains(id)) continue;
            if (!genre.isEmpty() && !genre.equals("*") && !genre.equalsIgnoreCase("fav") && !Json.str(ch, "genre").equals(genre)) continue;
            long archive = isRadio ? 0 : Json.num(ch, "archive_days");
            list.add(Json.obj("id", id, "name", Json.str(ch, "name"), "number", Json.str(ch, "number"),
                    "cmd", "ffmpeg http://localhost/" + (isRadio ? "radio/" : "ch/") + id + "_", "use_http_tmp_link", "1",
                    "logo", mBase + "/" + path + "/misc/logos/320/" + id + ".png", "fav", favs.contains(id) ? 1 : 0,
                    "tv_genre_id", Json.str(ch, "genre"), "locked", Json.num(ch, "locked"), "archive", archive > 0 ? 1 : 0,
                    "tv_archive_duration", archive * 24, "xmltv_id", Catalog.slug(ch), "censored", Json.num(ch, "locked")));
        }
        Comparator<Map<String, Object>> order = sortBy.equals("name")
                ? Comparator.comparing(m -> Json.str(m, "name"))
                : sortBy.equals("fav") && favOnly ? Comparator.comparingInt(m -> favs.indexOf(Json.str(m, "id")))
                : Comparator.comparingLong(m -> Json.num(m, "number"));
        list.sort(order);
        return list;
    }

    private Map<String, Object> prog(Prog p, ZoneId zone) {
        return Json.obj("id", String.valueOf(p.id), "ch_id", p.channelId, "time", Catalog.time(p.start, zone, TIME),
                "time_to", Catalog.time(p.stop, zone, TIME), "duration", p.stop - p.start, "name", p.name, "descr", p.descr,
                "real_id", p.channelId + "_" + p.start, "category", "", "start_timestamp", p.start, "stop_timestamp", p.stop,
                "t_time", Catalog.time(p.start, zone, "HH:mm"), "t_time_to", Catalog.time(p.stop, zone, "HH:mm"),
                "mark_memo", 0, "mark_archive", p.archive ? 1 : 0);
    }

    private Resp simpleDataTable(Req req, Session s) {
        Map<String, Object> ch = mCatalog.channel(req.p("ch_id"), false);
        LocalDate date;
        try {
            date = req.p("date").isEmpty() ? LocalDate.now(s.zone) : LocalDate.parse(req.p("date"));
        } catch (DateTimeException e) {
            return js(page(List.of(), 1, EPG_PAGE, 0));
        }
        List<Map<String, Object>> items = new ArrayList<>();
        int current = -1;
        if (ch != null) {
            for (Prog p : mCatalog.day(ch, date, s.zone)) {
                if (p.start <= Catalog.now() && Catalog.now() < p.stop) current = items.size();
                items.add(prog(p, s.zone));
            }
        }
        int pageNo = req.n("p");
        int selected = 0;
        if (pageNo <= 0) {
            // Page 0: the page that holds the programme on air (or the first), as the portal does.
            pageNo = current >= 0 ? current / EPG_PAGE + 1 : 1;
            selected = current >= 0 ? current % EPG_PAGE + 1 : 0;
        }
        Map<String, Object> result = page(items, pageNo, EPG_PAGE, selected);
        result.put("cur_page", pageNo);
        return js(result);
    }

    private Resp createLink(Req req, Session s, String path, String type) {
        String cmd = req.p("cmd");
        String url = null;
        String id = "";
        Matcher m;
        if ((type.equals("itv") || type.equals("radio")) && (m = CHANNEL_CMD.matcher(cmd)).find()
                && m.group(1).equals(type.equals("radio") ? "radio" : "ch") && mCatalog.channel(m.group(2), type.equals("radio")) != null) {
            id = m.group(2);
            url = "live.php?stream=" + id + "&extension=ts";
        } else if (type.equals("tv_archive") && (m = ARCHIVE_CMD.matcher(cmd)).find()) {
            Prog p = mCatalog.programme(Long.parseLong(m.group(1)), s.zone);
            if (p != null && p.archive) {
                id = String.valueOf(p.id);
                url = "archive.php?stream=" + p.channelId + "&start=" + p.start + "&duration=" + (p.stop - p.start);
            }
        } else if ((m = MOVIE_CMD.matcher(cmd)).find() && Catalog.byId(mCatalog.movies, m.group(1)) != null) {
            Map<String, Object> movie = Catalog.byId(mCatalog.movies, m.group(1));
            id = m.group(1);
            url = "movie.php?stream=" + id + "." + Json.str(movie, "ext") + "&type=movie";
        } else if ((m = EPISODE_CMD.matcher(cmd)).find() && Catalog.byId(mCatalog.series, m.group(1)) != null) {
            Map<String, Object> series = Catalog.byId(mCatalog.series, m.group(1));
            int season = Integer.parseInt(m.group(2));
            String ep = req.p("series").isEmpty() && m.group(3) != null ? m.group(3) : req.p("series");
            int episode = ep.matches("\\d+") ? Integer.parseInt(ep) : 0;
            if (episode >= 1 && episode <= Catalog.episodeCount(series, season)) {
                id = m.group(1);
                url = "movie.php?stream=" + Catalog.episodeId(series, season, episode) + "." + Json.str(series, "ext") + "&type=series";
            }
        }
        if (url == null) {
            return js(Json.obj("id", 0, "cmd", "", "error", "nothing_to_play"));
        }
        String token = hex(12);
        mPlayTokens.add(token);
        return js(Json.obj("id", id, "cmd", "ffmpeg " + mBase + "/" + path + "/play/" + url + "&mac=" + s.mac.replace(":", "%3A")
                + "&play_token=" + token, "streamer_id", 0, "link_id", 0, "load", 0, "error", ""));
    }

    private List<Map<String, Object>> titles(String type) {
        return type.equals("series") ? mCatalog.series : mCatalog.movies;
    }

    private Resp orderedVod(Req req, String path, boolean seriesType) {
        String movieId = req.p("movie_id");
        List<Map<String, Object>> items = new ArrayList<>();
        if (!movieId.isEmpty() && !movieId.equals("0") && !movieId.equals("*")) {
            Map<String, Object> title = mCatalog.title(movieId);
            if (title != null && !Catalog.isSeries(title)) {
                items.add(vodItem(title, path));
            } else if (title != null) {
                String seasonId = req.p("season_id");
                String episodeId = req.p("episode_id");
                int season = seasonId.matches("(\\d+:)?\\d+") ? Integer.parseInt(seasonId.replaceAll(".*:", "")) : 0;
                int episode = episodeId.matches("(\\d+:)*\\d+") ? Integer.parseInt(episodeId.replaceAll(".*:", "")) : 0;
                if (season <= 0) {
                    for (int n = 1; n <= Catalog.seasons(title).size(); n++) items.add(seasonItem(title, n, path));
                } else {
                    for (int e = 1; e <= Catalog.episodeCount(title, season); e++) {
                        if (episode <= 0 || episode == e) items.add(episodeItem(title, season, e, path));
                    }
                }
            }
        } else {
            List<String> genreNames = Catalog.genreNames(titles(seriesType ? "series" : "vod"));
            String category = req.p("category");
            String abc = req.p("abc");
            String genre = req.p("genre");
            String years = req.p("years");
            String search = req.p("search").toLowerCase(Locale.US);
            for (Map<String, Object> m : titles(seriesType ? "series" : "vod")) {
                String name = Json.str(m, "name");
                if (!category.isEmpty() && !category.equals("*") && !Json.str(m, "category").equals(category)) continue;
                if (!abc.isEmpty() && !abc.equals("*") && !name.toUpperCase(Locale.US).startsWith(abc.toUpperCase(Locale.US))) continue;
                if (!genre.isEmpty() && !genre.equals("*") && (!genre.matches("\\d+") || Integer.parseInt(genre) > genreNames.size()
                        || !Json.list(m.get("genres")).contains(genreNames.get(Integer.parseInt(genre) - 1)))) continue;
                if (!years.isEmpty() && !years.equals("*") && !Json.str(m, "year").equals(years)) continue;
                if (!search.isEmpty() && !(name + "|" + Json.str(m, "actors") + "|" + Json.str(m, "director"))
                        .toLowerCase(Locale.US).contains(search)) continue;
                if (req.p("fav").equals("1")) continue; // this portal keeps no VOD favourites
                items.add(vodItem(m, path));
            }
            String sortBy = req.p("sortby");
            Comparator<Map<String, Object>> order = sortBy.equals("name") ? Comparator.comparing(m -> Json.str(m, "name"))
                    : sortBy.equals("rating") || sortBy.equals("top")
                    ? Comparator.comparing((Map<String, Object> m) -> rating(m)).reversed()
                    : Comparator.comparing((Map<String, Object> m) -> Json.str(m, "added")).reversed();
            items.sort(order);
        }
        return js(page(items, req.n("p"), mCatalog.pageSize, 0));
    }

    private static double rating(Map<String, Object> m) {
        try {
            return Double.parseDouble(Json.str(m, "rating_imdb"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Map<String, Object> vodItem(Map<String, Object> m, String path) {
        String id = Json.str(m, "id");
        boolean series = Catalog.isSeries(m);
        String pic = mBase + "/" + path + "/screenshots/" + id + ".png";
        return Json.obj("id", id, "name", Json.str(m, "name"), "o_name", Json.str(m, "name"), "description", Json.str(m, "description"),
                "pic", pic, "screenshot_uri", pic, "cmd", series ? "" : "/media/file_" + id + ".mpg", "hd", 1, "fav", 0, "lock", 0,
                "is_series", series ? 1 : 0, "series", List.of(), "rating_imdb", Json.str(m, "rating"), "tmdb_id", Json.str(m, "tmdb_id"),
                "age", Json.str(m, "age"), "genres_str", Catalog.genresStr(m), "year", Json.str(m, "year"), "time", Json.num(m, "time"),
                "director", Json.str(m, "director"), "actors", Json.str(m, "actors"), "added", Json.str(m, "added"),
                "category_id", Json.str(m, "category"));
    }

    private Map<String, Object> seasonItem(Map<String, Object> series, int season, String path) {
        Map<String, Object> item = vodItem(series, path);
        List<Integer> episodes = new ArrayList<>();
        for (int e = 1; e <= Catalog.episodeCount(series, season); e++) episodes.add(e);
        item.put("id", Json.str(series, "id") + ":" + season);
        item.put("movie_id", Json.str(series, "id"));
        item.put("name", "Season " + season);
        item.put("is_season", true);
        item.put("is_series", 1);
        item.put("season_number", String.valueOf(season));
        item.put("series", episodes);
        item.put("cmd", "/media/series_" + Json.str(series, "id") + "_" + season + ".mpg");
        return item;
    }

    private Map<String, Object> episodeItem(Map<String, Object> series, int season, int episode, String path) {
        Map<String, Object> item = vodItem(series, path);
        String sid = Json.str(series, "id");
        item.put("id", sid + ":" + season + ":" + episode);
        item.put("movie_id", sid);
        item.put("season_id", sid + ":" + season);
        item.put("name", "Episode " + episode);
        item.put("is_series", 0);
        item.put("is_episode", 1);
        item.put("series_number", String.valueOf(episode));
        item.put("cmd", "/media/series_" + sid + "_" + season + "_" + episode + ".mpg");
        return item;
    }
}
