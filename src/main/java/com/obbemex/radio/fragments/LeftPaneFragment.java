/*
 * Shows the talk show categories as a vertical list and forwards the tapped position to the host
 * activity. The categories come from the activity's launch intent when it carries them. Otherwise
 * they are built from a string resource, with each show count taken from the database. onAttach
 * requires the host to implement LeftPaneFragmentInterface before any selection can be forwarded.
 */
package com.obbemex.radio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.TalkCategoryAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.ShowCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LeftPaneFragmentInterface} interface
 * to handle interaction events.
 */
public class LeftPaneFragment extends BaseRegAnalyticsFragment
        implements TalkCategoryAdapter.TalkCategoryAdapterInterface {

    /**
     * Host activity, set in onAttach; category selections are passed on to it.
     */
    private LeftPaneFragmentInterface mListener;
    private ArrayList<ShowCategory> categoryList;


    public LeftPaneFragment() {
        // Required empty public constructor

    }

    @Override
    public void onShowCategoryItemSelected(int pos) {
        // Passes the adapter position through unchanged, so positions follow the order of
        // categoryList.
        mListener.onCategorySelected(pos);
    }

    @Override
    public String getScreenName() {
        return LeftPaneFragment.class.getName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Rethrowing with the host's name makes a host without the interface fail at attach
            // time with a clear message, rather than on the first tap.
            mListener = (LeftPaneFragmentInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement LeftPaneFragmentInterface");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_artist_songs, parent, false);

        // getParcelableArrayListExtra returns null when the extra is absent, which triggers the
        // fallback built from resources below.
        if (getActivity().getIntent() != null)
            categoryList = getActivity().getIntent().
                    getParcelableArrayListExtra("show_category_array");


        if (categoryList == null)
            setupCatList();

        RecyclerView rvCategories = (RecyclerView) v.findViewById(R.id.rv_artist_songs);
        rvCategories.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvCategories.setLayoutManager(mLayoutManager);

        TalkCategoryAdapter categoryAdapter = new TalkCategoryAdapter(getActivity(),
                categoryList, 2, this);
        rvCategories.setAdapter(categoryAdapter);

        return v;
    }


    private void setupCatList() {
        List<String> catList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.talk_category_list)));
        categoryList = new ArrayList<>(catList.size());

        for (int i = 0; i < catList.size(); i++) {
            String cat;
            // For the category at TALK_CATEGORY_ANE the database is queried with "ACE" instead of
            // the resource label, while the displayed name still comes from the resource.
            if (i == Constants.TALK_CATEGORY_ANE)
                cat = "ACE";
            else
                cat = catList.get(i);

            List<Show> tempList = DbAdapter.getSingleInstance().fetchShowListByGenre(cat);
            // The count starts at 0 and stays 0 when the query returns null; an empty list also
            // gives 0.
            ShowCategory showCategory = new ShowCategory(catList.get(i), 0);
            if (tempList != null)
                showCategory.setNumShows(tempList.size());

            categoryList.add(showCategory);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface LeftPaneFragmentInterface {
        /**
         * Receives the position of the selected category within the list.
         */
        void onCategorySelected(int position);
    }


}
