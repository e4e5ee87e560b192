/*
 * Lists, vertically, the album release groups of an artist named by the hosting activity's intent.
 * On each resume it takes the artist name from a VIEW intent's data URI or from an artist_name
 * extra. It shows albums from the ARTIST_ALBUMS map held by the injected BusProvider when that map
 * has a non-empty entry for the upper-cased name. Otherwise it runs an ArtistTask against
 * MusicBrainz, which stores non-empty results back in the same map for later visits and for
 * AlbumsFragment.
 */
package com.obbemex.radio.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.obbemex.radio.adapters.ReleaseAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.services.events.ArtistAlbumsEvent;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ArtistAlbumsFragment extends Fragment {

    private static final String TAG = ArtistAlbumsFragment.class.getName();

    private ProgressBar pbLoading;
    private List<ReleaseGroupInfo> releaseList;
    private ReleaseAdapter releaseAdapter;
    private ArtistTask artistTask;
    private TextView tvEmpty;
    private RecyclerView rvAlbums;

    @Inject
    BusProvider busProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_albums, parent, false);
        ((MyApplication) getActivity().getApplicationContext()).inject(this);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        // The adapter is attached in onResume rather than here, because it takes the artist name
        // from the intent.
        rvAlbums = (RecyclerView) v.findViewById(R.id.rv_albums);
        releaseList = new ArrayList<>();

        rvAlbums.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvAlbums.setLayoutManager(mLayoutManager);
        rvAlbums.setNestedScrollingEnabled(false);

        pbLoading = (ProgressBar) v.findViewById(R.id.pb_albums_loading);
        tvEmpty = (TextView) v.findViewById(R.id.tv_empty_albums);
    }

    /**
     * Recomputed on every resume from the current intent.
     */
    private String artistQuery = "";

    @Override
    public void onResume() {
        super.onResume();

        artistQuery = "";
        if (getActivity().getIntent() != null) {
            final String action = getActivity().getIntent().getAction();
            final String data = getActivity().getIntent().getDataString();
            if (action != null && Intent.ACTION_VIEW.equals(action) && data != null) {

                // Takes the last path segment and turns each dot into a space; for example, data
                // ending in /artist/Foo.Fighters gives Foo Fighters.
                artistQuery = data.substring(data.lastIndexOf("/") + 1);
                artistQuery = artistQuery.replaceAll("\\.", " ");
            } else {

                // A non-VIEW intent, or a VIEW intent with no data, falls back to the artist_name
                // extra.
                artistQuery = getActivity().getIntent().getStringExtra("artist_name");
            }
        }

        // Built once and kept across resumes, so it keeps the artist name from the first resume
        // even if the intent later changes.
        if (releaseAdapter == null) {
            releaseAdapter = new ReleaseAdapter(getActivity(), releaseList, ReleaseAdapter.VIEW_TYPE_VERTICAL, artistQuery);
        }
        rvAlbums.setAdapter(releaseAdapter);

        // An empty name skips loading and leaves whatever list is already shown.
        if (!artistQuery.equals("")) {
            ArtistAlbumsEvent artistAlbumsEvent = (ArtistAlbumsEvent) busProvider.getEvent(BusEvent.EventType.ARTIST_ALBUMS);
            HashMap<String, List<ReleaseGroupInfo>> artistAlbumsMap = artistAlbumsEvent.getData();

            // Looked up with the same upper-casing used when storing, so Adele and adele share the
            // entry ADELE.
            List<ReleaseGroupInfo> tempList = artistAlbumsMap.get(artistQuery.toUpperCase());
            if (tempList != null && tempList.size() > 0) {
                releaseList.clear();
                releaseList.addAll(tempList);
                releaseAdapter.notifyDataSetChanged();
            } else {
                if (artistTask != null) {
                    artistTask.cancel(true);
                    artistTask = null;
                }

                artistTask = new ArtistTask();
                // Uses the default executor, unlike AlbumsFragment, so these tasks run one at a
                // time.
                artistTask.execute(artistQuery);
            }
        }
    }

    private class ArtistTask extends AsyncTask<String, Void, List<ReleaseGroupInfo>> {

        /**
         * Shadows the fragment's field, so results are cached under the name this task actually
         * fetched even if a later resume changes the fragment's value.
         */
        private String artistQuery = "";

        public ArtistTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared here so onPostExecute can append; a cancelled task skips onPostExecute, so
            // the spinner stays up until a later task finishes.
            releaseList.clear();
            releaseAdapter.notifyDataSetChanged();
            tvEmpty.setVisibility(View.GONE);
            pbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ReleaseGroupInfo> doInBackground(String... sText) {

            artistQuery = sText[0];

            try {
                if (isCancelled()) {
                    return Collections.emptyList();
                } else {
                    MusicBrainz client = MyApplication.getWebClient();

                    List<ArtistSearchResult> artistSearchResultList = client.searchArtist(sText[0]);

                    if (artistSearchResultList != null && artistSearchResultList.size() > 0) {
                        ArtistSearchResult artistSearchResult;

                        // For this artist name the wanted match is the third search result
                        if (artistQuery.equalsIgnoreCase("adele")) {
                            // Throws if fewer than three results came back; the catch turns that
                            // into an empty list.
                            artistSearchResult = artistSearchResultList.get(2);
                        } else {
                            artistSearchResult = artistSearchResultList.get(0);
                        }

                        if (!TextUtils.checkNull(artistSearchResult.getMbid())) {

                            Artist artist = client.lookupArtist(artistSearchResult.getMbid());

                            List<ReleaseGroupInfo> resultList = artist.getReleaseGroups();

                            List<ReleaseGroupInfo> list = new ArrayList<>();

                            for (ReleaseGroupInfo releaseGroupInfo : resultList) {

                                // Keeps only release groups whose type equals album, ignoring
                                // case; groups with no type are skipped.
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

            // Reached on no search results, a missing MBID or any exception; it is never null, so
            // onPostExecute can call size safely.
            return Collections.emptyList();
        }

        @Override
        protected void onPostExecute(List<ReleaseGroupInfo> result) {
            super.onPostExecute(result);
            pbLoading.setVisibility(View.GONE);

            // Empty results show the empty label and are not cached, so the next resume tries the
            // network again.
            if (result.size() > 0) {
                releaseList.addAll(result);
                releaseAdapter.notifyDataSetChanged();

                tvEmpty.setVisibility(View.GONE);

                ArtistAlbumsEvent artistAlbumsEvent = (ArtistAlbumsEvent) busProvider.getEvent(BusEvent.EventType.ARTIST_ALBUMS);
                HashMap<String, List<ReleaseGroupInfo>> artistAlbumsMap = artistAlbumsEvent.getData();
                if (artistAlbumsMap != null) {
                    artistAlbumsMap.put(artistQuery.toUpperCase(), result);
                }
            } else {
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }
    }
}
