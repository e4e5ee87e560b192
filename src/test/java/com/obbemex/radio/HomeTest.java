package com.obbemex.radio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbemex.radio.activities.GenreActivity;
import com.obbemex.radio.activities.MainActivity;
import com.obbemex.radio.activities.SearchActivity;
import com.obbemex.radio.activities.ViewAllActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Job 2: the home screen's genre-ranked rows, view all and the genre page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        StartTest.fresh();
        StartTest.prefs().edit().putInt("sp_version_num", 1).putBoolean("sp_app_first_launch", false)
                .putBoolean("sp_auto_play_upon_launch", false).putString("sp_country", "US").putString("sp_state", "CA")
                .putFloat("sp_song_all_music_rank", 2).putFloat("sp_song_country_rank", 30)
                .putFloat("sp_local_stations_rank", 25).putFloat("sp_artist_hip_hop_rank", 20).commit();
    }

    @Test
    public void homeRowsByRankAndViewAll() throws Exception {
        MainActivity main = StartTest.home(new Intent());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_fav);
        List<String> rows = StartTest.rows(main);
        assertTrue(rows.get(0), rows.get(0).matches("Top Country songs \\([1-9]\\d*\\)"));
        assertTrue(rows.get(1), rows.get(1).matches("Local radio \\([1-9]\\d*\\)"));
        assertTrue(rows.get(2), rows.get(2).matches("Top Hip Hop artists \\([1-9]\\d*\\)"));
        assertTrue(rows.get(3), rows.get(3).startsWith("Top All Music songs ("));
        List<String> local = StartTest.texts(StartTest.items(list.getChildAt(1)));
        assertTrue(local.toString(), local.contains("KNVA-FM") && local.contains("KEDM") && !local.contains("WBRT"));
        assertEquals(Arrays.asList("MC Tidal", "Jay Quartz"), StartTest.texts(StartTest.items(list.getChildAt(2))));

        View countryRow = list.getChildAt(0);
        String firstSong = StartTest.texts(StartTest.items(countryRow)).get(0);
        countryRow.findViewById(R.id.tv_view_all).performClick();
        Intent viewAll = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewAllActivity.class.getName(), viewAll.getComponent().getClassName());
        ViewAllActivity activity = Robolectric.buildActivity(ViewAllActivity.class, viewAll).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Top Country songs", activity.getSupportActionBar().getTitle());
        RecyclerView details = (RecyclerView) activity.findViewById(R.id.rv_fav);
        assertEquals(Integer.parseInt(rows.get(0).replaceAll("\\D", "")), details.getAdapter().getItemCount());
        assertEquals(firstSong, texts(details.getChildAt(0)).get(0));
    }

    @Test
    public void genrePage() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("extra_int", 0)).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView genres = (RecyclerView) search.findViewById(R.id.rv_song_genre);
        for (int i = 0; i < genres.getChildCount(); i++) {
            if (texts(genres.getChildAt(i)).contains("Country")) genres.getChildAt(i).performClick();
        }
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(GenreActivity.class.getName(), intent.getComponent().getClassName());
        GenreActivity genre = Robolectric.buildActivity(GenreActivity.class, intent).setup().get();
        Start.settle(300);
        assertEquals("Country", genre.getSupportActionBar().getTitle());
        assertEquals("Top Country songs", ((TextView) genre.findViewById(R.id.tv_first_row)).getText().toString());
        List<String> songs = texts(genre.findViewById(R.id.rv_first_row));
        assertTrue(songs.toString(), songs.contains("Dusty Calloway") || songs.contains("Wren Harlan"));
        List<String> artists = texts(genre.findViewById(R.id.rv_second_row));
        assertTrue(artists.toString(), artists.contains("Dusty Calloway") && artists.contains("Wren Harlan"));
        List<String> stations = texts(genre.findViewById(R.id.rv_third_row));
        assertTrue(stations.toString(), stations.contains("KCNT") && stations.contains("WROO") && !stations.contains("KROK"));
    }

    @Test
    public void shortcutRowsKeepTheirPlacesAndUnfilledAdRowsLeave() throws Exception {
        DbAdapter db = DbAdapter.getSingleInstance();
        int songId = (int) db.insertSong("Gravel Road", "Dusty Calloway", "Country", "");
        db.insertFavoriteSong(songId);
        db.insertHistory(songId, 5107, 0, null, System.currentTimeMillis());
        StartTest.prefs().edit().putInt("sp_app_launch_count", 2).commit();
        MainActivity main = StartTest.home(new Intent());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_fav);

        // Scrolling to the end pages the rows in, five at a time, until all are shown.
        Set<String> seen = new LinkedHashSet<>();
        for (int unchanged = 0, count = 0; unchanged < 3; ) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = (TextView) list.getChildAt(i).findViewById(R.id.main_item_title);
                if (title != null) seen.add(title.getText().toString());
            }
            unchanged = count == list.getAdapter().getItemCount() ? unchanged + 1 : 0;
            count = list.getAdapter().getItemCount();
            list.scrollToPosition(count - 1);
            Start.settle(30);
        }
        List<String> titles = new ArrayList<>(seen);
        System.out.println("TITLES " + titles.size() + " " + titles);
        assertEquals(Arrays.asList("Top Country songs", "Local radio", "Favorite songs", "Top Hip Hop artists",
                "Top All Music songs", "Top 70's Hits songs", "Recently played", "Top 80's Hits songs"), titles.subList(0, 8));
        assertEquals(41, titles.size());
        assertEquals("Top World artists", titles.get(40));
        assertEquals(41, list.getAdapter().getItemCount());
    }

    /** The texts a view shows. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
