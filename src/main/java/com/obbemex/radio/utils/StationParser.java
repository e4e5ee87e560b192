/*
 * Turns JSON text from a station lookup into lists of Station objects, in two shapes.
 * extractJsonToLocalRadio reads the entries under result[0].stations and keeps every acceptable
 * one, with its image URL and genre. extractJsonToStations reads the entries of result directly,
 * with a stream URL, and returns at most one. Both drop an entry whose station_id string appears
 * in Constants.FORBIDDEN_STATIONS. Both skip an entry that fails to parse while keeping the rest,
 * and return an immutable empty list when the top-level structure cannot be read.
 */
package com.obbemex.radio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obbemex.radio.Constants;
import com.obbemex.radio.models.Station;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationParser {
    
    /**
     * Expects {"result":[{"stations":[...]}]}, and only the first element of result is read.
     * Non-JSON text, a missing key or an empty result array throws JSONException before the loop,
     * which ends in an empty list.
     */
    public static List<Station> extractJsonToLocalRadio(String response) {
        List<Station> radios = new ArrayList<Station>();
        // Matching is by exact string equality on the raw station_id, so "0042" would not match a
        // forbidden entry "42".
        List<String> forbiddenStationIds = Arrays.asList(Constants.FORBIDDEN_STATIONS);
        
        try {
            JSONArray jsResultsArray = new JSONObject(response).getJSONArray("result");
            JSONObject jsObject = (JSONObject) jsResultsArray.get(0);
            JSONArray jsStations = jsObject.getJSONArray("stations");
            if (jsStations == null) {
                return radios;
            }
            for (int i = 0; i < jsStations.length(); i++) {
                try {
                    JSONObject jsStation = (JSONObject) jsStations.get(i);
                    // opt returns null for a missing key, so toString then throws
                    // NullPointerException; the inner catch turns that into skipping only this
                    // station.
                    String imageUrl = jsStation.opt("imageurl").toString();
                    String encoding = jsStation.opt("encoding").toString();
                    String callSign = jsStation.opt("callsign").toString();
                    String websiteUrl = jsStation.opt("websiteurl").toString();
                    String stationId = jsStation.opt("station_id").toString();
                    String genre = jsStation.opt("genre").toString();
                    
                    long id = 0;
                    if (stationId != null) {
                        // station_id must be a decimal number within long range, or
                        // NumberFormatException drops just this station.
                        id = Long.parseLong(stationId);
                    }
                    Station r = new Station();
                    r.setCallSign(callSign);
                    r.setEncoding(encoding);
                    r.setImageUrl(imageUrl);
                    r.setWebsiteUrl(websiteUrl);
                    r.setStationId(id);
                    r.setGenre(genre);
                    // The Station is built before this check, so a forbidden entry must still
                    // parse fully and is then silently left out.
                    if (!forbiddenStationIds.contains(stationId)) {
                        radios.add(r);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (NullPointerException | NumberFormatException ne) {
                    ne.printStackTrace();
                }
            }// close jsStations loop
        } catch (JSONException e1) {
            // This list is immutable, unlike the ArrayList returned on success, so a caller that
            // adds to it gets UnsupportedOperationException.
            radios = Collections.emptyList();
        }
        return radios;
    }
    
    /**
     * Reads the expanded-search flag from the default shared preferences, defaulting to false, and
     * expects each element of result to be a station object itself.
     */
    public static List<Station> extractJsonToStations(String response, Context context) {
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isExpanded = sp.getBoolean("sp_expanded_station_search", false);
        List<Station> radios = new ArrayList<Station>();
        List<String> forbiddenStationIds = Arrays.asList(Constants.FORBIDDEN_STATIONS);
       
        try {
            JSONArray jsResultsArray = new JSONObject(response).getJSONArray("result");
            if (jsResultsArray == null) {
                return radios;
            }
            // keep only the first acceptable station
            for (int i = 0; i < jsResultsArray.length(); i++) {
                try {
                    JSONObject jsObject = (JSONObject) jsResultsArray.get(i);
                    String url = jsObject.opt("url").toString();
                    String encoding = jsObject.opt("encoding").toString();
                    String callSign = jsObject.opt("callsign").toString();
                    String websiteUrl = jsObject.opt("websiteurl").toString();
                    String stationId = jsObject.opt("station_id").toString();
                    long id = 0;
                    if (stationId != null) {
                        id = Long.parseLong(stationId);
                    }
                    Station r = new Station();
                    r.setCallSign(callSign);
                    r.setEncoding(encoding);
                    r.setStreamUrl(url);
                    r.setWebsiteUrl(websiteUrl);
                    r.setStationId(id);
                    if (!forbiddenStationIds.contains(stationId)) {
                        // With the flag off, call signs containing "laut.fm" in any case are
                        // skipped. For example, "Rock LAUT.FM" lowercases to "rock laut.fm" and is
                        // passed over for the next entry. With the flag on, the first
                        // non-forbidden entry is taken.
                        if (isExpanded || (!isExpanded && !callSign.toLowerCase().contains("laut.fm"))) {
                            radios.add(r);
                            break;
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (NullPointerException | NumberFormatException ne) {
                    ne.printStackTrace();
                }
            }
        } catch (JSONException e1) {
            // If result is missing or the text is not JSON, no station is returned, and the
            // immutable empty list is returned instead.
            radios = Collections.emptyList();
        }
        return radios;
    }
}
