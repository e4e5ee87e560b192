/*
 * Builds a vertical main page in which each non-null MainPageItem becomes a row with a title, a
 * "view all" link and its own horizontal RecyclerView, and each null entry becomes a progress row.
 * On its first bind, each row type creates an inner adapter, stores it on the item and fills it
 * from one of three places: cached data held in the injected BusProvider's events, the local
 * database, or a background task on the thread pool. Later binds reuse the adapter stored on the
 * item. A scroll listener set up in the constructor asks the listener for more rows near the end
 * of the list, but only once every item reports its load finished; until then a one-second timer
 * retries. The loading flag blocks repeat requests until setLoaded clears it.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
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
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.fragments.DetailsFragment;
import com.obbemex.radio.misc.SpaceItemDecoration;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.FavoriteSong;
import com.obbemex.radio.models.History;
import com.obbemex.radio.models.MainPageItem;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.LocalRadioEvent;
import com.obbemex.radio.services.events.TopArtistsEvent;
import com.obbemex.radio.services.events.TopSongsEvent;
import com.obbemex.radio.tasks.LocalRadioTask;
import com.obbemex.radio.tasks.RecoSongsTask;
import com.obbemex.radio.tasks.TopArtistsTask;
import com.obbemex.radio.tasks.TopSongsTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import javax.inject.Inject;

public class MainPageAdapter extends RecyclerView.Adapter<MainPageAdapter.ViewHolder> {

    /**
     * View type constants returned by getItemViewType: a real item gets VIEW_ITEM and a null
     * placeholder gets VIEW_PROG.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private Context context;
    private MainPageAdapterListener mListener;
    /**
     * Handed only to HorizontalAdsAdapter, together with mainPageItemList, when a native-ads row
     * is first bound; no other code here reads it.
     */
    private List<MainPageItem> tempList;
    /**
     * The rows shown by this adapter; null entries are progress rows, and item positions index it
     * directly in onClick and onBindViewHolder.
     */
    private List<MainPageItem> mainPageItemList;
    private LayoutInflater inflater = null;
    private boolean isFromNotifications;
    private SharedPreferences sp;
    /**
     * Genre names from the string array resource; an item's genre type is used as an index into
     * this list when a task is started.
     */
    private List<String> genreList;
    /**
     * Pixel gap passed to every SpaceItemDecoration added to a row's inner RecyclerView.
     */
    private int spacingInPixels;

    /**
     * Filled by the inject call in the constructor and read in onBindViewHolder to get cached
     * TOP_SONGS, TOP_ARTISTS and LOCAL_RADIO events.
     */
    @Inject
    BusProvider busProvider;

    public MainPageAdapter(Context context, List<MainPageItem> tempCollection, List<MainPageItem> collection,
                           boolean isFromNotifications, RecyclerView recyclerView) {
        this.context = context;
        this.tempList = tempCollection;
        this.mainPageItemList = collection;
        this.isFromNotifications = isFromNotifications;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        ((MyApplication)context.getApplicationContext()).inject(this);
        genreList = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.genre_list)));
        // Removes the element at index 12, so every later name moves down one place; genre types
        // used with genreList.get are indices into this shortened list.
        genreList.remove(12);
        spacingInPixels = context.getResources().getDimensionPixelSize(R.dimen.spacing);
        // The outer RecyclerView must already have a LinearLayoutManager when the adapter is
        // built, or this cast fails; the listener below keeps a reference to it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager
                                .findLastVisibleItemPosition();
                        // Load-more trigger: with the default visibleThreshold of 3, a list of 10
                        // rows fires when the last visible position reaches 7 (10 <= 7 + 3) but
                        // not at 6 (10 <= 9 is false). The request is made only if no load is
                        // pending and every item has finished loading, and loading is then set so
                        // later scroll events do nothing until setLoaded.
                        if (!loading
                                && getLoadFinish()
                                && totalItemCount <= (lastVisibleItem
                                + visibleThreshold)) {
                            if (mListener != null) {
                                mListener.onLoadMore();
                            }
                            loading = true;
                        } else if (!loading && !getLoadFinish() && totalItemCount <= lastVisibleItem + visibleThreshold) { //still loading, wait
                            // The timer is a final field, so it serves as a fixed lock around the
                            // cancel-then-start pair.
                            synchronized (refreshTimer) {
                                refreshTimer.cancel();
                                refreshTimer.start();
                            }
                        }
                    }
                });
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a progress row, so the list can hold placeholders mixed with real
        // items.
        return mainPageItemList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Holds one main-page row; views are looked up only for VIEW_ITEM, so in progress holders
     * every field stays null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvRowTitle;
        public TextView tvViewAll;
        public RecyclerView rvRow;
        public ProgressBar pbLoading;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == VIEW_ITEM) {
                tvRowTitle = (TextView) itemView.findViewById(R.id.main_item_title);
                tvViewAll = (TextView) itemView.findViewById(R.id.tv_view_all);
                rvRow = (RecyclerView) itemView.findViewById(R.id.rv_main_item);
                pbLoading = (ProgressBar) itemView.findViewById(R.id.pb_main_item_loading);
                // Only the "view all" link is clickable; a tap anywhere else on the row is not
                // handled here.
                tvViewAll.setOnClickListener(this);
            }
        }

        /**
         * Sends a "view all" tap to the right screen based on the tapped item's type. Native-ads
         * rows have no case because their link is hidden in onBindViewHolder.
         */
        @Override
        public void onClick(View view) {
            // The holder's current position in the adapter, used to find the tapped item in
            // mainPageItemList.
            int itemPosition = getPosition();
            MainPageItem item = mainPageItemList.get(itemPosition);
            switch (item.getType()) {
                case MainPageItem.SONG: // top songs
                    // Song and artist rows open ViewAllActivity with the row title, a details-type
                    // constant, the genre type and the row's full item list as parcelables.
                    Intent viewAllSongsActivity = new Intent(context, ViewAllActivity.class);
                    viewAllSongsActivity.putExtra("extra_string", item.getTitle());
                    viewAllSongsActivity.putExtra("extra_int", DetailsFragment.DETAILS_SONG);
                    viewAllSongsActivity.putExtra("genre_type", item.getGenreType());
                    viewAllSongsActivity.putParcelableArrayListExtra("song_list", item.getItemsList());
                    context.startActivity(viewAllSongsActivity);
                    break;

                case MainPageItem.ARTIST: // top artists
                    Intent viewAllArtistsActivity = new Intent(context, ViewAllActivity.class);
                    viewAllArtistsActivity.putExtra("extra_string", item.getTitle());
                    viewAllArtistsActivity.putExtra("extra_int", DetailsFragment.DETAILS_ARTIST);
                    viewAllArtistsActivity.putExtra("genre_type", item.getGenreType());
                    viewAllArtistsActivity.putParcelableArrayListExtra("artist_list", item.getItemsList());
                    context.startActivity(viewAllArtistsActivity);
                    break;

                // Station, history and favorites rows do not start an activity themselves; they
                // hand the tap to the listener, and nothing happens when no listener is set.
                case MainPageItem.STATION: // local radio
                    if (mListener != null) {
                        mListener.onSettingsPageSelected();
                    }
                    break;

                case MainPageItem.RECENTLY_PLAYED: // history
                    if (mListener != null) {
                        mListener.onHistoryPageSelected();
                    }
                    break;

                case MainPageItem.FAVORITE_SONGS: // favorites
                    if (mListener != null) {
                        mListener.onFavoritesPageSelected();
                    }
                    break;
            }
        }
    }

    /**
     * Set from outside and used only when a top-songs row is first bound, so changing them later
     * has no effect on rows already loaded.
     */
    private int currentNowPlayingIndex = 0;
    private int highestMusicGenreRank = 0;

    public void setCurrentNowPlayingIndex(int nowPlayingIndex) {
        this.currentNowPlayingIndex = nowPlayingIndex;
    }

    public void setHighestMusicGenreRank(int highestMusicGenreRank) {
        this.highestMusicGenreRank = highestMusicGenreRank;
    }

    public void setListener(MainPageAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Picks the layout for the view type: a spinner row for VIEW_PROG or the title-plus-inner-list
     * row for VIEW_ITEM. getItemViewType produces only these two values.
     */
    @Override
    public MainPageAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {

        View v = null;
        switch (viewType) {
            case VIEW_PROG:
                v = inflater.inflate(R.layout.progressbar_item, parent, false);
                break;

            case VIEW_ITEM:
                v = inflater.inflate(R.layout.row_main_item, parent, false);
                break;
        }
        return new ViewHolder(v, viewType);
    }

    /**
     * Binds an item row. The first bind of an item builds its inner adapter, stores it on the item
     * and starts filling it, then marks the item loaded so later binds only reattach the stored
     * adapter. Progress rows need no binding.
     */
    @Override
    public void onBindViewHolder(MainPageAdapter.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_ITEM) {
            LinearLayoutManager linearLayoutManager;
            MainPageItem item = mainPageItemList.get(position);
            // Keeps RecyclerView from reusing this holder for another position; each bind also
            // adds one more item decoration and a fresh layout manager to the inner list.
            holder.setIsRecyclable(false);
            holder.tvRowTitle.setText(item.getTitle());
            linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.rvRow.setNestedScrollingEnabled(false);
            holder.rvRow.addItemDecoration(new SpaceItemDecoration(spacingInPixels, true));
            holder.rvRow.setLayoutManager(linearLayoutManager);
            switch (item.getType()) {
                case MainPageItem.SONG: // top songs
                    if (!item.getIsLoaded()) {
                        List<Song> topSongsList = new ArrayList<>();
                        PlaylistAdapter topSongsAdapter = new PlaylistAdapter(context, topSongsList, item.getGenreType());
                        // The comparison is with the adapter position, not the genre type. For
                        // example, with highestMusicGenreRank 2 and currentNowPlayingIndex 5, the
                        // row at position 2 gets 5 and every other song row gets -1.
                        if (position == highestMusicGenreRank) {
                            topSongsAdapter.setCurrentNowPlayingIndex(currentNowPlayingIndex);
                        } else {
                            topSongsAdapter.setCurrentNowPlayingIndex(-1);
                        }
                        holder.rvRow.setAdapter(topSongsAdapter);
                        item.setAdapter(topSongsAdapter);
                        // The cached top-songs map is keyed by genre type; the local tempList
                        // hides the field of the same name, and the get below can return null for
                        // a genre that is not cached.
                        HashMap<Integer, List<Song>> topSongsMap = ((TopSongsEvent) busProvider.
                                getEvent(BusEvent.EventType.TOP_SONGS)).getData();
                        List<Song> tempList = new ArrayList<>();
                        if (topSongsMap != null && topSongsMap.size() > 0) {
                            tempList = topSongsMap.get(item.getGenreType());
                        }
                        // The first-load preference is set to false by the first top-songs row
                        // bound outside notifications, so only that row may use cached songs;
                        // every later song row, and every row when coming from notifications, goes
                        // to the else branch and starts a task.
                        if (!isFromNotifications && sp.getBoolean("sp_is_first_load_top_songs", true)) {
                            sp.edit().putBoolean("sp_is_first_load_top_songs", false).apply();
                            if (tempList != null && tempList.size() > 0) {
                                topSongsList.clear();
                                topSongsList.addAll(tempList);
                                topSongsAdapter.notifyDataSetChanged();
                                // Cached songs fill the list at once, so the row is finished with
                                // no task and no longer holds back load-more.
                                item.setIsLoadFinish(true);
                            } else {
                                try {
                                    TopSongsTask topSongsTask = new TopSongsTask(context, topSongsList, topSongsAdapter,
                                            item.getGenreType(), true, false, holder.pbLoading, item);
                                    // The task receives the list, adapter, progress bar and item
                                    // so it can fill the row after the bind returns; when the
                                    // executor rejects the task, the stack trace is printed and
                                    // the row stays empty.
                                    topSongsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genreList.get(item.getGenreType()));
                                } catch (RejectedExecutionException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                TopSongsTask topSongsTask = new TopSongsTask(context, topSongsList, topSongsAdapter,
                                        item.getGenreType(), false, false, holder.pbLoading, item);
                                topSongsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genreList.get(item.getGenreType()));
                            } catch (RejectedExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                        // Set whether or not a task started, so a rejected task is not retried on
                        // a later bind.
                        item.setIsLoaded(true);
                    } else {
                        holder.rvRow.setAdapter(item.getAdapter());
                    }
                    break;

                case MainPageItem.ARTIST: // top artists
                    if (!item.getIsLoaded()) {
                        List<Artist> topArtistList = new ArrayList<>();
                        ArtistAdapter topArtistsAdapter = new ArtistAdapter(context, topArtistList, item.getGenreType());
                        holder.rvRow.setAdapter(topArtistsAdapter);
                        item.setAdapter(topArtistsAdapter);
                        // The artist row follows the same pattern, without the first-load
                        // preference: cached artists for the genre mark it finished right away,
                        // and otherwise a TopArtistsTask is started, which receives the item while
                        // the item remains unfinished here.
                        List<Artist> tempArtistList = null;
                        Map<Integer, List<Artist>> tempArtistsMap = ((TopArtistsEvent) busProvider.
                                getEvent(BusEvent.EventType.TOP_ARTISTS)).getData();
                        if (tempArtistsMap != null && tempArtistsMap.size() != 0) {
                            tempArtistList = tempArtistsMap.get(item.getGenreType());
                        }
                        if (tempArtistList != null && tempArtistList.size() != 0) {
                            item.setIsLoadFinish(true);
                            topArtistList.clear();
                            topArtistList.addAll(tempArtistList);
                            topArtistsAdapter.notifyDataSetChanged();
                        } else {
                            try {
                                TopArtistsTask topArtistsTask = new TopArtistsTask(context, topArtistList,
                                        topArtistsAdapter, item.getGenreType(), holder.pbLoading, item);
                                topArtistsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genreList.get(item.getGenreType()));
                            } catch (RejectedExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                        item.setIsLoaded(true);
                    } else {
                        holder.rvRow.setAdapter(item.getAdapter());
                    }
                    break;

                case MainPageItem.STATION: // local radio
                    // Station rows repurpose the "view all" link as a set-location prompt; its
                    // taps go to onSettingsPageSelected.
                    holder.tvViewAll.setText(context.getString(R.string.set_location));
                    if (!item.getIsLoaded()) {
                        List<Station> localStationsList = new ArrayList<>();
                        StationAdapter stationAdapter = new StationAdapter(context, localStationsList, item.getGenreType());
                        holder.rvRow.setAdapter(stationAdapter);
                        item.setAdapter(stationAdapter);
                        List<Station> tempStationList = ((LocalRadioEvent) busProvider.
                                getEvent(BusEvent.EventType.LOCAL_RADIO)).getData();
                        if (tempStationList != null && tempStationList.size() != 0) {
                            item.setIsLoadFinish(true);
                            localStationsList.clear();
                            localStationsList.addAll(tempStationList);
                            stationAdapter.notifyDataSetChanged();
                        } else {
                            // The country is read from preferences; when it is empty, the device
                            // locale's country is used and also saved, so later binds read it
                            // straight from preferences.
                            String countryCode = sp.getString("sp_country", "");
                            String state = sp.getString("sp_state", "");
                            LocalRadioTask localRadioTask = new LocalRadioTask(context, localStationsList,
                                    stationAdapter, holder.pbLoading, null, item);
                            if (countryCode.equals("")) {
                                Locale current = context.getResources().getConfiguration().locale;
                                sp.edit().putString("sp_country", current.getCountry()).apply();
                                countryCode = current.getCountry();
                            }
                            try {
                                // The state is optional: the task gets the country alone when the
                                // state is empty, and the country followed by the state otherwise.
                                if (state.equals("")) {
                                    localRadioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, countryCode);
                                } else {
                                    localRadioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, countryCode, state);
                                }
                            } catch (RejectedExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                        item.setIsLoaded(true);
                    } else {
                        holder.rvRow.setAdapter(item.getAdapter());
                    }
                    break;

                case MainPageItem.RECENTLY_PLAYED: // history
                    if (!item.getIsLoaded()) {
                        List<Song> historySongList = new ArrayList<>();
                        PlaylistAdapter historySongsAdapter = new PlaylistAdapter(context, historySongList, item.getGenreType());
                        holder.rvRow.setAdapter(historySongsAdapter);
                        item.setAdapter(historySongsAdapter);
                        // History is read synchronously from the database, at most RETRIEVAL_LIMIT
                        // (20) entries, and each entry is turned into a Song the PlaylistAdapter
                        // can show.
                        List<History> historySongs = DbAdapter.getSingleInstance().fetchHistoryList(RETRIEVAL_LIMIT);
                        if (historySongs != null && historySongs.size() != 0) {
                            historySongList.clear();
                            for (History history : historySongs) {
                                Song song = new Song();
                                // A positive song id marks a song entry. Otherwise a non-null show
                                // id marks a show entry, and entries with neither (or whose song is
                                // gone) are skipped.
                                if (history.getSongId() > 0) { //history entry of a song
                                    song = DbAdapter.getSingleInstance().fetchSongById(history.getSongId());
                                    if (song == null) continue;
                                    song.setStationId(history.getStationId());
                                    // The stream URL is built by putting the station id into the
                                    // streaming_url format resource, and the entry's time becomes
                                    // the song stamp; the call sign is filled only when the
                                    // station still exists.
                                    song.setStreamUrl(String.format(context.getString(R.string.streaming_url),
                                            Long.toString(history.getStationId())));
                                    song.setSongStamp(history.getDateTime());
                                    Station station = DbAdapter.getSingleInstance().fetchStationById((int) history.getStationId());
                                    if (station != null) {
                                        song.setCallSign(station.getCallSign());
                                    }
                                    historySongList.add(song);
                                } else if (history.getShowId() != null) { //history entry of a show
                                    Show show = DbAdapter.getSingleInstance().fetchShowById(history.getShowId());
                                    // For a show, the show id is stored as the stream URL and the
                                    // call sign text "null" becomes an empty string.
                                    song.setStreamUrl(show.getShowId());
                                    song.setTitle(show.getTitle());
                                    song.setCallSign(show.getCallSign().equals("null") ? "" : show.getCallSign());
                                    song.setImageUrl(show.getImageUrl());
                                    song.setArtiste(show.getArtiste());
                                    song.setSongStamp(history.getDateTime());
                                    historySongList.add(song);
                                }
                            }
                            historySongsAdapter.notifyDataSetChanged();
                        }
                        // History and favorites come from the local database during the bind, so
                        // the row is marked finished even when the list stays empty.
                        item.setIsLoadFinish(true);
                        item.setIsLoaded(true);
                    } else {
                        holder.rvRow.setAdapter(item.getAdapter());
                    }
                    break;

                case MainPageItem.FAVORITE_SONGS: // favorites
                    if (!item.getIsLoaded()) {
                        List<Song> favSongsList = new ArrayList<>();
                        PlaylistAdapter favSongsAdapter = new PlaylistAdapter(context, favSongsList, item.getGenreType());
                        holder.rvRow.setAdapter(favSongsAdapter);
                        item.setAdapter(favSongsAdapter);
                        // At most RETRIEVAL_LIMIT favorites are read, and each is resolved to its
                        // stored Song; ids with no song behind them are skipped, so the row can
                        // show fewer entries than were fetched.
                        List<FavoriteSong> favSongs = DbAdapter.getSingleInstance().fetchFavoriteSongList(RETRIEVAL_LIMIT);
                        if (favSongs != null && favSongs.size() > 0) {
                            favSongsList.clear();
                            for (FavoriteSong favSong : favSongs) {
                                Song song = DbAdapter.getSingleInstance().fetchSongById(favSong.getSongId());
                                if (song != null) {
                                    favSongsList.add(song);
                                }
                            }
                            favSongsAdapter.notifyDataSetChanged();
                        }
                        item.setIsLoadFinish(true);
                        item.setIsLoaded(true);
                    } else {
                        holder.rvRow.setAdapter(item.getAdapter());
                    }
                    break;

                case MainPageItem.NATIVE_ADS: // ads with recommended songs
                    // Native-ads rows have no "view all" link, which is also why onClick has no
                    // case for them.
                    holder.tvViewAll.setVisibility(View.GONE);
                    if (!item.getIsLoaded()) {
                        List<Song> recoSongsList = new ArrayList<>();
                        // The ads adapter gets the item, both page lists and this adapter, along
                        // with the list that RecoSongsTask fills.
                        HorizontalAdsAdapter horizontalAdsAdapter = new HorizontalAdsAdapter(context, item, tempList,
                                mainPageItemList, recoSongsList, this, item.getPlacementId());
                        holder.rvRow.setAdapter(horizontalAdsAdapter);
                        item.setAdapter(horizontalAdsAdapter);
                        Song recoSong = getSongToReco(item.getPlacementId());
                        // Recommendations are fetched by the chosen song's artist; with no song to
                        // recommend from, the row is marked finished right away so it does not
                        // stop load-more forever.
                        if (recoSong != null) {
                            try {
                                RecoSongsTask recoSongsTask = new RecoSongsTask(context, holder.pbLoading, null,
                                        item, recoSongsList, horizontalAdsAdapter);
                                recoSongsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recoSong.getArtiste());
                            } catch (RejectedExecutionException e) {
                                e.printStackTrace();
                            }
                        } else {
                            item.setIsLoadFinish(true);
                        }
                        item.setIsLoaded(true);
                    } else {
                        holder.rvRow.setAdapter(item.getAdapter());
                    }
                    break;
            }
        }
    }

    /**
     * Chooses the seed song for a placement's recommendations. Placement ids 1 to 5 prefer index 0
     * to 4 and fall back to the highest index present, so the index is min(k - 1, size - 1). For
     * example, placement 4 with two song entries uses index 1. Recent history is tried first, then
     * up to five favorites, then the song from MultiPlayerService. A placement id outside the five
     * leaves the index at -1 for both lists.
     */
    private Song getSongToReco(String placementId) {
        if (DbAdapter.getSingleInstance().getHistoryCount() > 0) {
            // Only the 10 most recent history entries are considered, and those with a
            // non-positive song id (shows) are dropped.
            List<History> historyList = DbAdapter.getSingleInstance().fetchHistoryList(10);
            List<History> historySubList = new ArrayList<>();
            for(int i = 0; i < historyList.size(); i++) {
                if (historyList.get(i).getSongId() > 0) {
                    historySubList.add(historyList.get(i));
                }
            }
            // -1 means no usable entry for this placement; the history branch is then skipped and
            // favorites are tried.
            int index = -1;
            if (placementId.equals(context.getString(R.string.fb_main_page_ad_id_1))) {
                if (historySubList.size() > 0) {
                    index = 0;
                }
            } else if (placementId.equals(context.getString(R.string.fb_main_page_ad_id_2))) {
                if (historySubList.size() > 1) {
                    index = 1;
                } else if (historySubList.size() > 0) {
                    index = 0;
                }
            } else if (placementId.equals(context.getString(R.string.fb_main_page_ad_id_3))) {
                if (historySubList.size() > 2) {
                    index = 2;
                } else if (historySubList.size() > 1) {
                    index = 1;
                } else if (historySubList.size() > 0) {
                    index = 0;
                }
            }  else if (placementId.equals(context.getString(R.string.fb_main_page_ad_id_4))) {
                if (historySubList.size() > 3) {
                    index = 3;
                } else if (historySubList.size() > 2) {
                    index = 2;
                } else if (historySubList.size() > 1) {
                    index = 1;
                } else if (historySubList.size() > 0) {
                    index = 0;
                }
            }  else if (placementId.equals(context.getString(R.string.fb_main_page_ad_id_5))) {
                if (historySubList.size() > 4) {
                    index = 4;
                } else if (historySubList.size() > 3) {
                    index = 3;
                } else if (historySubList.size() > 2) {
                    index = 2;
                } else if (historySubList.size() > 1) {
                    index = 1;
                } else if (historySubList.size() > 0) {
                    index = 0;
                }
            }
            // Once an index is chosen, the looked-up song is returned as is, even when
            // fetchSongById gives null, and favorites are not tried.
            if (index != -1) {
                return DbAdapter.getSingleInstance().fetchSongById(historySubList.get(index).getSongId());
            }
        }
        // Favorites are used when history has no entries or yields no index, for instance when all
        // ten recent entries are shows.
        if (DbAdapter.getSingleInstance().getFavoriteSongCount() > 0) {
            List<FavoriteSong> favSongList = DbAdapter.getSingleInstance().fetchFavoriteSongList(5);
            int index = -1;
            if (placementId.equals(context.getString(R.string.fb_main_page_ad_id_1))) {
                if (favSongList.size() > 0) {
                    index = 0;
                }
            } else if (placementId.equals(context.getString(R.string.fb_main_page_ad_id_2))) {
                if (favSongList.size() > 1) {
                    index = 1;
                } else if (favSongList.size() > 0) {
                    index = 0;
                }
            } else if (placementId.equals(context.getString(R.string.fb_main_page_ad_id_3))) {
                if (favSongList.size() > 2) {
                    index = 2;
                } else if (favSongList.size() > 1) {
                    index = 1;
                } else if (favSongList.size() > 0) {
                    index = 0;
                }
            }  else if (placementId.equals(context.getString(R.string.fb_main_page_ad_id_4))) {
                if (favSongList.size() > 3) {
                    index = 3;
                } else if (favSongList.size() > 2) {
                    index = 2;
                } else if (favSongList.size() > 1) {
                    index = 1;
                } else if (favSongList.size() > 0) {
                    index = 0;
                }
            }  else if (placementId.equals(context.getString(R.string.fb_main_page_ad_id_5))) {
                if (favSongList.size() > 4) {
                    index = 4;
                } else if (favSongList.size() > 3) {
                    index = 3;
                } else if (favSongList.size() > 2) {
                    index = 2;
                } else if (favSongList.size() > 1) {
                    index = 1;
                } else if (favSongList.size() > 0) {
                    index = 0;
                }
            }
            if (index != -1) {
                return DbAdapter.getSingleInstance().fetchSongById(favSongList.get(index).getSongId());
            }
        }
        // Last fallback when neither list gives a song; the bind treats a null result as nothing
        // to recommend.
        return MultiPlayerService.getSong();
    }

    /**
     * The only place loading is cleared; the owner must call it once requested rows have been
     * added, or neither the scroll check nor the timer path will ever run again.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * True only if every non-null item has finished loading; null progress rows are ignored, so an
     * empty list or a list of only nulls reports true.
     */
    public boolean getLoadFinish() {
        boolean isLoadFinish = true;
        for(MainPageItem item : mainPageItemList) {
            if (item != null) {
                if (!item.getIsLoadFinish()) {
                    isLoadFinish = false;
                }
            }
        }
        return isLoadFinish;
    }

    /**
     * Maximum number of history or favorite entries read for the history and favorites rows.
     */
    private final int RETRIEVAL_LIMIT = 20;

    /**
     * True from the moment more rows are requested, by scrolling or by the timer, until setLoaded
     * is called.
     */
    private boolean loading;
    /**
     * How many rows from the end the last visible position must reach before more rows are
     * requested.
     */
    private int visibleThreshold = 3;
    private int lastVisibleItem, totalItemCount;

    /**
     * A single one-second countdown with one tick, so only onFinish matters. It requests more rows
     * and sets loading without checking getLoadFinish again.
     */
    private final CountDownTimer refreshTimer = new CountDownTimer(1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (mListener != null) {
                mListener.onLoadMore();
            }
            loading = true;
        }
    };

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes whenever rows are inserted before it.
        return position;
    }

    @Override
    public int getItemCount() {
        // Null progress entries are counted too, since each one shows as a spinner row.
        return mainPageItemList.size();
    }

    /**
     * Callbacks from this adapter: onLoadMore for paging, and the other three for "view all" taps
     * on station, history and favorites rows.
     */
    public interface MainPageAdapterListener {
        void onLoadMore();
        void onSettingsPageSelected();
        void onHistoryPageSelected();
        void onFavoritesPageSelected();
    }
}
