/*
 * Feeds hand-built dar.fm JSON straight into PlaylistParser, StationParser and ShowParser and
 * checks which entries each keeps and in what order. Small helpers build now-playing and station
 * entries and wrap them in a result array, so each test names only the fields that matter to its
 * filter. Some filters depend on state outside the JSON: the expanded station search preference
 * admits laut.fm entries, and the song set on MultiPlayerService decides which top song is
 * skipped, so those are set right before the parse they affect.
 */
package com.obbemex.radio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The filters of the dar.fm answers: forbidden stations, laut.fm, seconds remaining, breaks, the cap of 30. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Entries share genre, artist and songstamp, so only id, call sign, title and remaining
     * seconds vary; no url is given, so a stream URL expected for such an entry is one the parser
     * builds from the id.
     */
    private static JSONObject onAir(String id, String callSign, String title, int secondsRemaining) throws Exception {
        return new JSONObject().put("station_id", id).put("callsign", callSign).put("genre", "Rock")
                .put("artist", "Iron Orchard").put("title", title).put("songstamp", "2024-01-01 10:00:00")
                .put("seconds_remaining", secondsRemaining);
    }

    private static JSONObject station(String id, String callSign) throws Exception {
        // The URL is the id appended to a fixed prefix, the same form expected for entries that
        // carry no url.
        return new JSONObject().put("station_id", id).put("callsign", callSign).put("url", "http://stream.dar.fm/" + id)
                .put("encoding", "mp3").put("websiteurl", "");
    }

    private static String result(JSONObject... entries) throws Exception {
        // Produces {"result":[...]} in argument order, the shape the song and station parsers here
        // are given.
        return new JSONObject().put("result", new JSONArray(java.util.Arrays.asList(entries))).toString();
    }

    private static List<String> titles(List<? extends com.obbemex.radio.models.PlayableItem> items) {
        List<String> list = new ArrayList<>();
        for (com.obbemex.radio.models.PlayableItem item : items) list.add(item.getTitle());
        return list;
    }

    @Test
    public void songListKeepsPlayableSongsWithMoreThan45SecondsAndNoBreaksOrLautFm() throws Exception {
        // Of six entries only KROK passes: 46 seconds is above the limit while WALT's 45 is not,
        // 3385 is a forbidden id, both break titles go (one capitalised, one not), and the laut.fm
        // call sign is dropped with expanded search off.
        String json = result(onAir("5103", "KROK", "Lowdown", 46), onAir("3385", "KFBD", "Forbidden", 200),
                onAir("5104", "WALT", "Too Late", 45), onAir("5126", "WBRK", "Station Break", 120),
                onAir("5117", "K90S", "commercial break", 120), onAir("5125", "laut.fm/indiegarage", "Garage", 120));
        List<Song> songs = PlaylistParser.extractJsonToSongList(json, context);
        assertEquals(java.util.Arrays.asList("Lowdown"), titles(songs));
        assertEquals("http://stream.dar.fm/5103", songs.get(0).getStreamUrl());

        // The preference admits the laut.fm entry, kept after KROK in input order, and stays on
        // for the cap check below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sp_expanded_station_search", true).commit();
        assertEquals(java.util.Arrays.asList("Lowdown", "Garage"), titles(PlaylistParser.extractJsonToSongList(json, context)));

        // Forty entries with distinct ids, call signs and titles and 100 seconds each all pass the
        // filters, so only the cap shortens the list: 30 remain and the last is Song 29, the first
        // thirty in input order.
        JSONObject[] many = new JSONObject[40];
        for (int i = 0; i < many.length; i++) many[i] = onAir(String.valueOf(6000 + i), "K" + i, "Song " + i, 100);
        List<Song> capped = PlaylistParser.extractJsonToSongList(result(many), context);
        assertEquals(30, capped.size());
        assertEquals("Song 29", capped.get(29).getTitle());
    }

    @Test
    public void stationListsDropForbiddenAndLautFmButNotShortSongs() throws Exception {
        // Station lists apply the forbidden-id and laut.fm rules but not the seconds limit: KROK
        // stays with 10 seconds remaining, and input order is kept.
        String json = result(onAir("3385", "KFBD", "Forbidden", 200), onAir("5125", "laut.fm/indiegarage", "Garage", 120),
                onAir("5103", "KROK", "Lowdown", 10), onAir("5104", "WALT", "Porchlight", 100));
        List<String> callSigns = new ArrayList<>();
        for (Station s : PlaylistParser.extractJsonToStationList(json, context)) callSigns.add(s.getCallSign());
        assertEquals(java.util.Arrays.asList("KROK", "WALT"), callSigns);

        // a station lookup keeps only the first acceptable station
        List<Station> first = StationParser.extractJsonToStations(result(station("3385", "KFBD"),
                station("5125", "laut.fm/indiegarage"), station("5103", "KROK"), station("5104", "WALT")), context);
        assertEquals(1, first.size());
        // 3385 and the laut.fm entry are passed over, so the one kept is 5103, with the url from
        // its JSON as stream URL.
        assertEquals(5103, first.get(0).getStationId());
        assertEquals("http://stream.dar.fm/5103", first.get(0).getStreamUrl());

        // Three local stations: the forbidden id 3385, a complete 5101, and 5102 with only id and
        // call sign, which is expected to be dropped as well.
        JSONObject local = new JSONObject().put("stations", new JSONArray()
                .put(new JSONObject().put("station_id", "3385").put("callsign", "KFBD").put("imageurl", "").put("encoding", "mp3")
                        .put("websiteurl", "").put("genre", "Hit Music"))
                .put(new JSONObject().put("station_id", "5101").put("callsign", "KNVA-FM").put("imageurl", "").put("encoding", "mp3")
                        .put("websiteurl", "").put("genre", "Hit Music"))
                .put(new JSONObject().put("station_id", "5102").put("callsign", "WBRT")));
        // No context is passed here, and the input is the stations object wrapped as the single
        // result entry.
        List<Station> radios = StationParser.extractJsonToLocalRadio(result(local));
        assertEquals(1, radios.size());
        assertEquals("KNVA-FM", radios.get(0).getCallSign());
    }

    @Test
    public void entriesWithANullStationIdAreSkippedAndTitlesCountedIgnoringCase() throws Exception {
        // The first entry's id is a JSON null; each parser below drops it, leaving one song or
        // station.
        String json = result(onAir("5104", "WALT", "LOWDOWN", 100).put("station_id", JSONObject.NULL), onAir("5103", "KROK", "Lowdown", 100));
        assertEquals(java.util.Arrays.asList("Lowdown"), titles(PlaylistParser.extractJsonToSongList(json, context)));
        assertEquals(1, PlaylistParser.extractJsonToStationList(json, context).size());
        String stations = result(station("5104", "WALT").put("station_id", JSONObject.NULL), station("5103", "KROK"));
        assertEquals(5103, StationParser.extractJsonToStations(stations, context).get(0).getStationId());
        JSONObject local = new JSONObject().put("stations", new JSONArray()
                .put(new JSONObject().put("station_id", JSONObject.NULL).put("callsign", "WALT").put("imageurl", "").put("encoding", "mp3")
                        .put("websiteurl", "").put("genre", "Rock")));
        // A local station with a null id is dropped even with every other field present.
        assertTrue(StationParser.extractJsonToLocalRadio(result(local)).isEmpty());

        // With both ids present both songs parse; the same artist and titles differing only in
        // case merge into one entry counting 2 stations.
        List<Song> songs = PlaylistParser.extractJsonToSongList(result(onAir("5104", "WALT", "LOWDOWN", 100),
                onAir("5103", "KROK", "Lowdown", 100)), context);
        assertEquals(2, CommonTaskUtils.removeDuplicateSongs(songs, false).get(0).getNumStationsPlaying());
    }

    @Test
    public void topSongsSkipTheSongPlayingNowAndEntriesWithoutAStream() throws Exception {
        // The current song is set statically on the service, with a title differing from the
        // list's Lowdown only in case.
        Song current = new Song();
        current.setTitle("LOWDOWN");
        MultiPlayerService.setSong(current);
        JSONObject playlist = new JSONObject().put("genre", "Rock").put("songstamp", "2024-01-01 10:00:00").put("seconds_remaining", 100);
        // Three top-song entries: Lowdown has a stream object, Ember has no uberurl key, and
        // Flannel's uberurl is the string none.
        String json = new JSONObject().put("result", new JSONArray()
                .put(new JSONObject().put("songartist", "Iron Orchard").put("songtitle", "Lowdown").put("callsign", "KROK")
                        .put("station_id", "5103").put("playlist", playlist).put("uberurl", new JSONObject().put("url", "http://a").put("encoding", "mp3")))
                .put(new JSONObject().put("songartist", "Granite Sky").put("songtitle", "Ember").put("callsign", "CFRK")
                        .put("station_id", "5121").put("playlist", playlist))
                .put(new JSONObject().put("songartist", "Static Bloom").put("songtitle", "Flannel").put("callsign", "K90S")
                        .put("station_id", "5117").put("playlist", playlist).put("uberurl", "none"))).toString();
        // With true, Lowdown is skipped as the song playing now and Ember for having no stream,
        // leaving Flannel.
        List<Song> songs = PlaylistParser.extractJsonToTopSongList(json, context, true);
        assertEquals(java.util.Arrays.asList("Flannel"), titles(songs));
        // Flannel's URL is built from its station id, not taken from the string in uberurl.
        assertEquals("http://stream.dar.fm/5117", songs.get(0).getStreamUrl());
        // With false the playing song is not skipped, so two of the three remain.
        assertEquals(2, PlaylistParser.extractJsonToTopSongList(json, context, false).size());
        // The song is held statically and would otherwise carry into later tests.
        MultiPlayerService.setSong(null);
    }

    @Test
    public void showGuideSkipsIncompleteShowsAndMarksEmptyFieldsNull() throws Exception {
        // The second show lacks imageurl and is dropped; the first has one, though empty.
        String json = new JSONObject().put("stations", new JSONArray()
                .put(new JSONObject().put("showid", "9001").put("showgenre", "News").put("showname", "Morning Report").put("imageurl", ""))
                .put(new JSONObject().put("showid", "9002").put("showgenre", "News").put("showname", "World Tonight"))).toString();
        List<Show> shows = ShowParser.extractJsonToShows(json);
        assertEquals(1, shows.size());
        assertEquals("Morning Report", shows.get(0).getTitle());
        // The empty image URL is stored as the string null, not as a null reference.
        assertEquals("null", shows.get(0).getImageUrl());
        // Text that is not JSON gives an empty list rather than an exception.
        assertTrue(ShowParser.extractJsonToShows("not json").isEmpty());

        // A single-show lookup reads url and call sign from the result entry.
        Show show = ShowParser.extractJsonToShow(result(new JSONObject().put("url", "http://stream.dar.fm/6201")
                .put("encoding", "mp3").put("callsign", "WNWS")));
        assertEquals("http://stream.dar.fm/6201", show.getStreamUrl());
        assertEquals("WNWS", show.getCallSign());
    }
}
