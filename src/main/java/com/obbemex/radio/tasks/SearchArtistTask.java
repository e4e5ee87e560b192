/*
 * Searches a remote song index for a query and turns the matching songs into a list of artists,
 * each with a song count, shown through a results adapter. onPreExecute empties the caller's list
 * and refreshes the adapter so old results disappear at once. doInBackground fetches and parses
 * one page of songs and reduces them in removeDuplicates. onPostExecute puts the result into the
 * same list and shows a toast when nothing came back. The caller's list is shared with the adapter
 * and is cleared and refilled in place.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obbemex.radio.R;
import com.obbemex.radio.adapters.SearchArtistsResultsAdapter;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ComparatorUtils;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.PlaylistParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class SearchArtistTask extends AsyncTask<String, Void, List<Artist>> {
	
	private Context context;
	private List<Artist> artistResultList;
	private SearchArtistsResultsAdapter searchResultsAdapter;
    private ProgressBar pbLoading;

	public SearchArtistTask(Context context, List<Artist> artistResultList, SearchArtistsResultsAdapter searchResultsAdapter, ProgressBar pbLoading) {
		this.context = context;
		this.artistResultList = artistResultList;
		this.searchResultsAdapter = searchResultsAdapter;
        this.pbLoading = pbLoading;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
        if (pbLoading != null) {
		    pbLoading.setVisibility(View.VISIBLE);
        }
		artistResultList.clear();
		searchResultsAdapter.notifyDataSetChanged();
	}

	@Override
	protected List<Artist> doInBackground(String... sText) {
		List<Artist> retList;
		try {
            // Cancellation is checked once before the request; a cancel after this point does not
            // stop the download.
            if (!isCancelled()) {
                String query = URLEncoder.encode(sText[0], "UTF-8");
                String url = String.format("http://api.dar.fm/playlist.php?q=%1$s&callback=json&index=song&intl=1&page_size=100&partner_token=%2$s",
                        query, "YOUR_PARTNER_TOKEN");
                System.out.println("query="+query);
                URL mUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setRequestProperty("Connection", "close");
                connection.setInstanceFollowRedirects(true);
                connection.setUseCaches(false);
                connection.connect();
                InputStream in = connection.getInputStream();

                String jsonp = ConnectionUtils.inputStreamToString(in);
                List<Song> tempList = PlaylistParser.extractJsonToSongList(jsonp, context);
                // Parsing and grouping run here on the background thread, so only the final artist
                // list reaches the UI thread.
                retList = removeDuplicates(tempList);
            } else {
                retList = Collections.emptyList();
            }
		} catch (Exception e) {
			// Network, parse or null-field errors all end as an empty list, which onPostExecute
			// reports with the no-artists toast, the same as a search with no hits.
			e.printStackTrace();
			retList = Collections.emptyList();
		}
		return retList;
	}

	@Override
	protected void onPostExecute(List<Artist> result) {
		super.onPostExecute(result);
        if (pbLoading != null) {
            pbLoading.setVisibility(View.GONE);
        }

		artistResultList.clear();
		artistResultList.addAll(result);
		searchResultsAdapter.genRandomNum();
		searchResultsAdapter.notifyDataSetChanged();

        if (result.size() < 1) {
            Toast.makeText(context, context.getResources().getString(R.string.no_artists_found), Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Collapses songs whose titles match, ignoring case, after every character other than ASCII
	 * letters, digits and spaces is dropped, then counts the kept songs per cleaned artist name.
	 * For example, 'Hello!' and 'hello' plus 'Skyfall', all by one artist, keep two songs and give
	 * that artist a count of 2. The first of the matching songs in input order is the one kept.
	 */
	private List<Artist> removeDuplicates(List<Song> songList) {
		Map<String, Integer> numArtistSongs = new HashMap<String, Integer>();

        // TreeSet equality comes only from this comparator, so songs by different artists with the
        // same cleaned title still count as one, and iteration follows cleaned-title order.
        SortedSet<Song> songs = new TreeSet<Song>(
            new Comparator<Song>() {
                public int compare(Song arg0, Song arg1) {
                    return arg0.getTitle().replaceAll("[^A-Za-z0-9 ]", "").compareToIgnoreCase(arg1.getTitle().replaceAll("[^A-Za-z0-9 ]", ""));
                }
            }
        );
        String artistName;
        for (Song song : songList) {
            // add returns false for a title already present, so only kept songs raise a count.
            if (songs.add(song)) {
                artistName = song.getArtiste().replaceAll("[^A-Za-z0-9 ]", "");
                if (numArtistSongs.get(artistName) == null) {
                    numArtistSongs.put(artistName, 1);
                } else {
                    int count = numArtistSongs.get(artistName);
                    numArtistSongs.put(artistName, ++count);
                }
            }
        }

        // Holds one Artist per kept song, so an artist can appear several times until
        // removeDuplicateArtists runs; the input size is an upper bound on the needed capacity.
        List<Artist> resultList = new ArrayList<Artist>(songList.size());
        Artist artist;
        for (Song song : songs) {
            artist = new Artist();
            artistName = song.getArtiste().replaceAll("[^A-Za-z0-9 ]", "");
            artist.setArtiste(artistName);
            // Looks up the same cleaned name that was used when counting, so the key is always
            // present.
            artist.setNumSongs(numArtistSongs.get(artistName));
            resultList.add(artist);
        }

        // Remove artists that share the same name
        resultList = CommonTaskUtils.removeDuplicateArtists(resultList);
        // Sorting comes after the name-based merge; the counts it uses are the ones taken from the
        // map above.
        Collections.sort(resultList, new ComparatorUtils.NumSongsComparator());
        return resultList;
	}
}
