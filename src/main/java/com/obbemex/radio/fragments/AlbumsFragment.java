/*
 * Shows a horizontal strip of album release groups for the artist of the song that
 * MultiPlayerService currently reports, and opens ArtistActivity for that artist. onResume
 * registers a receiver for song-change broadcasts and then loads albums. Each load first checks
 * the ARTIST_ALBUMS map held by the injected BusProvider, keyed by upper-cased artist name. Only
 * on a miss does it start an ArtistTask, which queries MusicBrainz and stores non-empty results
 * back in that map. If the inflated layout lacks the view-artist label, no views are set up, and
 * onResume and onPause do nothing beyond their superclass calls.
 */
package com.obbemex.radio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbemex.musicbrainz.MusicBrainz;
import com.obbemex.musicbrainz.data.Artist;
import com.obbemex.musicbrainz.data.ArtistSearchResult;
import com.obbemex.musicbrainz.data.ReleaseGroupInfo;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.ArtistActivity;
import com.obbemex.radio.adapters.ReleaseAdapter;
import com.obbemex.radio.misc.SpaceItemDecoration;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.ArtistAlbumsEvent;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class AlbumsFragment extends BaseRegAnalyticsFragment {

    private static final String TAG = AlbumsFragment.class.getName();

    private TextView tvViewArtist, tvAlbumsBy, tvEmpty;
    private ProgressBar pbLoading;
    private List<ReleaseGroupInfo> releaseList;
    private ReleaseAdapter releaseAdapter;
    /**
     * The single fetch in flight; each fetchArtistAlbums call cancels and replaces it.
     */
    private ArtistTask artistTask;
    private MyReceiver broadcastReceiver;
    /**
     * Song last read from MultiPlayerService in onResume or on a song-change broadcast. ArtistTask
     * reads this field, not its argument, when it picks a search result and when it stores results
     * in the cache.
     */
    private Song mSong;

    @Inject
    BusProvider busProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.row_albums, parent, false);
        broadcastReceiver = new MyReceiver();
        ((MyApplication) getActivity().getApplicationContext()).inject(this);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        tvViewArtist = (TextView) v.findViewById(R.id.tv_view_artist);
        // Every other view field is set only inside this check; onResume and onPause test
        // tvViewArtist to know whether those fields exist.
        if (tvViewArtist != null) {
            tvAlbumsBy = (TextView) v.findViewById(R.id.albums_title);
            if (tvAlbumsBy != null) {
                // The title is filled only if a song is already set; otherwise it keeps its
                // inflated text until a song-change broadcast sets it.
                if (MultiPlayerService.getSong() != null) {
                    tvAlbumsBy.setText(String.format(getActivity().getString(R.string.albums), MultiPlayerService.getSong().getArtiste()));
                }
            }

            RecyclerView rvAlbums = (RecyclerView) v.findViewById(R.id.rv_albums);
            // The adapter is built on this list and keeps reading it, so later loads change its
            // contents in place rather than replacing the list.
            releaseList = new ArrayList<>();

            rvAlbums.addItemDecoration(new SpaceItemDecoration(getActivity().getResources().getDimensionPixelSize(R.dimen.spacing), true));

            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            rvAlbums.setLayoutManager(mLinearLayoutManager);

            releaseAdapter = new ReleaseAdapter(getActivity(), releaseList, ReleaseAdapter.VIEW_TYPE_HORIZONTAL, null);

            tvViewArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current song at click time, not the field, so the activity opened
                    // is for whatever is playing now; nothing happens if no song is set.
                    Song mSong = MultiPlayerService.getSong();
                    if (mSong != null) {
                        Intent iArtistActivity = new Intent(getActivity(), ArtistActivity.class);
                        iArtistActivity.putExtra("image_url", mSong.getImageUrl());
                        iArtistActivity.putExtra("artist_name", mSong.getArtiste());
                        startActivity(iArtistActivity);
                    }
                }
            });
            rvAlbums.setNestedScrollingEnabled(false);
            rvAlbums.setAdapter(releaseAdapter);

            pbLoading = (ProgressBar) v.findViewById(R.id.pb_albums_loading);
            tvEmpty = (TextView) v.findViewById(R.id.tv_empty_albums);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (tvViewArtist != null) {
            // Registered here and unregistered in onPause, so song changes are followed only while
            // the fragment is resumed; the same guard in both keeps the pair balanced.
            IntentFilter intentFilter = new IntentFilter("intent_update_current_song");
            getActivity().registerReceiver(broadcastReceiver, intentFilter);

            mSong = MultiPlayerService.getSong();
            if (mSong != null) {
                // Reloads on every resume; a cache hit only redraws, while a miss starts a network
                // fetch.
                fetchArtistAlbums(mSong);
            }
        }
    }

    private void fetchArtistAlbums(Song song) {

        // The map is shared through BusProvider, so albums stored here or by ArtistAlbumsFragment
        // under the same upper-cased name are reused; for example, a song artist of Adele matches
        // a stored key of ADELE.
        ArtistAlbumsEvent artistAlbumsEvent = (ArtistAlbumsEvent) busProvider.getEvent(BusEvent.EventType.ARTIST_ALBUMS);
        HashMap<String, List<ReleaseGroupInfo>> artistAlbumsMap = artistAlbumsEvent.getData();

        List<ReleaseGroupInfo> tempList = artistAlbumsMap.get(song.getArtiste().toUpperCase());
        // Cancelling the earlier task with interrupt stops its onPostExecute from running, so
        // an older artist's albums are not appended (or cached under this artist) after the new
        // request starts or the cached list is shown.
        if (artistTask != null) {
            artistTask.cancel(true);
            artistTask = null;
        }
        // An empty cached list is treated as a miss, although onPostExecute never stores empty
        // results.
        if (tempList == null || tempList.size() == 0) {
            artistTask = new ArtistTask();
            // Runs on the thread pool rather than the serial default executor, so a new fetch need
            // not wait behind a cancelled one still inside its network calls.
            artistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, song.getArtiste());
        } else {
            // A cancelled fetch never hides its spinner itself.
            pbLoading.setVisibility(View.GONE);
            // Replaces rather than appends, so the list shows exactly the cached albums.
            releaseList.clear();
            releaseList.addAll(tempList);
            releaseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (tvViewArtist != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public String getScreenName() {
        return AlbumsFragment.class.getName();
    }

    /**
     * Fetches one artist's albums off the main thread; onPreExecute and onPostExecute run on the
     * main thread and touch the list, the adapter and the views.
     */
    private class ArtistTask extends AsyncTask<String, Void, List<ReleaseGroupInfo>> {

        public ArtistTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clearing here is what lets onPostExecute append instead of replace.
            releaseList.clear();
            releaseAdapter.notifyDataSetChanged();
            tvEmpty.setVisibility(View.GONE);
            pbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ReleaseGroupInfo> doInBackground(String... sText) {

            try {
                // A task cancelled before it starts returns at once; one cancelled later still
                // finishes its network calls, but its result never reaches onPostExecute.
                if (isCancelled()) {
                    return Collections.emptyList();
                } else {
                    MusicBrainz client = MyApplication.getWebClient();

                    // Searches by the name passed to execute; any exception from either network
                    // call falls to the catch and yields an empty list.
                    List<ArtistSearchResult> artistSearchResultList = client.searchArtist(sText[0]);

                    if (artistSearchResultList != null && artistSearchResultList.size() > 0) {
                        ArtistSearchResult artistSearchResult;

                        // For this artist name the wanted match is the third search result
                        if (mSong.getArtiste().equalsIgnoreCase("adele")) {
                            // Throws if the search returned fewer than three results; the catch
                            // then returns an empty list.
                            artistSearchResult = artistSearchResultList.get(2);
                        } else {
                            artistSearchResult = artistSearchResultList.get(0);
                        }

                        // When checkNull reports no MBID there is nothing to look up, so control
                        // falls through to the empty list.
                        if (!TextUtils.checkNull(artistSearchResult.getMbid())) {

                            Artist artist = client.lookupArtist(artistSearchResult.getMbid());

                            List<ReleaseGroupInfo> resultList = artist.getReleaseGroups();

                            List<ReleaseGroupInfo> list = new ArrayList<>();

                            for (ReleaseGroupInfo releaseGroupInfo : resultList) {

                                // Keeps only release groups whose type equals album, ignoring
                                // case, and skips those with no type; for example, types Album,
                                // Single and null keep only the first.
                                if (releaseGroupInfo.getType() != null && releaseGroupInfo.getType().equalsIgnoreCase("album")) {

                                    list.add(releaseGroupInfo);
                                }
                            }
                            return list;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Shared exit for no search results, a missing MBID and any exception, so
            // onPostExecute never receives null.
            return Collections.emptyList();
        }

        @Override
        protected void onPostExecute(List<ReleaseGroupInfo> result) {
            super.onPostExecute(result);
            pbLoading.setVisibility(View.GONE);

            // Empty results show the empty label and are not cached, so the next load tries the
            // network again.
            if (result.size() > 0) {
                releaseList.addAll(result);
                releaseAdapter.notifyDataSetChanged();

                tvEmpty.setVisibility(View.GONE);

                ArtistAlbumsEvent artistAlbumsEvent = (ArtistAlbumsEvent) busProvider.getEvent(BusEvent.EventType.ARTIST_ALBUMS);
                HashMap<String, List<ReleaseGroupInfo>> artistAlbumsMap = artistAlbumsEvent.getData();
                if (artistAlbumsMap != null && mSong != null) {
                    // Stored under the artist of mSong as it is at completion, with the same
                    // upper-casing that fetchArtistAlbums uses for its lookup.
                    artistAlbumsMap.put(mSong.getArtiste().toUpperCase(), result);
                }
            } else {
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            // Only the song-change action is handled, which is the one action the filter in
            // onResume admits.
            switch (action) {
                case "intent_update_current_song":
                    mSong = MultiPlayerService.getSong();

                    if (mSong != null) {

                        // Shows cached albums or starts a fresh fetch, cancelling any fetch still
                        // running for the previous song.
                        fetchArtistAlbums(mSong);

                        if (tvAlbumsBy != null) {
                            // Posts the title change to the UI thread; the Runnable reads mSong
                            // when it runs, not when it is posted.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvAlbumsBy.setText(String.format(getActivity().getString(R.string.albums), mSong.getArtiste()));
                                }
                            });
                        }
                    }
                    break;
            }
        }
    }
}
