/*
 * Comparators for sorting artists, songs, genre items and recordings; every one sorts in
 * descending order, putting the largest count, rank or time first.
 */
package com.obbemex.radio.utils;

import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.MainPageItem;
import com.obbemex.radio.models.Recording;
import com.obbemex.radio.models.Song;

import java.util.Comparator;

/**
 * Utility class that contains all comparators
 *
 */
public class ComparatorUtils {

    public static class NumSongsComparator implements Comparator<Artist> {
        @Override
        public int compare(Artist o1, Artist o2) {
            // Subtracting o1's count from o2's gives descending order: an artist with 7 songs
            // sorts before one with 3, since 3 - 7 is negative.
            return  o2.getNumSongs() - o1.getNumSongs();
        }
    }

    public static class SecondsRemainingComparator implements Comparator<Song> {
        @Override
        public int compare(Song o1, Song o2) {
            return o2.getSecondsRemaining() - o1.getSecondsRemaining();
        }
    }

    public static class NumStationsComparator implements Comparator<Song> {
        @Override
        public int compare(Song o1, Song o2) {
            return  o2.getNumStationsPlaying() - o1.getNumStationsPlaying();
        }
    }

    public static class GenreRankComparator implements Comparator<MainPageItem> {
        @Override
        public int compare(MainPageItem o1, MainPageItem o2) {
            // Float ranks are compared directly rather than subtracted. Equal ranks give 0, which
            // lets a stable sort keep their earlier order.
            return o1.getRank() > o2.getRank() ? -1 :
                    (o1.getRank() < o2.getRank() ? 1 : 0);
        }
    }

    /**
     * Newest recording first.
     */
    public static class DateModifiedComparator implements Comparator<Recording> {
        @Override
        public int compare(Recording o1, Recording o2) {
            return o1.getDateTime() < o2.getDateTime() ? 1 :
                    (o1.getDateTime() > o2.getDateTime() ? -1 : 0);
        }
    }

}
