/*
 * Builds the search side pane: a navigation menu whose four items each pick a search category.
 * Item titles are restyled in a bundled bold font at 1.2 times normal size. An initial category is
 * then selected from the hosting activity's intent. Every selection, whether initial or tapped,
 * goes through selectItem. It logs a screen view named after the matching search fragment class,
 * tells the host activity through LeftPaneSearchFragmentInterface and checks the menu item. The
 * host activity must implement that interface, or attaching fails.
 */
package com.obbemex.radio.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.misc.CustomTypefaceSpan;

public class LeftPaneSearchFragment extends BaseRegAnalyticsFragment
{
    /**
     * Host activity, set in onAttach; selectItem reports each chosen category index, 0 to 3, to
     * it.
     */
    private LeftPaneSearchFragmentInterface mListener;
    private Tracker t;
    private NavigationView navigationView;
    private String[] classNameArray;

    public interface LeftPaneSearchFragmentInterface
    {
        void onSearchCatSelected(int i);
    }

    @Override
    public String getScreenName()
    {
        return LeftPaneSearchFragment.class.getName();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // Fails at attach time with a message naming the missing interface, instead of failing
            // on the first selection.
            mListener = (LeftPaneSearchFragmentInterface) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement LeftPaneSearchFragmentInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_left_pane_search, parent, false);

        // The tracker and the class name array must be ready before setupNavigationView runs,
        // since it ends by calling selectItem, which reads both.
        t = ((MyApplication) getActivity().getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);

        // Entry i names the screen logged when category i is selected, so this order must match
        // the item order used in getMenuItemId.
        classNameArray = new String[] {SearchSongsFragment.class.getName(), SearchArtistsFragment.class.getName(),
                    SearchStationsFragment.class.getName(), SearchShowsFragment.class.getName()};

        setupNavigationView(v);

        return v;
    }

    private void setupNavigationView(View v)
    {
        navigationView = (NavigationView) v.findViewById(R.id.left_pane_search);

        Typeface myTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/Helvetica-Bold.ttf");

        Menu menu = navigationView.getMenu();

        for (int i = 0; i < menu.size(); i++)
        {
            SpannableString mNewTitle = new SpannableString(menu.getItem(i).getTitle());
            mNewTitle.setSpan(new CustomTypefaceSpan("", myTypeface), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mNewTitle.setSpan(new RelativeSizeSpan(1.2f), 0, mNewTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.getItem(i).setTitle(mNewTitle);
        }

        navigationView.setNavigationItemSelectedListener(new NavigationItemSelectedListener());

        int index = 0;

        // The initial category is the intent's "extra_int" value, defaulting to 0 for the first
        // item; selectItem only accepts 0 to 3.
        if (getActivity().getIntent() != null)
            index = getActivity().getIntent().getIntExtra("extra_int", 0);

        selectItem(index);
    }

    /**
     * position must be 0 to 3 because it indexes the four-entry classNameArray.
     */
    private void selectItem(int position)
    {
        t.setScreenName(classNameArray[position]);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        mListener.onSearchCatSelected(position);

        navigationView.setCheckedItem(getMenuItemId(position));
    }

    private int getMenuItemId(int position)
    {
        // Position 0, and any value without a case below, maps to the first menu item.
        int i = R.id.left_pane_item_1;

        switch (position)
        {
            case 1:
                i = R.id.left_pane_item_2;
                break;

            case 2:
                i = R.id.left_pane_item_3;
                break;

            case 3:
                i = R.id.left_pane_item_4;
                break;
        }

        return i;
    }

    private class NavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener
    {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem)
        {
            int id = menuItem.getItemId();

            // An item id with no case here selects nothing.
            switch (id)
            {
                case R.id.left_pane_item_1:
                    selectItem(0);
                    break;

                case R.id.left_pane_item_2:
                    selectItem(1);
                    break;

                case R.id.left_pane_item_3:
                    selectItem(2);
                    break;

                case R.id.left_pane_item_4:
                    selectItem(3);
                    break;
            }

            // The check mark is already set by selectItem, so NavigationView is not asked to mark
            // the item itself.
            return false;
        }
    }
}
