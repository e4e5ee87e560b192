/*
 * Prepares a live audio stream for Google Cast. It builds track metadata from the song or show
 * plus the station info held by MultiPlayerService, then probes the stream URL, following
 * redirects and rewriting it into SHOUTcast or ICY form when needed. The resolved address is left
 * in redirectedURL, which onPostExecute reads to load the media on the cast device and to start
 * the service's cast notification. onPlayMedia and prepareConnection are helpers for those two
 * phases.
 */
package com.obbemex.radio.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class GetRedirectURLTask extends AsyncTask<String, Void, Boolean> {

	private static final String LOG = "CastUtils";

	private Song mSong;

	private Show mShow;

	/**
	 * Starts as the raw stream URL and is rewritten on each probe pass; a non-empty value after
	 * the background work is what triggers casting.
	 */
	private String redirectedURL;
	private MediaMetadata mMediaMetadata;
	private Context context;

	private final WeakReference<AppCompatActivity> activityReference;

	public GetRedirectURLTask(Context context, Show show, 
			Song song) {
		mShow = show;
		mSong = song;
		this.context = context;
		activityReference = new WeakReference<>((AppCompatActivity) context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	} 

	@Override
	protected Boolean doInBackground(String... sText) {
		try {
			if (isCancelled()) {
				return false;
			} else {
				String imageUrl = MultiPlayerService.getStationImageUrl();
				String tagLine = MultiPlayerService.getStationTagline();

				String streamUrl;
				String station;
				// A song takes precedence over the show; with no song the show must be non-null,
				// or the NullPointerException ends the task with redirectedURL still null and
				// nothing is cast.
				if (mSong != null) {
					streamUrl = mSong.getStreamUrl();
					station = mSong.getCallSign();
				} else {
					streamUrl = mShow.getStreamUrl();
					if (!TextUtils.checkNull(mShow.getCallSign())) {
						station = mShow.getCallSign();
					} else {
						station = mShow.getTitle();
					}
				}

				redirectedURL = streamUrl;
				mMediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
				mMediaMetadata.putString(MediaMetadata.KEY_TITLE, station);
				if (!TextUtils.checkNull(tagLine)) {
					mMediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, tagLine);
				} else {
					mMediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, "");
				}
				if (!TextUtils.checkNull(imageUrl)) {
					mMediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
				} else {
					mMediaMetadata.clearImages();
				}

				// Runs once before the probe loop, which can open icy: URLs after a rewrite.
				CommonTaskUtils.initProtocol(LOG);

				while (true) {
					URLConnection conn = new URL(redirectedURL).openConnection();
					prepareConnection(conn);
					conn.connect();

					try {
						if (conn instanceof HttpURLConnection) {
							HttpURLConnection httpConn = (HttpURLConnection) conn;
							// This static setting is applied after connect, so it affects
							// connections created later, not this one.
							HttpURLConnection.setFollowRedirects(true);
							try {
								if (httpConn.getResponseCode() != -1) {
									// got valid response, continue
									if (httpConn.getResponseCode() == 302 || httpConn.getResponseCode() == 301) {
										// redirect detected
										redirectedURL = conn.getHeaderField("Location");
										// The new connection targets the Location value, so the
										// finally block finds the URLs equal and adopts nothing;
										// the thrown exception is caught just below, and control
										// moves on to the ICY checks with the new URL.
										conn = new URL(redirectedURL).openConnection();
										throw new Exception();
									} else {
										// valid url
										break;
									}
								} else {
									Log.w(LOG, "No response code for url " + redirectedURL);
								}
							} catch (Exception e) {
								Log.w(LOG, "Invalid response code for url " + redirectedURL + " - " + e);
							}
						} else {
							// Connections of other protocols count as valid as soon as a header
							// map is returned.
							if (conn.getHeaderFields() != null) {
								// valid url
								break;
							} else {
								Log.w(LOG, "No header fields in response for url " + redirectedURL);
							}
						}

						// try ICY url if HTTP
						if (!redirectedURL.startsWith("http:")) {
							// A URL that is not plain http, including an icy: URL that failed,
							// ends the probe with an IOException caught by the outer handler.
							throw new IOException("Invalid response - no response code / headers detected");
						} else {
							if (!redirectedURL.contains("stream.dar.fm")) {
								// assume its a shoutcast url
								if (redirectedURL.substring(redirectedURL.length() - 1).equals("/")) {
									// A URL ending in "8000/" gets ";" to end as "8000/;", while
									// one ending in "live" gets "/;" to end as "live/;".
									redirectedURL += ";";
								} else {
									redirectedURL += "/;";
								}
								Log.w(LOG, "Detected SHOUTCast");
								break;
							} else {
								// Replaces the leading "http" with "icy" and keeps the rest, and
								// the loop probes again with that URL.
								redirectedURL = "icy" + redirectedURL.substring(4);
								Log.i(LOG, "Trying to re-connect as ICY url " + redirectedURL);
							}
						}
					} finally {
						if (conn instanceof HttpURLConnection) {
							try {
								// This block runs on every pass, including a break. When the
								// connection ended at another URL and no ';' suffix or ICY rewrite
								// was made yet, that URL is adopted.
								if (!conn.getURL().toString().equals(redirectedURL) && !redirectedURL.contains(";")
										&& !redirectedURL.startsWith("icy:")) {
									redirectedURL = conn.getURL().toString();
									String afterProtocol = redirectedURL.substring(redirectedURL.lastIndexOf(":") + 1);

									if (!afterProtocol.matches(".*[a-zA-Z]+.*")) {
										// assume its a shoutcast url
										if (redirectedURL.substring(redirectedURL.length() - 1).equals("/")) {
											redirectedURL += ";";
										} else {
											redirectedURL += "/;";
										}
									}
									Log.i(LOG, "Redirected URL: " + redirectedURL);
								}
								((HttpURLConnection) conn).disconnect();
							} catch (Throwable t) {
								// ignore
							}
						}
					}
				}  

				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} 
	} 

	@Override
	protected void onPostExecute(Boolean result) { 
		super.onPostExecute(result);

		if (!TextUtils.checkNull(redirectedURL)) {
			MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(redirectedURL)  
			.setStreamType(MediaInfo.STREAM_TYPE_LIVE)
			.setContentType("audio/mp3")
			.setMetadata(mMediaMetadata);

			onPlayMedia(mediaInfoBuilder.build());

			if (activityReference.get() != null) {
				Intent createNotificationIntent = new Intent(context, MultiPlayerService.class);
				createNotificationIntent.setAction("intent_play_cast");
				context.startService(createNotificationIntent);
			}
		}

		// This play-state broadcast is sent whether or not a stream URL was resolved.
		if (activityReference.get() != null) {
			Intent updatePlayState = new Intent("intent_udpate_play_state");
			updatePlayState.putExtra("extra_int", 4);
			context.sendBroadcast(updatePlayState);
		}
	}

	private void onPlayMedia(MediaInfo mediaInfo) {
		try {
			// Loads with autoplay on from position 0; a NoConnectionException also clears the
			// sp_is_casting preference while the activity exists, and a transient disconnect is
			// only printed.
			VideoCastManager.getInstance().loadMedia(mediaInfo, true, 0);				
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();	

			if (activityReference.get() != null) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				sp.edit().putBoolean("sp_is_casting", false).apply();
			}
		}	
	}

	private void prepareConnection(URLConnection conn) {
		// Asks the server for in-stream ICY metadata on every probe connection.
		conn.setRequestProperty("Icy-MetaData", "1");
	}
}
