/*
 * Shows four favorites tabs in a ViewPager. Each tab is a FavoritesFragment given its position as
 * "extra_int", and the container's own "extra_int" argument picks the tab shown first. Each page
 * selection sends a screen view to the app's analytics tracker, named from classNameArray at that
 * position. onResume and onPause switch the action bar background between two colors, and onResume
 * also asks MainActivity to hide its shadow.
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
import com.obbemex.radio.activities.MainActivity;
import com.obbemex.radio.adapters.TabsAdapter;

public class FavContainerFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener {
	private TabLayout mTabLayout;
	private ViewPager mViewPager;

	private Tracker tracker;

	/**
	 * Screen names indexed by pager position. There must be one entry for each of the four tabs,
	 * or onPageSelected would index past the end.
	 */
	private String[] classNameArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_fav_songs, container,
				false);

		// The tracker and classNameArray are set before setupViewPager, because setupViewPager
		// registers onPageSelected, which uses both.
		tracker = ((MyApplication) getActivity().getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER);

		classNameArray = new String[] { "FavoriteSongsFragment",
				"FavoriteArtistsFragment", "FavoriteStationsFragment",
				"FavoriteShowsFragment" };

		initViews(v);

		setupViewPager();

		return v;
	}

	private void initViews(View v) {
		mTabLayout = (TabLayout) v.findViewById(R.id.tabLayout_fav);
		mViewPager = (ViewPager) v.findViewById(R.id.viewpager_fav);
	}

	private void setupViewPager() {
		final int[] tabTitles = { R.string.artist_page_tab_title_1,
				R.string.fav_page_tab_title_2, R.string.nav_drawer_item_5,
				R.string.fav_page_tab_title_4 };

		Fragment[] fragmentArray = new Fragment[4];

		Fragment fragment;
		Bundle bundle;

		// The loop index becomes the child's "extra_int", which FavoritesFragment reads as its
		// type: 0 songs, 1 artists, 2 stations, 3 shows. The order of tabTitles has to follow the
		// same order.
		for (int i = 0; i < 4; i++) {
			fragment = new FavoritesFragment();

			bundle = new Bundle();
			bundle.putInt("extra_int", i);

			fragment.setArguments(bundle);

			fragmentArray[i] = fragment;
		}

		final int index;

		// With no arguments the first tab opens. For example, "extra_int" = 2 opens the third tab,
		// whose child fragment was built with type 2.
		if (getArguments() != null) {
			index = getArguments().getInt("extra_int", 0);
		} else {
			index = 0;
		}

		TabsAdapter tabsAdapter = new TabsAdapter(getChildFragmentManager(),
				getActivity(), tabTitles, fragmentArray);
		mViewPager.setAdapter(tabsAdapter);
		// The listener is attached before setCurrentItem, so a starting index other than 0 is also
		// reported through onPageSelected.
		mViewPager.addOnPageChangeListener(this);

		mViewPager.setCurrentItem(index);

		// The tabs are linked last, after the pager already has its adapter and current item.
		mTabLayout.setupWithViewPager(mViewPager);
	}

	@Override
	public void onResume() {
		// Sets one action bar color and hides the shadow while this screen is visible. onPause
		// sets the other color, so the two methods must stay paired.
		super.onResume();

		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setBackgroundDrawable(
						new ColorDrawable(Color.parseColor("#FF4081")));

		((MainActivity) getActivity()).hideShadow();
	}

	@Override
	public void onPause() {
		super.onPause();

		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setBackgroundDrawable(
						new ColorDrawable(Color.parseColor("#212121")));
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
		return FavContainerFragment.class.getName();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The position comes straight from the pager, so it is in 0..3 for the four-page adapter.
		tracker.setScreenName(classNameArray[position]);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
