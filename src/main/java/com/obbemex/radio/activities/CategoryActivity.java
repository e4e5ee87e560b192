/*
 * Shows a category screen: a CategoryFragment in the main container, a NowPlayingFragment beside
 * it, and a LeftPaneFragment when isDualPane is set, all placed by one transaction in onCreate.
 * Choosing a category in the left pane swaps in a new CategoryFragment carrying that index and
 * stores the same index in the launching intent. onSaveInstanceState copies that index so a
 * recreated activity can rebuild the title. Drawer items and the favorites shortcut leave by
 * starting MainActivity with a "go_to_tab" extra.
 */
package com.obbemex.radio.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.fragments.CategoryFragment;
import com.obbemex.radio.fragments.LeftPaneFragment;
import com.obbemex.radio.fragments.MusicFragment;
import com.obbemex.radio.fragments.NowPlayingFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryActivity extends BaseActivity
        implements MusicFragment.MusicFragmentInterface, LeftPaneFragment.LeftPaneFragmentInterface {

    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Only on API 21 and later; the flag is added before super.onCreate and setContentView
        // run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category);

        setupToolbar();

        fm = getSupportFragmentManager();

        // Every replace below goes into this single transaction, committed once after the optional
        // left pane is added.
        FragmentTransaction mFragmentTrans = fm.beginTransaction();

        // right pane fragment
        if(savedInstanceState == null) {
            // Only on first creation: after recreation the fragment manager restores these
            // fragments itself, and new instances here would replace the restored ones.
            mFragmentTrans.replace(R.id.fragmentContainer, new CategoryFragment());
            mFragmentTrans.replace(R.id.fragmentNowPlaying, new NowPlayingFragment());
        }else{
            // On recreation the title is rebuilt from "extra_int", which onCategorySelected writes
            // into this intent and onSaveInstanceState keeps, so it shows the last chosen category.
            if(getIntent() != null) {
                // The saved index picks an entry of this array, 0 when absent; an index of 2 gives
                // the third title, so the index must stay within the array's bounds.
                List<String> categoryList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.talk_category_list)));

                // extra
                int searchType = savedInstanceState.getInt("extra_int", 0);

                // set title
                getSupportActionBar().setTitle(categoryList.get(searchType));
            }
        }

        // left pane fragment
        if(isDualPane) {
            // Unlike the right pane this also runs on recreation, so a fresh LeftPaneFragment
            // replaces any restored one.
            mFragmentTrans.replace(R.id.fragmentLeftPane, new LeftPaneFragment());
        }

        mFragmentTrans.commit();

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
        // Clearing the task leaves MainActivity, opened on tab pos, as the only activity, so this
        // screen is gone from the back stack.
        startMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startMainActivity);

        // close drawer
        try {

            mDrawerLayout.closeDrawers();

        }catch (NullPointerException ne) {

        }

    }

    private void setupToolbar() {

        // toolbar
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar_search);

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Delivered by the up arrow enabled in setupToolbar; finishing returns to whatever
            // activity started this one.
            case android.R.id.home:     // up button

                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A process that dies loses what was written into the intent; the saved state keeps it.
        outState.putInt("extra_int", getIntent().getIntExtra("extra_int", 0));
    }

    @Override
    public void onFavShortcutClicked(int tab) {

        Intent intentFavShortcutSelected = new Intent(this, MainActivity.class);

        intentFavShortcutSelected.putExtra("go_to_tab", Constants.NAV_ITEM_FAVORITES);
        intentFavShortcutSelected.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP closes activities above an existing MainActivity in the task, and finish also
        // ends this one, so back does not return here.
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

    @Override
    public void onCategorySelected(int index) {

        // open the newly selected fragment
        FragmentTransaction ft = fm.beginTransaction();
        // Set before replace so the fade applies to this replacement.
        ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
        // Kept in the intent so onSaveInstanceState can copy it into the saved state.
        getIntent().putExtra("extra_int", index);

        // fragment with extra int
        Fragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        // Passed as arguments, which the framework keeps across recreation.
        bundle.putInt("extra_int", index);
        fragment.setArguments(bundle);

        ft.replace(com.obbemex.radio.R.id.fragmentContainer, fragment).commit();

    }

}
