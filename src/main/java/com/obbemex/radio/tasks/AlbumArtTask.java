/*
 * Fetches song art off the main thread and shows it in an ImageView, returning the image URL or
 * null. With a Song, doInBackground builds a song-art query from its artist and title; with no
 * Song, the first argument is used as the full request URL. The URL parsed from the JSONP reply is
 * stored on the song. onPostExecute on the UI thread loads it with Glide and calls song.update(),
 * or shows a downsampled default song bitmap when nothing was found and the activity is still
 * reachable.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.ImageParser;
import com.obbemex.radio.utils.ImageUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AlbumArtTask extends AsyncTask<String, Void, String> {

    private Context context;
    private Song song;
    private ImageView iv;
    private String imageUrl;
    private final WeakReference<AppCompatActivity> activityReference;

    public AlbumArtTask(Context context, Song song, ImageView iv) {
        this.context = context;
        this.song = song;
        this.iv = iv;
        // The cast requires context to be an AppCompatActivity; the weak reference lets
        // onPostExecute tell whether the activity was collected.
        activityReference = new WeakReference<>((AppCompatActivity) context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... sText) {

		try {
            if (isCancelled()) {
                return null;
            }

            String url;
            if (song != null) {
                // "p!nk" is special-cased to "pink", because dropping ! alone would give "pnk".
                // Otherwise, & becomes "and", ! and / are removed, and both values are URL-encoded.
                String artist = song.getArtiste().equalsIgnoreCase("p!nk") ? "pink" :
                        song.getArtiste()
                                .replaceAll("&", "and")
                                .replaceAll("!", "")
                                .replaceAll("\\/", "");
                // The title only swaps & and drops !, while slashes stay and get percent-encoded.
                // For example, "Back & Forth!" becomes "Back+and+Forth" after encoding.
                String title = song.getTitle().replaceAll("&", "and").replaceAll("!", "");
                url = String.format("http://api.dar.fm/songart.php?artist=%1$s&title=%2$s&callback=json&res=med&partner_token=%3$s",
                        URLEncoder.encode(artist, "UTF-8"), URLEncoder.encode(title, "UTF-8"), "YOUR_PARTNER_TOKEN");
            } else {
                // With no song, the caller must pass a complete request URL whose reply
                // ImageParser can read.
                url = sText[0];
            }

            URL mUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "close");
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches (false);
            connection.connect();

            InputStream in = connection.getInputStream();
            String jsonp = ConnectionUtils.inputStreamToString(in);
            imageUrl = ImageParser.extractJsonToAlbumArt(jsonp);

            // An empty URL counts as no art, so the song is left unchanged and null reaches
            // onPostExecute.
            if (imageUrl.length() > 0) {
                if (song != null) {
                    song.setImageUrl(imageUrl);
                }
                return imageUrl;
            }

            return null;
        } catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // A non-null result means imageUrl was set. Glide loads that field, and an
        // IllegalArgumentException from a destroyed activity falls back to default_song.
        if (result != null && activityReference.get() != null) {
            try {
                Glide.with(context)
                        .load(imageUrl)
                        .crossFade(Constants.CROSSFADE_DURATION)
                        .into(iv);
            }
            catch (IllegalArgumentException e) {
                Glide.clear(iv);
                iv.setImageResource(R.drawable.default_song);
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }

            if (song != null) {
                // Runs even after either caught Glide exception, because the song's image URL was
                // already set in doInBackground.
                song.update();
            }
        }
        else {
            if (activityReference.get() != null) {
                // The default image is decoded with downsampling rather than set as a resource,
                // and only while the activity is still reachable.
                iv.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(context.getResources(),
                        R.drawable.default_song));
            }
        }

    }
}
