/*
 * Looks up cover art for a release group off the main thread and shows it in an ImageView.
 * doInBackground takes the artist name as its first argument, browses the group's releases and
 * fetches the first release's track list. It then queries the song-art service with the artist,
 * the first track title and the album title, and stores the image URL from the JSONP reply on both
 * the task and the ReleaseGroupInfo. onPostExecute runs on the UI thread and loads that URL with
 * Glide, or sets the default artist drawable when the task failed or the activity is gone.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obbemex.musicbrainz.MusicBrainz;
import com.obbemex.musicbrainz.data.Release;
import com.obbemex.musicbrainz.data.ReleaseGroupInfo;
import com.obbemex.musicbrainz.data.ReleaseInfo;
import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.ImageParser;
import com.obbemex.radio.utils.TextUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class AlbumArtMBTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private ImageView iv;
    private String imageUrl;
    private ReleaseGroupInfo releaseGroupInfo;
    /**
     * Held weakly so a destroyed activity can be collected while the request runs. The constructor
     * casts context, so it must be an AppCompatActivity or construction throws ClassCastException.
     */
    private final WeakReference<AppCompatActivity> activityReference;

    public AlbumArtMBTask(Context context, ImageView iv, ReleaseGroupInfo releaseGroupInfo) {
        this.context = context;
        this.iv = iv;
        this.releaseGroupInfo = releaseGroupInfo;
        activityReference = new WeakReference<>((AppCompatActivity) context);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
      
    }

    @Override
    protected Boolean doInBackground(String... sText) {

        // & becomes "and" and ! is dropped, and the URL-encoding below turns spaces into +. For
        // example, "Rock & Roll!" becomes "Rock+and+Roll".
        String artist = sText[0].replaceAll("&", "and").replaceAll("!", "");
        String albumName = releaseGroupInfo.getTitle().replaceAll("&", "and").replaceAll("!", "");

		try {            
            if (isCancelled()) {
                return false;
            }

            MusicBrainz client = MyApplication.getWebClient();
            // Only the first release in the group is used. If the list is null or empty, no art
            // request is sent and imageUrl stays null.
            List<ReleaseInfo> releaseInfoList = client.browseReleases(releaseGroupInfo.getMbid());
            if (releaseInfoList != null && releaseInfoList.size() > 0) {
                String releaseMbid = releaseInfoList.get(0).getReleaseMbid();
                Release singleRelease = client.lookupRelease(releaseMbid);
                // Unlike the artist and album, the track title also loses /, so "AC/DC Live"
                // becomes "ACDC Live" before encoding.
                String title = singleRelease.getTrackList().get(0).getTitle().replaceAll("&", "and").replaceAll("!", "").replaceAll("/", "");
                String url = String.format("http://api.dar.fm/songart.php?artist=%1$s&title=%2$s&album=%3$s&callback=json&res=med&partner_token=%4$s",
                        URLEncoder.encode(artist, "UTF-8"), URLEncoder.encode(title, "UTF-8"), URLEncoder.encode(albumName, "UTF-8"), "YOUR_PARTNER_TOKEN");
                URL mUrl = new URL(url);

                Log.d("AlbumArtMBTask", mUrl.toString());
                HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setRequestProperty("Connection", "close");
                connection.setInstanceFollowRedirects(true);
                connection.setUseCaches (false);
                connection.connect();

                // The reply is JSONP, as requested by callback=json, and ImageParser pulls the
                // image URL out of it.
                InputStream in = connection.getInputStream();
                String jsonp = ConnectionUtils.inputStreamToString(in);
                imageUrl = ImageParser.extractJsonToAlbumArt(jsonp);
            }

            if (TextUtils.checkNull(imageUrl)) {
                // Content does not exist or bad connection.
                return false;
            }

            if (releaseGroupInfo != null) {
                releaseGroupInfo.setImageUrl(imageUrl);
            }

            return true;
        } catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Glide is skipped once the activity has been collected. A load into a destroyed activity
        // throws IllegalArgumentException, which is handled below by clearing the view and showing
        // the default drawable.
        if (result && activityReference.get() != null) {
            try {
                // Loads the imageUrl field set in doInBackground; the placeholder shows until the
                // download completes.
                Glide.with(context)
                        .load(imageUrl)
                        .placeholder(R.drawable.default_artist)
                        .crossFade(Constants.CROSSFADE_DURATION)
                        .into(iv);
            }
            catch (IllegalArgumentException e) {
                Glide.clear(iv);
                iv.setImageResource(R.drawable.default_artist);
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        else {
            iv.setImageResource(R.drawable.default_artist);
        }

    }
}
