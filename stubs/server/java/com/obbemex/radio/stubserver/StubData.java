package com.obbemex.radio.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The stub servers' data set, read from stubs/data: releases and their songs, stations with their
 * rotation, the talk guide and video ids. What a station airs follows from the clock: each station
 * loops through its rotation, so the song on air and its seconds remaining change over time.
 */
final class StubData {

    /** A slot of a station's rotation: a song, a talk show or a station break. */
    static final class Item {
        String artist, title;
        int seconds;
        Release release;
        Show show;

        boolean isSong() {
            return release != null;
        }
    }

    static final class Release {
        String mbid, groupMbid, artist, type, date, title;
        List<Item> tracks = new ArrayList<>();
    }

    static final class Show {
        String id, category;
        Item item = new Item();
        Station station;
    }

    static final class Station {
        long id;
        String callSign, country, state, slogan, website;
        List<String> genres = new ArrayList<>();
        List<Item> rotation = new ArrayList<>();
        int cycle;

        boolean isTalk() {
            return rotation.isEmpty() || rotation.get(0).show != null;
        }
    }

    /** What a station airs at a moment: the item, when it started and the seconds it has left. */
    static final class OnAir {
        Station station;
        Item item;
        long startMillis;
        int remaining;
    }

    final List<Release> releases = new ArrayList<>();
    final List<Station> stations = new ArrayList<>();
    final List<Show> shows = new ArrayList<>();
    final List<String[]> videos = new ArrayList<>();

    static StubData load(File dir) throws IOException {
        StubData d = new StubData();
        for (String[] f : rows(new File(dir, "albums.txt"))) {
            Release r = new Release();
            r.artist = f[0];
            r.type = f[1];
            r.date = f[2];
            r.title = f[3];
            r.groupMbid = mbid("release-group", r.artist, r.title);
            r.mbid = mbid("release", r.artist, r.title);
            for (String t : f[4].split(";")) {
                Item song = new Item();
                song.artist = r.artist;
                song.title = t.substring(0, t.lastIndexOf('/'));
                song.seconds = Integer.parseInt(t.substring(t.lastIndexOf('/') + 1));
                song.release = r;
                r.tracks.add(song);
            }
            d.releases.add(r);
        }
        for (String[] f : rows(new File(dir, "stations.txt"))) {
            Station s = new Station();
            s.id = Long.parseLong(f[0]);
            s.callSign = f[1];
            for (String g : f[2].split(";")) s.genres.add(g);
            s.country = f[3];
            s.state = f[4];
            s.slogan = f[5];
            s.website = f[6];
            if (f.length > 7 && !f[7].isEmpty()) d.buildRotation(s, f[7].split(";"));
            d.stations.add(s);
        }
        for (String[] f : rows(new File(dir, "shows.txt"))) {
            Show show = new Show();
            show.id = f[0];
            show.category = f[1];
            show.item.title = f[2];
            show.item.artist = f[3];
            show.item.seconds = Integer.parseInt(f[5]) * 60;
            show.item.show = show;
            show.station = d.station(Long.parseLong(f[4]));
            show.station.rotation.add(show.item);
            show.station.cycle += show.item.seconds;
            d.shows.add(show);
        }
        d.videos.addAll(rows(new File(dir, "videos.txt")));
        return d;
    }

    /** A music station plays its artists in turn, each one's next song, with its other slots between. */
    private void buildRotation(Station s, String[] entries) {
        Map<String, List<Item>> songs = new LinkedHashMap<>();
        int rounds = 0;
        for (String e : entries) {
            if (e.startsWith("@")) continue;
            List<Item> list = songsOf(e);
            songs.put(e, list);
            rounds = Math.max(rounds, list.size());
        }
        for (int round = 0; round < rounds; round++) {
            for (String e : entries) {
                Item item;
                if (e.startsWith("@")) {
                    item = new Item();
                    item.artist = s.callSign;
                    item.title = e.substring(1, e.lastIndexOf('/'));
                    item.seconds = Integer.parseInt(e.substring(e.lastIndexOf('/') + 1));
                } else if (round < songs.get(e).size()) {
                    item = songs.get(e).get(round);
                } else {
                    continue;
                }
                s.rotation.add(item);
                s.cycle += item.seconds;
            }
        }
    }

    List<Item> songsOf(String artist) {
        List<Item> list = new ArrayList<>();
        for (Release r : releases) {
            if (r.artist.equalsIgnoreCase(artist)) list.addAll(r.tracks);
        }
        return list;
    }

    Station station(long id) {
        for (Station s : stations) {
            if (s.id == id) return s;
        }
        return null;
    }

    Show show(String id) {
        for (Show s : shows) {
            if (s.id.equals(id)) return s;
        }
        return null;
    }

    /** The stub's clock: the real time, shifted by the system property stub.clock.offset (ms) if a test sets it. */
    static long now() {
        return System.currentTimeMillis() + Long.getLong("stub.clock.offset", 0L);
    }

    /** Each station starts its loop at its own point, so stations do not change songs together. */
    OnAir onAir(Station s, long millis) {
        long seconds = millis / 1000;
        int pos = (int) ((seconds + s.id * 97) % s.cycle);
        for (Item item : s.rotation) {
            if (pos < item.seconds) {
                OnAir a = new OnAir();
                a.station = s;
                a.item = item;
                a.startMillis = (seconds - pos) * 1000;
                a.remaining = item.seconds - pos;
                return a;
            }
            pos -= item.seconds;
        }
        throw new IllegalStateException("empty rotation: " + s.callSign);
    }

    List<OnAir> onAirAll(long millis) {
        List<OnAir> list = new ArrayList<>();
        for (Station s : stations) list.add(onAir(s, millis));
        return list;
    }

    /** Lower case letters and digits only, '&' read as "and": how names are compared. */
    static String norm(String s) {
        return s == null ? "" : s.toLowerCase(Locale.US).replace("&", "and").replaceAll("[^a-z0-9]", "");
    }

    static String mbid(String... parts) {
        return UUID.nameUUIDFromBytes(String.join("/", parts).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static List<String[]> rows(File f) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
        }
        return rows;
    }
}
