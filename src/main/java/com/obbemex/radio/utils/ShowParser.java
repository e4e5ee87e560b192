/*
 * Builds Show models from JSON: a list of shows from a "stations" array, or stream details from
 * the first entry of a "result" array. Both methods log and swallow per-entry JSON and
 * null-pointer errors. The list builder passes each field through replaceNull, so null or empty
 * text reaches the Show as the literal "null".
 */
package com.obbemex.radio.utils;

import com.obbemex.radio.models.Show;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowParser {

    public static List<Show> extractJsonToShows(String jsonp) {

        List<Show> showList = new ArrayList<Show> ();

        JSONArray stationsArray;

        try {

            JSONObject jObject = new JSONObject(jsonp);
            stationsArray = jObject.getJSONArray("stations");     //Returns JSONArray object of 'stations' attributes

        } catch (JSONException ex) {

            // A parse failure returns Collections.emptyList(), which is immutable, while success
            // returns an ArrayList. Callers that add to the result must allow for both.
            showList =  Collections.emptyList();
            return showList;

        }

        if (stationsArray != null && stationsArray.length() > 0) {
        	
            for (int i=0;i<stationsArray.length();i++) {

                try {

                    JSONObject jsObject = (JSONObject) stationsArray.get(i);

                    // A missing key throws NullPointerException here, caught below, so that show
                    // is skipped and the loop continues with the next one.
                    String showGenre = jsObject.opt("showgenre").toString();
                    String showId = jsObject.opt("showid").toString();
                    String showName = jsObject.opt("showname").toString();
                    String imageUrl = jsObject.opt("imageurl").toString();

                    showGenre = replaceNull(showGenre);
                    showId = replaceNull(showId);
                    showName = replaceNull(showName);
                    imageUrl = replaceNull(imageUrl);
                    
                    // The two empty strings and the true flag are the same for every show built
                    // from this array.
                    Show show = new Show(showId, showGenre, showName, imageUrl, "", "", true);

                    showList.add(show);

                } catch (JSONException e) {

                    e.printStackTrace();

                } catch (NullPointerException e) {

                    e.printStackTrace();

                }
                
            }
            
        }

        return showList;

    }

    /**
     * An empty "result" array makes get(0) throw JSONException, which is caught, so a blank Show
     * is returned.
     */
    public static Show extractJsonToShow(String jsonp) {

        JSONArray resultArray;
        Show show = new Show();

        try {

            JSONObject jObject = new JSONObject(jsonp);
            resultArray = jObject.getJSONArray("result"); // Returns JSONArray object of 'result' attributes

            if (resultArray == null) {
            	
            	return show;
            	
            }

        } catch (JSONException e) {
        	
        	return show;
            
        }

        try {

                JSONObject jsObject = (JSONObject) resultArray.get(0);  // Only the first result is used

                // All three fields are read before any setter, so one missing key leaves the Show
                // entirely unset.
                String url = jsObject.opt("url").toString();
                String encoding = jsObject.opt("encoding").toString();
                String callSign = jsObject.opt("callsign").toString();

                show.setEncoding(encoding);
                show.setCallSign(callSign);
                show.setStreamUrl(url);

        } catch (JSONException e) {

            e.printStackTrace();

        } catch (NullPointerException e) {

            e.printStackTrace();

        }

        return show;

    }

    /**
     * Unlike the ImageParser helper of the same name, this version only substitutes "null" and
     * leaves backslashes as they are.
     */
    private static String replaceNull(String tempString) {

        if (tempString == null || tempString.equals(""))
            tempString = "null";

        return tempString;

    }
    
}
