/*
 * Hosts the search screen as four swipeable tabs for songs, artists, stations and shows, and picks
 * the starting tab from the launching intent. A view link chooses the tab from path segments in
 * its data; otherwise an int extra does. onCreateView reads the intent, fetches the analytics
 * tracker and fills the class-name list before it builds the pager, because page changes read
 * both. Each page selection reports a screen view under that page's class name and passes the
 * position to the host activity.
 */
package com.obbemex.radio.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.TabsAdapter;

public class SearchFragment extends BaseRegAnalyticsFragment implements ViewPager.OnPageChangeListener   {

    private TabLayout mTabLayout;
    private String[] classNameArray;
	private ViewPager mViewPager;
    /**
     * Host activity, set in onAttach; it receives every selected page position.
     */
    private SearchFragmentInterface mListener;
    private Tracker t;
    /**
     * Starting tab index handed to setCurrentItem, so it must fall in 0 to 3. It stays 0 when a
     * view link names none of the four path segments.
     */
    private int searchType;
      
	@Override
	public String getScreenName() {
	return SearchFragment.class.getName();
	}

	@Override
	public void onAttach(Context context) {
	super.onAttach(context);
    try {
        mListener = (SearchFragmentInterface) context;
    } catch (ClassCastException e) {
        throw new ClassCastException(context.toString() + " must implement SearchFragmentInterface");
    }
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState ) {
	View v = inflater.inflate(R.layout.fragment_search, parent, false);       
    if (getActivity().getIntent() != null) {
        String action = getActivity().getIntent().getAction();
        String data = getActivity().getIntent().getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // A link with "/song/" or "/artist/" opens the songs tab; otherwise "/station/" or
            // "/show/" picks its tab, and any other link leaves searchType unchanged.
            if (!data.contains("/song/") && !data.contains("/artist/"))  {
                if (data.contains("/station/"))
                    searchType = Constants.SEARCH_TYPE_STATION;
                else if (data.contains("/show/"))
                    searchType = Constants.SEARCH_TYPE_SHOW;
            }
            else
                searchType = Constants.SEARCH_TYPE_SONG;
        } else {
            // Not a view link: the caller passes the tab index as an int extra, defaulting to 0.
            searchType = getActivity().getIntent().getIntExtra("extra_int", 0);
        }
    }

        t = ((MyApplication) getActivity().getApplication()).getTracker(
                MyApplication.TrackerName.APP_TRACKER);

        // Same order as the fragment array in setupViewPager, so one pager position indexes both.
        classNameArray = new String[]{SearchSongsFragment.class.getName(), SearchArtistsFragment.class.getName(),
                SearchStationsFragment.class.getName(), SearchShowsFragment.class.getName()};

        initViews(v);
        setupViewPager();
         	    
	return v;
	}
	
	private void initViews(View v) {
		mTabLayout = (TabLayout) v.findViewById(R.id.tabLayout_music);
		mViewPager = (ViewPager) v.findViewById(R.id.viewpager_music);	
	}
	
	private void setupViewPager() {

        int[] tabTitles = {R.string.artist_page_tab_title_1, R.string.fav_page_tab_title_2,
               R.string.nav_drawer_item_5, R.string.fav_page_tab_title_4};
        Fragment[] fragment = new Fragment[]{new SearchSongsFragment(), new SearchArtistsFragment(),
        new SearchStationsFragment(), new SearchShowsFragment() };
       TabsAdapter tabsAdapter = new TabsAdapter(getChildFragmentManager(), getActivity(), tabTitles, fragment);

		mViewPager.setAdapter(tabsAdapter);
		// With four pages, a limit of 3 keeps every page alive, so switching tabs never recreates
		// a search fragment or drops its results.
		mViewPager.setOffscreenPageLimit(3);
        // Set before the listener is added, so the starting page sends no screen view or host
        // callback from this fragment.
        mViewPager.setCurrentItem(searchType);
		
		 // Add this Fragment as a page change listener to the ViewPager
        mViewPager.addOnPageChangeListener(this);
		
		mTabLayout.setupWithViewPager(mViewPager);

	}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // position comes from the pager's four pages and indexes classNameArray directly.
        t.setScreenName(classNameArray[position]);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        mListener.onViewPagerPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    public interface SearchFragmentInterface {
        public void onViewPagerPageSelected(int position);
    }
}
