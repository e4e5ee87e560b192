/*
 * Runs the search screen. A text field in the toolbar waits 500 ms after each edit, then sends a
 * broadcast whose action names the selected category (song, artist, station or show) and whose
 * extra carries the trimmed query. onCreate picks the starting category from an ACTION_VIEW link,
 * whose last path segment may prefill the field, or else from the extra_int extra. It then shows
 * one category fragment next to a LeftPaneSearchFragment in dual-pane layouts, or a single
 * SearchFragment otherwise. Those fragments report category changes through onSearchCatSelected or
 * onViewPagerPageSelected, which share searchType, searchString and the change flags with the text
 * watcher.
 */
package com.obbemex.radio.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.fragments.LeftPaneSearchFragment;
import com.obbemex.radio.fragments.NowPlayingFragment;
import com.obbemex.radio.fragments.SearchArtistsFragment;
import com.obbemex.radio.fragments.SearchFragment;
import com.obbemex.radio.fragments.SearchShowsFragment;
import com.obbemex.radio.fragments.SearchSongsFragment;
import com.obbemex.radio.fragments.SearchStationsFragment;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.tasks.SearchStationByIDTask;

public class SearchActivity extends BaseActivity
implements LeftPaneSearchFragment.LeftPaneSearchFragmentInterface,
 SearchFragment.SearchFragmentInterface {

	private EditText etSearch;
	private FragmentManager fm;
	/**
	 * Created along with the activity on the main thread, so the delayed search runs on the UI
	 * thread and removeCallbacks can cancel a pending one.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The current category. onCreate also uses it as an index into a four-entry hint array, so it
	 * must hold one of the four SEARCH_TYPE constants.
	 */
	private int searchType = Constants.SEARCH_TYPE_SONG;
	/**
	 * There is one flag per category. Every non-empty edit sets all four, and only
	 * onViewPagerPageSelected clears them, one page at a time.
	 */
	private boolean isTextChangedSong = false;
	private boolean isTextChangedArtist = false;
	private boolean isTextChangedStation = false;
	private boolean isTextChangedShow = false;
	/**
	 * Holds the trimmed text of the last non-empty edit, or an empty string after the field is
	 * cleared. It is sent as extra_string with each search broadcast.
	 */
	private String searchString = "";
	private Runnable mSearchTask = new Runnable() {

		@Override
		public void run() {

			// searchType is read when the runnable fires, not when it is posted. A category switch
			// within the 500 ms delay therefore sends the query for the new category.
			startSearchIntent(searchType);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Must run before the intent is parsed, because it assigns etSearch and every branch below
		// writes into it.
		setupToolbar();

		if (getIntent() != null) {
			String action = getIntent().getAction();
			String data = getIntent().getDataString();

			if (Intent.ACTION_VIEW.equals(action) && data != null) {

				((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
				// Takes the last path segment, e.g. ".../song/foo-bar" gives "foo-bar". This local
				// hides the searchString field, which is only set once setText fires the text
				// watcher.
				String searchString = data.substring(data.lastIndexOf("/")+1);

				if (data.contains("/song/") || data.contains("/artist/") || data.contains("/music/")) {
					searchType = Constants.SEARCH_TYPE_SONG;
					// Two dash-separated parts become one query, with dashes and dots turned into
					// spaces: "foo-bar" becomes "foo bar". Three or more parts leave the field
					// empty. Each setText here fires the text watcher, which schedules the search.
					String[] queryArray = searchString.split("-");
					if (queryArray.length == 2) {
						etSearch.setText(searchString.replace("-", " ").replaceAll("\\.", " "));
					}
					else if (queryArray.length == 1) {
						//For a single-word search term, reset the play mode unless the
						//user keeps the default one, and replace dots with spaces.
						if (!sp.getBoolean("sp_is_playmode_default", false)) {
							MultiPlayerService.setMode(MultiPlayerService.MODE_ARTIST);
						}
						etSearch.setText(searchString.replaceAll("\\.", " "));
					}
				}
				else if (data.contains("/station/")) {
					searchType = Constants.SEARCH_TYPE_STATION;
					// The station id is passed to a task on the thread pool, and the task is
					// handed etSearch. The field is not filled at this point.
					SearchStationByIDTask task = new SearchStationByIDTask(this, etSearch, false);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchString);
				}
				else if (data.contains("/show/")) {
					searchType = Constants.SEARCH_TYPE_SHOW;
					// Show ids are looked up in the local database on this thread. An unknown id
					// leaves the field empty while the show category stays selected.
					Show show = DbAdapter.getSingleInstance().fetchShowById(searchString);
					if (show != null) {
						etSearch.setText(show.getTitle());
					}
				}
				else if (searchString.length() > 0) {
					searchType = Constants.SEARCH_TYPE_SONG;
					String[] queryArray = searchString.split("-");
					if (queryArray.length == 2) {
						etSearch.setText(searchString.replace("-", " ").replaceAll("\\.", " "));
					}
				}
			}
			else {
				// Without a view link the category comes from extra_int. onSaveInstanceState
				// writes that extra back, so a recreated activity returns to the same category.
				searchType = getIntent().getIntExtra("extra_int", Constants.SEARCH_TYPE_SONG);
			}
		}
		// setupToolbar set the hint while searchType was still 0; it follows the tab chosen above.
		etSearch.setHint(new int[] {R.string.search_song_hint, R.string.search_artist_hint,
				R.string.search_stations_hint, R.string.search_shows_hint}[searchType]);

		fm = getSupportFragmentManager();
		FragmentTransaction mFragmentTrans = fm.beginTransaction();

		// The now-playing fragment is added only on a fresh start. After recreation the fragment
		// manager restores it.
		if(savedInstanceState == null) {
			mFragmentTrans.replace(R.id.fragmentNowPlaying, new NowPlayingFragment());
		}

		// The category fragments are replaced on every creation, including after recreation, so
		// they match the searchType chosen above.
		if(isDualPane) {
			Fragment fragment = null;
			mFragmentTrans.replace(R.id.fragmentLeftPane, new LeftPaneSearchFragment());

			switch(searchType) {
			case Constants.SEARCH_TYPE_SONG:
				fragment = new SearchSongsFragment();
				break;
			case Constants.SEARCH_TYPE_ARTIST:
				fragment = new SearchArtistsFragment();
				break;
			case Constants.SEARCH_TYPE_STATION:
				fragment = new SearchStationsFragment();
				break;
			case Constants.SEARCH_TYPE_SHOW:
				fragment = new SearchShowsFragment();
				break;
			}
			mFragmentTrans.replace(R.id.fragmentContainer, fragment);
		}
		else {
			// In single-pane layouts one SearchFragment covers all categories and reports page
			// changes through onViewPagerPageSelected.
			mFragmentTrans.replace(R.id.fragmentContainer, new SearchFragment());
		}
		mFragmentTrans.commit();
		setupNav();
	}


	/**
	 * This screen returns no toolbar here, and the logo and shadow methods below do nothing. Its
	 * own toolbar is configured in setupToolbar.
	 */
	@Override
	public Toolbar getToolbar() {
		return null;
	}

	@Override
	public boolean isShowHamburger() {
		return false;
	}

	@Override
	public void showLogo() {

	}

	@Override
	public void hideLogo() {

	}

	@Override
	public void showShadow() {

	}

	@Override
	public void hideShadow() {

	}

	@Override
	public void selectItem(int pos) {

		// Returns to the main screen at the chosen tab. NEW_TASK with CLEAR_TASK clears the
		// current task, so MainActivity becomes its new root.
		Intent startMainActivity = new Intent(this, MainActivity.class);
		startMainActivity.putExtra("go_to_tab", pos);
		startMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(startMainActivity);
		// MainActivity has already been started at this point, so a null mDrawerLayout only skips
		// closing the drawer.
		try {
			mDrawerLayout.closeDrawers();
		} catch (NullPointerException e) { }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			// Other menu items are reported as not handled.
			result = false;
			break;
		}
		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// The category is stored in the activity's own intent rather than the bundle. onCreate
		// reads it back from extra_int when the intent is not a view link.
		getIntent().putExtra("extra_int", searchType);
	}

	private void setupToolbar() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_search);
		etSearch = (EditText) findViewById(R.id.et_search);
		setupEditText();

		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void setupEditText() {

		switch (searchType) {
		case Constants.SEARCH_TYPE_SONG:
			etSearch.setHint(getResources().getString(R.string.search_song_hint));
			break;
		case Constants.SEARCH_TYPE_ARTIST:
			etSearch.setHint(getResources().getString(R.string.search_artist_hint));
			break;
		case Constants.SEARCH_TYPE_STATION:
			etSearch.setHint(getResources().getString(R.string.search_stations_hint));
			break;
		case Constants.SEARCH_TYPE_SHOW:
			etSearch.setHint(getResources().getString(R.string.search_shows_hint));
			break;
		}
		etSearch.requestFocus();
		final Drawable x = getResources().getDrawable(R.drawable.ic_clear_white_24dp);
		// The bounds add 7 pixels to each intrinsic size, so an icon 48 pixels square gets a 55 by
		// 55 box.
		x.setBounds(0, 0, x.getIntrinsicWidth()+7, x.getIntrinsicHeight()+7);
		// The clear icon is shown only while the field holds text; this call covers text already
		// present.
		etSearch.setCompoundDrawables(null, null, etSearch.getText().toString().equals("") ? null : x, null);
		etSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch that ends to the right of width minus right padding minus icon width
				// counts as a tap on the icon. For example, width 400, padding 16 and icon 48 give
				// x > 336.
				if (etSearch.getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getX() > (etSearch.getWidth() 
							- etSearch.getPaddingRight() - (x.getIntrinsicWidth()))) {
						// Clearing the text fires the watcher's empty branch, which cancels any
						// pending search and broadcasts intent_stop_search.
						etSearch.setText("");
						etSearch.setCompoundDrawables(null, null, null, null);
					}
				}
				// Returning false lets the field still handle the touch as usual.
				return false;
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				etSearch.setCompoundDrawables(null, null, etSearch.getText().toString().equals("") ? null : x, null);
				// Each non-empty edit restarts the 500 ms timer, so typing "jazz" quickly sends
				// one search instead of four. All four flags are set so every page searches again
				// the next time it is shown.
				if (!etSearch.getText().toString().equals("")) {
					searchString = s.toString().trim();
					isTextChangedSong = true;
					isTextChangedArtist = true;
					isTextChangedStation = true;
					isTextChangedShow = true;
					mHandler.removeCallbacks(mSearchTask);
					mHandler.postDelayed(mSearchTask, 500);
				}
				else if (etSearch.getText().toString().equals("")) {
					// Emptying the field drops any pending search and broadcasts the stop action.
					searchString = "";
					mHandler.removeCallbacks(mSearchTask);
					stopSearchIntent();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	private void startSearchIntent(int pos) {

		// The action selects the category to search, and extra_string carries the query.
		Intent startSearchIntent = new Intent();
		switch (pos) {
		case Constants.SEARCH_TYPE_SONG:
			startSearchIntent.setAction("intent_start_song_search");
			break;
		case Constants.SEARCH_TYPE_ARTIST:
			startSearchIntent.setAction("intent_start_artist_search");
			break;
		case Constants.SEARCH_TYPE_STATION:
			startSearchIntent.setAction("intent_start_station_search");
			break;
		case Constants.SEARCH_TYPE_SHOW:
			startSearchIntent.setAction("intent_start_show_search");
			break;
		}
		startSearchIntent.putExtra("extra_string", searchString);
		sendBroadcast(startSearchIntent);	
	}

	private void stopSearchIntent() {
		Intent stopSearchIntent = new Intent("intent_stop_search");
		sendBroadcast(stopSearchIntent);	
	}

	@Override
	public void onSearchCatSelected(int pos) {
		// Used by the left pane in dual-pane layouts. It swaps the category fragment in a new
		// transaction and updates the hint. Unlike the pager callback, it sends no search and
		// leaves the change flags as they are.
		searchType  = pos;
		// The current query is written into the activity intent under extra_string before the new
		// fragment is created.
		getIntent().putExtra("extra_string", searchString);
		Fragment fragment = null;

		switch(searchType) {
		case Constants.SEARCH_TYPE_SONG:
			fragment = new SearchSongsFragment();
			etSearch.setHint(getResources().getString(R.string.search_song_hint));
			break;
		case Constants.SEARCH_TYPE_ARTIST:
			fragment = new SearchArtistsFragment();
			etSearch.setHint(getResources().getString(R.string.search_artist_hint));
			break;
		case Constants.SEARCH_TYPE_STATION:
			fragment = new SearchStationsFragment();
			etSearch.setHint(getResources().getString(R.string.search_stations_hint));
			break;
		case Constants.SEARCH_TYPE_SHOW:
			fragment = new SearchShowsFragment();
			etSearch.setHint(getResources().getString(R.string.search_shows_hint));
			break;
		}
		fm.beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
	}

	@Override
	public void onViewPagerPageSelected(int pos) {
		// A search is sent for the new page only if the query is non-empty and has changed since
		// that page last searched. Example: typing "jazz" on the song page sends a delayed song
		// search but leaves isTextChangedSong set. Moving to artists then searches artists once,
		// and returning to songs searches songs once more before that flag clears.
		searchType  = pos;

		switch(searchType) {
		case Constants.SEARCH_TYPE_SONG:
			if(!searchString.equals("") && isTextChangedSong ) {
				startSearchIntent(pos);
			}
			isTextChangedSong = false;
			etSearch.setHint(getResources().getString(R.string.search_song_hint));
			break;
		case Constants.SEARCH_TYPE_ARTIST:
			if(!searchString.equals("") && isTextChangedArtist) {
				startSearchIntent(pos);
			}
			isTextChangedArtist = false;
			etSearch.setHint(getResources().getString(R.string.search_artist_hint));
			break;
		case Constants.SEARCH_TYPE_STATION:
			if(!searchString.equals("") && isTextChangedStation) {
				startSearchIntent(pos);
			}
			isTextChangedStation = false;
			etSearch.setHint(getResources().getString(R.string.search_stations_hint));
			break;
		case Constants.SEARCH_TYPE_SHOW:
			if(!searchString.equals("") && isTextChangedShow) {
				startSearchIntent(pos);
			}
			isTextChangedShow = false;
			etSearch.setHint(getResources().getString(R.string.search_shows_hint));
			break;
		}
	}
}
