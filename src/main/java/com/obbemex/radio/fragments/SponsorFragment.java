/*
 * Shows a vertical list whose rows come from SponsorAdapter, which is built from the activity
 * alone with no data passed in. It reuses the favorites layout's RecyclerView and keeps no state
 * of its own.
 */
package com.obbemex.radio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbemex.radio.R;
import com.obbemex.radio.adapters.SponsorAdapter;

public class SponsorFragment extends Fragment {

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public SponsorFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_favorites, parent, false);
		RecyclerView rvAd = (RecyclerView) v.findViewById(R.id.rv_fav);

		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false);
		rvAd.setLayoutManager(mLinearLayoutManager);

        SponsorAdapter sponsorAdapter = new SponsorAdapter(getActivity());
        rvAd.setAdapter(sponsorAdapter);
		return v;
	}

}
