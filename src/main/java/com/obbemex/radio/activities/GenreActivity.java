/*
 * Shows a genre screen: a GenreFragment in the main container and a NowPlayingFragment, placed on
 * first creation, with the toolbar title taken from the launching intent's "extra_string". The
 * toolbar offers up navigation, which finishes this activity, and a search item that opens
 * SearchActivity for songs. Drawer items and the favorites shortcut start MainActivity with a
 * "go_to_tab" extra.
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
import com.obbemex.radio.fragments.GenreFragment;
import com.obbemex.radio.fragments.MusicFragment;
import com.obbemex.radio.fragments.NowPlayingFragment;

public class GenreActivity extends BaseActivity implements MusicFragment.MusicFragmentInterface {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Only on API 21 and later; added before super.onCreate and the layout are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_all);

        setupToolbar();

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction mFragmentTrans = fm.beginTransaction();

        // right pane fragment
        if(savedInstanceState == null) {
            // Skipped on recreation, when the fragment manager restores both fragments itself; the
            // transaction is then committed empty.
            mFragmentTrans.replace(R.id.fragmentContainer, new GenreFragment());
            mFragmentTrans.replace(R.id.fragmentNowPlaying, new NowPlayingFragment());
        }

        mFragmentTrans.commit();

        // set title
        if(getIntent() != null) {

            // extra
            String title = getIntent().getStringExtra("extra_string");

            // set title
            getSupportActionBar().setTitle(title);

        }

        setupNav();
    }


    @Override
    public Toolbar getToolbar() { return null; }

    @Override
    public boolean isShowHamburger() { return false; }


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

        // go to main activity
        Intent startMainActivity = new Intent(this, MainActivity.class);
        startMainActivity.putExtra("go_to_tab", pos);
        // Clearing the task leaves MainActivity, opened on tab pos, as the only activity.
        startMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startMainActivity);

        // close drawer
        try {

            mDrawerLayout.closeDrawers();

        }catch (NullPointerException ne) {

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the search_shortcut item handled in onOptionsItemSelected; returning true shows the
        // menu.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.search_shortcut:

                Intent i = new Intent(this, SearchActivity.class);
                // The same "extra_int" key that CategoryActivity uses for a category index carries
                // the search type here.
                i.putExtra("extra_int", Constants.SEARCH_TYPE_SONG);
                startActivity(i);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupToolbar() {

        // toolbar
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar_search);

        setSupportActionBar(mToolbar);

        // Shows the title set in onCreate and the up arrow, which arrives as android.R.id.home.
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onFavShortcutClicked(int tab) {

        Intent intentFavShortcutSelected = new Intent(this, MainActivity.class);

        intentFavShortcutSelected.putExtra("go_to_tab", Constants.NAV_ITEM_FAVORITES);
        intentFavShortcutSelected.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP closes activities above an existing MainActivity in the task, and finish ends
        // this one.
        intentFavShortcutSelected.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentFavShortcutSelected);
        finish();
    }

    @Override
    public void onSetLocationClicked() {

    }

    @Override
    public void onRecentsClicked() {

    }

}
