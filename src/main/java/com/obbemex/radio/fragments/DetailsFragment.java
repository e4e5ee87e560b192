/*
 * onCreateView injects the fragment, then fills one RecyclerView according to the launching
 * intent. Song and artist lists come either from a list extra or, given a genre index, from the
 * cached top-songs or top-artists event on the bus. When the cache has nothing for that genre, a
 * task fills the adapter's own list. Release tracks take two chained Loaders. The release-group
 * loader yields releases, the first release's id feeds the release loader, and its tracks are
 * turned into Songs for the adapter. Each loader reads its id from a field, so that field has to
 * be set before initLoader runs.
 */
package com.obbemex.radio.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obbemex.musicbrainz.data.Release;
import com.obbemex.musicbrainz.data.ReleaseInfo;
import com.obbemex.musicbrainz.data.Track;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.StringFormat;
import com.obbemex.radio.adapters.SearchArtistsResultsAdapter;
import com.obbemex.radio.adapters.SearchResultsAdapter;
import com.obbemex.radio.adapters.StationListAdapter;
import com.obbemex.radio.async.ReleaseGroupReleasesLoader;
import com.obbemex.radio.async.ReleaseLoader;
import com.obbemex.radio.async.result.AsyncEntityResult;
import com.obbemex.radio.async.result.AsyncResult;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.TopArtistsEvent;
import com.obbemex.radio.services.events.TopSongsEvent;
import com.obbemex.radio.tasks.TopArtistsTask;
import com.obbemex.radio.tasks.TopSongsTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * <p>
 * Single fragment for song, station, artist and release track lists;
 * <p>
 * Uses the "extra_int" intent extra to pick which list to show;
 * Fills the list from intent extras, cached events, tasks or Loaders and hands it to an Adapter class for presentation;
 */
public class DetailsFragment extends BaseRegAnalyticsFragment {

    /**
     * Values of the "extra_int" extra; when the extra is absent, the song list is shown.
     */
    public static final int DETAILS_SONG = 0;
    public static final int DETAILS_STATION = 1;
    public static final int DETAILS_ARTIST = 2;
    public static final int DETAILS_RELEASE_SONG = 3;

    /**
     * Loader ids used on the activity's LoaderManager rather than the fragment's.
     */
    private static final int RELEASE_LOADER = 0;
    private static final int RELEASE_GROUP_RELEASE_LOADER = 1;

    /**
     * Set by DetailsFragment$$InjectAdapter; the field is package-visible because the adapter
     * assigns it directly.
     */
    @Inject BusProvider busProvider;

    private RecyclerView rvDetails;
    private ProgressBar pbLoading;
    /**
     * Read by the onCreateLoader methods below, so each must be assigned before the matching
     * initLoader call.
     */
    private String releaseGroupMbid;
    private String releaseMbid;

    @Override
    public String getScreenName() {
        return DetailsFragment.class.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorites, parent, false);
        ((MyApplication)getActivity().getApplicationContext()).inject(this);
        pbLoading = (ProgressBar) v.findViewById(R.id.pb_loading);
        rvDetails = (RecyclerView) v.findViewById(R.id.rv_fav);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        rvDetails.addItemDecoration(itemDecoration);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvDetails.setLayoutManager(mLayoutManager);

        if (getActivity().getIntent() != null) {
            switch (getActivity().getIntent().getIntExtra("extra_int", DETAILS_SONG)) {
                case DETAILS_SONG:
                    // Starts empty; if neither song_list nor genre_type is present, no adapter is
                    // attached and nothing is shown.
                    List<Song> songList = new ArrayList<>();

                    if (getActivity().getIntent().getParcelableArrayListExtra("song_list") != null) {
                        songList = getActivity().getIntent().getParcelableArrayListExtra("song_list");
                        SearchResultsAdapter songsAdapter = new SearchResultsAdapter(getActivity(), songList, true, true, false, false);
                        rvDetails.setAdapter(songsAdapter);

                    } else if(getActivity().getIntent().getIntExtra("genre_type", -1) != -1) {
                        // The adapter holds songList itself, which the cache copy or the task
                        // fills later.
                        SearchResultsAdapter songsAdapter = new SearchResultsAdapter(getActivity(), songList, true, true, false, false);
                        rvDetails.setAdapter(songsAdapter);
                        List<String> genreList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.genre_list)));
                        // This default 0 is never used, because the branch is only reached when
                        // the extra is present.
                        int genreType = getActivity().getIntent().getIntExtra("genre_type",0);

                        // Cached top songs keyed by genre index; a null or empty map counts as a
                        // cache miss.
                        HashMap<Integer, List<Song>> topSongsMap = ((TopSongsEvent) busProvider.getEvent(BusEvent.EventType.TOP_SONGS)).getData();
                        List<Song> tempList = new ArrayList<>();
                        if (topSongsMap != null && topSongsMap.size() > 0) {
                            tempList = topSongsMap.get(genreType);
                        }

                        if (tempList != null && tempList.size() > 0) {
                            songList.clear();
                            songList.addAll(tempList);
                            songsAdapter.notifyDataSetChanged();
                        } else {
                            // The genre name is taken from genre_list at the same index, so
                            // genreType must lie within that array.
                            TopSongsTask topSongsTask = new TopSongsTask(getActivity(), songList, songsAdapter, genreType, false, false, pbLoading, null);
                            topSongsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genreList.get(genreType));
                        }

                    }
                    break;
                case DETAILS_STATION:
                    // Stations come only from the intent; without station_list no adapter is set.
                    List<Station> tempList;
                    if (getActivity().getIntent().getParcelableArrayListExtra("station_list") != null) {
                        tempList = getActivity().getIntent().getParcelableArrayListExtra("station_list");
                        StationListAdapter stationListAdapter = new StationListAdapter(getActivity(), tempList);
                        rvDetails.setAdapter(stationListAdapter);
                    }
                    break;
                case DETAILS_ARTIST:
                    List<Artist> artistList = new ArrayList<>();
                    if (getActivity().getIntent().getParcelableArrayListExtra("artist_list") != null) {
                        artistList = getActivity().getIntent().getParcelableArrayListExtra("artist_list");
                        SearchArtistsResultsAdapter searchArtistsResultsAdapter = new SearchArtistsResultsAdapter(getActivity(), artistList, false,"");
                        rvDetails.setAdapter(searchArtistsResultsAdapter);

                    } else if( getActivity().getIntent().getIntExtra("genre_type", -1) != -1) {

                        SearchArtistsResultsAdapter searchArtistsResultsAdapter = new SearchArtistsResultsAdapter(getActivity(), artistList, false,"");
                        rvDetails.setAdapter(searchArtistsResultsAdapter);
                        int genreType = getActivity().getIntent().getIntExtra("genre_type", 0);
                        List<String> genreList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.genre_list)));
                        List<Artist> tempArtistList = null;
                        // Same cache-or-fetch step as for songs, keyed by genre index.
                        Map<Integer, List<Artist>> tempArtistsMap = ((TopArtistsEvent) busProvider.getEvent(BusEvent.EventType.TOP_ARTISTS)).getData();
                        if (tempArtistsMap != null && tempArtistsMap.size() != 0) {
                            tempArtistList = tempArtistsMap.get(genreType);
                        }

                        if (tempArtistList != null && tempArtistList.size() != 0) {
                            artistList.clear();
                            artistList.addAll(tempArtistList);
                            searchArtistsResultsAdapter.notifyDataSetChanged();
                        } else {
                            TopArtistsTask topArtistsTask = new TopArtistsTask(getActivity(), artistList, searchArtistsResultsAdapter, genreType, pbLoading, null);
                            topArtistsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genreList.get(genreType));
                        }
                    }
                    break;
                case DETAILS_RELEASE_SONG:
                    if (getActivity().getIntent().getStringExtra("extra_mbid") != null) {
                        // The spinner is hidden later, in one of the loader callbacks.
                        pbLoading.setVisibility(View.VISIBLE);
                        releaseGroupMbid = getActivity().getIntent().getStringExtra("extra_mbid");
                        // If the activity's LoaderManager already has a loader with this id, it is
                        // reused and its last result is delivered again, without calling
                        // onCreateLoader.
                        getActivity().getSupportLoaderManager().initLoader(RELEASE_GROUP_RELEASE_LOADER, null, releasesInfoLoader);
                    }
                    break;
            }
        }
        return v;
    }

    private LoaderManager.LoaderCallbacks<AsyncResult<List<ReleaseInfo>>> releasesInfoLoader =
            new LoaderManager.LoaderCallbacks<AsyncResult<List<ReleaseInfo>>>() {

                public Loader<AsyncResult<List<ReleaseInfo>>> onCreateLoader(int id, Bundle args) {
                    // Uses releaseGroupMbid, which onCreateView assigned just before initLoader.
                    return new ReleaseGroupReleasesLoader(releaseGroupMbid);
                }

                public void onLoadFinished(Loader<AsyncResult<List<ReleaseInfo>>> loader,
                                           AsyncResult<List<ReleaseInfo>> container) {
                    // On EXCEPTION, or SUCCESS with no release, the spinner is hidden here.
                    // Otherwise it stays visible until the release loader finishes.
                    switch (container.getStatus()) {
                        case EXCEPTION:
                            pbLoading.setVisibility(View.GONE);
                            Log.d(DetailsFragment.class.getName(), "releasesInfoLoader_error");
                            break;

                        case SUCCESS:
                            // getData may be null, which is handled the same as an empty list.
                            final List<ReleaseInfo> releasesInfo = container.getData();

                            // the first release of the group supplies the track list
                            if (releasesInfo != null && releasesInfo.size() > 0) {
                                final ReleaseInfo singleRelease = releasesInfo.get(0);
                                releaseMbid = singleRelease.getReleaseMbid();
                                // Chains the second loader; releaseMbid is set first because
                                // onCreateLoader reads it.
                                getActivity().getSupportLoaderManager().initLoader(RELEASE_LOADER, null, releaseLoaderCallbacks);
                            } else {
                                pbLoading.setVisibility(View.GONE);
                            }
                            break;
                    }
                }


                public void onLoaderReset(Loader<AsyncResult<List<ReleaseInfo>>> loader) {
                    // Resets the loader being released by the LoaderManager.
                    loader.reset();
                }
            };

    private LoaderManager.LoaderCallbacks<AsyncEntityResult<Release>> releaseLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<AsyncEntityResult<Release>>() {

                public Loader<AsyncEntityResult<Release>> onCreateLoader(int id, Bundle args) {
                    ReleaseLoader loader = null;

                    // Only RELEASE_LOADER yields a loader; any other id returns null.
                    switch (id) {
                        case RELEASE_LOADER:
                            loader = new ReleaseLoader(releaseMbid);
                            break;
                    }

                    return loader;
                }

                public void onLoadFinished(Loader<AsyncEntityResult<Release>> loader,
                                           AsyncEntityResult<Release> container) {
                    // Hidden for every status, ending the spinner shown since the first loader
                    // started.
                    pbLoading.setVisibility(View.GONE);

                    switch (container.getStatus()) {

                        case EXCEPTION:
                            Log.d(DetailsFragment.class.getName(), "releaseLoaderCallbacks_error");
                            break;

                        case SUCCESS:
                            final Release release = container.getData();
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(String.format(getActivity().getString(R.string.tracks), release.getTitle(), String.valueOf(release.getTrackList().size())));
                            List<Track> trackList = release.getTrackList();
                            List<Song> tempList = new ArrayList<>();
                            // Each track becomes a Song with the track's title and every artist of
                            // the release, joined by commas.
                            for(Track track : trackList){
                                Song song = new Song();
                                song.setTitle(track.getTitle());
                                song.setArtiste(StringFormat.commaSeparateArtists(release.getArtists()));
                                tempList.add(song);
                            }
                            // A new adapter replaces whatever the RecyclerView held before.
                            SearchResultsAdapter searchResultsAdapter = new SearchResultsAdapter(getActivity(), tempList,false, true, false, false);
                            rvDetails.setAdapter(searchResultsAdapter);
                            break;
                    }
                }

                public void onLoaderReset(Loader<AsyncEntityResult<Release>> loader) {
                    loader.reset();
                }
            };
    }
