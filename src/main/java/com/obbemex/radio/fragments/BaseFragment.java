/*
 * Common base for screens that have a favourites and search menu and report screen views.
 * Subclasses supply the title, whether the favourites shortcut shows, the search type and the
 * analytics screen name, and the base uses these across the lifecycle. onAttach requires the host
 * to implement MusicFragment.MusicFragmentInterface only when the shortcut is shown. onCreate gets
 * the app tracker that onStart uses, and onResume sets the action bar title.
 */
package com.obbemex.radio.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.SearchActivity;

public abstract class BaseFragment extends Fragment {
    /**
     * Stays null when isShowFavShortcut is false, which is why the menu handler checks it.
     */
    protected MusicFragment.MusicFragmentInterface mListener;
    private Tracker t;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // isShowFavShortcut runs here, before onCreate, so a subclass answer must not depend on
        // state set in onCreate.
        if(isShowFavShortcut()) {
            try {
                mListener = (MusicFragment.MusicFragmentInterface) context;
            } catch (ClassCastException e) {
                // Rethrown with the host's description so a wrong host class is named in the
                // error.
                throw new ClassCastException(context.toString()
                        + " must implement MusicFragmentInterface");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        // Set here for onStart, which runs after onCreate.
        t = ((MyApplication) getActivity().getApplication()).
                getTracker(MyApplication.TrackerName.APP_TRACKER);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_fav, menu);

        if(!isShowFavShortcut()) {
            menu.findItem(R.id.fav_shortcut).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.fav_shortcut:
                if (mListener != null) {
                    mListener.onFavShortcutClicked(getSearchType());
                }
                break;
            case R.id.search_shortcut:
                Intent i = new Intent(getActivity(), SearchActivity.class);
                // The search screen receives the subclass's search type as extra_int.
                i.putExtra("extra_int", getSearchType());
                startActivity(i);
                break;
            default:
                // Unhandled items return false so other handlers can still process them.
                return false;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        t.setScreenName(getScreenName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires an AppCompatActivity host that has a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getTitle());
    }

    public abstract String getTitle();
    public abstract boolean isShowFavShortcut();
    public abstract int getSearchType();
    public abstract String getScreenName();

}
