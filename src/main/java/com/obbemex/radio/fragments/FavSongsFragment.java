/*
 * Hosts four favorites tabs in a ViewPager, each one a FavoritesFragment that gets its tab
 * position under "extra_int". The opening tab comes from this fragment's own "extra_int" argument
 * and defaults to 0. On each page change, an analytics screen view is sent, named by
 * classNameArray at that position. The action bar is tinted while this fragment is resumed and set
 * back to a dark color on pause.
 */
package com.obbemex.radio.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.TabsAdapter;

public class FavSongsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private TabLayout mTabLayout;
	private Tracker t;
	/**
	 * Screen names in tab order. Each entry must line up with tabTitles, since onPageSelected
	 * indexes this array by pager position.
	 */
	private String[] classNameArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_fav_songs, parent, false);
		
		// Obtain the shared Tracker instance.
		MyApplication application = (MyApplication) getActivity().getApplication();
	    t = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
	    classNameArray = new String[]{"FavoriteSongsFragment", "FavoriteArtistsFragment",
						    				"FavoriteStationsFragment", "FavoriteShowsFragment"};
		
		initViews(v);
		setupViewPager();

		return v;
	}

	private void initViews(View v) {
		// Fetching the tabs component
		mTabLayout = (TabLayout) v.findViewById(R.id.tabLayout_fav);
		// Fetching the view pager component
		mViewPager = (ViewPager) v.findViewById(R.id.viewpager_fav);

	}

	private void setupViewPager() {
		// The order here fixes each tab's position, and so the index each FavoritesFragment
		// receives and the screen name it reports.
		int[] tabTitles = { R.string.artist_page_tab_title_1,
							R.string.fav_page_tab_title_2,
							R.string.nav_drawer_item_5,
							R.string.fav_page_tab_title_4 };
		
		// One FavoritesFragment per tab
		Fragment fragmentArray[] = new Fragment[tabTitles.length];
		for (int i = 0; i < fragmentArray.length; i++) {
			Fragment fragment = new FavoritesFragment();
			Bundle bundle = new Bundle();
			// Each child learns which tab it is from this index, 0 to 3.
			bundle.putInt("extra_int", i);
			fragment.setArguments(bundle);
			fragmentArray[i] = fragment;
		}
		int index = 0;
		// Without arguments the pager opens on the first tab.
		if(getArguments()!= null)
			index = getArguments().getInt("extra_int", 0);
		// Fragment Adapter for ViewPager
		TabsAdapter tabsAdapter = new TabsAdapter(getChildFragmentManager(),
				getActivity(), tabTitles, fragmentArray);
		mViewPager.setAdapter(tabsAdapter);
		// The listener is added after the adapter is set, so page selections send screen views
		// from then on.
		mViewPager.addOnPageChangeListener(this);

		mViewPager.setCurrentItem(index);

		// setupWithViewPager builds its tabs from the pager's adapter, so it must come after
		// setAdapter.
		mTabLayout.setupWithViewPager(mViewPager);
	}

	@Override
	public void onResume() {
		super.onResume();
		((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF4041")));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#212121")));
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.nav_drawer_item_6);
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
		return FavSongsFragment.class.getName();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
	    // The position must stay below classNameArray's length of four, or the lookup throws.
	    t.setScreenName(classNameArray[position]);
	    t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

}
