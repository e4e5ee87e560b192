/*
 * Lists saved recordings found in a "PlayTimeRadio" folder directly under the app's internal files
 * directory. onCreateView only prepares an empty vertical list and the empty-state text. Each
 * onResume rescans the folder and matches every file to a show or song record in the database,
 * using an id cut from the file name. Each match becomes a Recording, and the sorted list goes to
 * a fresh RecordingsAdapter, so the screen reflects files added or deleted while it was away.
 */
package com.obbemex.radio.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.RecordingsAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.misc.DividerItemDecoration;
import com.obbemex.radio.models.Recording;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.utils.ComparatorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordingsFragment extends BaseFragment {

	private static final int URL_LOADER = 0;
	private RecyclerView rvRecordings;
	private RecordingsAdapter recordingsAdapter;
	/**
	 * Created once per view and refilled in place on each resume; onResume's clear relies on it,
	 * so onCreateView must have run first.
	 */
	private List<Recording> recordingList;
	private TextView tvEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// Reuses the favorites layout; only its tv_empty text and rv_fav list are used here.
		View v = inflater.inflate(R.layout.fragment_favorites, parent, false);
		tvEmpty = (TextView) v.findViewById(R.id.tv_empty);
		tvEmpty.setText(getActivity().getString(R.string.no_recordings_found));

		recordingList = new ArrayList<>();

		rvRecordings = (RecyclerView) v
				.findViewById(R.id.rv_fav);

		rvRecordings.addItemDecoration(new DividerItemDecoration(
				getActivity(), LinearLayoutManager.VERTICAL));

		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(
				getActivity(), LinearLayoutManager.VERTICAL, false);
		rvRecordings.setLayoutManager(mLinearLayoutManager);

		return v;
	}


    @Override
    public void onResume() {
        super.onResume();

        File[] fileArray = getActivity().getFilesDir().listFiles();
        // Only direct children of the files directory are checked; fileDir stays null when no such
        // directory exists, which leaves the list empty.
        File fileDir = null;
        for(int i = 0 ; i < fileArray.length; i++) {
            if(fileArray[i].isDirectory() && fileArray[i].getName().equals("PlayTimeRadio")) {
                fileDir = fileArray[i];
            }
        }

        // Clearing before the scan keeps entries from doubling across resumes, and drops those
        // deleted since, even when no folder or file is left.
        recordingList.clear();
        // An empty folder is treated like a missing one; listFiles is called again on the next
        // line to get the entries themselves.
        if(fileDir != null && fileDir.listFiles().length > 0) {
            File[] recordArray = fileDir.listFiles();
            String fileLocation;
            String title;
            long dateAdded;
            long duration;

            for(int j = 0; j < recordArray.length; j++) {
                fileLocation = recordArray[j].getPath();
                title = recordArray[j].getName();
                dateAdded = recordArray[j].lastModified();
                // Derived from the file size in bytes, not from the audio: a 2,500,000-byte file
                // gives 2500.
                duration = recordArray[j].length()/1000;

                // Points at the same path, so the exists() check below confirms the file once
                // more, after the database lookup and just before it is added.
                File audioFile = new File(fileLocation);

                // Names containing "_SHOW_" are matched against shows and all others against
                // songs; the last argument of Recording records which.
                if(title.contains("_SHOW_")) {
                    // Show ids stay as text: the characters from index 12 up to the first ".ptr".
                    String id = title.substring(12,title.indexOf(".ptr"));
                    Show tempShow = null;
                    // A failed lookup is only logged; tempShow stays null and this file is
                    // skipped, while the scan goes on.
                    try {
                        tempShow = DbAdapter.getSingleInstance().fetchShowById(id);
                    } catch(Exception exc) {
                        exc.printStackTrace();
                    }
                    if(audioFile.exists() && tempShow != null) {
                        recordingList.add(new Recording(fileLocation,tempShow.getTitle(),tempShow.getArtiste(), dateAdded, duration, true));
                    }

                }
                else {
                    // Song names hold the id from index 7 up to ".ptr", and it must parse as an
                    // int; a NumberFormatException lands in the catch below, so such a file is
                    // skipped.
                    String id = title.substring(7,title.indexOf(".ptr"));
                    Song tempSong = null;
                    try {
                        tempSong = DbAdapter.getSingleInstance().fetchSongById(Integer.parseInt(id));
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    if(audioFile.exists() && tempSong != null) {
                        recordingList.add(new Recording(fileLocation,tempSong.getTitle(),tempSong.getArtiste(), dateAdded, duration,false));
                    }
                }
            }
        }


        // Set after the scan, so the empty text also shows when the folder exists but no file
        // matched a record.
        if (recordingList.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
        }

        // Sorted before the adapter is built; each resume replaces the old adapter with a new one
        // instead of notifying it.
        Collections.sort(recordingList, new ComparatorUtils.DateModifiedComparator());
        recordingsAdapter = new RecordingsAdapter(getActivity(), recordingList);
        rvRecordings.setAdapter(recordingsAdapter);
    }


	@Override
	public String getTitle() {
		return getResources().getString(R.string.nav_drawer_item_7);
	}

	@Override
	public boolean isShowFavShortcut() {
		return true;
	}

	@Override
	public int getSearchType() {
		// Searches started from this screen use the song search type.
		return Constants.SEARCH_TYPE_SONG;
	}

	@Override
	public String getScreenName() {
		return RecordingsFragment.class.getName();
	}

}
