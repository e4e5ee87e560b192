/*
 * Shows local radio stations in a grid. onCreateView injects busProvider and builds the adapter
 * over localStationsList. Each onResume reuses the station list carried by the bus's LOCAL_RADIO
 * event, and only when that list is null or empty does it start a LocalRadioTask. The task is
 * queried by the stored country, falling back to the device locale, plus the stored state if one
 * is set.
 */
package com.obbemex.radio.fragments;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.LocalRadioAdapter;
import com.obbemex.radio.misc.SpaceItemDecoration;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.LocalRadioEvent;
import com.obbemex.radio.tasks.LocalRadioTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class LocalStationsFragment extends Fragment {

	@Inject
	BusProvider busProvider;
	
	private List<Station> localStationsList;
	private LocalRadioTask localRadioTask;
	private SharedPreferences sp;
	private SwipeRefreshLayout swipeRefreshLayout;
	private LocalRadioAdapter localStationAdapter;
	private RecyclerView rvLocalRadio;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_top, parent, false);
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.accent_color));
		// Pull-to-refresh is turned off, so the spinner colors only matter if it is enabled later.
		swipeRefreshLayout.setEnabled(false);
		
		((MyApplication)getActivity().getApplicationContext()).inject(this);
		
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

		localStationsList = new ArrayList<>();
		rvLocalRadio = (RecyclerView)v.findViewById(R.id.rv_top);
	    int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
	    rvLocalRadio.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity() , getResources().getInteger(R.integer.num_columns));
		rvLocalRadio.setLayoutManager(gridLayoutManager);
		localStationAdapter = new LocalRadioAdapter(getActivity(), localStationsList);
	    rvLocalRadio.setAdapter(localStationAdapter);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	    // The cached event is cast to LocalRadioEvent. If its data is missing or empty, a new
	    // search runs; otherwise the stored stations are shown without a network call.
	    LocalRadioEvent localRadioEvent = (LocalRadioEvent) busProvider.getEvent(BusEvent.EventType.LOCAL_RADIO);
	    List<Station> tempList = localRadioEvent.getData();
	    if (tempList == null || tempList.size() == 0) {
	    	searchLocalRadio();
	    }
	    else {
	    	setLocalRadioList(tempList);
	    }
	}
	
	private void searchLocalRadio() {
		// cancel previous task
		if (localRadioTask != null) {
			// Cancels any earlier search, so two tasks never fill the same list at once.
			localRadioTask.cancel(true);
			localRadioTask = null;
		}

		String countryCode = sp.getString("sp_country", "");
		String state = sp.getString("sp_state", "");
		// The task gets the shared list and the RecyclerView, so its results land in the list the
		// adapter shows.
		localRadioTask = new LocalRadioTask(getActivity(), localStationsList, null, null, rvLocalRadio, null);

		// With no stored country, the locale's country code is saved, so later searches use it
		// directly. For example, an empty preference and a US locale store "US".
		if (countryCode.equals("")) {
			// no stored country, use the phone's locale country
			Locale current = getResources().getConfiguration().locale;
			sp.edit().putString("sp_country", current.getCountry())
					.commit();
			countryCode = current.getCountry();
		}

		// With no stored state, the task gets only the country; otherwise it gets the country and
		// the state.
		if (state.equals("")) {
			localRadioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { countryCode });
		} else {
			localRadioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { countryCode, state });
		}
	}

	private void setLocalRadioList(List<Station> tempList) {
		// Copies into the list the adapter already holds, then tells the adapter to redraw.
		localStationsList.clear();
		localStationsList.addAll(tempList);
		localStationAdapter.notifyDataSetChanged();
	}

}
