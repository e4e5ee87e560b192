/*
 * Static helpers shared across screens. They dedupe song and artist lists by a normalized name and
 * query the playlist service over HTTP to fill in or build songs. Play and stop requests go to
 * MultiPlayerService or to a cast broadcast, depending on the saved sp_is_casting flag. Other
 * helpers write history rows and keep per-genre rank counters in default SharedPreferences, and
 * getSharedPrefMapping turns each rank index into its preference key. The network helpers block on
 * I/O, so Android requires them to run off the main thread.
 */
package com.obbemex.radio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.obbemex.radio.R;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.History;
import com.obbemex.radio.models.MainPageItem;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.spoledge.aacdecoder.IcyURLStreamHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * util class for common tasks used by many activities
 *
 */
public class CommonTaskUtils {

    /**
     * Deduplicates songList in place and stamps each kept song with how many input songs shared
     * its normalized title. The returned list is the same object as songList, which must be
     * mutable.
     */
    public static List<Song> removeDuplicateSongs(List<Song> songList, boolean isSort) {
        Map<String, Integer> numStationsPlaying = new HashMap<>();

        //get rid of duplicates by using TreeSet
        SortedSet<Song> songs = new TreeSet<>(new Comparator<Song>() {
            @Override
            public int compare(Song arg0, Song arg1) {
                // Titles are compared after dropping everything but letters, digits and spaces,
                // ignoring case. "Don't Stop" and "DONT STOP" compare equal, and the TreeSet keeps
                // only the first one added.
                return (arg0.getTitle().replaceAll("[^A-Za-z0-9 ]", "")).compareToIgnoreCase(arg1.getTitle().replaceAll("[^A-Za-z0-9 ]", ""));
            }
        });
        Iterator<Song> iterator = songList.iterator();
        while (iterator.hasNext()) {
            Song song = iterator.next();

            // Counts use the same normalization, upper-cased, so keys match what the comparator
            // treats as equal; in the example above both copies count toward "DONT STOP", giving
            // 2.
            String title = song.getTitle().replaceAll("[^A-Za-z0-9 ]", "").toUpperCase();

            if (numStationsPlaying.get(title) == null) {
                numStationsPlaying.put(title, 1);
            }
            else {
                int count = numStationsPlaying.get(title);
                numStationsPlaying.put(title, count + 1);
            }

            songs.add(song);
        }

        // The list is emptied and refilled from the set, so it comes back in alphabetical order of
        // normalized title.
        songList.clear();

        // If isSort is set, the list is then reordered by count, highest first; Collections.sort
        // is stable, so equal counts stay alphabetical.
        for (Song song : songs) {
            String title = song.getTitle().replaceAll("[^A-Za-z0-9 ]", "").toUpperCase();
            // Each kept song gets the total for its title, including the dropped copies.
            song.setNumStationsPlaying(numStationsPlaying.get(title));
            songList.add(song);
        }

        //sort list by num stations playing
        if (isSort)
            Collections.sort(songList, new ComparatorUtils.NumStationsComparator());

        return songList;
    }

    /**
     * Same title normalization as removeDuplicateSongs without counting: the first song per title
     * survives, and the list comes back alphabetized in place.
     */
    public static List<Song> removeDuplicates(List<Song> songList) {

        //get rid of duplicates by using TreeSet
        SortedSet<Song> songs = new TreeSet<>(new Comparator<Song>() {
            @Override
            public int compare(Song arg0, Song arg1) {
                return (arg0.getTitle().replaceAll("[^A-Za-z0-9 ]", "")).compareToIgnoreCase(arg1.getTitle().replaceAll("[^A-Za-z0-9 ]", ""));
            }
        });
        Iterator<Song> iterator = songList.iterator();
        while (iterator.hasNext()) {
            Song song = iterator.next();
            songs.add(song);
        }

        songList.clear();
        songList.addAll(songs);

        return songList;
    }

    /**
     * Dedupes by artist name with the same normalization; getArtiste must be non-null for every
     * item, or the comparator throws a NullPointerException.
     */
    public static List<Artist> removeDuplicateArtists(List<Artist> artistList) {

        //get rid of duplicates by using TreeSet
        SortedSet<Artist> artists = new TreeSet<>(new Comparator<Artist>() {
            @Override
            public int compare(Artist arg0, Artist arg1) {
                return (arg0.getArtiste().replaceAll("[^A-Za-z0-9 ]", "")).compareToIgnoreCase(arg1.getArtiste().replaceAll("[^A-Za-z0-9 ]", ""));
            }
        });
        Iterator<Artist> iterator = artistList.iterator();
        while (iterator.hasNext()) {
            Artist artist = iterator.next();
            artists.add(artist);
        }

        artistList.clear();
        artistList.addAll(artists);

        return artistList;
    }

    /**
     * fills in station info and number of stations playing song
     */
    public static Song getPlaylist(Song song, Context context) {
        // For artist "Daft Punk" and title "One More Time", the query becomes
        // "%40artist+Daft+Punk%40title+One+More+Time": the whole query is URL-encoded.
        String query = "@artist %1$s@title %2$s";
        query = String.format(query, song.getArtiste(), song.getTitle());
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this branch is not expected to run; it only swaps
            // spaces and leaves other characters unescaped.
            query = query.replaceAll(" ", "+");
        }

        String sourceUrlString = String.format("http://api.dar.fm/playlist.php?q=%1$s" +
                        "&callback=json&index=song&intl=1&page_size=100&partner_token=%2$s",
                query, "YOUR_PARTNER_TOKEN");

        // Only IOException is caught: the song then comes back unchanged, with no count set, and
        // unchecked exceptions propagate.
        try {
            URL url = new URL(sourceUrlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Connection", "close");
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);
            conn.connect();

            InputStream in =  conn.getInputStream();

            String data = ConnectionUtils.inputStreamToString(in);

            List<Song> tempList = PlaylistParser.extractJsonToSongList(data, context);

            // The first match supplies call sign, stream URL, song stamp and station id, and the
            // match count becomes numStationsPlaying, so 5 parsed entries give 5; 0 entries set
            // only the count.
            int size = tempList.size();

            if (size > 0) {
                song.setCallSign(tempList.get(0).getCallSign());
                song.setStreamUrl(tempList.get(0).getStreamUrl());
                song.setSongStamp(tempList.get(0).getSongStamp());
                song.setStationId(tempList.get(0).getStationId());
            }

            song.setNumStationsPlaying(size);
        } catch (IOException e) {
        }

        return song;
    }

    /**
     * Derives song list from provided url
     */
    public static List<Song> getSongs(String sourceUrlString, Context context) {
        List<Song> songs;

        try {
            URL url = new URL(sourceUrlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Connection", "close");
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);
            conn.connect();

            InputStream in =  conn.getInputStream();
            String data = ConnectionUtils.inputStreamToString(in);
            List<Song> songsOriginalList = PlaylistParser.extractJsonToSongList(data, context);
            // Parsed songs are deduped and sorted by how many stations play each title.
            songs = removeDuplicateSongs(songsOriginalList, true);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure returns an immutable empty list, so callers cannot add to the result.
            songs = Collections.emptyList();
        }

        return songs;
    }

    /**
     * util method for enabling streaming of icy protocol
     */
    public static void initProtocol(final String TAG) {
        try {
            // The JVM accepts a stream handler factory only once, and a second call throws an
            // Error, which the Throwable catch absorbs.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    Log.d(TAG, "Asking for stream handler for protocol: '" + protocol + "'");
                    if ("icy".equals(protocol))
                        return new IcyURLStreamHandler();
                    // Returning null makes URL fall back to its built-in handlers for http, https
                    // and other schemes.
                    return null;
                }
            });
        }
        catch (Throwable t) {
            Log.w(TAG, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }
    }

    /**
     * play song
     */
    public static void playSong(Context context, Song song) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // sp_is_casting, false by default, picks the route: a broadcast to the cast side when
        // true, otherwise MultiPlayerService started with intent_play.
        boolean casting = sp.getBoolean("sp_is_casting", false);

        if (casting) {
            Intent i = new Intent("intent_play_cast");
            i.putExtra("song", song);
            context.sendBroadcast(i);
        }
        else {
            Intent i = new Intent(context, MultiPlayerService.class);
            i.setAction("intent_play");
            i.putExtra("song", song);
            context.startService(i);
        }
    }

    /**
     * play show
     */
    public static void playShow(Context context, Show show) {
        // Same routing as playSong, with the show under the "show" extra.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean casting = sp.getBoolean("sp_is_casting", false);
        if (casting) {
            Intent i = new Intent("intent_play_cast");
            i.putExtra("show", show);
            context.sendBroadcast(i);
        }
        else {
            Intent i = new Intent(context, MultiPlayerService.class);
            i.setAction("intent_play");
            i.putExtra("show", show);
            context.startService(i);
        }
    }

    /**
     * stop song
     */
    public static void stopSong(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean casting = sp.getBoolean("sp_is_casting", false);

        if (!casting) {
            // When not casting, stop is sent only if the player has started, both as a service
            // command and as a broadcast.
            if (MultiPlayerService.getPlayerStarted()) {
                Intent i = new Intent(context, MultiPlayerService.class);
                i.setAction("intent_stop");
                context.startService(i);

                Intent broadcastStop = new Intent("intent_stop");
                context.sendBroadcast(broadcastStop);
            }
        }
        else {
            // When casting, the service and broadcast stop commands go out unconditionally, and
            // then the cast session is paused.
            Intent i = new Intent(context, MultiPlayerService.class);
            i.setAction("intent_stop_cast");
            context.startService(i);

            Intent stopCast = new Intent("intent_stop_cast");
            context.sendBroadcast(stopCast);

            try {
                VideoCastManager.getInstance().pause();
            } catch (CastException e) {
                e.printStackTrace();
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                // Only IllegalStateException clears sp_is_casting; commit writes synchronously, so
                // the next playSong routes to the local service.
                e.printStackTrace();

                //reset casting flag
                sp.edit().putBoolean("sp_is_casting", false).commit();
            }
        }

    }

    /**
     * add song to history db
     */
    public static void addNotPlayingSongToHistory(Song song) {
        //insert into history database
        String title = song.getTitle();
        // Runs of whitespace collapse to one space before lookup, so "Hey   Jude" and "Hey Jude"
        // resolve to the same rows.
        String artist = song.getArtiste();

        title = title.replaceAll("\\s+", " "); //collapse whitespace between words
        artist = artist.replaceAll("\\s+", " ");

        long currentTimeInMillis = new Date().getTime();

        int artistId;
        int songId;

        // Artist and song rows are reused when found by name and inserted otherwise; a new row id
        // is narrowed from long to int.
        Artist tempArtist = DbAdapter.getSingleInstance().fetchArtistByName(artist);
        if (tempArtist == null) { //create artist if it does not exist in db
            artistId = (int) DbAdapter.getSingleInstance().insertArtist(artist, "");
        }
        else {
            artistId = tempArtist.getId();
        }

        Song tempSong = DbAdapter.getSingleInstance().fetchSongByNameAndArtist(title, artist);
        if (tempSong == null) { //create song if it does not exist in db
            songId = (int) DbAdapter.getSingleInstance().insertSong(title, artist, "", "");
        }
        else {
            songId = tempSong.getId();
        }

        // The row holds the song and artist ids with 0L in the second slot and no show id, stamped
        // with the current time.
        History history = new History(songId, 0L, artistId, null, currentTimeInMillis);
        history.insert();
    }

    public static void addShowToHistory(Show show) {
        String showId = show.getShowId();
        long currentTimeInMillis = new Date().getTime();

        // Show history uses zero song and artist ids and carries only the show id and the time.
        History history = new History(0, 0L, 0, showId, currentTimeInMillis);
        history.insert();
    }

    /**
     * maps position to sharedpref key
     */
    public static String getSharedPrefMapping(int pos) {
        // Indices 0-19 are song-rank keys, 20-39 the same genres for artists and 40 local
        // stations. Any other index, such as -1 or 41, falls back to sp_artist_pop_rank, the key
        // for 31.
        String spRankKey;
        switch (pos) {
            case 0:
                spRankKey = "sp_song_all_music_rank";
                break;
            case 1:
                spRankKey = "sp_song_70s_rank";
                break;
            case 2:
                spRankKey = "sp_song_80s_rank";
                break;
            case 3:
                spRankKey = "sp_song_90s_rank";
                break;
            case 4:
                spRankKey = "sp_song_adult_contemp_rank";
                break;
            case 5:
                spRankKey = "sp_song_alternative_rank";
                break;
            case 6:
                spRankKey = "sp_song_christian_rank";
                break;
            case 7:
                spRankKey = "sp_song_classical_rank";
                break;
            case 8:
                spRankKey = "sp_song_country_rank";
                break;
            case 9:
                spRankKey = "sp_song_electronic_rank";
                break;
            case 10:
                spRankKey = "sp_song_hip_hop_rank";
                break;
            case 11:
                spRankKey = "sp_song_pop_rank";
                break;
            case 12:
                spRankKey = "sp_song_jazz_rank";
                break;
            case 13:
                spRankKey = "sp_song_latin_hits_rank";
                break;
            case 14:
                spRankKey = "sp_song_oldies_rank";
                break;
            case 15:
                spRankKey = "sp_song_rap_rank";
                break;
            case 16:
                spRankKey = "sp_song_rock_rank";
                break;
            case 17:
                spRankKey = "sp_song_roots_rank";
                break;
            case 18:
                spRankKey = "sp_song_soul_rank";
                break;
            case 19:
                spRankKey = "sp_song_world_rank";
                break;
            case 20:
                spRankKey = "sp_artist_all_music_rank";
                break;
            case 21:
                spRankKey = "sp_artist_70s_rank";
                break;
            case 22:
                spRankKey = "sp_artist_80s_rank";
                break;
            case 23:
                spRankKey = "sp_artist_90s_rank";
                break;
            case 24:
                spRankKey = "sp_artist_adult_contemp_rank";
                break;
            case 25:
                spRankKey = "sp_artist_alternative_rank";
                break;
            case 26:
                spRankKey = "sp_artist_christian_rank";
                break;
            case 27:
                spRankKey = "sp_artist_classical_rank";
                break;
            case 28:
                spRankKey = "sp_artist_country_rank";
                break;
            case 29:
                spRankKey = "sp_artist_electronic_rank";
                break;
            case 30:
                spRankKey = "sp_artist_hip_hop_rank";
                break;
            case 31:
                spRankKey = "sp_artist_pop_rank";
                break;
            case 32:
                spRankKey = "sp_artist_jazz_rank";
                break;
            case 33:
                spRankKey = "sp_artist_latin_hits_rank";
                break;
            case 34:
                spRankKey = "sp_artist_oldies_rank";
                break;
            case 35:
                spRankKey = "sp_artist_rap_rank";
                break;
            case 36:
                spRankKey = "sp_artist_rock_rank";
                break;
            case 37:
                spRankKey = "sp_artist_roots_rank";
                break;
            case 38:
                spRankKey = "sp_artist_soul_rank";
                break;
            case 39:
                spRankKey = "sp_artist_world_rank";
                break;
            case 40:
                spRankKey = "sp_local_stations_rank";
                break;
            default:
                spRankKey = "sp_artist_pop_rank";
                break;
        }
        return spRankKey;
    }

    /**
     * determines highest ranking genre type according to saved data
     */
    public static int getHighestRankingGenre(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String[] genreList = context.getResources().getStringArray(R.array.genre_list);

        List<MainPageItem> mainPageItemList = new ArrayList<>(genreList.length);

        // Each genre_list entry is titled with its index so the index can be parsed back after
        // sorting; keys with no saved value rank 0.
        for (int i = 0; i < genreList.length; i++) {
            MainPageItem item = new MainPageItem();
            item.setTitle(String.valueOf(i));
            item.setRank(sp.getFloat(getSharedPrefMapping(i), 0f));
            mainPageItemList.add(item);
        }

        // Highest rank first. The sort is stable, so ties go to the lower index, and with no saved
        // ranks index 0 wins; genre_list must be non-empty for get(0).
        Collections.sort(mainPageItemList, new ComparatorUtils.GenreRankComparator());

        if (mainPageItemList.get(0).getRank() > 100f) {
            for (MainPageItem item : mainPageItemList) {
                item.setRank(item.getRank() / 100);
            }
        }

        return Integer.parseInt(mainPageItemList.get(0).getTitle());
    }

    /**
     * increase ranking of genre by one
     */
    public static void increaseRankOfGenre(Context context, int genreType) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // From MusicFragment's index (Jazz removed; 19-37 artists, 38 local) to this mapping's.
        genreType += (genreType >= 12 ? 1 : 0) + (genreType >= 31 ? 1 : 0);
        // Worked mapping: 12 becomes 13 (sp_song_latin_hits_rank), 30 becomes 31
        // (sp_artist_pop_rank) and 31 becomes 33 (sp_artist_latin_hits_rank).
        String sharedPrefString = getSharedPrefMapping(genreType);

        float currentRank = sp.getFloat(sharedPrefString, 0f);
        // Each call adds exactly 1. apply updates the in-memory preferences at once and writes to
        // disk in the background.
        currentRank = currentRank + 1;

        sp.edit().putFloat(getSharedPrefMapping(genreType), currentRank).apply();

    }

}
