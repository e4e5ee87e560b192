/*
 * Shows a vertical settings menu in a RecyclerView built from HandyMenuAdapter, and rebuilds that
 * menu when a country or state update broadcast arrives while the fragment is resumed. The
 * busProvider field is filled by the application injector inside onCreateView, so it is set before
 * the receiver can fire. The receiver is registered in onResume and unregistered in onPause, so
 * those two calls must stay paired.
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

import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.HandyMenuAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.LocalRadioEvent;

import javax.inject.Inject;

public class SettingsFragment extends BaseFragment {

    private RecyclerView rvSettings;
    private HandyMenuAdapter adapter;

    @Inject
    BusProvider busProvider;

    private MyReceiver broadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        ((MyApplication) getActivity().getApplicationContext()).inject(this);
        // One receiver instance is kept in a field because the object unregistered in onPause must
        // be the same one registered in onResume.
        broadcastReceiver = new MyReceiver();

        initView(v);

        return v;
    }

    public void initView(View view) {
        rvSettings = (RecyclerView) view.findViewById(R.id.rv_settings);
        rvSettings.setNestedScrollingEnabled(false);
        rvSettings.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvSettings.setLayoutManager(mLinearLayoutManager);
        adapter = new HandyMenuAdapter(getActivity());
        rvSettings.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the country and the state update actions go to the same receiver, and either one
        // triggers the same rebuild.
        IntentFilter intentFilter = new IntentFilter("intent_update_country");
        intentFilter.addAction("intent_update_state");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.nav_drawer_item_8);
    }

    @Override
    public boolean isShowFavShortcut() {
        return false;
    }

    @Override
    public int getSearchType() {
        return Constants.SEARCH_TYPE_SONG;
    }

    @Override
    public String getScreenName() {
        return SettingsFragment.class.getName();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must mirror the registration in onResume, because Android throws
        // IllegalArgumentException when a receiver is unregistered without having been registered.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private class MyReceiver extends BroadcastReceiver {

        public MyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A fresh adapter is built rather than notifying the old one, so the menu is
            // regenerated from scratch after a country or state update. The data of the cached
            // LOCAL_RADIO event is then reset to null through the injected busProvider.
            adapter = new HandyMenuAdapter(getActivity());
            rvSettings.setAdapter(adapter);
            ((LocalRadioEvent) busProvider.getEvent(BusEvent.EventType.LOCAL_RADIO)).setData(null);
        }
    }
}
