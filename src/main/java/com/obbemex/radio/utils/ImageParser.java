/*
 * Turns JSON responses into an album-art URL, Station details or a Show. Each method parses its
 * input afresh, starts from an empty string or a new model, and returns that untouched when the
 * top-level parse fails. Outside the radio-show builder, a missing key makes opt(...).toString()
 * throw NullPointerException, which the catch blocks log, so callers get partly or wholly unset
 * results instead of an exception. The two Show builders pass their strings through replaceNull
 * before storing them.
 */
package com.obbemex.radio.utils;

import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Station;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageParser {

    /**
     * Walks every "result" entry and overwrites imageUrl on each match, so the last qualifying
     * entry wins; e.g. with three entries where only the first and third qualify, the third's
     * "arturl" is returned. An empty string comes back when parsing fails, the array is empty or
     * nothing qualifies.
     */
    public static String extractJsonToAlbumArt(String jsonp) {

        String imageUrl = "";
        JSONArray resultArray;

        try {

            JSONObject jObject = new JSONObject(jsonp);
            resultArray = jObject.getJSONArray("result"); // Returns JSONArray object of 'result' attributes

        } catch (JSONException ex) {

            return imageUrl;

        }

        if (resultArray != null && resultArray.length() > 0) {

            final int SIZE = resultArray.length();

            for (int i=0;i<SIZE;i++) {

                try {

                    JSONObject jsObject = (JSONObject) resultArray.get(i);
                    // A missing "artist" key makes opt return null and toString throw; the catch
                    // below skips this entry and keeps any URL already found.
                    String artist = jsObject.opt("artist").toString();

                    // An entry is ignored when TextUtils.checkNull returns true for its artist or
                    // when the artist equals the excluded literal.
                    if (!TextUtils.checkNull(artist) && !artist.equals("OnRad.io")) {             //Skip the variables if its null

                        imageUrl = jsObject.opt("arturl").toString();

                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                } catch (NullPointerException e) {

                    e.printStackTrace();

                }

            }

        }

        return imageUrl;

    }

    /**
     * Reads only result[0].stations[0]; an empty "result" array makes get(0) throw JSONException,
     * which returns the blank Station.
     */
    public static Station extractJsonToStationInfo(String jsonp) {


        Station station = new Station();
        JSONArray jsonArray;

        try {

            JSONObject jObject = new JSONObject(jsonp);
            jsonArray = jObject.getJSONArray("result"); // Returns JSONArray object of 'result' attributes

        } catch (JSONException ex) {

            return station;

        }

        final JSONArray stationArray;

        try {

            JSONObject jsObject2 = (JSONObject) jsonArray.get(0);

            stationArray = jsObject2.getJSONArray("stations");

        } catch (JSONException e) {

            e.printStackTrace();

            return station;

        }

        if (stationArray != null && stationArray.length() > 0) {

            try {

                JSONObject jsObject = (JSONObject) stationArray.get(0);

                // All four fields are read before any setter runs, so one missing key leaves the
                // Station completely unset rather than half filled.
                String artUrl = jsObject.opt("imageurl").toString();
                String slogan = jsObject.opt("slogan").toString();
                String websiteUrl = jsObject.opt("websiteurl").toString();
                String longDesc = jsObject.opt("description").toString();

                station.setImageUrl(artUrl);
                // The "slogan" value becomes the description, while "description" goes to the long
                // description.
                station.setDescription(slogan);
                station.setLongDesc(longDesc);
                station.setWebsiteUrl(websiteUrl);

            } catch (JSONException e) {

                e.printStackTrace();

            } catch (NullPointerException e) {

                e.printStackTrace();

            }

        }

        return station;

    }

    public static Show extractJsonToRadioShowInfo(String jsonp) {

        Show show = new Show();

        // Removal is plain substring replacement over the whole text, e.g. json({"showhost":"A"})
        // becomes {"showhost":"A"}.
        String tempString = jsonp.replace("json", "");        //Strip the JSONP wrapper, leaving the JSON object
        tempString = tempString.replace("(", "");
        tempString = tempString.replace(")", "");

        JSONObject jsObject;

        try {

            jsObject = new JSONObject(tempString);

            if (jsObject == null)
                return show;

        } catch (JSONException e1) {

            return show;

        }

        try {

            String showHost = "";
            String showNetwork = "";
            String showImageUrl = "";

            // The opt checks stop a missing key from throwing; the field stays empty and
            // replaceNull turns it into "null". A JSON null value also reaches the Show as "null",
            // because that is its toString text.
            if (jsObject.opt("showhost") != null)
                showHost = jsObject.opt("showhost").toString();

            if (jsObject.opt("shownetwork") != null)
                showNetwork = jsObject.opt("shownetwork").toString();

            if (jsObject.opt("showimageurl") != null)
                showImageUrl = jsObject.opt("showimageurl").toString();

            showHost = replaceNull(showHost);
            showNetwork = replaceNull(showNetwork);
            showImageUrl = replaceNull(showImageUrl);

            show.setArtiste(showHost);
            show.setCallSign(showNetwork);
            show.setImageUrl(showImageUrl);

        } catch (NullPointerException e) {

            e.printStackTrace();

        }

        return show;

    }

    /**
     * Null or empty input becomes the literal "null". Otherwise every backslash is doubled: the
     * regex matches one backslash and the replacement writes two, so a\b becomes a\\b.
     */
    private static String replaceNull(String tempString) {

        if (tempString == null || tempString.equals(""))
            tempString = "null";
        else
            //escape backslashes
            tempString = tempString.replaceAll("\\\\", "\\\\\\\\");

        return tempString;

    }

    /**
     * Unlike the radio-show builder, this parses the input as-is and reads only "imageurl". A
     * missing key throws NullPointerException, caught below, so the Show comes back without an
     * image.
     */
    public static Show extractJsonToPodcastInfo(String jsonp) {

        Show show = new Show();
        JSONObject jsObject;

        try {

            jsObject = new JSONObject(jsonp);

            if (jsObject == null)
                return show;

        } catch (JSONException e1) {

            return show;

        }

        try {

            String imageurl = jsObject.opt("imageurl").toString();
            imageurl = replaceNull(imageurl);

            show.setImageUrl(imageurl);

        } catch (NullPointerException e) {

            e.printStackTrace();

        }

        return show;

    }

}
