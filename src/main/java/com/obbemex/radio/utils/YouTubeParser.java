/*
 * Pulls the first entry of a YouTube search JSON response into a Song: video id, title, channel
 * name and medium thumbnail URL. Callers get three distinct outcomes: null for unreadable input,
 * an empty Song when there are no items, or a filled Song.
 */
package com.obbemex.radio.utils;

import com.obbemex.radio.models.Song;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeParser {
    
    public static Song extractJsonToVidId(String response) {
        Song s = new Song();
        JSONArray jsResults;
        try {
            jsResults = new JSONObject(response).getJSONArray("items");
        } catch (JSONException e) {
            // Returning null here, rather than an empty Song, lets callers tell unparseable text
            // apart from a search with no results.
            return null;
        }
        if (jsResults != null && jsResults.length() > 0) {
            try {
                JSONObject jsObject = (JSONObject) jsResults.get(0);
                JSONObject jsId = jsObject.getJSONObject("id");
                
                String vid = jsId.opt("videoId").toString();
                // The stream URL field receives the bare video id, not a full playback URL.
                s.setStreamUrl(vid);
                
                JSONObject jsSnippet = jsObject.getJSONObject("snippet");
                // title
                String title = jsSnippet.opt("title").toString();
                s.setTitle(title);
                // channel title used as artist name
                String artist = jsSnippet.opt("channelTitle").toString();
                s.setArtiste(artist);
                // medium thumbnail
                JSONObject jsThumbnails = jsSnippet.getJSONObject("thumbnails");
                JSONObject jsMedium = jsThumbnails.getJSONObject("medium");
                String imgUrl = jsMedium.opt("url").toString();
                s.setImageUrl(imgUrl);
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing id, snippet, thumbnails or medium object throws, and a fresh Song
                // replaces the partly filled one, so no half-set fields leak out.
                s = new Song();
            }
        }
        return s;
    }
}
