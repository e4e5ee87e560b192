/*
 * Looks up one station's artwork and descriptions over HTTP on a background thread, then shows
 * them and saves the station. doInBackground builds a query from the call sign, parses the reply,
 * and copies the image URL, tagline, long description and website into the shared Station object.
 * It returns true only when an image URL came back. onPostExecute, on the UI thread, loads either
 * the fetched image or the default artwork, fills or hides the two text views, hides the loading
 * view, and persists the station whatever the outcome.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.utils.ConnectionUtils;
import com.obbemex.radio.utils.ImageParser;
import com.obbemex.radio.utils.TextUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class StationInfoTask extends AsyncTask<String, Void, Boolean> {
	private Station station;
	private ImageView iv;
	private TextView tvTagLine, tvDesc;
	private ImageView pb;
	private Context context;
	private boolean isUpdate, isFromPlayback;
	
	/**
	 * Held weakly so the task does not keep a closed activity alive; onPostExecute skips the image
	 * and text updates once the activity has been collected.
	 */
	private final WeakReference<AppCompatActivity> activityReference;

	public StationInfoTask(Context context, Station station, ImageView iv,
			ImageView pb, TextView tvTagLine, TextView tvDesc, 
			boolean isUpdate, boolean isFromPlayback) {
		this.context = context;
		this.station = station;
		this.iv = iv;
		this.tvTagLine = tvTagLine;
		this.tvDesc = tvDesc;
		this.pb = pb;
		this.isUpdate = isUpdate;
		this.isFromPlayback = isFromPlayback;
		// The context must be an AppCompatActivity, or this cast throws ClassCastException when
		// the task is built.
		activityReference = new WeakReference<AppCompatActivity>((AppCompatActivity) context);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (pb != null) {
			pb.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Changes the passed Station in place, so the caller's object gets the new fields before
	 * onPostExecute runs. Any exception, from the network or from parsing, yields false.
	 */
	protected Boolean doInBackground(String... sText) {
		try {
			// Makes the call sign fit the query string: "Hot 97 & More" becomes "Hot+97+and+More".
			String callSign = station.getCallSign().replaceAll(" ", "+")
					.replaceAll("&", "and");
			String url = String
					.format("http://api.dar.fm/darstations.php?callsign=%1$s&callback=json&partner_token=%2$s",
							callSign, "YOUR_PARTNER_TOKEN");

			if (isCancelled()) {
				return false;
			} else {
				URL mUrl = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) mUrl
						.openConnection();

				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				connection.setRequestProperty("Connection", "close");
				connection.setInstanceFollowRedirects(true);
				connection.setUseCaches(false);
				connection.connect();

				InputStream in = connection.getInputStream();
				String jsonp = ConnectionUtils.inputStreamToString(in);

				Station tempStation = ImageParser.extractJsonToStationInfo(jsonp);
				// A reply without a non-empty image URL counts as a miss, and its description
				// fields are dropped with it.
				if (tempStation != null && tempStation.getImageUrl() != null
						&& tempStation.getImageUrl().length() > 0) {
					station.setImageUrl(tempStation.getImageUrl());
					station.setDescription(tempStation.getDescription());
					station.setLongDesc(tempStation.getLongDesc());
					station.setWebsiteUrl(tempStation.getWebsiteUrl());
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// Glide can throw these when the hosting activity is gone; they are swallowed so a late
		// result does not crash.
		if (!result) {
			// if station image not found
			try {
				Glide.with(context).load(R.drawable.default_station).into(iv);
			} catch (IllegalArgumentException ex) {
			} catch (IllegalStateException ise) {
			}
		}
		
		if (result && activityReference.get() != null) {
			try {
				Glide.with(context).load(station.getImageUrl())
				.asBitmap()
				.into(new SimpleTarget<Bitmap>() {
					
					@Override
					public void onResourceReady(
							Bitmap resource,
							GlideAnimation<? super Bitmap> glideAnimation) {
						// check if resource aspect ratio in landscape mode
						if (isFromPlayback && 
								(float) resource.getWidth()/resource.getHeight() > 1.5) {
							iv.setImageResource(R.drawable.default_station);
						} else {
							// When an image is already present, cross-fades from it to the new
							// bitmap over Constants.CROSSFADE_DURATION instead of swapping
							// abruptly.
							final Drawable previous = iv.getDrawable();
			                if (previous != null) {
			                    final TransitionDrawable drawables = new TransitionDrawable(
			                            new Drawable[]{previous, new BitmapDrawable(iv.getResources(), resource)});
			                    drawables.setCrossFadeEnabled(true);
			                    drawables.startTransition(Constants.CROSSFADE_DURATION);
			                    iv.setImageDrawable(drawables);
			                } else {
			                    iv.setImageBitmap(resource);
			                }
						}
					}
				});
			} catch (IllegalArgumentException ex) {
				
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
			}
			
			// Either view may be null and is then skipped; when checkNull reports the text
			// missing, the view is hidden rather than left blank.
			if (tvTagLine != null && !TextUtils.checkNull(station.getDescription())) {
				tvTagLine.setVisibility(View.VISIBLE);
				tvTagLine.setText(station.getDescription());
			} else if (tvTagLine != null) {
				tvTagLine.setVisibility(View.GONE);
			}

			if (tvDesc != null && !TextUtils.checkNull(station.getLongDesc())) {
				tvDesc.setVisibility(View.VISIBLE);
				tvDesc.setText(station.getLongDesc());
			} else if (tvDesc != null) {
				tvDesc.setVisibility(View.GONE);
			}
		}
		if (pb != null) {
			pb.setVisibility(View.GONE);
		}
		
		// Saves the station even when the lookup failed; insert runs only when update returns
		// false.
		if (!station.update()) {
			station.insert();
		}
		
		// When refreshing the station in use, pushes its tagline and image URL into the player
		// service's static state.
		if (isUpdate) {
			MultiPlayerService.setStationTagline(station.getDescription());
			MultiPlayerService.setStationImageUrl(station.getImageUrl());
		}
	}

}
