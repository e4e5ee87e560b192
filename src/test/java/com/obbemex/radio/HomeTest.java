/*
 * Tests the home screen, its view-all screen and the genre page against the stub server's
 * stations. setUp stores genre ranks and moves the stub clock to a moment when a Pop song has time
 * left. Each test then opens MainActivity through StartTest.home and reads row titles and item
 * texts back from the views. Row order follows the stored ranks, highest first, and each home row
 * title carries its item count in parentheses, which the view-all test parses and compares with
 * the detail list.
 */
package com.obbemex.radio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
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

/** The home screen's genre-ranked rows, view all and the genre page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
public class HomeTest {

    /** The artists the stub's Hit Music stations play. */
    private static final List<String> POP = Arrays.asList("Nora Vale", "The Brightsides", "Kiki Amaro", "Luna Rivera",
            "Jay Quartz", "MC Tidal", "Ivory Lane");

    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
        // These ranks fix the order of the first rows: Pop songs 30, local stations 25, Pop
        // artists 20, then All Music songs 2, the order homeRowsByRankAndViewAll checks.
        StartTest.prefs().edit().putInt("sp_version_num", 1).putBoolean("sp_app_first_launch", false)
                .putBoolean("sp_auto_play_upon_launch", false).putString("sp_country", "US").putString("sp_state", "CA")
                .putFloat("sp_song_all_music_rank", 2).putFloat("sp_song_pop_rank", 30)
                .putFloat("sp_local_stations_rank", 25).putFloat("sp_artist_pop_rank", 20).commit();
        PlaySongTest.moveClockUntil(() -> PlaySongTest.songWithTimeLeft("q=Brightsides", null)); // a Pop song with over 45 s to go
    }

    @Test
    public void homeRowsByRankAndViewAll() throws Exception {
        MainActivity main = StartTest.home(new Intent());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_fav);
        List<String> rows = StartTest.rows(main);
        // Titles read like "Top Pop songs (12)": the pattern requires a count of at least 1 with
        // no leading zero.
        assertTrue(rows.get(0), rows.get(0).matches("Top Pop songs \\([1-9]\\d*\\)"));
        assertTrue(rows.get(1), rows.get(1).matches("Local radio \\([1-9]\\d*\\)"));
        assertTrue(rows.get(2), rows.get(2).matches("Top Pop artists \\([1-9]\\d*\\)"));
        assertTrue(rows.get(3), rows.get(3).startsWith("Top All Music songs ("));
        List<String> local = StartTest.texts(StartTest.items(list.getChildAt(1)));
        // At least one local station must be shown, and every one shown must be among these four.
        assertTrue(local.toString(), !local.isEmpty() && Arrays.asList("KNVA-FM", "KEDM", "KFBD", "KSPT").containsAll(local));
        List<String> artists = StartTest.texts(StartTest.items(list.getChildAt(2)));
        // The Pop artist row may show fewer than all seven names, but only names from POP.
        assertTrue(artists.toString(), POP.containsAll(artists));

        View popRow = list.getChildAt(0);
        String firstSong = StartTest.texts(StartTest.items(popRow)).get(0);
        // View all starts a new activity, so the started intent is read from the shadow and used
        // to build ViewAllActivity by hand.
        popRow.findViewById(R.id.tv_view_all).performClick();
        Intent viewAll = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewAllActivity.class.getName(), viewAll.getComponent().getClassName());
        ViewAllActivity activity = Robolectric.buildActivity(ViewAllActivity.class, viewAll).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Top Pop songs", activity.getSupportActionBar().getTitle());
        RecyclerView details = (RecyclerView) activity.findViewById(R.id.rv_fav);
        // Stripping non-digits from the title gives the count, so "Top Pop songs (12)" becomes 12,
        // which must equal the full list's size.
        assertEquals(Integer.parseInt(rows.get(0).replaceAll("\\D", "")), details.getAdapter().getItemCount());
        assertEquals(firstSong, texts(details.getChildAt(0)).get(0));

        // unavailable stations step through the Pop row's songs; past its end nothing more plays
        for (int i = 0; i <= Integer.parseInt(rows.get(0).replaceAll("\\D", "")); i++) {
            main.sendBroadcast(new Intent("intent_try_next_station"));
        }
        // The loop sent one broadcast per song in the row plus one past its end; idling runs them
        // all, and the test passes if none of them throws.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp-xhdpi")
    public void firstSongRowNotYetPagedInPlaysNothing() throws Exception {
        // local radio, eight artist rows and an ad row come before every song row: a small screen pages in ten rows
        StartTest.prefs().edit().putFloat("sp_song_pop_rank", 0).putFloat("sp_song_all_music_rank", 0)
                .putFloat("sp_artist_70s_rank", 1).putFloat("sp_artist_80s_rank", 1).putFloat("sp_artist_90s_rank", 1)
                .putFloat("sp_artist_rock_rank", 1).putFloat("sp_artist_rap_rank", 1).putFloat("sp_artist_country_rank", 1)
                .putFloat("sp_artist_soul_rank", 1).commit();
        MainActivity main = StartTest.home(new Intent());
        main.sendBroadcast(new Intent("intent_try_next_station"));
        shadowOf(getMainLooper()).idle();
        // With every song row beyond the first page, the broadcast sends no service intent.
        assertEquals(0, StartTest.serviceIntents().size());
    }

    @Test
    public void genrePage() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("extra_int", Constants.SEARCH_TYPE_SONG)).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView genres = (RecyclerView) search.findViewById(R.id.rv_song_genre);
        for (int i = 0; i < genres.getChildCount(); i++) {
            // Clicks every genre card that shows "Pop".
            if (texts(genres.getChildAt(i)).contains("Pop")) genres.getChildAt(i).performClick();
        }
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(GenreActivity.class.getName(), intent.getComponent().getClassName());
        GenreActivity genre = Robolectric.buildActivity(GenreActivity.class, intent).setup().get();
        // Lets the genre page's loads finish before its three rows are read.
        Start.settle(300);
        assertEquals("Pop", genre.getSupportActionBar().getTitle());
        assertEquals("Top Pop songs", ((TextView) genre.findViewById(R.id.tv_first_row)).getText().toString());
        List<String> songs = texts(genre.findViewById(R.id.rv_first_row));
        assertTrue(songs.toString(), POP.contains(songs.get(1)));
        List<String> artists = texts(genre.findViewById(R.id.rv_second_row));
        assertTrue(artists.toString(), POP.containsAll(artists.subList(0, 1)));
        List<String> stations = texts(genre.findViewById(R.id.rv_third_row));
        // The Pop station row must include both of these and must leave out KROK.
        assertTrue(stations.toString(), stations.contains("KNVA-FM") && stations.contains("WBRT") && !stations.contains("KROK"));
    }

    @Test
    public void shortcutRowsKeepTheirPlacesAndUnfilledAdRowsLeave() throws Exception {
        DbAdapter db = DbAdapter.getSingleInstance();
        // These give the home screen data for its Favorite songs and Recently played rows, both
        // checked below.
        int songId = (int) db.insertSong("Gravel Road", "Dusty Calloway", "Country", "");
        db.insertFavoriteSong(songId);
        db.insertHistory(999999, 5107, 0, null, System.currentTimeMillis()); // no song record has this id
        db.insertHistory(songId, 5107, 0, null, System.currentTimeMillis());
        StartTest.prefs().edit().putInt("sp_app_launch_count", 2).commit();
        MainActivity main = StartTest.home(new Intent());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_fav);

        // Scrolling to the end pages the rows in, five at a time, until all are shown.
        for (int unchanged = 0, count = 0; unchanged < 3; ) {
            // The counter resets whenever the item count grows, so the loop ends only after three
            // settles in a row add no rows.
            unchanged = count == list.getAdapter().getItemCount() ? unchanged + 1 : 0;
            count = list.getAdapter().getItemCount();
            list.scrollToPosition(count - 1);
            Start.settle(30);
        }
        Set<String> seen = new LinkedHashSet<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Each position is scrolled into view so that its row is bound; the LinkedHashSet
            // keeps titles in first-seen order and drops rows seen again.
            list.scrollToPosition(position);
            shadowOf(getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = (TextView) list.getChildAt(i).findViewById(R.id.main_item_title);
                if (title != null) seen.add(title.getText().toString());
            }
        }
        List<String> titles = new ArrayList<>(seen);
        // Favorite songs and Recently played must sit at fixed places among the ranked rows.
        assertEquals(Arrays.asList("Top Pop songs", "Local radio", "Favorite songs", "Top Pop artists",
                "Top All Music songs", "Top 70's Hits songs", "Recently played", "Top 80's Hits songs"), titles.subList(0, 8));
        assertEquals(41, titles.size());
        assertEquals("Top World artists", titles.get(40));
        // 41 distinct titles from 41 items means every item left in the adapter has its own title,
        // so no untitled row remains.
        assertEquals(41, list.getAdapter().getItemCount());
    }

    /** The texts a view shows. */
    static List<String> texts(View view) {
        // Depth-first: collects the text of every shown TextView at or under view, in layout
        // order.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
