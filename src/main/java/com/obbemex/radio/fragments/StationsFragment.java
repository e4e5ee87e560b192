/*
 * Shows three horizontal station rows: local radio, top stations for the user's highest-ranked
 * genre, and favorites. onCreateView injects the bus, reads preferences and genre names, and
 * builds each row's list, adapter and layout. onResume then fills the rows, reusing data cached in
 * bus events when present and otherwise starting background tasks handed the same lists and
 * adapters. Favorites are read from the database on every resume. Each row's list object is
 * created once and then only cleared and refilled, because its adapter and tasks hold that same
 * object.
 */
package com.obbemex.radio.fragments;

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

import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.ViewAllActivity;
import com.obbemex.radio.adapters.StationAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.misc.SpaceItemDecoration;
import com.obbemex.radio.models.FavoriteStation;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.LocalRadioEvent;
import com.obbemex.radio.services.events.TopStationsEvent;
import com.obbemex.radio.tasks.FavStationsTask;
import com.obbemex.radio.tasks.LocalRadioTask;
import com.obbemex.radio.tasks.TopStationsTask;
import com.obbemex.radio.utils.CommonTaskUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

public class StationsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed wherever a count limit is taken, both to each StationAdapter and to the favorites
     * query, to mean no cap on items.
     */
    private static final int NO_LIMIT = -1;

    private RecyclerView rvLocalStations, rvTopStations, rvFavStations;
    private StationAdapter localStationAdapter, topStationsAdapter, favStationAdapter;
    private List<Station> localStationsList, topStationsList, favStationList;
    private ProgressBar pbLocalStationsLoading, pbTopStationsLoading, pbFavStationsLoading;
    private TextView tvFavStationsEmpty;

    private SharedPreferences sp;
    private List<String> genreList;
    private int genreType;

    /**
     * Filled by the injection call in onCreateView; onResume reads cached events from it, so
     * injection has to happen before the first resume.
     */
    @Inject
    BusProvider busProvider;
    private LocalRadioTask localRadioTask;
    private TopStationsTask topStationsTask;
    private FavStationsTask favStationsTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.fragment_music, parent, false);

        ((MyApplication) getActivity().getApplicationContext()).inject(this);
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Genre names in resource order; searchTopStations looks up the search term with
        // genreList.get(genreType), so genreType is used as a position in this list.
        genreList = new ArrayList<>(
                Arrays.asList(getResources().getStringArray(R.array.genre_list)));

        initViews(v);

        return v;
    }

    private void initViews(View v) {
        TextView tvFirstRow = (TextView) v.findViewById(R.id.tv_first_row);
        TextView tvSecondRow = (TextView) v.findViewById(R.id.tv_second_row);
        TextView tvThirdRow = (TextView) v.findViewById(R.id.tv_third_row);

        tvFavStationsEmpty = (TextView) v.findViewById(R.id.tv_third_row_empty);

        TextView tvSetLocation = (TextView) v.findViewById(R.id.tv_first_row_view_all);
        TextView tvViewAllTopStations = (TextView) v.findViewById(R.id.tv_second_row_view_all);
        TextView tvViewAllFavStations = (TextView) v.findViewById(R.id.tv_third_row_view_all);

        tvSetLocation.setText(getActivity().getString(R.string.set_location));
        tvFirstRow.setText(getActivity().getString(R.string.local_radio));
        tvSecondRow.setText(getActivity().getString(R.string.top_stations));
        tvThirdRow.setText(getActivity().getString(R.string.nav_drawer_item_6));

        tvSetLocation.setOnClickListener(this);
        tvViewAllTopStations.setOnClickListener(this);
        tvViewAllFavStations.setOnClickListener(this);

        rvLocalStations = (RecyclerView) v.findViewById(R.id.rv_first_row);
        rvTopStations = (RecyclerView) v.findViewById(R.id.rv_second_row);
        rvFavStations = (RecyclerView) v.findViewById(R.id.rv_third_row);

        // Nested scrolling is turned off on all three rows so their scrolling does not feed into
        // an enclosing scrolling parent.
        rvLocalStations.setNestedScrollingEnabled(false);
        rvTopStations.setNestedScrollingEnabled(false);
        rvFavStations.setNestedScrollingEnabled(false);

        pbLocalStationsLoading = (ProgressBar) v.findViewById(R.id.pb_first_row);
        pbTopStationsLoading = (ProgressBar) v.findViewById(R.id.pb_second_row);
        pbFavStationsLoading = (ProgressBar) v.findViewById(R.id.pb_third_row);

        // Local Radio
        localStationsList = new ArrayList<>();

        // One spacing value is shared by the decorations of all three rows.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        rvLocalStations.addItemDecoration(new SpaceItemDecoration(spacingInPixels, true));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        rvLocalStations.setLayoutManager(linearLayoutManager);

        // The adapter wraps localStationsList itself; later updates change this list in place and
        // then notify the adapter.
        localStationAdapter = new StationAdapter(getActivity(), localStationsList, NO_LIMIT);
        rvLocalStations.setAdapter(localStationAdapter);

        // Top Stations
        topStationsList = new ArrayList<>();

        rvTopStations.addItemDecoration(new SpaceItemDecoration(spacingInPixels, true));

        LinearLayoutManager linearLayoutTopStationsManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        rvTopStations.setLayoutManager(linearLayoutTopStationsManager);

        topStationsAdapter = new StationAdapter(getActivity(), topStationsList, NO_LIMIT);
        rvTopStations.setAdapter(topStationsAdapter);

        // Fav Stations
        favStationList = new ArrayList<>();

        rvFavStations.addItemDecoration(new SpaceItemDecoration(spacingInPixels, true));

        LinearLayoutManager linearLayoutFavStationsManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        rvFavStations.setLayoutManager(linearLayoutFavStationsManager);

        favStationAdapter = new StationAdapter(getActivity(), favStationList, NO_LIMIT);
        rvFavStations.setAdapter(favStationAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Local Radio
        LocalRadioEvent localRadioEvent = (LocalRadioEvent) busProvider.getEvent(
                BusEvent.EventType.LOCAL_RADIO);
        // Cached result of an earlier local search; a null or empty list means nothing usable is
        // cached, so a new search starts instead.
        List<Station> tempList = localRadioEvent.getData();

        if (tempList != null && tempList.size() != 0) {
            setLocalRadioList(tempList);
        } else {
            searchLocalRadio();
        }

        // Top Stations
        genreType = CommonTaskUtils.getHighestRankingGenre(getActivity());

        // Reset so the local-radio list still held in tempList is never shown as top stations when
        // the map has no entry for the genre. genreType, set just above, also selects the search
        // term if a search is needed.
        tempList = null;

        TopStationsEvent topStationsEvent = (TopStationsEvent) busProvider.getEvent(
                BusEvent.EventType.TOP_STATIONS);
        // Top-station results cached per genre index; for example, with genreType 2 only map entry
        // 2 is used, and a missing or empty entry starts a search for genreList.get(2).
        Map<Integer, List<Station>> tempStationsMap = topStationsEvent.getData();

        if (tempStationsMap != null && tempStationsMap.size() != 0) {
            tempList = tempStationsMap.get(genreType);
        }

        if (tempList != null && tempList.size() != 0) {
            setTopStationList(tempList);
        } else {
            searchTopStations();
        }

        // Favorite Stations
        List<FavoriteStation> favStations = DbAdapter.getSingleInstance()
                .fetchFavoriteStationList(NO_LIMIT);

        // Null and empty results both show the empty label, over a row emptied of earlier ones.
        if (favStations != null && favStations.size() != 0) {
            setFavStationList(favStations);
            tvFavStationsEmpty.setVisibility(View.GONE);
        } else {
            favStationList.clear();
            favStationAdapter.notifyDataSetChanged();
            tvFavStationsEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a fresh local-radio lookup, cancelling and dropping any earlier lookup task first.
     */
    private void searchLocalRadio() {
        if (localRadioTask != null) {
            localRadioTask.cancel(true);
            localRadioTask = null;
        }

        // Saved country and state; an empty string means no value has been chosen yet.
        String countryCode = sp.getString("sp_country", "");
        String state = sp.getString("sp_state", "");

        localRadioTask = new LocalRadioTask(getActivity(), localStationsList,
                localStationAdapter, pbLocalStationsLoading, rvLocalStations, null);

        // With no saved country, the device locale's country code is used and saved, so later
        // searches read it from preferences; commit writes it before continuing.
        if (countryCode.equals("")) {
            Locale current = getResources().getConfiguration().locale;

            sp.edit().putString("sp_country", current.getCountry()).commit();
            countryCode = current.getCountry();
        }

        // Without a saved state only the country goes to the task; with one, country and state are
        // passed as two parameters in that order.
        if (state.equals("")) {
            localRadioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, countryCode);
        } else {
            localRadioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, countryCode, state);
        }
    }

    /**
     * Copies into the existing list rather than swapping the reference, because the adapter still
     * holds the original list.
     */
    private void setLocalRadioList(List<Station> tempList) {
        localStationsList.clear();
        localStationsList.addAll(tempList);
        localStationAdapter.notifyDataSetChanged();
    }

    /**
     * Cancels any running top-stations search, then searches by the genre name at index genreType;
     * the task also receives genreType itself along with the row's views.
     */
    private void searchTopStations() {
        if (topStationsTask != null) {
            topStationsTask.cancel(true);
            topStationsTask = null;
        }

        topStationsTask = new TopStationsTask(getActivity(), topStationsList,
                topStationsAdapter, genreType, pbTopStationsLoading,
                null, rvTopStations, false);
        topStationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, genreList.get(genreType));
    }

    private void setTopStationList(List<Station> tempList) {
        topStationsList.clear();
        topStationsList.addAll(tempList);
        topStationsAdapter.notifyDataSetChanged();
    }

    /**
     * Resolves each favorite to its Station from the database in favorite order, then starts
     * FavStationsTask over the refilled list after cancelling any earlier one.
     */
    private void setFavStationList(List<FavoriteStation> tempList) {
        favStationList.clear();

        for (FavoriteStation favStation : tempList) {
            Station station = DbAdapter.getSingleInstance()
                    .fetchStationById((int) favStation.getStationId());
            favStationList.add(station);
        }

        if (favStationsTask != null) {
            favStationsTask.cancel(true);
            favStationsTask = null;
        }

        favStationsTask = new FavStationsTask(getActivity(), favStationList,
                favStationAdapter, pbFavStationsLoading, rvFavStations);
        // Run with an empty parameter array; the list and views come from the constructor.
        favStationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.nav_drawer_item_5);
    }

    @Override
    public boolean isShowFavShortcut() {
        return true;
    }

    @Override
    public int getSearchType() {
        return Constants.SEARCH_TYPE_STATION;
    }

    @Override
    public String getScreenName() {
        // The fully qualified class name serves as the screen name.
        return StationsFragment.class.getName();
    }

    @Override
    public void onClick(View v) {
        // Only the three "view all" labels register this listener in initViews, so any other id
        // falls to the empty default.
        switch (v.getId()) {
            case R.id.tv_first_row_view_all:
                // mListener comes from BaseFragment; the local row's header asks for location
                // choice instead of opening a full list.
                mListener.onSetLocationClicked();
                break;
            case R.id.tv_second_row_view_all:
                Intent viewAllTopStationsActivity = new Intent(getActivity(), ViewAllActivity.class);
                viewAllTopStationsActivity.putExtra("extra_int", 1);
                // The cast holds because topStationsList is created as an ArrayList in initViews;
                // whatever the list holds at click time is passed.
                viewAllTopStationsActivity.putParcelableArrayListExtra("station_list", (ArrayList<Station>) topStationsList);
                viewAllTopStationsActivity.putExtra("extra_string", getActivity().getString(R.string.top_stations));
                getActivity().startActivity(viewAllTopStationsActivity);
                break;
            case R.id.tv_third_row_view_all:
                Intent viewAllStationsActivity = new Intent(getActivity(), ViewAllActivity.class);
                viewAllStationsActivity.putExtra("extra_int", 1);
                // Same cast reasoning for favStationList, which is also created as an ArrayList in
                // initViews.
                viewAllStationsActivity.putParcelableArrayListExtra("station_list", (ArrayList<Station>) favStationList);
                viewAllStationsActivity.putExtra("extra_string", getActivity().getString(R.string.nav_drawer_item_6));
                getActivity().startActivity(viewAllStationsActivity);
                break;
            default:
                break;
        }
    }
}
