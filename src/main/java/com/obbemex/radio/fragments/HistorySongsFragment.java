/*
 * Lists recently played songs and shows, rebuilding each history entry from the database into a
 * Song for a single adapter. The list is created in onCreateView, shared with the adapter, and
 * refilled in place by setSongList. setSongList runs on every resume and again whenever an
 * "intent_update_history" broadcast arrives. The receiver is registered in onResume and
 * unregistered in onPause, so it only listens while the fragment is resumed.
 */
package com.obbemex.radio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.HistoryAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.models.History;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class HistorySongsFragment extends BaseFragment {


    /**
     * This is historyAdapter's backing list; after onCreateView it is only cleared and refilled,
     * never reassigned.
     */
    private List<Song> historyList;
    private TextView tvEmpty;
    private HistoryAdapter historyAdapter;
    /**
     * The same instance must be passed to both registerReceiver and unregisterReceiver.
     */
    private MyReceiver broadcastReceiver;

    public HistorySongsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_favorites, parent, false);

        broadcastReceiver = new MyReceiver();
        historyList = new ArrayList<>();

        tvEmpty = (TextView) v.findViewById(R.id.tv_empty);
        // The layout is shared with the favorites screen, so its empty-state text is replaced with
        // the history message.
        tvEmpty.setText(getResources().getString(R.string.no_history_found));

        RecyclerView rvHistory = (RecyclerView) v.findViewById(R.id.rv_fav);
        rvHistory.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvHistory.setLayoutManager(mLayoutManager);

        historyAdapter = new HistoryAdapter(getActivity(), historyList);
        rvHistory.setAdapter(historyAdapter);

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the calls paired; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter("intent_update_history");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        // Reloads on each resume, since history may have changed while no receiver was registered.
        setSongList();
    }


    @Override
    public String getTitle() {
        return getResources().getString(R.string.nav_drawer_item_7);
    }

    @Override
    public boolean isShowFavShortcut() {
        return true;
    }

    @Override
    public int getSearchType() {
        return Constants.SEARCH_TYPE_SONG;
    }

    @Override
    public String getScreenName() {
        return HistorySongsFragment.class.getName();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void setSongList() {
        // An entry with a positive song id is rebuilt from the song table; otherwise one with a
        // show id is rebuilt from the show table. Entries with neither (or whose song is gone) are
        // skipped.
        List<History> historySongs = DbAdapter.getSingleInstance().fetchHistoryList(-1);
        if (historySongs != null && historySongs.size() != 0) {
            tvEmpty.setVisibility(View.GONE);
            historyList.clear();
            for (History history : historySongs) {
                // This blank Song is used only by the show branch; the song branch replaces it
                // with the stored song.
                Song song = new Song();
                if (history.getSongId() > 0) {
                    song = DbAdapter.getSingleInstance().fetchSongById(history.getSongId());
                    if (song == null) continue;
                    song.setStationId(history.getStationId());
                    // The stream URL is built from the streaming_url format and the history
                    // entry's station id, not taken from the stored song.
                    song.setStreamUrl(String.format(getActivity().getString(R.string.streaming_url),
                            Long.toString(history.getStationId())));
                    song.setSongStamp(history.getDateTime());

                    // The station id is stored as a long but looked up as an int. If no station is
                    // found, the call sign stays as it was on the stored song.
                    Station station = DbAdapter.getSingleInstance().fetchStationById((int) history.getStationId());
                    if (station != null)
                        song.setCallSign(station.getCallSign());

                    historyList.add(song);
                } else if (history.getShowId() != null) {
                    Show show = DbAdapter.getSingleInstance().fetchShowById(history.getShowId());
                    // For a show, the show id goes into the stream URL field.
                    song.setStreamUrl(show.getShowId());
                    song.setTitle(show.getTitle());
                    // A call sign holding the literal text "null" is shown as empty.
                    song.setCallSign(show.getCallSign().equals("null") ? "" : show.getCallSign());
                    song.setImageUrl(show.getImageUrl());
                    song.setArtiste(show.getArtiste());
                    song.setSongStamp(history.getDateTime());
                    historyList.add(song);
                }

            }
            historyAdapter.notifyDataSetChanged();
        } else {
            // With no history the list is still cleared and the adapter notified, so entries from
            // an earlier load disappear.
            tvEmpty.setVisibility(View.VISIBLE);
            historyList.clear();
            historyAdapter.notifyDataSetChanged();
        }
    }


    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the history update action causes a reload.
            if (intent.getAction().equals("intent_update_history")) {
                setSongList();
            }
        }

    }
}
