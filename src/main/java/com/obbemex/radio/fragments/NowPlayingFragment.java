/*
 * Shows the song or show that MultiPlayerService currently holds in a compact bar, with artwork, a
 * song progress bar and play/stop, favourite and cancel buttons. onCreateView builds the views and
 * seeds mSong and mShow from the service's static getters. onResume registers MyReceiver, sets the
 * labels and song timer from that state, and starts mDisplayRefresher. Every 4 seconds the
 * refresher alternates between song/artist and play state/station, with matching artwork.
 * MyReceiver rewrites the shared fields (mSong, mShow, playingState, stationName, songName,
 * artistName) from service broadcasts, and the refresher shows them on its next turn. onPause
 * unregisters the receiver and stops the refresher; onStop cancels the song timer.
 */
package com.obbemex.radio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.dialogfragments.SongNAFragment;
import com.obbemex.radio.models.FavoriteShow;
import com.obbemex.radio.models.FavoriteSong;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.FavSongsEvent;
import com.obbemex.radio.tasks.AlbumArtTask;
import com.obbemex.radio.tasks.GetRedirectURLTask;
import com.obbemex.radio.tasks.RadioShowInfoTask;
import com.obbemex.radio.tasks.StationInfoTask;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ImageUtils;
import com.obbemex.radio.utils.TextUtils;
import com.obbemex.radio.utils.ToastUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Date;

import javax.inject.Inject;

/**
 * Fields below are shared by the lifecycle callbacks, onClick, MyReceiver and the refresher
 * runnable; the view changes they drive happen on the main thread, either directly or through
 * uiHandler and runOnUiThread.
 */
public class NowPlayingFragment extends BaseRegAnalyticsFragment implements View.OnClickListener {
	
	/**
	 * Fragment manager tag used when the song-not-available dialog is shown.
	 */
	private static final String SONG_NA_DIALOG = "song_na_dialog";
	private static final String MODE_DIALOG = "mode_dialog";
	/**
	 * Each flag is set after a lookup task has been started for an item with no image URL, so
	 * later refresher turns show the default drawable instead of starting another task; a turn
	 * that finds a URL sets it back to false.
	 */
	private boolean isDefaultShowImg = false;
	private boolean isDefaultSongImg = false;
	private boolean isDefaultStationImg = false;
	private MyReceiver broadcastReceiver;
	private ImageView ivThumbnail;
	private ImageButton ibStartStop, ibFav, ibCancel;
	private FrameLayout flNowPlayingContainer;
	private TextSwitcher tvFirstLine, tvSecondLine;
	private ProgressBar pbTimer;
	private SmoothProgressBar pbBuffer;
	/**
	 * Song progress timer, rebuilt by initCountDownTimer for every new song and cancelled before
	 * it is replaced.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Buffering watchdog from setupStopBufferingTimer; it is null whenever none is pending, and
	 * every cancel site sets it back to null so the null checks stay meaningful.
	 */
	private CountDownTimer stopBufferingTimer;
	private SharedPreferences sp;
	private Handler uiHandler;
	private Song mSong;
	private Show mShow;
	private Station mStation;
	/**
	 * Texts that only mDisplayRefresher puts on screen; onResume, MyReceiver, stopBuffering and
	 * actionCancel write them.
	 */
	private String playingState = "";
	private String stationName = "";
	private String songName = "";
	private String artistName = "";
	/**
	 * True while countDownTimer is ticking: each tick sets it, and onFinish and the stop handling
	 * clear it. A timer that has been started but has not ticked yet reads as not running.
	 */
	private boolean isRunning;
	/**
	 * Turn counter for mDisplayRefresher; its parity picks which pair of texts is shown.
	 */
	private int count = 0;
	
	/**
	 * Null until the inject call in onCreateView runs; only addFavSong reads it.
	 */
	@Inject
	BusProvider busProvider;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_now_playing, parent, false);
        broadcastReceiver = new MyReceiver();
        uiHandler = new Handler();
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ((MyApplication)getActivity().getApplicationContext()).inject(this);
		// onResume reads the service again, so these values only matter for code that runs before
		// it.
		mSong = MultiPlayerService.getSong();
		mShow = MultiPlayerService.getShow();
		initViews(v);	
		return v;
	}
	
	/**
	 * Binds the layout's views, routes all four clickable views to onClick, and gives both
	 * switchers fade animations and view factories.
	 */
	private void initViews(View v) {
        ivThumbnail = (ImageView) v.findViewById(R.id.iv_album_art);
        tvFirstLine = (TextSwitcher) v.findViewById(R.id.tv_first_line);
        tvSecondLine = (TextSwitcher) v.findViewById(R.id.tv_second_line);
        ibStartStop = (ImageButton) v.findViewById(R.id.ib_start_or_stop);
        ibFav = (ImageButton) v.findViewById(R.id.btn_add_to_fav);
        ibCancel = (ImageButton) v.findViewById(R.id.ib_cancel);
        flNowPlayingContainer = (FrameLayout) v.findViewById(R.id.fl_now_playing_container);
        pbTimer = (ProgressBar) v.findViewById(R.id.pb_slider);
        pbBuffer = (SmoothProgressBar) v.findViewById(R.id.pb_buffering);

        ibStartStop.setOnClickListener(this);
        ibFav.setOnClickListener(this);
        ibCancel.setOnClickListener(this);
        flNowPlayingContainer.setOnClickListener(this);

        tvFirstLine.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        tvFirstLine.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        tvSecondLine.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        tvSecondLine.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        
        // A TextSwitcher needs a factory to create its two child TextViews before setText is
        // called. Both children get the same single-line, ellipsized, white style, so swapping
        // between them does not change the look.
        tvFirstLine.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(getActivity());
                TextUtils.setHelveticaBoldFont(myText, getActivity());
                myText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
                myText.setMaxLines(1);
                myText.setEllipsize(android.text.TextUtils.TruncateAt.END);
                myText.setTextColor(Color.WHITE);
                myText.setTypeface(Typeface.DEFAULT_BOLD);
                return myText;
            }
        });

        tvSecondLine.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(getActivity());
                // getDimension already returns pixels scaled for the screen, so COMPLEX_UNIT_PX
                // keeps the size from being scaled a second time.
                myText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().
                        getDimension(R.dimen.text_size_station_now_playing));
                myText.setMaxLines(1);
                myText.setEllipsize(android.text.TextUtils.TruncateAt.END);
                myText.setTextColor(Color.WHITE);
                myText.setTypeface(Typeface.DEFAULT_BOLD);
                return myText;
            }
        });
	}
	
	/*
     *  Runnable that alternates the displayed text and thumbnail every few seconds
     */

	private Runnable mDisplayRefresher = new Runnable() {
        @Override
        public void run() {
            // The parity after incrementing picks the pair. Odd counts show play state and
            // station, with station art only when a song is set. Even counts show song and artist
            // with song or show art. For example, onResume's direct call makes count 1 (state and
            // station), and the post 4 s later makes count 2 (song and artist).
            count++;

            if (count % 2 == 0) {
                tvFirstLine.setText(songName);
                tvSecondLine.setText(artistName);
                if (mSong != null) {
                    setupThumbnail(mSong);
                } else if (mShow != null) {
                    setupThumbnail(mShow);
                }
            } else {
                tvFirstLine.setText(playingState);
                tvSecondLine.setText(stationName);
                if (mSong != null) {
                    setupStationThumbnail(mSong);

                }
            }

            // Reposting keeps the cycle going; onPause's removeCallbacks ends it, and the direct
            // call in onResume starts it again.
            uiHandler.postDelayed(mDisplayRefresher, 4000);
        }
    };

	/**
	 * With an image URL, Glide loads it over the default_song placeholder. Without one, the first
	 * call starts AlbumArtTask for the ImageView. Later calls just show default_song until a song
	 * with a URL clears the flag.
	 */
	private void setupThumbnail(Song song) {
		if (!TextUtils.checkNull(song.getImageUrl())) {
			Glide.with(getActivity())
				.load(song.getImageUrl())
				.placeholder(R.drawable.default_song)
				.crossFade(Constants.CROSSFADE_DURATION)
				.into(ivThumbnail);
			isDefaultSongImg = false;
		} else {
			if (isDefaultSongImg) {
				ivThumbnail.setImageResource(R.drawable.default_song);
			} else {
				AlbumArtTask task = new AlbumArtTask(getActivity(), song, ivThumbnail);
				task.execute(new String[]{});
				isDefaultSongImg = true;
			}
		}
	}

    /**
     * Caches the song's station in mStation; the cache is looked up by station id and cleared when
     * a new song arrives. With a station image URL, it publishes the station's description and
     * image URL to the service and loads the image. Without one, it starts StationInfoTask once,
     * from a Station built from the call sign; later calls show default_station. A song with
     * neither station art nor a call sign leaves the thumbnail as it is.
     */
    private void setupStationThumbnail(Song song) {
        if (mStation == null) {
            mStation = DbAdapter.getSingleInstance().fetchStationById((int) song.getStationId());
        }
        if (mStation != null && !TextUtils.checkNull(mStation.getImageUrl())) {
            String stationTagline = mStation.getDescription();
            MultiPlayerService.setStationTagline(stationTagline);
            String stationImageUrl = mStation.getImageUrl();
            MultiPlayerService.setStationImageUrl(stationImageUrl);
            try {
                Glide.with(getActivity())
                        .load(mStation.getImageUrl())
                        .crossFade()
                        .crossFade(900)
                        .into(ivThumbnail);
            } catch (IllegalArgumentException e) {
                Glide.clear(ivThumbnail);
                ivThumbnail.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(getResources(),
                        R.drawable.default_station));
            }
            isDefaultStationImg = false;
        } else {
            if (isDefaultStationImg) {
                ivThumbnail.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(getResources(),
                        R.drawable.default_station));
            } else {
                if (!TextUtils.checkNull(song.getCallSign())) {
                    // The new Station carries only an id and a call sign and is kept in mStation.
                    // Later turns therefore skip the database lookup and, unless an image URL has
                    // been set on it meanwhile, reach the default-image branch because the flag is
                    // now true.
                    mStation = new Station();
                    mStation.setStationId(mSong.getStationId());
                    mStation.setCallSign(mSong.getCallSign());
	                StationInfoTask task = new StationInfoTask(getActivity(), mStation, ivThumbnail,
			                null, null, null, true, true);
	                task.execute(new String[]{});

                    isDefaultStationImg = true;
                }
            }
        }
    }
	
	/**
	 * Same pattern for shows: a URL goes to Glide, and a Glide failure or a repeated turn without
	 * a URL shows ImageUtils' default image for the service's show genre. RadioShowInfoTask starts
	 * only for show ids that do not contain "RSS". For those RSS ids the flag stays false, so
	 * every turn checks again and leaves the image unchanged.
	 */
	private void setupThumbnail(Show show) {
		if (!TextUtils.checkNull(show.getImageUrl())) {
			try {
				Glide.with(getActivity())
					.load(show.getImageUrl())
					.crossFade()
					.into(ivThumbnail);
			} catch (IllegalArgumentException e) {
                Glide.clear(ivThumbnail);
				ImageUtils.setDefaultImageView(ivThumbnail, MultiPlayerService.getShowGenre(), getActivity());
			}
			isDefaultShowImg = false;
		} else {
			if (isDefaultShowImg) {
                ImageUtils.setDefaultImageView(ivThumbnail, MultiPlayerService.getShowGenre(), getActivity());
			} else {
				if (!show.getShowId().contains("RSS")) {
					RadioShowInfoTask task = new RadioShowInfoTask(getActivity(), show, ivThumbnail, null, false, false, false);
					task.execute(new String[]{});
					isDefaultShowImg = true;
				}
			}
		}
	}
	
	/**
	 * Registers for the service broadcasts and sets the play/pause icon from either the local
	 * player or the Cast receiver. It then fills the text fields from whichever of song or show
	 * the service holds, with the song taking precedence, and starts the refresher. Registering
	 * here and unregistering in onPause keeps broadcasts from reaching a paused fragment.
	 */
	@Override
	public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("intent_start_countdown");
        intentFilter.addAction("intent_stop");
        intentFilter.addAction("intent_play");
        intentFilter.addAction("intent_play_cast");
        intentFilter.addAction("intent_update_current_show");
        intentFilter.addAction("intent_update_current_song");
        intentFilter.addAction("intent_update_fav_songs");
        intentFilter.addAction("intent_update_fav_shows");
        // Each action string here must stay identical to the one the sender uses and to the
        // matching case in MyReceiver.
        intentFilter.addAction("intent_udpate_play_state");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        // The sp_is_casting preference decides where the play state comes from: the local service
        // flag, or the Cast media status.
        boolean isCasting = sp.getBoolean("sp_is_casting", false);
        boolean isPlaying;

        if (!isCasting) {
            isPlaying = MultiPlayerService.getPlayerStarted();
        } else {
            int state = MediaStatus.PLAYER_STATE_IDLE;
            try {
                state = VideoCastManager.getInstance().getMediaStatus().getPlayerState();
            } catch (Exception e) {}
            isPlaying = state == MediaStatus.PLAYER_STATE_PLAYING;
        }
        
        final boolean finalIsPlaying = isPlaying;

        // onResume already runs on the UI thread, where runOnUiThread runs the block at once. The
        // buffering controls are reset because onPause dropped the watchdog that would otherwise
        // have hidden them.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalIsPlaying) {
                    ibStartStop.setImageResource(R.drawable.ic_pause_white_36dp);
                } else {
                    ibStartStop.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                }
                pbBuffer.setVisibility(View.GONE);
                ibCancel.setVisibility(View.GONE);
                flNowPlayingContainer.setVisibility(View.VISIBLE);
        	}
        });

        mSong = MultiPlayerService.getSong();
        mShow = MultiPlayerService.getShow();

        if (mSong != null) {
            setupFavButton(mSong);
            songName = mSong.getTitle();
            artistName = mSong.getArtiste();
            // A song without a call sign means no station was playing, so the station line stays
            // empty and the play button is hidden.
            if (TextUtils.checkNull(mSong.getCallSign())) {
                //no station was playing prior to this
                playingState = getString(R.string.no_station_playing);
                stationName = "";
                ibStartStop.setVisibility(View.GONE);
            } else if (mSong.getCallSign().equals(getActivity().getString(R.string.station_unavail))) {
                playingState = getString(R.string.station_unavail);
                stationName = "";
                ibStartStop.setVisibility(View.GONE);
            } else {
		        playingState = getString(R.string.live_from);
                stationName = mSong.getCallSign();
                // The old timer is cancelled before a new one replaces it, so only one timer
                // updates pbTimer. The new timer is measured from now against the song's stamps.
                if (countDownTimer != null) {
                    synchronized (countDownTimer) {
                        countDownTimer.cancel();
                        initCountDownTimer(mSong, new Date().getTime());
                        countDownTimer.start();
                    }
                } else {
                    initCountDownTimer(mSong, new Date().getTime());
                    countDownTimer.start();
                }
                ibStartStop.setVisibility(View.VISIBLE);
            }
            // Clearing the cached station makes the next station-art turn look it up again for the
            // current song.
            mStation = null;
        } else if (mShow != null) {
            setupFavButton(mShow);
            songName = mShow.getTitle();
            artistName = TextUtils.checkNull(mShow.getArtiste()) ? "" : mShow.getArtiste();
            pbTimer.setProgress(0);
            // Shows have no countdown, so a song timer that is still ticking is stopped and the
            // bar reset to 0.
            if (countDownTimer != null && isRunning) {
                countDownTimer.cancel();
                isRunning = false;
            }
            if (getActivity().getString(R.string.station_unavail).equals(mShow.getCallSign())) {
                playingState = getString(R.string.station_unavail);
                stationName = "";
                ibStartStop.setVisibility(View.GONE);
            } else {
                playingState = getString(R.string.live_from);
                // With a call sign the station line shows the show title; without one it is blank.
                stationName = TextUtils.checkNull(mShow.getCallSign()) ? "" : mShow.getTitle();
                ibStartStop.setVisibility(View.VISIBLE);
            }
        } else {
            // With neither song nor show, the whole bar is hidden; the refresher still runs but
            // finds nothing to load artwork for.
            flNowPlayingContainer.setVisibility(View.GONE);
        }
        // The direct call shows the first turn at once and schedules the following ones.
        mDisplayRefresher.run();
    }
	
	/**
	 * Undoes onResume: stops broadcasts, the refresher loop and the buffering watchdog.
	 * countDownTimer keeps running until onStop.
	 */
	@Override
	public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
        uiHandler.removeCallbacks(mDisplayRefresher);
        if (stopBufferingTimer != null) {
            stopBufferingTimer.cancel();
            stopBufferingTimer = null;
        }
    }
    
	@Override
	public void onClick(View v) {
		Intent intentService;
		switch (v.getId()) {
			case R.id.fl_now_playing_container:
				// When the host already is PlaybackActivity, tapping the bar does nothing.
				if (!(getActivity() instanceof PlaybackActivity)) {
					Intent intentPlaybackActivity = new Intent(getActivity(), PlaybackActivity.class);
					// Scene transitions need API 21; older versions use a slide animation instead.
					if (Build.VERSION.SDK_INT >= 21) {
						getActivity().startActivity(intentPlaybackActivity, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle());
					} else {
						getActivity().startActivity(intentPlaybackActivity);
						getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
					}
				}
				break;
			case R.id.ib_cancel:
				actionCancel();
				break;
			case R.id.ib_start_or_stop:
				boolean isCasting = sp.getBoolean("sp_is_casting", false);
				GetRedirectURLTask task;
				intentService = new Intent(getActivity(), MultiPlayerService.class);
				// When not casting, a tap plays if the player is stopped and the service has a
				// song or show, and stops if the player is started. The icon switches at once,
				// before the service confirms.
				if (!isCasting) {
					if (!MultiPlayerService.getPlayerStarted() && (MultiPlayerService.getSong() != null || MultiPlayerService.getShow() != null)) {
						intentService.setAction("intent_play");
						ibStartStop.setImageResource(R.drawable.ic_pause_white_36dp);
					} else if (MultiPlayerService.getPlayerStarted()) {
						intentService.setAction("intent_stop");
						ibStartStop.setImageResource(R.drawable.ic_play_arrow_white_36dp);
					}
				}
				// An action is set only in the local branch. When none is set, the Cast branch
				// runs if casting; if not casting, nothing happens.
				if (intentService.getAction() != null) {
					getActivity().startService(intentService);
				} else {
					if (isCasting) {
						int state = MediaStatus.PLAYER_STATE_IDLE;
						try {
							state = VideoCastManager.getInstance().getMediaStatus().getPlayerState();
						} catch (Exception e) {}
						// While the Cast device plays, a tap pauses it. In any other state except
						// buffering, GetRedirectURLTask resolves the stream again to start
						// playback. A tap while buffering does nothing.
						if (state == MediaStatus.PLAYER_STATE_PLAYING) {
							if (ibStartStop != null) {
								ibStartStop.setImageResource(R.drawable.ic_play_arrow_white_36dp);
							}
							try {
								VideoCastManager.getInstance().pause();
							} catch (CastException e) {
								e.printStackTrace();
							} catch (TransientNetworkDisconnectionException e) {
								e.printStackTrace();
							} catch (NoConnectionException e) {
								e.printStackTrace();
							}
						} else {
							if (state != MediaStatus.PLAYER_STATE_BUFFERING) {
								if (ibStartStop != null) {
									ibStartStop.setImageResource(R.drawable.ic_pause_white_36dp);
								}
								task = new GetRedirectURLTask(getActivity(), mShow, mSong);
								// THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks
								// instead of queueing it on the default serial executor.
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
							}
						} 
					}
				}
				break;
			case R.id.btn_add_to_fav:
				// A song takes precedence over a show, as in onResume.
				if (mSong != null) {
					addFavSong(mSong);
				} else if (mShow != null) {
					addFavShow(mShow);
				}
				break;
		}
	}
	
	/**
	 * Toggles a show's favourite state. A show that is not yet in the database is inserted first
	 * and counts as not favourite. The service is told the show id and the state before the
	 * toggle; then the favourite row is deleted or inserted, and the toast and icon follow.
	 */
	private void addFavShow(Show show) {
		Show tempShow;
		boolean isFav;
		FavoriteShow favShow;

        tempShow = DbAdapter.getSingleInstance().fetchShowById(show.getShowId());
        if (tempShow != null) {
            favShow = DbAdapter.getSingleInstance().fetchFavoriteShowByShowId(tempShow.getShowId());

            isFav = favShow != null;
        } else {
            isFav = false;
            tempShow = show;
            // The passed show object itself is inserted, so fetchShowById finds it on the next
            // toggle.
            tempShow.insert();
        }



        Intent broadcastFav = new Intent(getActivity(), MultiPlayerService.class);
        broadcastFav.setAction("intent_favorite");
        // extra_bool carries the state before toggling, so true means the favourite is being
        // removed.
        broadcastFav.putExtra("extra_string", show.getShowId());
        broadcastFav.putExtra("extra_bool", isFav);
        getActivity().startService(broadcastFav);

        if (isFav) {
            ToastUtils.removeFavShowToast(getActivity());
            DbAdapter.getSingleInstance().deleteFavoriteShow(show.getShowId());
            ibFav.setImageResource(R.drawable.ic_favorite_border_white_24dp);
		} else {
			ToastUtils.addFavShowToast(getActivity());
			DbAdapter.getSingleInstance().insertFavoriteShow(show.getShowId());
			ibFav.setImageResource(R.drawable.favourite_solid_pink_100);
		}

    }
	
	/**
	 * Songs are matched by title and artist, not by id. A song that is not found is inserted
	 * first, to get the id that the favourite row and the service intent need. After every toggle,
	 * the data of the FAV_SONGS bus event is set to null.
	 */
	private void addFavSong(Song song) {
		int songId;
		boolean isFav = false;
		FavoriteSong favSong;
		
		Song tempSong = DbAdapter.getSingleInstance().fetchSongByNameAndArtist(song.getTitle(), song.getArtiste());
		if (tempSong != null) {
			songId = tempSong.getId();
			favSong = DbAdapter.getSingleInstance().fetchFavoriteSongBySongId(tempSong.getId());
			isFav = favSong != null;
		} else {
			// insertSong's row id is narrowed to int, the type the favourite table calls here
			// take.
			songId = (int) DbAdapter.getSingleInstance().insertSong(song.getTitle(), song.getArtiste(),
					song.getGenre(), song.getImageUrl());
		}
		Intent broadcastFav = new Intent(getActivity(), MultiPlayerService.class);
		broadcastFav.setAction("intent_favorite");
		broadcastFav.putExtra("extra_int", songId);
		broadcastFav.putExtra("extra_bool", isFav);
		getActivity().startService(broadcastFav);
		if (isFav) {
            ToastUtils.removeFavSongToast(getActivity());
            DbAdapter.getSingleInstance().deleteFavoriteSong(songId);
            ibFav.setImageResource(R.drawable.ic_favorite_border_white_24dp);
		} else {
            ToastUtils.addFavSongToast(getActivity());
            DbAdapter.getSingleInstance().insertFavoriteSong(songId);
            ibFav.setImageResource(R.drawable.favourite_solid_pink_100);
		}
		((FavSongsEvent)busProvider.getEvent(BusEvent.EventType.FAV_SONGS)).setData(null);
	}
	
	/**
	 * Called by the buffering watchdog when no state that ends buffering arrives within
	 * Constants.TEN_SECONDS. It stops playback through CommonTaskUtils, drops the watchdog,
	 * restores the idle controls and resets the labels to the service's current item.
	 */
	private void stopBuffering() {
		CommonTaskUtils.stopSong(getActivity());
		if (stopBufferingTimer != null) {
			stopBufferingTimer.cancel();
			stopBufferingTimer = null;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pbBuffer.setVisibility(View.GONE);
				ibCancel.setVisibility(View.GONE);
				ibStartStop.setImageResource(R.drawable.ic_play_arrow_white_36dp);
				ibStartStop.setVisibility(View.VISIBLE);
				ibFav.setVisibility(View.VISIBLE);
			}
		});
		if (mSong != null) {
			// The service is read again because the item that was buffering may differ from the
			// one shown; the service is expected to still hold a song whenever mSong is set.
			Song prevSong = MultiPlayerService.getSong();
			stationName = prevSong.getCallSign();
		} else if (mShow != null) {
			Show prevShow = MultiPlayerService.getShow();
			stationName = TextUtils.checkNull(prevShow.getCallSign()) ? "" : prevShow.getTitle();
		}
		playingState = getString(R.string.live_from);
	}

	/**
	 * Handles the cancel button shown while buffering. It asks the service to stop and go back to
	 * the previous item, and broadcasts intent_stop so that receivers, this fragment's included,
	 * reset the icon and the song timer. It then does the same control and label reset as
	 * stopBuffering, without calling CommonTaskUtils.
	 */
	private void actionCancel() {
        Intent intentCancel = new Intent(getActivity(), MultiPlayerService.class);
        intentCancel.setAction("intent_stop_and_play_prev");
        getActivity().startService(intentCancel);

        Intent stopIntent = new Intent("intent_stop");
        getActivity().sendBroadcast(stopIntent);
        
        if (stopBufferingTimer != null) {
			stopBufferingTimer.cancel();
			stopBufferingTimer = null;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pbBuffer.setVisibility(View.GONE);
				ibCancel.setVisibility(View.GONE);
				ibStartStop.setImageResource(R.drawable.ic_play_arrow_white_36dp);
				ibStartStop.setVisibility(View.VISIBLE);
				ibFav.setVisibility(View.VISIBLE);
			}
		});
		if (mSong != null) {
			Song prevSong = MultiPlayerService.getSong();
			stationName = prevSong.getCallSign();
		} else if (mShow != null) {
			Show prevShow = MultiPlayerService.getShow();
			stationName = TextUtils.checkNull(prevShow.getCallSign()) ? "" : prevShow.getTitle();
		}
		playingState = getString(R.string.live_from);
	}
	
	/**
	 * Registered only between onResume and onPause. Each broadcast first reloads mSong and mShow
	 * from the service. The cases then change labels at once or through uiHandler, and the
	 * refresher shows the new text on its next turn.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean isStopProgress = true;
			
			mSong = MultiPlayerService.getSong();
            mShow = MultiPlayerService.getShow();

			switch (action) {
				case "intent_play":
					// Posting to uiHandler runs the view changes on the main thread after
					// onReceive returns.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							ibStartStop.setImageResource(R.drawable.ic_pause_white_36dp);
							flNowPlayingContainer.setVisibility(View.VISIBLE);
							if (mSong != null) {
								if (countDownTimer != null) {
									synchronized (countDownTimer) {
										countDownTimer.cancel();
										pbTimer.setProgress(0);
										initCountDownTimer(mSong, new Date().getTime());
										countDownTimer.start();
									}
								} else {
									initCountDownTimer(mSong, new Date().getTime());
									countDownTimer.start();
								}
							}
						}
					});
					break;
				case "intent_stop":
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							ibStartStop.setImageResource(R.drawable.ic_play_arrow_white_36dp);
							if (countDownTimer != null) {
								// Only a song timer that has already ticked is cancelled; pbTimer
								// is reset either way.
								if (isRunning && mSong != null) {
									countDownTimer.cancel();
									isRunning = false;
								}
							} 
							pbTimer.setProgress(0);
						}
					});
					break;
				/*
				 * starting the count down when a new song is loaded
				 * the intent will return a parcelable song
				 */
				case "intent_start_countdown":
					// The song sent with the broadcast replaces the one just read from the
					// service, so the countdown uses the stamps that came with it.
					mSong = intent.getParcelableExtra("song");
					if (mSong != null) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								flNowPlayingContainer.setVisibility(View.VISIBLE);
								songName = mSong.getTitle();
								stationName = mSong.getCallSign();
								if (countDownTimer != null) {
									synchronized (countDownTimer) {
										countDownTimer.cancel();
										pbTimer.setProgress(0);
										initCountDownTimer(mSong, new Date().getTime());
										countDownTimer.start();
									}
								} else {
									initCountDownTimer(mSong, new Date().getTime());
									countDownTimer.start();
								}
							}
						});
					}
					break;
				case "intent_update_current_show":
					mShow = MultiPlayerService.getShow();
					if (mShow != null) {
						setupFavButton(mShow);
					}
					// The runnable reads the field when it runs rather than capturing it, so a
					// later broadcast can change what it sees.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// The service may hold no show by now, e.g. once a song was chosen.
							if (mShow == null) {
								return;
							}
							flNowPlayingContainer.setVisibility(View.VISIBLE);
							songName = mShow.getTitle();
							artistName = TextUtils.checkNull(mShow.getArtiste()) ? "" : mShow.getArtiste();
							stationName = TextUtils.checkNull(mShow.getCallSign()) ? "" : mShow.getCallSign();
						}
					});
					break;
				case "intent_update_current_song":
					mSong = MultiPlayerService.getSong();
					if (mSong != null) {
						setupFavButton(mSong);
					}
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// The service may hold no song by now, e.g. once a show was chosen.
							if (mSong == null) {
								return;
							}
							flNowPlayingContainer.setVisibility(View.VISIBLE);
							songName = mSong.getTitle();
							artistName = mSong.getArtiste();
							stationName = mSong.getCallSign();
							// Forces the station art to be looked up again for the new song.
							mStation = null;
						}
					});
					break;
				case "intent_udpate_play_state":
					// A missing extra defaults to 4, the value handled below as live, so the
					// watchdog is cancelled and the live label shown.
					final int state = intent.getIntExtra("extra_int", 4);
					if (state == 4) {
						if (stopBufferingTimer != null) {
							stopBufferingTimer.cancel();
							stopBufferingTimer = null;
						}
					}

					mSong = MultiPlayerService.getSong();
					mShow = MultiPlayerService.getShow();

					if (mSong != null) {
						stationName = mSong.getCallSign();
						artistName = mSong.getArtiste();
						songName = mSong.getTitle();

					} else if (mShow != null) {
						stationName = TextUtils.checkNull(mShow.getCallSign()) ? "" : mShow.getTitle();
						songName = mShow.getTitle();
						artistName = TextUtils.checkNull(mShow.getArtiste()) ? "" : mShow.getArtiste();
					}
					// States 2, 3, 6 and 7 clear isStopProgress: they show the buffering controls
					// and start the watchdog. Every other value keeps it true and restores the
					// idle controls; a value not listed here also leaves playingState unchanged.
					switch (state) {
						case 1:
						case 5:
							playingState = getString(R.string.station_unavail);
							break;
						case 2:
							isStopProgress = false;
							playingState = getString(R.string.state_preparing);
							break;
						case 3:
							isStopProgress = false;
							playingState = getString(R.string.state_buffering);
							break;
						case 4:
							playingState = getString(R.string.live_from);
							break;
						case 6:
							isStopProgress = false;
							playingState = getString(R.string.state_searching);
							break;
						case 7:
							isStopProgress = false;
							playingState = getString(R.string.search_waiting);
							break;
						case 8:
							playingState = getString(R.string.no_station_playing);
							stationName = "";
							// Unless the sp_do_not_show_song_na preference is true, the dialog is
							// shown again on every broadcast with this state.
							if (!sp.getBoolean("sp_do_not_show_song_na", false)) {
								SongNAFragment dialog = new SongNAFragment();
								dialog.show(getActivity().getSupportFragmentManager(), SONG_NA_DIALOG);

							}
							break;
						case 9:
							playingState = getString(R.string.show_unavailable);
							break;
					}
					if (isStopProgress) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ibCancel.setVisibility(View.GONE);
								// Only state 4 shows the play button; for example, state 1 or 9
								// hides it.
								if (state != 4) {
									ibStartStop.setVisibility(View.GONE);
								} else {
									ibStartStop.setVisibility(View.VISIBLE);
								}
								ibFav.setVisibility(View.VISIBLE);
								if (pbBuffer.getVisibility() == View.VISIBLE) {
									pbBuffer.setVisibility(View.GONE);
								}
							}
						});
						if (stopBufferingTimer != null) {
							stopBufferingTimer.cancel();
							stopBufferingTimer = null;
						}

					} else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ibStartStop.setVisibility(View.GONE);
								ibCancel.setVisibility(View.VISIBLE);
								ibFav.setVisibility(View.GONE);
								if (pbBuffer.getVisibility() != View.VISIBLE) {
									pbBuffer.setVisibility(View.VISIBLE);
								}
							}
						});
						// The watchdog starts only at the first buffering state; later buffering
						// broadcasts do not restart it, so the Constants.TEN_SECONDS limit counts
						// from that first one.
						if (stopBufferingTimer == null) {
							setupStopBufferingTimer();
						}
					}
				break;
				case "intent_play_cast":
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							ibStartStop.setImageResource(R.drawable.ic_pause_white_36dp);
						}
					});
					break;
				case "intent_update_fav_songs":
				case "intent_update_fav_shows":
					// Not every sender sets the state extra, so the button shows the stored state.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// The show is checked before the song here.
							if (ibFav != null) {
								if (mShow != null) {
									setupFavButton(mShow);
								} else if (mSong != null) {
									setupFavButton(mSong);
								}
							}
						}
					});
					
					break;
			}
		}
	}
	
	/**
	 * Starts the buffering watchdog, replacing any pending one. If nothing cancels it within
	 * Constants.TEN_SECONDS, onFinish calls stopBuffering. A progress-ending state, actionCancel
	 * and onPause cancel it. Ticks arrive every 1000 ms and are ignored.
	 */
	private void setupStopBufferingTimer() {
		if (stopBufferingTimer != null) {
			stopBufferingTimer.cancel();
			stopBufferingTimer = null;
		}
		stopBufferingTimer = new CountDownTimer(Constants.TEN_SECONDS, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {}
			@Override
			public void onFinish() {
				Log.d(NowPlayingFragment.class.getName(), "stop buffering");
				stopBuffering();
			}
		}.start();
	}
	
	/**
	 * Name the analytics base class reports for this screen: the fully qualified class name.
	 */
	@Override
	public String getScreenName() {
		return NowPlayingFragment.class.getName();
	}
	
	/**
	 * Looks the song up by title and artist; a song that is not in the database, or has no
	 * favourite row, shows the empty heart. Unlike addFavSong, it never inserts anything.
	 */
	private void setupFavButton(Song song) {
		boolean isFav = false;
		FavoriteSong favSong;
		song = DbAdapter.getSingleInstance().fetchSongByNameAndArtist(song.getTitle(), song.getArtiste());
		if (song != null) {
			favSong = DbAdapter.getSingleInstance().fetchFavoriteSongBySongId(song.getId());
			isFav = favSong != null;
		}
		if (isFav) {
			ibFav.setImageResource(R.drawable.favourite_solid_pink_100);
		} else {
			ibFav.setImageResource(R.drawable.ic_favorite_border_white_24dp);
		}
	}
	
	/**
	 * Looks the show up by id; a show that is not stored, or has no favourite row, shows the empty
	 * heart, and nothing is inserted.
	 */
	private void setupFavButton(Show show) {
        Show tempShow;
		boolean isFav;
        FavoriteShow favShow;

		tempShow = DbAdapter.getSingleInstance().fetchShowById(show.getShowId());
        if (tempShow != null) {
            favShow = DbAdapter.getSingleInstance().fetchFavoriteShowByShowId(tempShow.getShowId());
            isFav = favShow != null;
        } else {
            isFav = false;
        }

		if (isFav) {
			ibFav.setImageResource(R.drawable.favourite_solid_pink_100);
		} else {
			ibFav.setImageResource(R.drawable.ic_favorite_border_white_24dp);
		}
	}
	
	/**
	 * Builds, but does not start, a timer for the rest of the song, with a progress formula that
	 * covers the whole song; callers must call start. Example: a songStamp 60 000 ms before now
	 * gives elapsed 60 000. A currentTimeStamp equal to now with secondsRemaining 120 gives
	 * remaining 120 000, so the total is 180 000. At millisUntilFinished 120 000, progress = (0 +
	 * 60 000) / 180 000 × 100 = 33. It nears 100 at the end, and onFinish resets it to 0.
	 */
	private void initCountDownTimer(Song song, long currentDateTime) {
		
		final long timeElapsedMillis = currentDateTime - song.getSongStamp();
        // The song's end is getCurrentTimeStamp plus secondsRemaining. If that end has already
        // passed, the value is zero or negative, and CountDownTimer.start calls onFinish at once.
        final long songMillisRemaining = (song.getCurrentTimeStamp() + (song.getSecondsRemaining() * 1000)) - currentDateTime;
        // A double makes the division in onTick floating point. If the total is 0, the result is
        // NaN, which the int cast turns into 0.
        final double totalLengthMillis = timeElapsedMillis + songMillisRemaining;

        countDownTimer = new CountDownTimer(songMillisRemaining, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Set on each tick rather than at start, so isRunning stays false until the first
				// tick is delivered.
				isRunning = true;
				pbTimer.setProgress((int)(((songMillisRemaining - millisUntilFinished + timeElapsedMillis) / totalLengthMillis) * 100));
			}
			@Override
			public void onFinish() {
				isRunning = false;
				pbTimer.setProgress(0);
			}
		};
	}

    /**
     * Cancels the song timer without clearing isRunning; onResume builds a fresh timer whenever
     * the song has a call sign.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
