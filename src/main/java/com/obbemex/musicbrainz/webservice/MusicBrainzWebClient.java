/*
 * Implements the MusicBrainz queries by building a path under the ws/2 root, fetching it with
 * HttpURLConnection and parsing the JSON reply with org.json. Every public method hands its path
 * and query to get, which appends the JSON format parameter, sends the user agent and returns the
 * parsed object; the private parse helpers then turn arrays into data objects. A missing array
 * gives an empty list, and network or JSON failures reach callers as IOException.
 */
package com.obbemex.musicbrainz.webservice;

import com.obbemex.musicbrainz.MusicBrainz;
import com.obbemex.musicbrainz.data.Artist;
import com.obbemex.musicbrainz.data.ArtistSearchResult;
import com.obbemex.musicbrainz.data.Release;
import com.obbemex.musicbrainz.data.ReleaseGroupInfo;
import com.obbemex.musicbrainz.data.ReleaseInfo;
import com.obbemex.musicbrainz.data.Track;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls the MusicBrainz web service (version 2, JSON) and parses its answers.
 */
public class MusicBrainzWebClient implements MusicBrainz {

    private static final String HOST = "musicbrainz.org";
    /**
     * Every query passed to get already contains a question mark, so get can append its own
     * parameter with an ampersand.
     */
    private static final String WEB_SERVICE = "https://" + HOST + "/ws/2/";

    /**
     * Sent as the User-Agent header of every request.
     */
    private String userAgent;

    public MusicBrainzWebClient(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public List<ArtistSearchResult> searchArtist(String searchTerm) throws IOException {
        // For example the term "a b" is encoded as "a+b", giving the request
        // artist?query=a+b&fmt=json under the service root.
        JSONArray artists = get("artist?query=" + encode(searchTerm)).optJSONArray("artists");
        List<ArtistSearchResult> results = new ArrayList<>();
        for (int i = 0; artists != null && i < artists.length(); i++) {
            results.add(new ArtistSearchResult(artists.optJSONObject(i).optString("id")));
        }
        return results;
    }

    @Override
    public Artist lookupArtist(String mbid) throws IOException {
        JSONObject artist = get("artist/" + encode(mbid) + "?inc=release-groups");
        return new Artist(parseReleaseGroups(artist.optJSONArray("release-groups")));
    }

    @Override
    public List<ReleaseInfo> browseReleases(String releaseGroupMbid) throws IOException {
        return parseReleases(get("release?release-group=" + encode(releaseGroupMbid)).optJSONArray("releases"));
    }

    @Override
    public Release lookupRelease(String mbid) throws IOException {
        // Asks for recordings and artist credits to be included, so the reply carries the media
        // with their tracks and the credit array read below.
        JSONObject release = get("release/" + encode(mbid) + "?inc=recordings+artist-credits");

        List<String> artists = new ArrayList<>();
        JSONArray credits = release.optJSONArray("artist-credit");
        for (int i = 0; credits != null && i < credits.length(); i++) {
            artists.add(credits.optJSONObject(i).optString("name"));
        }

        List<Track> tracks = new ArrayList<>();
        JSONArray media = release.optJSONArray("media");
        // Tracks of all media are flattened into one list, medium by medium, in the order the
        // reply gives them.
        for (int i = 0; media != null && i < media.length(); i++) {
            JSONArray mediumTracks = media.optJSONObject(i).optJSONArray("tracks");
            for (int j = 0; mediumTracks != null && j < mediumTracks.length(); j++) {
                tracks.add(new Track(mediumTracks.optJSONObject(j).optString("title")));
            }
        }

        return new Release(release.optString("title"), tracks, artists);
    }

    @Override
    public List<ReleaseGroupInfo> searchReleaseGroup(String searchTerm) throws IOException {
        return parseReleaseGroups(get("release-group?query=" + encode(searchTerm)).optJSONArray("release-groups"));
    }

    @Override
    public List<ReleaseInfo> searchRelease(String searchTerm) throws IOException {
        return parseReleases(get("release?query=" + encode(searchTerm)).optJSONArray("releases"));
    }

    private List<ReleaseGroupInfo> parseReleaseGroups(JSONArray groups) {
        List<ReleaseGroupInfo> results = new ArrayList<>();
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            // isNull is true for a missing key or a JSON null, and both give a null type instead
            // of text.
            String type = group.isNull("primary-type") ? null : group.optString("primary-type");
            String date = group.optString("first-release-date");
            // For "1997-05-21" or "1997" the year is "1997"; a missing date reads as "" and gives
            // "", as does any date under four characters.
            String year = date.length() >= 4 ? date.substring(0, 4) : "";
            results.add(new ReleaseGroupInfo(group.optString("id"), group.optString("title"), type, year));
        }
        return results;
    }

    private List<ReleaseInfo> parseReleases(JSONArray releases) {
        List<ReleaseInfo> results = new ArrayList<>();
        for (int i = 0; releases != null && i < releases.length(); i++) {
            results.add(new ReleaseInfo(releases.optJSONObject(i).optString("id")));
        }
        return results;
    }

    private String encode(String value) throws IOException {
        // UnsupportedEncodingException is an IOException, which is why this helper declares
        // IOException.
        return URLEncoder.encode(value, "UTF-8");
    }

    private JSONObject get(String query) throws IOException {
        URL url = new URL(WEB_SERVICE + query + "&fmt=json");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        try {
            // For an error status getInputStream throws an IOException, which passes through the
            // finally block and its disconnect to the caller.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // The whole body is buffered before decoding, so a multi-byte UTF-8 character split
            // across two reads is still decoded intact.
            return new JSONObject(out.toString("UTF-8"));
        } catch (JSONException e) {
            // Wrapping the parse failure keeps IOException the only checked exception callers have
            // to handle.
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }

}
