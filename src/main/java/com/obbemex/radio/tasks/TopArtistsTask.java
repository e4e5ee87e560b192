/*
 * Fetches a top-artist chart for one genre, stores the artists locally, and hands them to the list
 * view and the event bus. The caller's list is emptied in onPreExecute and refilled in
 * onPostExecute, so the adapter shows nothing while loading. doInBackground maps the genre name to
 * a query, downloads and parses the chart, drops duplicates and shuffles the order. onPostExecute
 * gives each artist a database id, reusing stored ids and image URLs, then records the list under
 * its genre in the TOP_ARTISTS event.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.MainPageItem;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.TopArtistsEvent;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

public class TopArtistsTask extends AsyncTask<String, Artist, List<Artist>> {
	private List<Artist> artistResultList;
	private RecyclerView.Adapter artistAdapter;
	private int genreType;
	private ProgressBar pb;
	private MainPageItem mainPageItem;
	/**
	 * Filled by the application's injector in the constructor, and read in onPostExecute.
	 */
	@Inject
	BusProvider busProvider;

	public TopArtistsTask(Context context, List<Artist> artistList, 
			RecyclerView.Adapter artistAdapter, int genreType, ProgressBar pb,
			MainPageItem mainPageItem) {
		this.artistResultList = artistList;
		this.artistAdapter = artistAdapter;
		this.genreType = genreType;
		this.pb = pb;
		this.mainPageItem = mainPageItem;
		
		((MyApplication) context.getApplicationContext()).inject(this);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (pb != null) {
			pb.setVisibility(View.VISIBLE);
		}
		// Clearing and notifying here empties the visible list until the new result arrives.
		artistResultList.clear();
		artistAdapter.notifyDataSetChanged();
		
		if (mainPageItem != null) {
			mainPageItem.setIsLoadFinish(false);
		}
	}

	/**
	 * Maps "pop" in any case to "Hit+Music" and "all music" to "Music". Other names get '+' for
	 * spaces and %27 for apostrophes, so "Rock 'n' Roll" becomes "Rock+%27n%27+Roll".
	 */
	protected List<Artist> doInBackground(String... sText) {
		List<Artist> artistList;
		String query = sText[0];
		
		if (query.toLowerCase().equals("pop")) {
			query = "Hit+Music";
		} else if (query.toLowerCase().equals("all music")) {
			query = "Music";
		} else {
			query = sText[0].replaceAll(" ", "+").replaceAll("'", "%27");
		}
		
		String searchUrl = String.format(
				"http://api.dar.fm/topsongs.php?q=%1$s&beststation=1&callback=json&intl=1&page_size=30&partner_token=%2$s",
				query, "YOUR_PARTNER_TOKEN");
		System.out.println("searchQuery=" + query);
		
		try {
			if (isCancelled()) {
				artistList = new ArrayList<Artist>();
			} else {
				URL mUrl = new URL(searchUrl);
				HttpURLConnection connection = (HttpURLConnection) mUrl
						.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				connection.setRequestProperty("Connection", "close");
				connection.setInstanceFollowRedirects(true);
				connection.setUseCaches(false);
				connection.connect();

				InputStream in = connection.getInputStream();
				String jsonp = ConnectionUtils.inputStreamToString(in);
				
				artistList = PlaylistParser.extractJsonToTopArtistList(jsonp);
				artistList = CommonTaskUtils.removeDuplicateArtists(artistList);
				
				// Seeding from nanoTime gives a different order on each run of the same chart.
				long seed = System.nanoTime();
				Collections.shuffle(artistList, new Random(seed));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failure and cancellation both return an empty list, so onPostExecute still ends the
			// loading state.
			artistList = new ArrayList<Artist>();
		}

		return artistList;
	}

	protected void onPostExecute(List<Artist> result) {
		super.onPostExecute(result);

		if (pb != null) pb.setVisibility(View.GONE);
		
		if (mainPageItem != null) {
			// This is the same list the loop below changes, so the ids it assigns appear in the
			// main page item too.
			mainPageItem.setItemsList((ArrayList) result);
			mainPageItem.setIsLoadFinish(true);
		}
		
		// Runs one database lookup per artist on the UI thread. A new name is inserted and its row
		// id narrowed to int. A known name reuses the stored id and, when non-empty, the stored
		// image URL instead of the fetched one.
		for (Artist artist : result) {
			Artist tempArtist = DbAdapter.getSingleInstance().fetchArtistByName(
					artist.getArtiste());
			if (tempArtist == null) {
				int artistId = (int) DbAdapter.getSingleInstance()
						.insertArtist(artist.getArtiste(), artist.getImageUrl());
				artist.setId(artistId);
			} else {
				artist.setId(tempArtist.getId());
				if (tempArtist.getImageUrl() != null
						&& !tempArtist.getImageUrl().equals("")) {
					artist.setImageUrl(tempArtist.getImageUrl());
				}
			}
		}

		// publish to TopArtistsEvent
		TopArtistsEvent topArtistsEvent =  (TopArtistsEvent) busProvider
				.getEvent(BusEvent.EventType.TOP_ARTISTS);
		HashMap<Integer, List<Artist>> topArtistsMap = topArtistsEvent.getData();
		// Replaces any earlier list for this genre in the shared event map.
		topArtistsMap.put(genreType, result);
		topArtistsEvent.setData(topArtistsMap);
		
		artistResultList.clear();
		artistResultList.addAll(result);
		artistAdapter.notifyDataSetChanged();
	}

}
