// Stand-in for the TMDB API v3 (configuration, search, movie, tv, season, person, images, credits, videos) and its image host (/t/p/).
package stubs.server;

import stubs.server.StandInServers.Req;
import stubs.server.StandInServers.Resp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class TmdbServer implements StandInServers.Route {
    private static final int PAGE = 20;

    private final List<Map<String, Object>> mMovies;
    private final List<Map<String, Object>> mTv;
    private final List<Map<String, Object>> mPeople;
    private final String mBase;

    TmdbServer(Map<String, Object> tmdbJson, String base) {
        mBase = base;
        mMovies = Json.maps(tmdbJson.get("movies"));
        mTv = Json.maps(tmdbJson.get("tv"));
        mPeople = Json.maps(tmdbJson.get("people"));
    }

    private static Resp error(int code, int status, String message) {
        Resp resp = Resp.json(Json.obj("status_code", status, "status_message", message, "success", false));
        return new Resp(code, resp.type, resp.body);
    }

    private static Resp notFound() {
        return error(404, 34, "The resource you requested could not be found.");
    }

    @Override
    public Resp handle(Req req) {
        if (req.path.startsWith("/t/p/")) {
            // Any size segment gives the same 16x16 solid-colour PNG, seeded on the path after the
            // size, so /t/p/w500/p12.jpg and /t/p/original/p12.jpg both seed on /p12.jpg. TMDB's
            // image host serves the real image at the requested size, and serves JPEG data for
            // .jpg names.
            return Resp.bytes("image/png", StandInServers.png(req.path.substring(req.path.indexOf('/', 5))));
        }
        if (!req.path.startsWith("/3/")) return null;
        // Any non-empty api_key passes here, whereas TMDB also answers 401 with status code 7 for
        // a key it does not recognise.
        if (req.p("api_key").isEmpty()) {
            return error(401, 7, "Invalid API key: You must be granted a valid key.");
        }
        String[] seg = req.path.substring(3).split("/");
        switch (seg[0]) {
            case "configuration":
                String base = mBase + "/t/p/";
                // The image base points back at this server rather than at TMDB's image host.
                // change_keys is always an empty list, where TMDB lists its change keys.
                return Resp.json(Json.obj("images", Json.obj("base_url", base, "secure_base_url", base,
                        "backdrop_sizes", List.of("w300", "w780", "w1280", "original"), "logo_sizes", List.of("w92", "w200", "original"),
                        "poster_sizes", List.of("w185", "w342", "w500", "original"), "profile_sizes", List.of("w45", "w185", "original"),
                        "still_sizes", List.of("w92", "w300", "original")), "change_keys", List.of()));
            case "search":
                return seg.length == 2 ? search(seg[1], req) : notFound();
            case "movie":
            case "tv": {
                boolean tv = seg[0].equals("tv");
                Map<String, Object> item = seg.length >= 2 ? Catalog.byId(tv ? mTv : mMovies, seg[1]) : null;
                if (item == null) return notFound();
                if (seg.length == 2) return Resp.json(tv ? tvDetail(item) : movie(item, true));
                switch (seg[2]) {
                    case "images":
                        return Resp.json(Json.obj("id", item.get("id"),
                                "backdrops", List.of(image("/b" + item.get("id") + ".jpg", 1280, 720), image("/b" + item.get("id") + "_2.jpg", 1280, 720)),
                                "logos", List.of(image("/l" + item.get("id") + ".png", 500, 200)),
                                "posters", List.of(image("/p" + item.get("id") + ".jpg", 500, 750))));
                    case "credits": {
                        List<Object> cast = new ArrayList<>();
                        for (Object c : Json.list(item.get("cast"))) {
                            Map<String, Object> person = Catalog.byId(mPeople, Json.list(c).get(0).toString());
                            if (person != null) {
                                cast.add(Json.obj("id", person.get("id"), "name", person.get("name"), "character", Json.list(c).get(1),
                                        "profile_path", "/pp" + person.get("id") + ".jpg", "order", cast.size(), "known_for_department", "Acting"));
                            }
                        }
                        // crew is always empty here, while TMDB lists crew members next to the
                        // cast.
                        return Resp.json(Json.obj("id", item.get("id"), "cast", cast, "crew", List.of()));
                    }
                    case "videos": {
                        List<Object> results = new ArrayList<>();
                        for (Object v : Json.list(item.get("videos"))) {
                            // Every video comes back as an official English YouTube trailer
                            // whatever the data holds, where TMDB reports each video's own
                            // language, site, type and official flag.
                            results.add(Json.obj("iso_639_1", "en", "key", Json.list(v).get(0), "name", Json.list(v).get(1),
                                    "site", "YouTube", "type", "Trailer", "official", true, "id", "v" + Json.list(v).get(0)));
                        }
                        return Resp.json(Json.obj("id", item.get("id"), "results", results));
                    }
                    case "season": {
                        List<Object> seasons = Json.list(item.get("seasons"));
                        int n = seg.length >= 4 && seg[3].matches("\\d+") ? Integer.parseInt(seg[3]) : 0;
                        if (!tv || seg.length > 4 || n < 1 || n > seasons.size()) return notFound();
                        List<Object> episodes = new ArrayList<>();
                        List<Object> titles = Json.list(seasons.get(n - 1));
                        for (int e = 1; e <= titles.size(); e++) {
                            episodes.add(Json.obj("id", Json.num(item, "id") * 1000 + n * 100 + e, "episode_number", e, "season_number", n,
                                    "name", titles.get(e - 1), "overview", "Episode " + e + " of season " + n + " of " + item.get("name") + ".",
                                    "still_path", "/s" + item.get("id") + "_" + n + "_" + e + ".jpg", "air_date", item.get("first_air_date")));
                        }
                        return Resp.json(Json.obj("id", Json.num(item, "id") * 100 + n, "name", "Season " + n, "season_number", n,
                                "air_date", item.get("first_air_date"), "overview", "", "poster_path", "/p" + item.get("id") + "_" + n + ".jpg",
                                "episodes", episodes));
                    }
                    default:
                        return notFound();
                }
            }
            case "person": {
                Map<String, Object> p = seg.length == 2 ? Catalog.byId(mPeople, seg[1]) : null;
                if (p == null) return notFound();
                // deathday is always null, gender always 0 and popularity always 10.0 in this
                // stub, where TMDB returns each person's own values.
                return Resp.json(Json.obj("id", p.get("id"), "name", p.get("name"), "also_known_as", p.get("also_known_as"),
                        "biography", p.get("biography"), "birthday", p.get("birthday"), "deathday", null,
                        "place_of_birth", p.get("place_of_birth"), "imdb_id", p.get("imdb_id"), "gender", 0,
                        "known_for_department", "Acting", "popularity", 10.0, "profile_path", "/pp" + p.get("id") + ".jpg"));
            }
            default:
                return notFound();
        }
    }

    private static Map<String, Object> image(String path, int width, int height) {
        return Json.obj("file_path", path, "width", width, "height", height, "aspect_ratio", Math.round(width * 1000.0 / height) / 1000.0,
                "vote_average", 5.0, "vote_count", 1, "iso_639_1", null);
    }

    private static List<Object> genres(Map<String, Object> item) {
        List<Object> list = new ArrayList<>();
        // Genre ids are made from the genre name's hash, for example a name whose hashCode is
        // -123456 gets id 3456. They are therefore not TMDB's fixed genre ids, though the same
        // name always gets the same id.
        for (Object g : Json.list(item.get("genres"))) list.add(Json.obj("id", Math.abs(g.hashCode() % 10000), "name", g));
        return list;
    }

    private static Map<String, Object> movie(Map<String, Object> m, boolean detail) {
        Object id = m.get("id");
        // vote_count is fixed at 100 and popularity at 10.0 for every title, where TMDB reports
        // real counts.
        Map<String, Object> result = Json.obj("adult", false, "backdrop_path", "/b" + id + ".jpg", "poster_path", "/p" + id + ".jpg",
                "id", id, "original_language", m.get("original_language"), "original_title", m.get("title"), "title", m.get("title"),
                "overview", m.get("overview"), "release_date", m.get("release_date"), "vote_average", m.get("vote_average"),
                "vote_count", 100, "popularity", 10.0, "video", false);
        if (detail) {
            result.put("genres", genres(m));
            result.put("runtime", m.get("runtime"));
            result.put("status", "Released");
            result.put("tagline", "");
        } else {
            List<Object> ids = new ArrayList<>();
            for (Object g : genres(m)) ids.add(Json.map(g).get("id"));
            result.put("genre_ids", ids);
        }
        return result;
    }

    private static Map<String, Object> tv(Map<String, Object> t) {
        Object id = t.get("id");
        return Json.obj("backdrop_path", "/b" + id + ".jpg", "poster_path", "/p" + id + ".jpg", "id", id, "name", t.get("name"),
                "original_name", t.get("name"), "original_language", t.get("original_language"), "overview", t.get("overview"),
                "first_air_date", t.get("first_air_date"), "vote_average", t.get("vote_average"), "vote_count", 100, "popularity", 10.0);
    }

    private static Map<String, Object> tvDetail(Map<String, Object> t) {
        Map<String, Object> result = tv(t);
        List<Object> seasons = new ArrayList<>();
        int episodes = 0;
        List<Object> data = Json.list(t.get("seasons"));
        for (int n = 1; n <= data.size(); n++) {
            int count = Json.list(data.get(n - 1)).size();
            episodes += count;
            seasons.add(Json.obj("id", Json.num(t, "id") * 100 + n, "season_number", n, "episode_count", count, "name", "Season " + n,
                    "air_date", t.get("first_air_date"), "poster_path", "/p" + t.get("id") + "_" + n + ".jpg"));
        }
        result.put("genres", genres(t));
        result.put("number_of_seasons", data.size());
        result.put("number_of_episodes", episodes);
        result.put("seasons", seasons);
        return result;
    }

    private static String norm(Object s) {
        return String.valueOf(s).toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /** True when every word of the query occurs in the name. */
    private static boolean matches(Object name, String query) {
        String n = " " + norm(name) + " ";
        for (String word : norm(query).split(" ")) {
            if (!word.isEmpty() && !n.contains(word)) return false;
        }
        return !norm(query).isEmpty();
    }

    private Resp search(String kind, Req req) {
        String query = req.p("query");
        List<Map<String, Object>> hits = new ArrayList<>();
        switch (kind) {
            case "movie":
                for (Map<String, Object> m : mMovies) if (matches(m.get("title"), query)) hits.add(m);
                return page(hits, req, false);
            case "tv":
                for (Map<String, Object> t : mTv) if (matches(t.get("name"), query)) hits.add(t);
                return page(hits, req, true);
            case "person":
                for (Map<String, Object> p : mPeople) {
                    if (!matches(p.get("name"), query)) continue;
                    List<Object> knownFor = new ArrayList<>();
                    for (List<Map<String, Object>> list : List.of(mMovies, mTv)) {
                        for (Map<String, Object> item : list) {
                            for (Object c : Json.list(item.get("cast"))) {
                                if (Json.list(c).get(0).equals(p.get("id"))) {
                                    Map<String, Object> entry = list == mMovies ? movie(item, false) : tv(item);
                                    entry.put("media_type", list == mMovies ? "movie" : "tv");
                                    knownFor.add(entry);
                                }
                            }
                        }
                    }
                    hits.add(Json.obj("id", p.get("id"), "name", p.get("name"), "profile_path", "/pp" + p.get("id") + ".jpg",
                            "known_for_department", "Acting", "popularity", 10.0, "known_for", knownFor));
                }
                return pageOf(hits, req);
            default:
                return notFound();
        }
    }

    private Resp page(List<Map<String, Object>> items, Req req, boolean tv) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> item : items) results.add(tv ? tv(item) : movie(item, false));
        return pageOf(results, req);
    }

    private static Resp pageOf(List<Map<String, Object>> results, Req req) {
        int page = Math.max(1, req.n("page"));
        int from = Math.min(results.size(), (page - 1) * PAGE);
        return Resp.json(Json.obj("page", page, "results", new ArrayList<>(results.subList(from, Math.min(results.size(), from + PAGE))),
                "total_pages", (results.size() + PAGE - 1) / PAGE, "total_results", results.size()));
    }
}
