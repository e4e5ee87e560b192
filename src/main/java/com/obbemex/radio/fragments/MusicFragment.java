/*
 * Builds the music main page as a paged list of rows. It makes ranked song and artist genre rows
 * plus a local stations row, with ranks read from shared preferences, and sorts them. Favorites
 * and history shortcuts and native ad rows are then mixed in at fixed positions. The full list
 * lives in tempMainPageItemList, while mainPageItemList holds only the rows shown so far plus a
 * null progress row, and onLoadMore moves up to five more rows across at a time. Both lists are
 * handed to MainPageAdapter in initViews, so initViews must run before initMainPageItems fills
 * them.
 */
package com.obbemex.radio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.MainPageAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.models.MainPageItem;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ComparatorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class MusicFragment extends BaseFragment implements MainPageAdapter.MainPageAdapterListener
{
    private MainPageAdapter mainPageAdapter;
    private List<MainPageItem> mainPageItemList;
    /**
     * Complete ordered row list, built once by initMainPageItems; mainPageItemList is kept as a
     * prefix of it, followed by a null while rows remain.
     */
    private List<MainPageItem> tempMainPageItemList;
    private List<String> genreList;
    private MyReceiver broadcastReceiver;
    private SharedPreferences sp;
    private Handler uiHandler;
    /**
     * Index into the first song row's items of the song to play; starts at 0 and grows by one per
     * "intent_try_next_station" broadcast.
     */
    private int currentNowPlayingIndex = 0;
    /**
     * Position of the first SONG row in tempMainPageItemList after sorting and all insertions; the
     * receiver reads the same position in mainPageItemList.
     */
    private int highestMusicGenreIndex = 0;
    /**
     * Set when the launching intent carried an "extra_int" other than -1, and passed on to the
     * adapter.
     */
    private boolean isFromNotifications = false;

    @Override
    public void onSettingsPageSelected()
    {
        mListener.onSetLocationClicked();
    }

    @Override
    public void onHistoryPageSelected()
    {
        mListener.onRecentsClicked();
    }

    @Override
    public void onFavoritesPageSelected()
    {
        mListener.onFavShortcutClicked(FavoritesFragment.TYPE_SONG);
    }

    @Override
    public void onLoadMore()
    {
        //remove progress item
        mainPageItemList.remove(mainPageItemList.size() - 1);
        mainPageAdapter.notifyDataSetChanged();

        //add the next batch of up to five items
        int start = mainPageItemList.size();
        // Example: with 46 rows in total and 5 shown, start is 5 and end is 10, so rows 5 to 9 are
        // added; with only 2 rows left, end is capped at the total instead.
        int end = start + 5;

        if (end > tempMainPageItemList.size())  end = tempMainPageItemList.size();

        for (int i = start; i < end; i++)   mainPageItemList.add(tempMainPageItemList.get(i));

        // A new progress row is appended only while rows remain, so the final load leaves none and
        // nothing further is requested.
        if (mainPageItemList.size() < tempMainPageItemList.size())  mainPageItemList.add(null);

        mainPageAdapter.notifyItemRangeChanged(start, mainPageItemList.size() - 1);

        // setLoaded is posted to uiHandler, so it runs on a later pass of the main message loop,
        // after this method returns.
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mainPageAdapter.setLoaded();
            }
        });
    }

    public interface MusicFragmentInterface
    {
        void onRecentsClicked();
        void onFavShortcutClicked(int i);
        void onSetLocationClicked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_favorites, parent, false);

        broadcastReceiver = new MyReceiver();
        uiHandler = new Handler();
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        genreList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.genre_list)));
        // Drops the entry at index 12; initMainPageItems looks up genre indexes 0 to 18, so the
        // array must still hold at least 19 entries after this removal.
        genreList.remove(12);

        initViews(v);
        initMainPageItems();

        return v;
    }

    private void initMainPageItems()
    {
        // Keys 0 to 18 hold song ranks, keys 19 to 37 hold artist ranks in the same genre order,
        // and key 38 holds the local stations rank; a missing preference counts as rank 0.
        HashMap<Integer, Float> genreRankMap = new HashMap<>();

        genreRankMap.put(0, sp.getFloat("sp_song_all_music_rank", 0f));
        genreRankMap.put(1, sp.getFloat("sp_song_70s_rank", 0f));
        genreRankMap.put(2, sp.getFloat("sp_song_80s_rank", 0f));
        genreRankMap.put(3, sp.getFloat("sp_song_90s_rank", 0f));
        genreRankMap.put(4, sp.getFloat("sp_song_adult_contemp_rank", 0f));
        genreRankMap.put(5, sp.getFloat("sp_song_alternative_rank", 0f));
        genreRankMap.put(6, sp.getFloat("sp_song_christian_rank", 0f));
        genreRankMap.put(7, sp.getFloat("sp_song_classical_rank", 0f));
        genreRankMap.put(8, sp.getFloat("sp_song_country_rank", 0f));
        genreRankMap.put(9, sp.getFloat("sp_song_electronic_rank", 0f));
        genreRankMap.put(10, sp.getFloat("sp_song_hip_hop_rank", 0f));
        genreRankMap.put(11, sp.getFloat("sp_song_pop_rank", 0f));
        genreRankMap.put(12, sp.getFloat("sp_song_latin_hits_rank", 0f));
        genreRankMap.put(13, sp.getFloat("sp_song_oldies_rank", 0f));
        genreRankMap.put(14, sp.getFloat("sp_song_rap_rank", 0f));
        genreRankMap.put(15, sp.getFloat("sp_song_rock_rank", 0f));
        genreRankMap.put(16, sp.getFloat("sp_song_roots_rank", 0f));
        genreRankMap.put(17, sp.getFloat("sp_song_soul_rank", 0f));
        genreRankMap.put(18, sp.getFloat("sp_song_world_rank", 0f));

        genreRankMap.put(19, sp.getFloat("sp_artist_all_music_rank", 0f));
        genreRankMap.put(20, sp.getFloat("sp_artist_70s_rank", 0f));
        genreRankMap.put(21, sp.getFloat("sp_artist_80s_rank", 0f));
        genreRankMap.put(22, sp.getFloat("sp_artist_90s_rank", 0f));
        genreRankMap.put(23, sp.getFloat("sp_artist_adult_contemp_rank", 0f));
        genreRankMap.put(24, sp.getFloat("sp_artist_alternative_rank", 0f));
        genreRankMap.put(25, sp.getFloat("sp_artist_christian_rank", 0f));
        genreRankMap.put(26, sp.getFloat("sp_artist_classical_rank", 0f));
        genreRankMap.put(27, sp.getFloat("sp_artist_country_rank", 0f));
        genreRankMap.put(28, sp.getFloat("sp_artist_electronic_rank", 0f));
        genreRankMap.put(29, sp.getFloat("sp_artist_hip_hop_rank", 0f));
        genreRankMap.put(30, sp.getFloat("sp_artist_pop_rank", 0f));
        genreRankMap.put(31, sp.getFloat("sp_artist_latin_hits_rank", 0f));
        genreRankMap.put(32, sp.getFloat("sp_artist_oldies_rank", 0f));
        genreRankMap.put(33, sp.getFloat("sp_artist_rap_rank", 0f));
        genreRankMap.put(34, sp.getFloat("sp_artist_rock_rank", 0f));
        genreRankMap.put(35, sp.getFloat("sp_artist_roots_rank", 0f));
        genreRankMap.put(36, sp.getFloat("sp_artist_soul_rank", 0f));
        genreRankMap.put(37, sp.getFloat("sp_artist_world_rank", 0f));

        genreRankMap.put(38, sp.getFloat("sp_local_stations_rank", 0f));

        // Runs over all 39 keys: song rows use genre index i, artist rows use i - 19 (key 20 gives
        // genre 1), and key 38 becomes the single station row.
        for (int i = 0; i < genreRankMap.size(); i++)
        {
            if (i >= 0 && i < 19)
            {
                MainPageItem itemSong = new MainPageItem(String.format(getActivity().getString(R.string.top_genre_songs),
                           genreList.get(i)), MainPageItem.SONG, genreRankMap.get(i), i);
                tempMainPageItemList.add(itemSong);
            }
            else if (i >= 19 && i < 38)
            {
                MainPageItem itemArtist = new MainPageItem(String.format(getActivity().
                              getString(R.string.top_genre_artists), genreList.get(i - 19)),
                              MainPageItem.ARTIST, genreRankMap.get(i), (i - 19));
                tempMainPageItemList.add(itemArtist);
            }
            else if (i == 38)
            {
                MainPageItem itemStation = new MainPageItem(getActivity().getString(R.string.local_radio),
                          MainPageItem.STATION, genreRankMap.get(i), i);
                tempMainPageItemList.add(itemStation);
            }
        }

        // GenreRankComparator decides the order from the ranks; every row inserted after this
        // keeps a fixed position whatever the ranks are.
        Collections.sort(tempMainPageItemList, new ComparatorUtils.GenreRankComparator());

        // Each insertion below shifts later rows by one, so each position counts in the list as it
        // stands at that moment. Example with favorites, history and the first ad all present:
        // favorites go to 2 and history to 6 among the 39 sorted rows. The first ad at 1 then
        // pushes them to 3 and 7, and the other ads land at 8, 17, 27 and the end, giving 46 rows.
        if (DbAdapter.getSingleInstance().getFavoriteSongCount() > 0)
        {
            MainPageItem itemFavoriteSongs = new MainPageItem(getString(R.string.fav_songs),
                    MainPageItem.FAVORITE_SONGS, -1, -1);
            tempMainPageItemList.add(2, itemFavoriteSongs);
        }

        if (DbAdapter.getSingleInstance().getHistoryCount() > 0)
        {
            MainPageItem itemRecentlyPlayed = new MainPageItem(getString(R.string.recently_played),
                    MainPageItem.RECENTLY_PLAYED, -1, -1);
            tempMainPageItemList.add(6, itemRecentlyPlayed);
        }

        boolean isInsertFirstAd;

        // The first ad appears only once the stored launch count exceeds 2; a missing count reads
        // as 0.
        if (sp.getInt("sp_app_launch_count", 0) > 2)
            isInsertFirstAd = true;
        else
            isInsertFirstAd = false;

        String titleOne = getString(R.string.native_ad_title_1);
        String titleTwo = getString(R.string.native_ad_title_2);

        if (isInsertFirstAd)
        {
            MainPageItem itemAdOne = new MainPageItem(titleOne, MainPageItem.NATIVE_ADS, -1, -1);
            itemAdOne.setPlacementId(getString(R.string.fb_main_page_ad_id_1));
            tempMainPageItemList.add(1, itemAdOne);
        }

        MainPageItem itemAdTwo = new MainPageItem(titleTwo, MainPageItem.NATIVE_ADS, -1, -1);
        itemAdTwo.setPlacementId(getString(R.string.fb_main_page_ad_id_2));
        tempMainPageItemList.add(8, itemAdTwo);

        MainPageItem itemAdThree = new MainPageItem(titleOne, MainPageItem.NATIVE_ADS, -1, -1);
        itemAdThree.setPlacementId(getString(R.string.fb_main_page_ad_id_3));
        tempMainPageItemList.add(17, itemAdThree);

        MainPageItem itemAdFour = new MainPageItem(titleTwo, MainPageItem.NATIVE_ADS, -1, -1);
        itemAdFour.setPlacementId(getString(R.string.fb_main_page_ad_id_4));
        tempMainPageItemList.add(27, itemAdFour);

        MainPageItem itemAdFive = new MainPageItem(titleOne, MainPageItem.NATIVE_ADS, -1, -1);
        itemAdFive.setPlacementId(getString(R.string.fb_main_page_ad_id_5));
        tempMainPageItemList.add(itemAdFive);

        // Scans the final list, ads and shortcuts included, so the index matches positions in both
        // lists; one is always found because 19 song rows are always added.
        for (int i = 0; i < tempMainPageItemList.size(); i++)
        {
            if (tempMainPageItemList.get(i).getType() == MainPageItem.SONG)
            {
                highestMusicGenreIndex = i;
                break;
            }
        }

        // The list holds at least 39 rows here, so taking the first five is always in bounds.
        mainPageItemList.addAll(tempMainPageItemList.subList(0, 5));
        mainPageItemList.add(null);

        mainPageAdapter.setHighestMusicGenreRank(highestMusicGenreIndex);
        mainPageAdapter.notifyDataSetChanged();
    }

    private void initViews(View v)
    {
        tempMainPageItemList = new ArrayList<>();
        mainPageItemList = new ArrayList<>();
        RecyclerView rvMainPageItems = (RecyclerView) v.findViewById(R.id.rv_fav);
        rvMainPageItems.setHasFixedSize(true);
        rvMainPageItems.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvMainPageItems.setLayoutManager(mLayoutManager);

        // A value other than -1 marks a launch from a notification; writing -1 back into the same
        // intent means later reads of it see no flag.
        if (getActivity().getIntent().getIntExtra("extra_int", -1) != -1)
        {
            isFromNotifications = true;
            getActivity().getIntent().putExtra("extra_int", -1);
        }

        mainPageAdapter = new MainPageAdapter(getActivity(), tempMainPageItemList, mainPageItemList,
                    isFromNotifications, rvMainPageItems);
        mainPageAdapter.setListener(this);
        rvMainPageItems.setAdapter(mainPageAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("intent_try_next_station");
                      intentFilter.addAction("intent_play_after_dismiss");
        // Registering here and unregistering in onPause keeps the calls paired, so these two
        // actions are only handled while the fragment is resumed.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public String getTitle()
    {
        return getResources().getString(R.string.nav_drawer_item_1);
    }

    @Override
    public boolean isShowFavShortcut()
    {
        return true;
    }

    @Override
    public String getScreenName()
    {
        return MusicFragment.class.getName();
    }

    @Override
    public int getSearchType()
    {
        return Constants.SEARCH_TYPE_SONG;
    }

    private class MyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            switch (action)
            {
                case "intent_try_next_station":
                    Toast.makeText(getActivity(), getResources().getString(R.string.station_not_available),
                            Toast.LENGTH_SHORT).show();
                    currentNowPlayingIndex++;
                    // falls through to play the next station
                case "intent_play_after_dismiss":
                    // Plays only when the row at highestMusicGenreIndex has been paged into the
                    // displayed list (not the null progress row) and holds an item at
                    // currentNowPlayingIndex; past the row's end nothing is played.
                    if (mainPageItemList.size() > highestMusicGenreIndex &&
                          mainPageItemList.get(highestMusicGenreIndex) != null &&
                          mainPageItemList.get(highestMusicGenreIndex).getItemsList() != null &&
                          mainPageItemList.get(highestMusicGenreIndex).getItemsList().size() > currentNowPlayingIndex)
                    {
                        // The cast assumes the items of the first song row are Song objects.
                        Song tempSong = (Song) mainPageItemList.get(highestMusicGenreIndex).getItemsList()
                                .get(currentNowPlayingIndex);

                        // commit writes the flag synchronously, before the adapter refresh and
                        // playback below.
                        sp.edit().putBoolean("sp_is_show_now_playing", true).commit();

                        // The adapter learns which song in the row is playing before the list is
                        // redrawn.
                        mainPageAdapter.setCurrentNowPlayingIndex(currentNowPlayingIndex);
                        mainPageAdapter.notifyDataSetChanged();

                        CommonTaskUtils.playSong(context, tempSong);
                    }
                    break;
            }
        }
    }
}
