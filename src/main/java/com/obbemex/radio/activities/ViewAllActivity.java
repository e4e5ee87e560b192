/*
 * Shows a DetailsFragment and a NowPlayingFragment under a toolbar titled from the extra_string
 * extra. Menu and navigation actions lead to SearchActivity or MainActivity.
 */
package com.obbemex.radio.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.fragments.DetailsFragment;
import com.obbemex.radio.fragments.MusicFragment;
import com.obbemex.radio.fragments.NowPlayingFragment;

public class ViewAllActivity extends BaseActivity
implements MusicFragment.MusicFragmentInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_all);
		setupToolbar();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction mFragmentTrans = fm.beginTransaction();

		// Fragments are added only on a fresh start, since the fragment manager restores them
		// after recreation. The title is set again each time.
		if(savedInstanceState == null) {		
			mFragmentTrans.replace(R.id.fragmentContainer, new DetailsFragment());
			mFragmentTrans.replace(R.id.fragmentNowPlaying, new NowPlayingFragment());
		}

		if (getIntent() != null) {
			String title = getIntent().getStringExtra("extra_string");
			getSupportActionBar().setTitle(title);	
		}
		mFragmentTrans.commit();
		setupNav();
	}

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

		// Opens MainActivity at the chosen tab as the root of a cleared task. A null drawer only
		// skips closing it.
		Intent startMainActivity = new Intent(this, MainActivity.class);
		startMainActivity.putExtra("go_to_tab", pos);
		startMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(startMainActivity);
		try {
			mDrawerLayout.closeDrawers();
		} catch (NullPointerException e) { }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.search_shortcut:
			Intent i = new Intent(this, SearchActivity.class);
			// Opens search on the song category. SearchActivity reads extra_int because this
			// intent is not a view link.
			i.putExtra("extra_int", Constants.SEARCH_TYPE_SONG);
			startActivity(i);
			break;
		default:
			// Unhandled items go to the superclass.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void setupToolbar() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_search);

		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
	}

	@Override
	public void onFavShortcutClicked(int tab) {

		// The tab argument is not used: MainActivity always opens on the favourites tab. CLEAR_TOP
		// removes activities above an existing MainActivity, and this screen then finishes.
		Intent intentFavShortcutSelected = new Intent(this, MainActivity.class);
		intentFavShortcutSelected.putExtra("go_to_tab", Constants.NAV_ITEM_FAVORITES);
		intentFavShortcutSelected.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentFavShortcutSelected.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentFavShortcutSelected);
		finish();
	}

	/**
	 * Clicks on recents and set-location do nothing on this screen.
	 */
	@Override
	public void onRecentsClicked() {
		
	}

	@Override
	public void onSetLocationClicked() {
		
	}

}
