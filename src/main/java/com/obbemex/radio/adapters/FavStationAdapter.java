/*
 * Shows the user's favorite radio stations as cards, each with call sign, current song and
 * artwork, and lets the user play a station or unfavorite it. The constructor keeps the caller's
 * list without copying it and injects busProvider, which the click handler uses to clear the
 * recommended-songs event. A click turns the station into a Song, hands it to MultiPlayerService,
 * opens PlaybackActivity and starts playback. removeFavStation updates the database, the shared
 * list and MultiPlayerService in that order.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.tasks.StationInfoTask;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.TextUtils;
import com.obbemex.radio.utils.ToastUtils;

import java.util.List;

import javax.inject.Inject;

public class FavStationAdapter extends RecyclerView.Adapter<FavStationAdapter.ViewHolder> {

	@Inject
	BusProvider busProvider;

	private Context context;
	private LayoutInflater inflater = null;
	private List<Station> stationList;
	
	/**
	 * The application context must be a MyApplication, or the injection cast throws
	 * ClassCastException.
	 */
	public FavStationAdapter(Context context, List<Station> collection) {
		this.context = context;
		stationList = collection;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//Dependency injection
		((MyApplication)context.getApplicationContext()).inject(this);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.card_song, parent, false);
		ViewHolder holder = new ViewHolder(v);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final Station station = stationList.get(position);
		
		TextUtils.setHelveticaBoldFont(holder.artisteAndSong, context);
		holder.artisteAndSong.setText(station.getCallSign());
		holder.artisteAndSong.setSelected(true);

		// The second text line holds the song currently playing on the station rather than a
		// station name.
		holder.stationName.setText(station.getCurrentlyPlayingSong());
		holder.stationName.setSelected(true);
		
		holder.moreActions.setImageDrawable(context.getResources().getDrawable(R.drawable.favourite_solid_pink_100));
		holder.moreActions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeFavStation(station);
			}
		});

        // With no image URL, the default station art is shown and a StationInfoTask is started
        // with only the image view, passing null for the other views.
        if (TextUtils.checkNull(station.getImageUrl())) {
        	holder.albumArt.setImageResource(R.drawable.default_station);
        	
			StationInfoTask task = new StationInfoTask(context, station, holder.albumArt, null, null, null, false, false);
			task.execute();

        } else {
			try {
				// The artwork is center-cropped into the view, with the default station art shown
				// until the image loads.
				Glide.with(context).load(station.getImageUrl()).placeholder(R.drawable.default_station).centerCrop().crossFade(Constants.CROSSFADE_DURATION).into(holder.albumArt);
			} catch (IllegalArgumentException e) {
				// After a rejected load, any pending Glide request is cleared so it cannot replace
				// the default art set next.
				Glide.clear(holder.albumArt);
				holder.albumArt.setImageResource(R.drawable.default_station);

			} catch (IllegalStateException e) {

			}
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they shift after a removal.
		return position;
	}

	@Override
	public int getItemCount() {
		return stationList.size();
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
		public TextView artisteAndSong;
		public TextView stationName;
		public ImageView albumArt;
		public ImageView moreActions;
		
		public ViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			
			artisteAndSong = (TextView) itemView.findViewById(R.id.tv_artiste_and_song);
			stationName = (TextView) itemView.findViewById(R.id.tv_station);
			albumArt = (ImageView) itemView.findViewById(R.id.iv_album_art);
			moreActions = (ImageView) itemView.findViewById(R.id.iv_more_actions);
		}
		
		@Override
		public void onClick(View view) {
			// The position is read when the click happens, so earlier removals are already
			// reflected.
			int itemPosition = getPosition();
			Station station = stationList.get(itemPosition);

			Song song = new Song();
			// If the artist is null, the placeholders "artist" and "title" are used, and the
			// station's song title is ignored even when it is set.
			if ( station.getCurrentlyPlayingArtist() != null) {
				song.setArtiste(station.getCurrentlyPlayingArtist());
				song.setTitle(station.getCurrentlyPlayingSong());
			} else {
				song.setArtiste("artist");
				song.setTitle("title");
			}
			
			song.setGenre(station.getGenre());
			song.setStationId(station.getStationId());
			song.setCallSign(station.getCallSign());
			
			// With no stored stream URL, the station id is written as decimal text into the
			// streaming_url string resource. For example, id 1234 fills the format argument with
			// "1234".
			if (TextUtils.checkNull(station.getStreamUrl())) {
				song.setStreamUrl(String.format(context.getString(R.string.streaming_url), Long.toString(station.getStationId())));
			} else {
				song.setStreamUrl(station.getStreamUrl());
			}
			
			MultiPlayerService.setSong(song);
			
			((RecoSongsEvent)busProvider.getEvent(BusEvent.EventType.RECO_SONGS)).setData(null);
			
			final Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
			context.startActivity(intentSongSelected);
			CommonTaskUtils.playSong(context, song);
		} 
	}

	/**
	 * The favorite is deleted by station id, and then this Station object is removed from the
	 * list. All rows are then rebound.
	 */
	private void removeFavStation(Station station) {
		ToastUtils.removeFavStationToast(context);
		DbAdapter.getSingleInstance().deleteFavoriteStation(station.getStationId());
		stationList.remove(station);
		notifyDataSetChanged();
		
		//Tell the service that this station is no longer a favorite.
		final Intent broadcastFav = new Intent(context, MultiPlayerService.class);
		broadcastFav.setAction("intent_favorite");
		broadcastFav.putExtra("extra_long", station.getStationId());
		broadcastFav.putExtra("extra_bool", true);
		context.startService(broadcastFav);
	}
}
