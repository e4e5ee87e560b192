/*
 * Builds the JSON answers of three imitated web services from a StubData set and the stub clock.
 * darFm, youTube and musicBrainz each switch on the request path and pick entries by normalized
 * word matching. They return nested LinkedHashMaps and lists, or null for a path they do not
 * serve. What is on air is recomputed from StubData.now() on every dar.fm call, so the same
 * request gives different songs and seconds remaining as time passes.
 */
package com.obbemex.radio.stubserver;

import com.obbemex.radio.stubserver.StubData.Item;
import com.obbemex.radio.stubserver.StubData.OnAir;
import com.obbemex.radio.stubserver.StubData.Release;
import com.obbemex.radio.stubserver.StubData.Show;
import com.obbemex.radio.stubserver.StubData.Station;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The JSON answers of the dar.fm API, the YouTube Data API search and the MusicBrainz web service
 * (version 2), computed from the request's parameters, the data set and the clock. A null answer
 * means 404.
 */
final class Answers {

    static final String STREAM_URL = "http://stream.dar.fm/%d";
    static final String IMAGE_URL = "http://img.dar.fm/%s/%s.png";
    private static final Pattern ARTIST_TITLE = Pattern.compile("@artist\\s*(.*?)\\s*(?:@title\\s*(.*?)\\s*)?", Pattern.CASE_INSENSITIVE);

    private final StubData data;

    Answers(StubData data) {
        this.data = data;
    }

    // ---- dar.fm ----

    Object darFm(String path, Map<String, String> p) {
        long now = StubData.now();
        switch (path) {
            case "/playlist.php": return result(playlist(p, now));
            case "/topsongs.php": return result(topSongs(bestPerSong(genre(p.get("q"), now)), size(p, 30), now));
            case "/reco2.php": return result(reco(p.get("artist"), now));
            case "/allsongs.php": return map("songmatch", allSongs(p.get("artist")));
            case "/songart.php": return result(songArt(p.get("artist"), p.get("title"), p.get("album")));
            case "/darstations.php": return result(stationInfo(p.get("callsign")));
            case "/uberurl.php": return result(showUrl(data.show(String.valueOf(p.get("showinfo_id")))));
            case "/uberstationurl.php": return result(stationUrl(data.station(id(p.get("station_id")))));
            case "/uberguide.php": return map("stations", guide());
            case "/listings_logic.php": return listing(data.show(String.valueOf(p.get("show_id"))));
            default: return null;
        }
    }

    /** playlist.php: what stations air now, chosen by the forms of q (or by station_id without q). */
    private List<Object> playlist(Map<String, String> p, long now) {
        String q = p.get("q");
        List<OnAir> found = new ArrayList<>();
        if (q == null) {
            Station s = data.station(id(p.get("station_id")));
            if (s != null) found.add(data.onAir(s, now));
        } else if (q.startsWith("@country=")) {
            String state = p.containsKey("state") ? p.get("state").trim() : "";
            for (OnAir a : data.onAirAll(now)) {
                if (a.station.country.equalsIgnoreCase(q.substring(9).trim())
                        && (state.isEmpty() || a.station.state.equalsIgnoreCase(state))) found.add(a);
            }
        } else if (q.startsWith("@genre")) {
            found = genre(q.substring(6), now);
        } else if (q.startsWith("@callsign")) {
            for (OnAir a : data.onAirAll(now)) {
                if (StubData.norm(a.station.callSign).contains(StubData.norm(q.substring(9)))) found.add(a);
            }
        } else {
            for (OnAir a : data.onAirAll(now)) {
                if (a.item.isSong() && songMatches(q, a.item)) found.add(a);
            }
            Collections.sort(found, BY_REMAINING);
        }
        List<Object> list = new ArrayList<>();
        for (OnAir a : found.subList(0, Math.min(found.size(), size(p, 50)))) {
            list.add(map("station_id", a.station.id, "callsign", a.station.callSign, "genre", a.station.genres.get(0),
                    "artist", a.item.artist, "title", a.item.title, "songstamp", stamp(a.startMillis),
                    "seconds_remaining", a.remaining));
        }
        return list;
    }

    /** "@artist ^A$" matches the artist exactly, "@artist A@title T" by parts; other text by all its words. */
    private static boolean songMatches(String q, Item song) {
        Matcher m = ARTIST_TITLE.matcher(q.trim());
        if (m.matches()) {
            String artist = m.group(1);
            boolean artistOk = artist.startsWith("^") && artist.endsWith("$")
                    ? song.artist.equalsIgnoreCase(artist.substring(1, artist.length() - 1).trim())
                    : StubData.norm(song.artist).contains(StubData.norm(artist));
            return artistOk && (m.group(2) == null || StubData.norm(song.title).contains(StubData.norm(m.group(2))));
        }
        return wordsMatch(q, song.artist + " " + song.title) == words(q).size() && !words(q).isEmpty();
    }

    /** The stations of a genre: "Music" is every music station, otherwise a station's genre tags. */
    private List<OnAir> genre(String genre, long now) {
        String g = StubData.norm(genre);
        List<OnAir> list = new ArrayList<>();
        for (OnAir a : data.onAirAll(now)) {
            boolean match = g.equals("music") && !a.station.isTalk();
            for (String tag : a.station.genres) match |= StubData.norm(tag).equals(g);
            if (match) list.add(a);
        }
        return list;
    }

    /** Each song on air once, at the station that has the most of it left. */
    private static List<OnAir> bestPerSong(List<OnAir> onAir) {
        Map<Item, OnAir> best = new LinkedHashMap<>();
        for (OnAir a : onAir) {
            if (a.item.isSong() && (!best.containsKey(a.item) || best.get(a.item).remaining < a.remaining)) best.put(a.item, a);
        }
        return new ArrayList<>(best.values());
    }

    /** topsongs.php: the songs on air in a genre, the ones most stations rotate first. */
    private List<Object> topSongs(List<OnAir> songs, int size, long now) {
        final Map<Item, Integer> plays = new LinkedHashMap<>();
        for (Station s : data.stations) {
            for (Item item : s.rotation) plays.put(item, (plays.containsKey(item) ? plays.get(item) : 0) + 1);
        }
        Collections.sort(songs, new Comparator<OnAir>() {
            @Override
            public int compare(OnAir a, OnAir b) {
                int c = plays.get(b.item) - plays.get(a.item);
                return c != 0 ? c : b.remaining - a.remaining;
            }
        });
        List<Object> list = new ArrayList<>();
        for (OnAir a : songs.subList(0, Math.min(size, songs.size()))) list.add(songEntry(a));
        return list;
    }

    private Map<String, Object> songEntry(OnAir a) {
        return map("songartist", a.item.artist, "songtitle", a.item.title, "callsign", a.station.callSign,
                "station_id", a.station.id,
                "playlist", map("artist", a.item.artist, "title", a.item.title, "genre", a.station.genres.get(0),
                        "songstamp", stamp(a.startMillis), "seconds_remaining", a.remaining),
                "uberurl", map("url", String.format(Locale.US, STREAM_URL, a.station.id), "encoding", "MP3",
                        "callsign", a.station.callSign));
    }

    /** reco2.php: songs on air by the artist and by the artists that share stations with it. */
    private List<Object> reco(String artist, long now) {
        final List<String> related = new ArrayList<>();
        for (Station s : data.stations) {
            boolean plays = false;
            for (Item item : s.rotation) plays |= item.isSong() && item.artist.equalsIgnoreCase(artist);
            for (Item item : s.rotation) {
                if (plays && item.isSong() && !related.contains(item.artist)) related.add(item.artist);
            }
        }
        List<OnAir> songs = new ArrayList<>();
        for (OnAir a : bestPerSong(data.onAirAll(now))) {
            if (related.contains(a.item.artist)) songs.add(a);
        }
        Collections.sort(songs, new Comparator<OnAir>() {
            @Override
            public int compare(OnAir a, OnAir b) {
                int c = (a.item.artist.equalsIgnoreCase(artist) ? 0 : 1) - (b.item.artist.equalsIgnoreCase(artist) ? 0 : 1);
                return c != 0 ? c : b.remaining - a.remaining;
            }
        });
        List<Object> list = new ArrayList<>();
        for (OnAir a : songs) list.add(songEntry(a));
        return list;
    }

    private List<Object> allSongs(String artist) {
        List<Object> list = new ArrayList<>();
        for (Release r : data.releases) {
            for (Item song : r.tracks) {
                if (!StubData.norm(artist).isEmpty() && StubData.norm(r.artist).contains(StubData.norm(artist))) {
                    list.add(map("artist", song.artist, "title", song.title, "album", r.title));
                }
            }
        }
        return list;
    }

    /** songart.php: the release's art (by album, else by the song's release), else the artist's image. */
    private List<Object> songArt(String artist, String title, String album) {
        String image = null;
        String name = null;
        for (Release r : data.releases) {
            if (!StubData.norm(r.artist).equals(StubData.norm(artist))) continue;
            name = r.artist;
            boolean hasTitle = false;
            for (Item song : r.tracks) hasTitle |= StubData.norm(song.title).equals(StubData.norm(title));
            if (image == null && (album != null ? StubData.norm(r.title).equals(StubData.norm(album)) : hasTitle)) {
                image = String.format(IMAGE_URL, "art", r.mbid);
            }
        }
        if (name == null) return Collections.<Object>singletonList(map("artist", "OnRad.io", "arturl", ""));
        if (image == null) image = String.format(IMAGE_URL, "artist", StubData.norm(name));
        return Collections.<Object>singletonList(map("artist", name, "title", title, "arturl", image));
    }

    private List<Object> stationInfo(String callSign) {
        for (Station s : data.stations) {
            if (StubData.norm(s.callSign).equals(StubData.norm(callSign))) {
                String where = s.state.isEmpty() ? s.country : s.state + ", " + s.country;
                return Collections.<Object>singletonList(map("stations", Collections.singletonList(map(
                        "station_id", s.id, "callsign", s.callSign, "genre", s.genres.get(0), "encoding", "MP3",
                        "imageurl", String.format(Locale.US, IMAGE_URL, "station", s.id), "slogan", s.slogan,
                        "websiteurl", s.website, "url", String.format(Locale.US, STREAM_URL, s.id),
                        "description", s.callSign + " plays " + String.join(", ", s.genres) + " from " + where + "."))));
            }
        }
        return Collections.emptyList();
    }

    private List<Object> showUrl(Show show) {
        if (show == null) return Collections.emptyList();
        return Collections.<Object>singletonList(map("url", String.format(Locale.US, STREAM_URL, show.station.id),
                "encoding", "MP3", "callsign", show.station.callSign, "station_id", show.station.id));
    }

    private List<Object> stationUrl(Station s) {
        if (s == null) return Collections.emptyList();
        return Collections.<Object>singletonList(map("url", String.format(Locale.US, STREAM_URL, s.id), "encoding", "MP3",
                "callsign", s.callSign, "websiteurl", s.website, "station_id", s.id));
    }

    private List<Object> guide() {
        List<Object> list = new ArrayList<>();
        for (Show show : data.shows) {
            list.add(map("showid", show.id, "showname", show.item.title, "showgenre", show.category,
                    "showhost", show.item.artist, "callsign", show.station.callSign, "station_id", show.station.id,
                    "imageurl", String.format(IMAGE_URL, "show", show.id)));
        }
        return list;
    }

    private Map<String, Object> listing(Show show) {
        if (show == null) return map();
        return map("showid", show.id, "showname", show.item.title, "showgenre", show.category, "showhost", show.item.artist,
                "shownetwork", show.station.callSign, "showimageurl", String.format(IMAGE_URL, "show", show.id));
    }

    // ---- YouTube Data API: search ----

    Object youTube(String path, Map<String, String> p) {
        // Unlike the YouTube Data API, which refuses a search without a valid key or a part
        // parameter, this stub ignores key, part and pageToken. It answers any request to this
        // path and never gives a nextPageToken.
        if (!path.equals("/youtube/v3/search")) return null;
        final String q = p.containsKey("q") ? p.get("q") : "";
        List<String[]> found = new ArrayList<>();
        for (String[] v : data.videos) {
            if (wordsMatch(q, v[1] + " " + v[2]) > 0) found.add(v);
        }
        Collections.sort(found, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return wordsMatch(q, b[1] + " " + b[2]) - wordsMatch(q, a[1] + " " + a[2]);
            }
        });
        List<Object> items = new ArrayList<>();
        for (String[] v : found.subList(0, Math.min(found.size(), size(p, 5)))) {
            // Every result here is a video with only a medium thumbnail, whereas the real search
            // can also return channels and playlists, and gives default, medium and high
            // thumbnails.
            items.add(map("kind", "youtube#searchResult", "id", map("kind", "youtube#video", "videoId", v[0]),
                    "snippet", map("title", v[2], "channelTitle", v[1], "thumbnails", map(
                            "medium", map("url", "https://i.ytimg.com/vi/" + v[0] + "/mqdefault.jpg", "width", 320, "height", 180)))));
        }
        return map("kind", "youtube#searchListResponse", "pageInfo", map("totalResults", found.size(), "resultsPerPage", items.size()),
                "items", items);
    }

    // ---- MusicBrainz ws/2 ----

    Object musicBrainz(String path, Map<String, String> p) {
        String[] parts = path.split("/");
        if (parts.length < 4 || !parts[1].equals("ws") || !parts[2].equals("2")) return null;
        String id = parts.length > 4 ? parts[4] : null;
        switch (parts[3]) {
            case "artist":
                if (id == null) return searchArtists(p.get("query"));
                for (Release r : data.releases) {
                    if (StubData.mbid("artist", r.artist).equals(id)) return artist(r.artist);
                }
                return null;
            case "release-group":
                List<Object> groups = new ArrayList<>();
                for (Release r : data.releases) {
                    if (score(r.title, p.get("query")) > 0) groups.add(releaseGroup(r, score(r.title, p.get("query"))));
                }
                // The MusicBrainz web service pages search results by its limit and offset
                // parameters, with 25 results by default. This stub ignores both and returns every
                // match with offset 0. The same holds for the artist and release searches.
                return map("count", groups.size(), "offset", 0, "release-groups", groups);
            case "release":
                if (id != null) return release(id);
                List<Object> releases = new ArrayList<>();
                for (Release r : data.releases) {
                    if (p.containsKey("release-group") ? r.groupMbid.equals(p.get("release-group")) : score(r.title, p.get("query")) > 0) {
                        releases.add(map("id", r.mbid, "title", r.title, "date", r.date, "status", "Official"));
                    }
                }
                return map("release-count", releases.size(), "release-offset", 0, "releases", releases);
            default:
                return null;
        }
    }

    private Object searchArtists(String query) {
        final Map<String, Integer> scores = new LinkedHashMap<>();
        for (Release r : data.releases) {
            if (score(r.artist, query) > 0) scores.put(r.artist, score(r.artist, query));
        }
        List<String> names = new ArrayList<>(scores.keySet());
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return scores.get(b) - scores.get(a);
            }
        });
        List<Object> artists = new ArrayList<>();
        for (String name : names) {
            // The real service gives each artist its own type (person, group and others) and a
            // sort-name that can differ from the name. Here every artist is a Group and sort-name
            // repeats the name.
            artists.add(map("id", StubData.mbid("artist", name), "type", "Group", "score", scores.get(name), "name", name,
                    "sort-name", name));
        }
        return map("count", artists.size(), "offset", 0, "artists", artists);
    }

    private Object artist(String name) {
        List<Object> groups = new ArrayList<>();
        for (Release r : data.releases) {
            if (r.artist.equals(name)) groups.add(releaseGroup(r, -1));
        }
        return map("id", StubData.mbid("artist", name), "name", name, "sort-name", name, "release-groups", groups);
    }

    private static Map<String, Object> releaseGroup(Release r, int score) {
        Map<String, Object> m = map("id", r.groupMbid, "title", r.title, "primary-type", r.type, "first-release-date", r.date);
        if (score >= 0) m.put("score", score);
        return m;
    }

    private Object release(String id) {
        for (Release r : data.releases) {
            if (!r.mbid.equals(id)) continue;
            List<Object> tracks = new ArrayList<>();
            for (Item song : r.tracks) {
                tracks.add(map("position", tracks.size() + 1, "number", String.valueOf(tracks.size() + 1), "title", song.title,
                        "length", song.seconds * 1000));
            }
            // Every release here is Official, with a single medium on CD, while real releases
            // carry their own status and may have several media of any format.
            return map("id", r.mbid, "title", r.title, "date", r.date, "status", "Official",
                    "artist-credit", Collections.singletonList(map("name", r.artist,
                            "artist", map("id", StubData.mbid("artist", r.artist), "name", r.artist))),
                    "media", Collections.singletonList(map("position", 1, "format", "CD", "track-count", tracks.size(), "tracks", tracks)));
        }
        return null;
    }

    /** A search score: 100 for the same name, 90 when one holds the other, else a share of the words found. */
    private static int score(String name, String query) {
        String n = StubData.norm(name);
        String q = StubData.norm(query);
        if (q.isEmpty()) return 0;
        if (n.equals(q)) return 100;
        if (n.contains(q) || q.contains(n)) return 90;
        return 80 * wordsMatch(query, name) / Math.max(1, words(query).size());
    }

    // ---- helpers ----

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : String.valueOf(text).split("\\s+")) {
            if (!StubData.norm(w).isEmpty()) words.add(StubData.norm(w));
        }
        return words;
    }

    /** How many of the query's words the text holds. */
    private static int wordsMatch(String query, String text) {
        Set<String> have = new LinkedHashSet<>(words(text));
        int n = 0;
        for (String w : words(query)) {
            if (have.contains(w) || StubData.norm(text).contains(w) && w.length() > 2) n++;
        }
        return n;
    }

    private static final Comparator<OnAir> BY_REMAINING = new Comparator<OnAir>() {
        @Override
        public int compare(OnAir a, OnAir b) {
            return b.remaining - a.remaining;
        }
    };

    private static String stamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static long id(String text) {
        try {
            return Long.parseLong(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int size(Map<String, String> p, int fallback) {
        long n = id(p.containsKey("page_size") ? p.get("page_size") : p.get("maxResults"));
        return n > 0 ? (int) n : fallback;
    }

    private static Map<String, Object> result(List<Object> list) {
        return map("result", list);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
