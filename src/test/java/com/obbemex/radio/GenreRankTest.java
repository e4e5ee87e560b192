/*
 * Checks that tapping a card in a row raises the stored rank for that row's genre. tapFirstCard
 * lays a one-item adapter out in a RecyclerView of fixed size and clicks its first card. The test
 * then reads the rank key from the default shared preferences. The last test instead taps an
 * artist on a genre page built by GenreActivity. Each assertion reads the rank with a default of 0
 * and expects 1, one step per tap.
 */
package com.obbemex.radio;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obbemex.radio.activities.GenreActivity;
import com.obbemex.radio.adapters.ArtistAdapter;
import com.obbemex.radio.adapters.PlaylistAdapter;
import com.obbemex.radio.adapters.StationAdapter;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tap in a home or genre-page row raises the rank that MusicFragment sorts that row by. */
@RunWith(RobolectricTestRunner.class)
public class GenreRankTest {

    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
    }

    /**
     * Field initializers run when JUnit creates the test instance, which happens before setUp, so
     * this activity exists before Start.prepareHost runs.
     */
    private AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * The rank keys that the adapters write are read back from these default preferences.
     */
    private SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

    /** Lays the row out in the activity and taps its first card (position 1, after the padding). */
    private void tapFirstCard(RecyclerView.Adapter adapter) throws Exception {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        // Measuring and laying out by hand at 2000 by 800 px creates the view holders without a
        // draw pass, so findViewHolderForAdapterPosition(1) has a holder to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 2000, 800);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Start.settle(50); // a lookup that the tap starts ends within its test
    }

    @Test
    public void latinHitsSongsRowRaisesLatinHitsRank() throws Exception {
        Song song = new Song();
        song.setId(1);
        song.setArtiste("A");
        song.setTitle("T");
        // MusicFragment gives the Latin Hits songs row genre type 12 (Jazz removed)
        tapFirstCard(new PlaylistAdapter(activity, new ArrayList<>(Collections.singletonList(song)), 12));
        // One tap takes the Latin Hits song rank from unset, read as 0, to 1.
        assertEquals(1f, sp.getFloat("sp_song_latin_hits_rank", 0f), 0f);
    }

    @Test
    public void latinHitsArtistsRowRaisesLatinHitsArtistRank() throws Exception {
        tapFirstCard(new ArtistAdapter(activity, new ArrayList<>(Collections.singletonList(new Artist("A", null))), 12));
        assertEquals(1f, sp.getFloat("sp_artist_latin_hits_rank", 0f), 0f);
    }

    @Test
    public void localStationsRowRaisesLocalStationsRank() throws Exception {
        Station station = new Station();
        station.setStationId(5);
        station.setCallSign("KAAA");
        tapFirstCard(new StationAdapter(activity, new ArrayList<>(Collections.singletonList(station)), 38));
        assertEquals(1f, sp.getFloat("sp_local_stations_rank", 0f), 0f);
    }

    @Test
    public void genrePageArtistRowRaisesThatGenresArtistRank() throws Exception {
        sp.edit().putInt("sp_spinner_music_position", 3).commit(); // 90's Hits: K90S's artists
        GenreActivity genre = Robolectric.buildActivity(GenreActivity.class).setup().get();
        Start.settle(100);
        // The genre page's fragment holds the rows; its second row lists artists.
        RecyclerView row = (RecyclerView) genre.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                .getView().findViewById(R.id.rv_second_row);
        assertTrue("no artists loaded", row.getAdapter().getItemCount() > 1); // position 0 is padding
        row.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Idled so that any work the click posted has run before the preference is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1f, sp.getFloat("sp_artist_90s_rank", 0f), 0f);
    }
}
