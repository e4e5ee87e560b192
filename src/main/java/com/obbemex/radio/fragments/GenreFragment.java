/*
 * Shows three horizontal rows of top songs, top artists and top stations for the one genre picked
 * by the stored spinner position. Each row's list is created in initViews and handed to its
 * adapter, then refilled in place with clear, addAll and notifyDataSetChanged. On every resume,
 * each row first looks in the bus provider's latest event for a non-empty list cached under the
 * genre position. Only when there is none does it start a background task for the genre name.
 * Tapping a row's view-all label passes that row's current list and title to ViewAllActivity.
 */
package com.obbemex.radio.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.ViewAllActivity;
import com.obbemex.radio.adapters.ArtistAdapter;
import com.obbemex.radio.adapters.PlaylistAdapter;
import com.obbemex.radio.adapters.StationAdapter;
import com.obbemex.radio.misc.SpaceItemDecoration;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.TopArtistsEvent;
import com.obbemex.radio.services.events.TopSongsEvent;
import com.obbemex.radio.services.events.TopStationsEvent;
import com.obbemex.radio.tasks.TopArtistsTask;
import com.obbemex.radio.tasks.TopSongsTask;
import com.obbemex.radio.tasks.TopStationsTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class GenreFragment extends BaseRegAnalyticsFragment implements View.OnClickListener {

    private SharedPreferences sp;
    /**
     * Used both as the index into genreList and as the key into the cached per-genre maps, so both
     * must follow the same position numbering.
     */
    private int genreType;
    private RecyclerView rvTopSongs, rvTopArtists, rvTopStations;
    private ProgressBar pbTopSongsLoading, pbTopArtistsLoading, pbTopStationsLoading;
    /**
     * These lists are given to the adapters in initViews, and the code only refills them in place
     * after that.
     */
    private List<Song> topSongsList;
    private List<Station> topStationsList;
    private List<Artist> topArtistsList;
    /**
     * One task of each kind is tracked at a time; starting a new search cancels the earlier one
     * first.
     */
    private TopSongsTask topSongsTask;
    private PlaylistAdapter topSongsAdapter;
    private StationAdapter stationAdapter;
    private ArtistAdapter artistAdapter;
    private TopArtistsTask topArtistsTask;
    private TopStationsTask topStationsTask;
    private ProgressDialog mProgressDialog;
    private List<String> genreList;

    /**
     * Holds the latest top songs, artists and stations events, whose data maps cache lists keyed
     * by genre position.
     */
    @Inject
    BusProvider busProvider;


    public GenreFragment() {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_music, parent, false);
        ((MyApplication) getActivity().getApplicationContext()).inject(this);


        // The list is copied into an ArrayList because the list from Arrays.asList cannot shrink.
        // The call below resolves to remove(int), so it drops the entry at index 12, and every
        // later genre moves down one position before genreType indexes the list.
        genreList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.genre_list)));
        genreList.remove(12);

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to 0, the first remaining genre, when no position has been stored.
        genreType = sp.getInt("sp_spinner_music_position", 0);

        initViews(v);
        return v;
    }

    private void initViews(View v) {
        // Initialize UI compponents
        TextView tvFirstRow = (TextView) v.findViewById(R.id.tv_first_row);
        TextView tvSecondRow = (TextView) v.findViewById(R.id.tv_second_row);
        TextView tvThirdRow = (TextView) v.findViewById(R.id.tv_third_row);

        TextView tvViewAllTopSongs = (TextView) v.findViewById(R.id.tv_first_row_view_all);
        TextView tvViewAllTopArtists = (TextView) v.findViewById(R.id.tv_second_row_view_all);
        TextView tvViewAllTopStations = (TextView) v.findViewById(R.id.tv_third_row_view_all);

        // Row titles use the same format strings and genre name that onClick later sends as the
        // view-all title.
        tvFirstRow.setText(String.format(getActivity().getString(R.string.top_genre_songs), genreList.get(genreType)));
        tvSecondRow.setText(String.format(getActivity().getString(R.string.top_genre_artists), genreList.get(genreType)));
        tvThirdRow.setText(String.format(getActivity().getString(R.string.top_genre_stations), genreList.get(genreType)));

        // All three labels share this fragment as their listener; onClick tells them apart by view
        // id.
        tvViewAllTopSongs.setOnClickListener(this);
        tvViewAllTopArtists.setOnClickListener(this);
        tvViewAllTopStations.setOnClickListener(this);

        rvTopSongs = (RecyclerView) v.findViewById(R.id.rv_first_row);
        rvTopArtists = (RecyclerView) v.findViewById(R.id.rv_second_row);
        rvTopStations = (RecyclerView) v.findViewById(R.id.rv_third_row);

        // Turns off nested scrolling for each horizontal row so it does not join in nested
        // scrolling with an enclosing parent.
        rvTopSongs.setNestedScrollingEnabled(false);
        rvTopArtists.setNestedScrollingEnabled(false);
        rvTopStations.setNestedScrollingEnabled(false);

        pbTopSongsLoading = (ProgressBar) v.findViewById(R.id.pb_first_row);
        pbTopArtistsLoading = (ProgressBar) v.findViewById(R.id.pb_second_row);
        pbTopStationsLoading = (ProgressBar) v.findViewById(R.id.pb_third_row);

        // TOp Songs
        topSongsList = new ArrayList<>();
        // The spacing is converted to pixels once and reused for all three rows.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        rvTopSongs.addItemDecoration(new SpaceItemDecoration(spacingInPixels, false));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvTopSongs.setLayoutManager(linearLayoutManager);

        topSongsAdapter = new PlaylistAdapter(getActivity(), topSongsList, genreType);
        rvTopSongs.setAdapter(topSongsAdapter);


        // Top Artists

        topArtistsList = new ArrayList<>();
        rvTopArtists.addItemDecoration(new SpaceItemDecoration(spacingInPixels, false));

        LinearLayoutManager linearLayoutArtistsManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvTopArtists.setLayoutManager(linearLayoutArtistsManager);

        artistAdapter = new ArtistAdapter(getActivity(),
                topArtistsList, genreType);
        rvTopArtists.setAdapter(artistAdapter);


        // Top Stations

        topStationsList = new ArrayList<>();
        rvTopStations.addItemDecoration(new SpaceItemDecoration(spacingInPixels, false));

        LinearLayoutManager linearLayoutStationsManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvTopStations.setLayoutManager(linearLayoutStationsManager);

        // Unlike the song and artist adapters, this adapter receives -1 instead of genreType.
        stationAdapter = new StationAdapter(getActivity(), topStationsList, -1);
        rvTopStations.setAdapter(stationAdapter);
    }

    @Override
    public void onClick(View v) {
        // genre_type is added before the switch, so each case only adds its kind, list and title.
        // Only the three view-all labels are registered with this listener, so one case always
        // matches.
        Intent viewAllActivity = new Intent(getActivity(), ViewAllActivity.class);
        viewAllActivity.putExtra("genre_type", genreType);
        switch (v.getId()) {

            case R.id.tv_first_row_view_all:
                viewAllActivity.putExtra("extra_int", DetailsFragment.DETAILS_SONG);
                // The raw ArrayList cast succeeds because the field was created as an ArrayList.
                // The list's contents at tap time are what get passed, which may still be empty
                // while a search runs.
                viewAllActivity.putParcelableArrayListExtra("song_list", (ArrayList) topSongsList);
                viewAllActivity.putExtra("extra_string",
                        String.format(getActivity().getString(R.string.top_genre_songs), genreList.get(genreType)));
                break;

            case R.id.tv_second_row_view_all:
                viewAllActivity.putExtra("extra_int", DetailsFragment.DETAILS_ARTIST);
                viewAllActivity.putParcelableArrayListExtra("artist_list",
                        (ArrayList) topArtistsList);
                viewAllActivity.putExtra("extra_string",
                        String.format(getActivity().getString(R.string.top_genre_artists), genreList.get(genreType)));
                break;

            case R.id.tv_third_row_view_all:
                viewAllActivity.putExtra("extra_int", DetailsFragment.DETAILS_STATION);
                viewAllActivity.putParcelableArrayListExtra("station_list",
                        (ArrayList) topStationsList);
                viewAllActivity.putExtra("extra_string",
                        String.format(getActivity().getString(R.string.top_genre_stations), genreList.get(genreType)));
                break;

        }
        getActivity().startActivity(viewAllActivity);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResume() {
        super.onResume();

        if (MultiPlayerService.getPlayerStarted() && mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // Fetch song list
        TopSongsEvent topSongsEvent = (TopSongsEvent) busProvider.getEvent(BusEvent.EventType.TOP_SONGS);
        HashMap<Integer, List<Song>> topSongsMap = topSongsEvent.getData();
        List<Song> tempList = new ArrayList<>();
        if (topSongsMap != null && topSongsMap.size() > 0)
            tempList = topSongsMap.get(genreType);
        if (tempList != null && tempList.size() > 0) {
            topSongsList.clear();
            topSongsList.addAll(tempList);
            topSongsAdapter.notifyDataSetChanged();
        } else
            searchTopSongs();

        List<Artist> tempArtistList = null;
        TopArtistsEvent topArtistsEvent = (TopArtistsEvent) busProvider.getEvent(BusEvent.EventType.TOP_ARTISTS);
        Map<Integer, List<Artist>> tempArtistsMap = topArtistsEvent.getData();
        if (tempArtistsMap != null && tempArtistsMap.size() != 0)
            tempArtistList = tempArtistsMap.get(genreType);
        if (tempArtistList != null && tempArtistList.size() != 0)
            setTopArtistList(tempArtistList);
        else
            searchTopArtists();

        List<Station> tempStationList = null;
        TopStationsEvent topStationsEvent = (TopStationsEvent) busProvider.getEvent(BusEvent.EventType.TOP_STATIONS);
        Map<Integer, List<Station>> tempStationsMap = topStationsEvent.getData();
        if (tempStationsMap != null && tempStationsMap.size() != 0)
            tempStationList = tempStationsMap.get(genreType);
        if (tempStationList != null && tempStationList.size() != 0)
            setTopStationList(tempStationList);
        else
            searchTopStations();

    }

    private void searchTopSongs() {
        // Any earlier task for this row is cancelled, with interruption if it is running, before a
        // new one replaces the reference.
        if (topSongsTask != null) {
            topSongsTask.cancel(true);
            topSongsTask = null;
        }

        topSongsTask = new TopSongsTask(getActivity(), topSongsList,
                topSongsAdapter, genreType, false, false,
                pbTopSongsLoading, null);

        // The thread pool executor lets the three row searches run side by side instead of
        // queueing on AsyncTask's default serial executor. The task parameter is the genre name,
        // not its position.
        topSongsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genreList.get(genreType));
    }

    private void searchTopArtists() {
        if (topArtistsTask != null) {
            topArtistsTask.cancel(true);
            topArtistsTask = null;
        }

        // Receives the artist row's shared list, adapter, genre position and progress bar.
        topArtistsTask = new TopArtistsTask(getActivity(), topArtistsList,
                artistAdapter, genreType, pbTopArtistsLoading, null);

        topArtistsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genreList.get(genreType));
    }

    /**
     * Copies a cached list into the adapter's backing list instead of swapping the reference, then
     * redraws the row.
     */
    private void setTopArtistList(List<Artist> tempList) {
        topArtistsList.clear();
        topArtistsList.addAll(tempList);
        artistAdapter.notifyDataSetChanged();
    }

    private void searchTopStations() {
        if (topStationsTask != null) {
            topStationsTask.cancel(true);
            topStationsTask = null;
        }

        // Unlike the other two tasks, this one is also given the RecyclerView of its row.
        topStationsTask = new TopStationsTask(getActivity(), topStationsList,
                stationAdapter, genreType, pbTopStationsLoading, null, rvTopStations, false);

        topStationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genreList.get(genreType));
    }


    private void setTopStationList(List<Station> tempList) {
        topStationsList.clear();
        topStationsList.addAll(tempList);
        stationAdapter.notifyDataSetChanged();
    }

    @Override
    public String getScreenName() {
        // Returns the fully qualified class name as the screen name.
        return GenreFragment.class.getName();
    }

}
