/*
 * Builds a frameless dialog that prompts the user to share a song, artist, station or show, and
 * handles its share, close and do-not-show controls. onCreateDialog reads the share kind and the
 * item from the fragment arguments, fills the title, text and artwork for that kind, and stores
 * the kind in mPos. onClick later uses mPos to pick which ShareUtils call to make. The share
 * action takes its data from MultiPlayerService's current song or show, not from the arguments.
 * The checkbox writes its state straight to the default shared preferences under sp_do_not_show.
 */
package com.obbemex.radio.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.utils.ImageUtils;
import com.obbemex.radio.utils.ShareUtils;
import com.obbemex.radio.utils.TextUtils;

public class SharePromptFragment extends DialogFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Share kinds are passed in the extra_int argument and held in mPos, and each one selects a
	 * branch in both onCreateDialog and onClick.
	 */
	public final static int SHARE_SONG = 0;
	public final static int SHARE_ARTIST = 1;
	public final static int SHARE_STATION = 2;
	public final static int SHARE_SHOW = 3;
	
	/**
	 * Defaults to SHARE_SONG when the arguments are absent or lack extra_int. It is set in
	 * onCreateDialog, so onClick sees the value chosen there.
	 */
	private int mPos = 0;
	
	/**
	 * Assigned in onCreateDialog, which also attaches the checkbox listener, so it is set before
	 * any check change can arrive.
	 */
	private SharedPreferences sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses a frameless style with a light panel theme, so the dialog shows the inflated layout
		// without the default frame.
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_Panel);
    }

	@Override
	public void show(FragmentManager manager, String tag) {
		// Adds the fragment with a plain commit instead of the default show. If the activity's
		// state is already saved, commit throws IllegalStateException, which is logged, and the
		// prompt is then not shown.
		try {
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			ft.commit();
		} catch (IllegalStateException e) {
			Log.d("SharePromptFragment", "Exception", e);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_share_prompt,
				null);
		
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
		TextView tvShareText = (TextView) v.findViewById(R.id.tv_share_text);
		TextView tvArtist = (TextView) v.findViewById(R.id.tv_dialog_artist);
		TextView tvSong = (TextView) v.findViewById(R.id.tv_dialog_song);
		
		TextUtils.setHelveticaBoldFont(tvTitle, getActivity());
		TextUtils.setHelveticaFont(tvShareText, getActivity());
		TextUtils.setHelveticaFont(tvArtist, getActivity());
		TextUtils.setHelveticaFont(tvSong, getActivity());
		
		LinearLayout btnShare = (LinearLayout) v.findViewById(R.id.btn_share);
		TextView tvDummy = (TextView) v.findViewById(R.id.tv_dummy);
		btnShare.setOnClickListener(this);
		
		TextUtils.setHelveticaBoldFont(tvDummy, getActivity());

		ImageView ivClose = (ImageView) v.findViewById(R.id.iv_close);
		ivClose.setOnClickListener(this);
		
		CheckBox cbDoNotShow = (CheckBox) v.findViewById(R.id.cb_do_not_show);
		cbDoNotShow.setOnCheckedChangeListener(this);
		TextUtils.setHelveticaFont(cbDoNotShow, getActivity());
		
		Song song = null;
		Show show = null;
		Artist artist = null;
		Station station = null;
		
		ImageView ivAlbumArt = (ImageView) v.findViewById(R.id.iv_album_art);
		
		// Every argument is optional. A missing parcelable stays null, and the matching branch
		// below then leaves its views unset.
		if (getArguments() != null) {
			mPos = getArguments().getInt("extra_int", 0);
			song = getArguments().getParcelable("song");
			artist = getArguments().getParcelable("bundle_artist");
			station = getArguments().getParcelable("station");
			show = getArguments().getParcelable("show");
		}
		String likeThis = getResources().getString(R.string.like_this);
		String title = "";
		// An mPos outside 0 to 3 matches no case, so the title stays empty and no text or image is
		// set.
		switch (mPos) {
		case SHARE_SONG:
			// likeThis is a format string that takes the lowercased kind label, so all four kinds
			// share one title pattern.
			title = String.format(likeThis, getResources().getString(R.string.share_song).
					toLowerCase());
			if (song != null) {
				tvSong.setText(song.getTitle());
				tvArtist.setText(song.getArtiste());
				// Artwork is loaded only for a non-empty URL; otherwise the image from the layout
				// stays.
				if (!TextUtils.checkNull(song.getImageUrl())) {
					try {
						// Glide loads asynchronously and shows default_song if the download fails.
						// An IllegalArgumentException thrown at call time, as Glide.with does for
						// a destroyed activity, is handled by clearing the view and setting the
						// same default directly.
						Glide.with(getActivity())
						.load(song.getImageUrl())
						.centerCrop()
						.error(R.drawable.default_song)
						.crossFade(Constants.CROSSFADE_DURATION)
						.into(ivAlbumArt);
					} catch (IllegalArgumentException e) {
						Glide.clear(ivAlbumArt);
						ivAlbumArt.setImageResource(R.drawable.default_song);
					} catch (IllegalStateException e) {
						
					}
				}
			}
			break;
		case SHARE_ARTIST:
			title = String.format(likeThis, getResources().getString(R.string.share_artist).
					toLowerCase());
			
			if (artist != null) {
				// The artist and station prompts fill only the name line, so tvArtist keeps its
				// layout text.
				tvSong.setText(artist.getArtiste());
				if (!TextUtils.checkNull(artist.getImageUrl())) {
					try {
						Glide.with(getActivity())
						.load(artist.getImageUrl())
						.centerCrop()
						.error(R.drawable.default_artist)
						.crossFade(Constants.CROSSFADE_DURATION)
						.into(ivAlbumArt);
					} catch (IllegalArgumentException e) {
						Glide.clear(ivAlbumArt);
						ivAlbumArt.setImageResource(R.drawable.default_artist);
					} catch (IllegalStateException e) {
						
					}
				}
			}
			break;
		case SHARE_STATION:
			title = String.format(likeThis, getResources().getString(R.string.share_station).
					toLowerCase());
			
			if (station != null) {
				tvSong.setText(station.getCallSign());
				if (!TextUtils.checkNull(station.getImageUrl())) {
					try {
						Glide.with(getActivity())
						.load(station.getImageUrl())
						.centerCrop()
						.error(R.drawable.default_station)
						.crossFade(Constants.CROSSFADE_DURATION)
						.into(ivAlbumArt);
					} catch (IllegalArgumentException e) {
						Glide.clear(ivAlbumArt);
						ivAlbumArt.setImageResource(R.drawable.default_station);
					} catch (IllegalStateException e) {
						
					}
				}
			}
			break;
		case SHARE_SHOW:
			title = String.format(likeThis, getResources().getString(R.string.share_show).
					toLowerCase());
			
			if (show != null) {
				tvSong.setText(show.getTitle());
				// Cleared explicitly so that a show without an artiste leaves the second line
				// blank.
				if (!TextUtils.checkNull(show.getArtiste())) {
					tvArtist.setText(show.getArtiste());
				} else {
					tvArtist.setText("");
				}
				if (!TextUtils.checkNull(show.getImageUrl())) {
					int resId;
					try {
						// The error drawable is picked from the show's genre through its category
						// number, so a failed download shows a default for that genre.
						resId = ImageUtils.getDefaultResId(ImageUtils.
								getCategoryInteger(show.getGenre(), getActivity()));
						
						Glide.with(getActivity())
						.load(show.getImageUrl())
						.centerCrop()
						.error(resId)
						.crossFade(Constants.CROSSFADE_DURATION)
						.into(ivAlbumArt);
					} catch (IllegalArgumentException e) {
						Glide.clear(ivAlbumArt);
					} catch (IllegalStateException e) {
						
					}
				} else {
					// Without an image URL, the genre default is set directly instead of through
					// Glide.
					ImageUtils.setDefaultImageView(ivAlbumArt, show.getGenre(),
							getActivity());
				}
			}
			break;
		}
		tvTitle.setText(title);
		
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v);

		AlertDialog dialog = builder.create();

		return dialog;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_share:
			// Share data comes from the player's current song and show, not from the arguments
			// used to fill the dialog. Both the artist share and the station share are built from
			// the current song.
			Song mSong = MultiPlayerService.getSong();
			Show mShow = MultiPlayerService.getShow();
			switch (mPos) {
			case SHARE_SONG:
				if (mSong != null) {
					ShareUtils.shareSong(getActivity(), mSong);
				}
				break;
			case SHARE_ARTIST:
				if (mSong != null) {
					ShareUtils.shareArtist(getActivity(), mSong);
				}
				break;
			case SHARE_STATION:
				if (mSong != null) {
					ShareUtils.shareStation(getActivity(), mSong);
				}
				break;
			case SHARE_SHOW:
				if (mShow != null) {
					ShareUtils.shareShow(getActivity(), mShow);
				}
				break;
			}
			// The dialog is dismissed after a share attempt even when the needed item was null and
			// nothing was shared.
			dismiss();
			break;

		case R.id.iv_close:
			dismiss();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.cb_do_not_show) {
			if (isChecked) {
				// commit writes synchronously, so the value is stored before the dialog can be
				// dismissed.
				sp.edit().putBoolean("sp_do_not_show", true).commit();
			} else {
				sp.edit().putBoolean("sp_do_not_show", false).commit();
			}
		}
	}
	
	
}
