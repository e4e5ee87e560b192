/*
 * Converts JSON search responses into lists of Song, Station and Artist models. The song and
 * station builders share one pattern: read the "result" array and build a model per entry. They
 * drop entries whose station id is in FORBIDDEN_STATIONS, and, unless the expanded-search
 * preference is on, those whose call sign holds the filtered substring. They stop once the list
 * reaches MAX_NUM_RESULTS. Entries with missing keys are logged and skipped by per-entry catch
 * blocks instead of ending the parse, and a top-level parse failure returns an empty list. The
 * top-song builder also reads the playing song from MultiPlayerService so it can leave that song
 * out.
 */
package com.obbemex.radio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistParser {

    public static List<Song> extractJsonToSongList(String jsonp, Context context) {

        boolean isExpanded = false;

        if (context != null) {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Read once per call from the default preferences. It defaults to false, which hides
            // call signs containing the filtered substring.
            isExpanded = sp.getBoolean("sp_expanded_station_search", false);

        }

        List<Song> list = new ArrayList<Song>();
        List<String> forbiddenStationIds =	Arrays.asList(Constants.FORBIDDEN_STATIONS);

        // Taken once before the loop, so every Song from this response carries the same current
        // timestamp.
        long currentTimeStamp = new Date().getTime();

        JSONArray resultArray;                                      // Going to use this JSONArray object containing the attributes of interest

        try {

            JSONObject jObject = new JSONObject(jsonp);
            resultArray = jObject.getJSONArray("result"); // Returns JSONArray object of 'result' attributes

        } catch (JSONException ex) {

            list.clear();
            return list;

        }

        if (resultArray != null && resultArray.length() > 0) {

            final int RESULT_LENGTH = resultArray.length();
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            for (int i=0;i<RESULT_LENGTH;i++) {

                try {

                    JSONObject jsObject = (JSONObject) resultArray.get(i);

                    Song details = new Song();                       // getting all attributes from this song

                    // A missing key makes opt return null and toString throw NullPointerException,
                    // which skips this entry; a JSON null value instead becomes the text "null".
                    String artist = jsObject.opt("artist").toString();
                    String title = jsObject.opt("title").toString();
                    String callSign = jsObject.opt("callsign").toString();
                    String genre = jsObject.opt("genre").toString();
                    String songStamp = jsObject.opt("songstamp").toString();
                    String stationId = jsObject.opt("station_id").toString();
                    // The station id is inserted into the streaming_url string resource to form
                    // the stream address, so this line needs a non-null context.
                    String streamUrl = String.format(context.getString(R.string.streaming_url), stationId);
                    int iSecondsRemaining = 0;

                    if (jsObject.opt("seconds_remaining") != null){
                        // A non-numeric value throws NumberFormatException, caught below, and the
                        // entry is dropped. An absent key leaves 0, and the entry survives only if
                        // 0 exceeds NUM_SECONDS_REMAINING_CUTOFF.
                        iSecondsRemaining = Integer.parseInt(jsObject.opt("seconds_remaining").toString());
                    }

                    long lStationId = 0;

                    if (stationId != null){

                        // A JSON null id arrives as "null" and fails parseLong, so the
                        // NumberFormatException catch drops that entry.
                        lStationId = Long.parseLong(stationId);

                    }

                    //JSObject might return null for songStamp in response
                    long lSongStamp = 0;

                    if (songStamp != null) {

                        // The song stamp is always the current time; the parsed value is not used
                        Date now = new Date();

                        try {

                            sdf.parse(songStamp);

                        } catch (ParseException e) {

                            now = new Date();

                        }

                        lSongStamp = now.getTime();

                    }

                    details.setArtiste(artist);
                    details.setTitle(title);
                    details.setCallSign(callSign);
                    details.setGenre(genre);
                    details.setStationId(lStationId);
                    details.setSongStamp(lSongStamp);
                    details.setSecondsRemaining(iSecondsRemaining);
                    details.setCurrentTimeStamp(currentTimeStamp);
                    details.setStreamUrl(streamUrl);

                    // An entry is kept only if all of these hold: its station id is not forbidden;
                    // more than NUM_SECONDS_REMAINING_CUTOFF seconds remain; its upper-cased title
                    // has neither break marker; and, with expanded search off, its call sign lacks
                    // the filtered substring. A title such as "Commercial Break" is therefore
                    // always dropped.
                    if (!forbiddenStationIds.contains(stationId) && iSecondsRemaining > Constants.NUM_SECONDS_REMAINING_CUTOFF) {
                        if (title.toUpperCase().contains("STATION BREAK") || title.toUpperCase().contains("COMMERCIAL BREAK"))
                            continue;                                   //skip to the next loop, this will not be in the final list

                        if (!isExpanded && callSign.toLowerCase().contains("laut.fm"))
                            continue;

                        list.add(details);
                    }

                    // Size grows only on an add, so returning as soon as the cap is reached leaves
                    // the remaining entries unparsed.
                    if (list.size() >= Constants.MAX_NUM_RESULTS)                                      // No more than 30 items max in a list
                        return list;

                } catch (JSONException e) {

                    e.printStackTrace();

                } catch (NullPointerException | NumberFormatException e) {

                    e.printStackTrace();

                }

            }

        }

        return list;

    }

    /**
     * Uses the same read and forbidden-station filter as the song list, but has no
     * seconds-remaining cutoff and no title filter. The context must be non-null because
     * preferences are read unconditionally.
     */
    public static List<Station> extractJsonToStationList(String jsonp, Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isExpanded = sp.getBoolean("sp_expanded_station_search", false);

        List<Station> list = new ArrayList<Station>();
        List<String> forbiddenStationIds =	Arrays.asList(Constants.FORBIDDEN_STATIONS);

        JSONArray resultArray;                                      // Going to use this JSONArray object containing the attributes of interest

        try {

            JSONObject jObject = new JSONObject(jsonp);
            resultArray = jObject.getJSONArray("result"); // Returns JSONArray object of 'result' attributes

        } catch (JSONException ex) {

            list.clear();
            return list;

        }

        if (resultArray != null && resultArray.length() > 0) {

            final int RESULT_LENGTH = resultArray.length();

            for (int i=0;i<RESULT_LENGTH;i++) {

                try {

                    JSONObject jsObject = (JSONObject) resultArray.get(i);

                    Station details = new Station();                       // getting all attributes from this station

                    // For a station, "artist" and "title" describe what it is playing now, so they
                    // go to the currently-playing setters below.
                    String artist = jsObject.opt("artist").toString();
                    String title = jsObject.opt("title").toString();
                    String callSign = jsObject.opt("callsign").toString();
                    String genre = jsObject.opt("genre").toString();
                    String stationId = jsObject.opt("station_id").toString();
                    long lStationId = 0;

                    if (stationId != null){

                        lStationId = Long.parseLong(stationId);

                    }

                    details.setCurrentlyPlayingArtist(artist);
                    details.setCurrentlyPlayingSong(title);
                    details.setCallSign(callSign);
                    details.setGenre(genre);
                    details.setStationId(lStationId);

                    if (!forbiddenStationIds.contains(stationId)) {

                        // This reduces to: keep the entry when expanded search is on; otherwise
                        // keep it only when the lower-cased call sign lacks the filtered
                        // substring.
                        if (isExpanded || (!isExpanded && !callSign.toLowerCase().contains("laut.fm")))
                            list.add(details);

                    }

                    if (list.size() >= Constants.MAX_NUM_RESULTS)                                      // No more than 30 items max in a list
                        return list;

                } catch (JSONException e) {

                    e.printStackTrace();

                } catch (NullPointerException | NumberFormatException e) {

                    e.printStackTrace();

                }

            }

        }

        return list;

    }

    /**
     * Artist, title, call sign and station id come from the entry itself. Genre, stamp and
     * remaining seconds come from its nested "playlist" object, and the stream address comes from
     * "uberurl" when that is an object.
     */
    public static List<Song> extractJsonToTopSongList(String jsonp, Context context, boolean isRemoveCurrentSong) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isExpanded = sp.getBoolean("sp_expanded_station_search", false);

        List<Song> list = new ArrayList<Song>();
        List<String> forbiddenStationIds =	Arrays.asList(Constants.FORBIDDEN_STATIONS);

        long currentTimeStamp = new Date().getTime();

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONArray resultArray;                                                      // Going to use this JSONArray object containing the attributes of interest
        JSONObject jObject;
        // Read once up front, so every comparison below uses the song that was playing when the
        // call began.
        Song currentSong = MultiPlayerService.getSong();

        try {

            jObject = new JSONObject(jsonp);
            resultArray = jObject.getJSONArray("result"); // Returns JSONArray object of 'result' attributes

        } catch (JSONException ex) {

            return list;

        }

        if (resultArray != null && resultArray.length() > 0) {

            final int RESULT_LENGTH = resultArray.length();

            for (int i=0;i<RESULT_LENGTH;i++) {

                try {

                    JSONObject jsObject = (JSONObject) resultArray.get(i);

                    Song details = new Song();                                                      // getting all attributes from this song

                    String artist = jsObject.opt("songartist").toString();
                    String title = jsObject.opt("songtitle").toString();
                    String callSign = jsObject.opt("callsign").toString();

                    long lStationId = 0;
                    String stationId = jsObject.opt("station_id").toString();

                    // Unlike the other builders, a JSON null id is tolerated here and leaves the
                    // id at 0 instead of dropping the entry.
                    if (stationId != null && !stationId.equals("null"))
                        lStationId = Long.parseLong(stationId);

                    // get throws JSONException when "playlist" is absent, which skips the entry.
                    JSONObject jsObjectPlay = (JSONObject) jsObject.get("playlist");

                    String genre = jsObjectPlay.opt("genre").toString();
                    String songStamp = jsObjectPlay.opt("songstamp").toString();

                    int iSecondsRemaining = 0;

                    if (jsObjectPlay.opt("seconds_remaining") != null)
                        iSecondsRemaining = Integer.parseInt(jsObjectPlay.opt("seconds_remaining").toString());

                    long lSongStamp = 0;

                    if (songStamp != null) {

                        // The song stamp is always the current time; the parsed value is not used
                        Date now = new Date();

                        try {

                            sdf.parse(songStamp);

                        } catch (ParseException e) {

                            now = new Date();

                        }

                        lSongStamp = now.getTime();

                    }

                    String streamingUrl;
                    String encoding = "";

                    try {

                        // If "uberurl" is absent, get throws JSONException and the whole entry is
                        // skipped with no fallback. Only a present value that is not an object,
                        // such as a string or JSON null, reaches the fallback below, and then
                        // encoding stays empty.
                        JSONObject jsObjectSong = (JSONObject) jsObject.get("uberurl");
                        streamingUrl = jsObjectSong.opt("url").toString();
                        encoding = jsObjectSong.opt("encoding").toString();

                    } catch (ClassCastException cce) {

                        // "uberurl" is not an object, fall back to the default streaming url
                        streamingUrl = String.format(context.getString(R.string.streaming_url), stationId);

                    }

                    details.setArtiste(artist);
                    details.setTitle(title);
                    details.setCallSign(callSign);
                    details.setGenre(genre);
                    details.setStationId(lStationId);
                    details.setSongStamp(lSongStamp);
                    details.setSecondsRemaining(iSecondsRemaining);
                    details.setCurrentTimeStamp(currentTimeStamp);
                    details.setStreamUrl(streamingUrl);
                    details.setEncoding(encoding);

                    // Entries for which TextUtils.checkNull returns true on the stream address are
                    // skipped before any of the filters below run.
                    if (TextUtils.checkNull(streamingUrl))
                        continue;

                    if (!forbiddenStationIds.contains(stationId) && iSecondsRemaining > Constants.NUM_SECONDS_REMAINING_CUTOFF) {
                        if (!isExpanded && callSign.toLowerCase().contains("laut.fm"))
                            continue;

                        // With isRemoveCurrentSong true and the current title "Hello", an entry
                        // titled "HELLO" is dropped. With the flag false or no current song, every
                        // entry that passed the filters is added. A current song whose title is
                        // null throws NullPointerException, caught below, dropping the entry.
                        if (!isRemoveCurrentSong || currentSong == null ||
                                (isRemoveCurrentSong && !currentSong.getTitle().toLowerCase().equals(details.getTitle().toLowerCase())))
                            list.add(details);
                    }

                    if (list.size() >= Constants.MAX_NUM_RESULTS)                                      // No more than 30 items max in a list
                        return list;

                } catch (JSONException e) {

                    e.printStackTrace();

                } catch (NullPointerException e) {

                    e.printStackTrace();

                }

            }

        }

        return list;

    }

    /**
     * The cap limits the loop count up front, so entries skipped for a missing "songartist" are
     * not replaced by later ones. With a cap of N and one bad entry among the first N, only N-1
     * artists come back even if more exist. Every artist gets a song count of -1.
     */
    public static List<Artist> extractJsonToTopArtistList(String jsonp) {

        List<Artist> list = new ArrayList<Artist>();

        JSONArray resultArray;                                      // Going to use this JSONArray object containing the attributes of interest

        try {

            JSONObject jObject = new JSONObject(jsonp);
            resultArray = jObject.getJSONArray("result"); // Returns JSONArray object of 'result' attributes

        } catch (JSONException ex) {

            list.clear();
            return list;

        }

        if (resultArray != null && resultArray.length() > 0) {

            int resultLength = resultArray.length();

            if (resultLength > Constants.MAX_NUM_RESULTS)
                resultLength = Constants.MAX_NUM_RESULTS  ;

            for (int i=0;i<resultLength;i++) {

                try {

                    JSONObject jsObject = (JSONObject) resultArray.get(i);

                    Artist details = new Artist();                       // getting all attributes from this artist

                    String artist = jsObject.opt("songartist").toString();
                    details.setArtiste(artist);
                    details.setNumSongs(-1);
                    list.add(details);

                } catch (JSONException e) {

                    e.printStackTrace();

                } catch (NullPointerException e) {

                    e.printStackTrace();

                }

            }

        }

        return list;

    }

    /**
     * Reads the "songmatch" array instead of "result" and applies no cap or filter. Only artist
     * and title are kept, and every song's station count is set to 0.
     */
    public static List<Song> extractJsonToAllSongsList(String jsonp) {

        List<Song> list = new ArrayList<Song>();
        JSONArray resultArray;                                      // Going to use this JSONArray object containing the attributes of interest

        try {

            JSONObject jObject = new JSONObject(jsonp);
            resultArray = jObject.getJSONArray("songmatch"); // Returns JSONArray object of 'songmatch' attributes

        } catch (JSONException ex) {

            list.clear();
            return list;

        }

        if (resultArray != null && resultArray.length() > 0) {

            final int RESULT_LENGTH = resultArray.length();

            for (int i=0;i<RESULT_LENGTH;i++) {

                try {

                    JSONObject jsObject = (JSONObject) resultArray.get(i);

                    Song details = new Song();                       // getting all attributes from this song

                    String artist = jsObject.opt("artist").toString();
                    String title = jsObject.opt("title").toString();

                    details.setArtiste(artist);
                    details.setTitle(title);
                    details.setNumStationsPlaying(0);
                    list.add(details);

                } catch (JSONException e) {

                    e.printStackTrace();

                } catch (NullPointerException e) {

                    e.printStackTrace();

                }

            }

        }

        return list;

    }

}
