/*
 * Finds an image for an artist off the main thread and shows it in an ImageView. doInBackground
 * queries the song-art service by artist name alone, with an empty title. On a non-empty result it
 * stores the URL on the Artist and returns true. onPostExecute on the UI thread then loads
 * artist.getImageUrl() center-cropped with Glide and calls artist.update(), or otherwise shows the
 * default artist drawable.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.ImageParser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ArtistImageTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private Artist artist;
    private ImageView iv;
    private final WeakReference<AppCompatActivity> activityReference;

    public ArtistImageTask(Context context, Artist artist, ImageView iv) {
        this.context = context;
        this.artist = artist;
        this.iv = iv;
        // context must be an AppCompatActivity or the cast throws; only a weak reference to the
        // activity is kept.
        activityReference = new WeakReference<>((AppCompatActivity) context);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
      
    }

    @Override
    protected Boolean doInBackground(String... sText) {

        // "p!nk" maps to "pink" rather than "pnk". Otherwise, & becomes "and", ! and / are
        // removed, and the name is URL-encoded.
        String sArtist = artist.getArtiste().equalsIgnoreCase("p!nk") ? "pink" :
                artist.getArtiste()
                        .replaceAll("&", "and")
                        .replaceAll("!", "")
                        .replaceAll("/", "");
        try {
            // URL encoding turns spaces into + and escapes other reserved characters, so "Guns N
            // Roses" becomes "Guns+N+Roses".
            sArtist = URLEncoder.encode(sArtist, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // This fallback runs only if UTF-8 is unavailable. It replaces spaces alone, so other
            // reserved characters pass through unencoded.
            sArtist = sArtist.replaceAll(" ", "+");
        }
        // The title parameter gets an empty string, so the lookup depends on the artist alone.
        String url = String.format("http://api.dar.fm/songart.php?artist=%1$s&title=%2$s&callback=json&res=med&partner_token=%3$s", sArtist, "", "YOUR_PARTNER_TOKEN");

		try {            
            if (isCancelled()) {
                return false;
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
            String imageUrl = ImageParser.extractJsonToAlbumArt(jsonp);

            // An empty URL means no match: the artist keeps its previous image URL and false is
            // returned.
            if (imageUrl.length() > 0) {
                artist.setImageUrl(imageUrl);
                return true;
            }
            return false;
        } catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result && activityReference.get() != null) {
            try {
                Glide.with(context)
                        .load(artist.getImageUrl())
                        .centerCrop()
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

            // Called even after either caught Glide exception, since the artist's URL was already
            // changed in doInBackground.
            artist.update();
        }
        else {
            iv.setImageResource(R.drawable.default_artist);
        }


    }
}
