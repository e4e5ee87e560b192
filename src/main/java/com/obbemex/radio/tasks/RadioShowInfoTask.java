/*
 * Looks up a radio show's details and logo and shows them in an ImageView and an optional
 * TextView. doInBackground requests the listing for the show id. Only when the parsed show has an
 * image URL does it copy the image URL, call sign and artist into the shared Show and return true.
 * onPostExecute shows a default image when nothing was found. Otherwise it loads the logo with
 * Glide as a bitmap, cross-fades it in, sets the call-sign text and saves the show with update().
 * When isUpdate is set, MultiPlayerService receives the show's current image URL in either case.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.ImageParser;
import com.obbemex.radio.utils.ImageUtils;
import com.obbemex.radio.utils.TextUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class RadioShowInfoTask extends AsyncTask<String, Void, Boolean> {

    private Show show;
    private Context context;
    private ImageView iv;
    private TextView tv;
    /**
     * Selects R.drawable.default_station, rather than a genre-based image, as the fallback
     * picture.
     */
    private boolean isDefaultStation;
    private boolean isUpdate;
    /**
     * When set, logos wider than 1.5 times their height are replaced by the default station
     * drawable.
     */
    private boolean isFromPlayback;

    /**
     * Held weakly so a pending task does not keep the activity alive; the logo load is skipped
     * once the activity is gone. The constructor cast requires context to be an AppCompatActivity.
     */
    private final WeakReference<AppCompatActivity> activityReference;

    public RadioShowInfoTask(Context context, Show show, ImageView iv,
            TextView tv, boolean isDefaultStation, boolean isUpdate,
            boolean isFromPlayback) {

        this.context = context;
        this.show = show;
        this.iv = iv;
        this.tv = tv;
        activityReference = new WeakReference<>(((AppCompatActivity) context));
        this.isDefaultStation = isDefaultStation;
        this.isUpdate = isUpdate;
        this.isFromPlayback = isFromPlayback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... sText) {

        String showId = show.getShowId();
        String url = String
                .format("http://api.dar.fm/listings_logic.php?&show_id=%1$s&callback=json&intl=1&partner_token=%2$s",
                showId, "YOUR_PARTNER_TOKEN");
        Log.d("RadioShowInfoTask", "showId=" + showId);
        try {

            // A cancelled task returns false without a request.
            if (!isCancelled()) {
                URL mUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) mUrl
                        .openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setRequestProperty("Connection", "close");
                connection.setInstanceFollowRedirects(true);

                // Preventing caching
                connection.setUseCaches(false);

                // Now connect!
                connection.connect();

                InputStream in = connection.getInputStream();
                String jsonp = ConnectionUtils.inputStreamToString(in);
                Show tempShow = ImageParser.extractJsonToRadioShowInfo(jsonp);

                // Only the image URL is checked; the call sign and artist are copied along with
                // it, whatever their values.
                if (!TextUtils.checkNull(tempShow.getImageUrl())) {
                    // The service's station image is set here during background work, before
                    // onPostExecute runs.
                    MultiPlayerService.setStationImageUrl(tempShow.getImageUrl());
                    show.setImageUrl(tempShow.getImageUrl());
                    show.setCallSign(tempShow.getCallSign());
                    show.setArtiste(tempShow.getArtiste());
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        String genre = show.getGenre();
        // resId is computed up front because both fallback paths use it.
        int resId;
        if (isDefaultStation) {
            resId = R.drawable.default_station;
        } else {
            resId = ImageUtils.getDefaultResId(ImageUtils.getCategoryInteger(genre, context));
        }

        if (!result) {
            if (isDefaultStation) {
                // Glide.with can throw these when the activity is no longer usable; the image is
                // then left unchanged.
                try {
                    Glide.with(context)
                            .load(resId)
                            .into(iv);
                } catch (IllegalArgumentException e) {

                } catch (IllegalStateException e) {

                }
            } else {
                ImageUtils.setDefaultImageView(iv, genre, context);
            }
        }

        // Only a successful lookup with a live activity loads the logo, sets the text and saves
        // the show.
        if (result && activityReference.get() != null) {
            try {
                Glide.with(context)
                        .load(show.getImageUrl())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void
                                    onResourceReady(
                                    final Bitmap resource,
                                    GlideAnimation<? super Bitmap> glideAnimation) {
                                // The float cast avoids integer division. Example: a 300x100 logo
                                // has ratio 3.0, so during playback the default image is shown; a
                                // 200x200 logo has ratio 1.0 and is displayed.
                                if (isFromPlayback
                                        && (((float) resource.getWidth() / resource
                                        .getHeight()) > 1.5)) {
                                    iv.setImageResource(R.drawable.default_station);
                                } else {
                                    Drawable previous = iv.getDrawable();
                                    // When a drawable is already shown, it cross-fades into the
                                    // new bitmap over CROSSFADE_DURATION; with nothing shown, the
                                    // bitmap is set directly.
                                    if (previous != null) {
                                        TransitionDrawable transitionDrawable = new TransitionDrawable(
                                                new Drawable[]{previous,
                                                        new BitmapDrawable(iv
                                                                .getResources(),
                                                                resource)
                                        });

                                        transitionDrawable
                                                .setCrossFadeEnabled(true);
                                        transitionDrawable.startTransition(Constants.CROSSFADE_DURATION);
                                        iv.setImageDrawable(transitionDrawable);
                                    } else {
                                        iv.setImageBitmap(resource);
                                    }
                                }
                            }
                        });

            } catch (IllegalArgumentException e) {
                // Clears any pending Glide request and shows the same fallback as a failed lookup,
                // setting the resource directly instead of through Glide.
                Glide.clear(iv);
                if (isDefaultStation) {
                    iv.setImageResource(resId);
                } else {
                    ImageUtils.setDefaultImageView(iv, genre, context);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {

            }

            // Skips the call sign when it is the text "null"; getCallSign must not return null
            // here, or equals throws.
            if (!show.getCallSign().equals("null") && tv != null) {
                tv.setText(show.getCallSign());
            }

            // Saves the image URL, call sign and artist copied in doInBackground.
            show.update();
        }

        if (isUpdate) {
            // Runs whether or not the lookup succeeded; after a failure it passes the image URL
            // the show already had.
            MultiPlayerService.setStationImageUrl(show.getImageUrl());
        }

    }
}
