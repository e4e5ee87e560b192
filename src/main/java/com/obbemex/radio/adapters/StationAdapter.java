/*
 * Shows stations as cards below one blank padding row at position 0, so station index is always
 * position - 1 and the count is one more than the list size. The constructor has the application
 * inject busProvider, which is needed before any tap. Tapping a card or its listen button turns
 * the station's current track into a Song. It hands that Song to MultiPlayerService, opens
 * PlaybackActivity and clears the recommended-songs event data. It then plays the song and raises
 * the genre's rank unless genreType is -1.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.models.Station;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.tasks.StationInfoTask;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.TextUtils;

import java.util.List;

import javax.inject.Inject;

public class StationAdapter extends RecyclerView.Adapter<StationAdapter.ViewHolder> {

	/**
	 * Package-private because the members binding in this package assigns it directly.
	 */
	@Inject
	BusProvider busProvider;

	private Context context;
	private List<Station> stationList;
	private int genreType;

	private static final int VIEW_TYPE_PADDING = 0; // we need some blank space at the top.
	private static final int VIEW_TYPE_ITEM = 1;

	private LayoutInflater inflater=null;

	/**
	 * A genre_type of -1 turns off the rank increase in onClick.
	 */
	public StationAdapter(Context context, List<Station> collection, int genre_type) {
		this.context = context;
		stationList = collection;
		genreType = genre_type;
		inflater = (LayoutInflater)context.
												getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		((MyApplication)context.getApplicationContext()).inject(this);
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is padding; every other position is a station.
		return position == 0 ? VIEW_TYPE_PADDING : VIEW_TYPE_ITEM;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;

		switch (viewType) {
			case VIEW_TYPE_PADDING:
				v = inflater.inflate(R.layout.recyclerview_padding, parent, false);
				break;
			case VIEW_TYPE_ITEM:
			default:
				v = inflater.inflate(R.layout.card_reco_song, parent, false);
				break;
		}

		ViewHolder stationHolder = new ViewHolder(v, viewType);
		return stationHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if (getItemViewType(position) == VIEW_TYPE_ITEM) {
			// Position 3, for example, shows stationList index 2.
			Station station = stationList.get(position - 1);

			TextUtils.setHelveticaBoldFont(holder.artisteAndSong, context);
			holder.artisteAndSong.setText(station.getCallSign());
			// If the layout uses marquee ellipsizing, the TextView must be selected to scroll long
			// text.
			holder.artisteAndSong.setSelected(true);
			holder.stationName.setText(station.getCurrentlyPlayingSong());
			holder.stationName.setSelected(true);

			// With no image URL, the default drawable is shown and a StationInfoTask starts with
			// only the album art view.
			if (com.obbemex.radio.utils.TextUtils.checkNull(station.getImageUrl())) {
				holder.albumArt.setImageResource(R.drawable.default_station);
				StationInfoTask task = new StationInfoTask(context, station, holder.albumArt,
						null, null, null, false, false);
				task.execute();
			} else {
				// Same fallback as above: an IllegalArgumentException clears the load and shows
				// the default, while an IllegalStateException is ignored.
				try {
					Glide.with(context)
							.load(station.getImageUrl())
							.placeholder(R.drawable.default_station)
							.fitCenter()
							.crossFade(Constants.CROSSFADE_DURATION)
							.into(holder.albumArt);
				} catch (IllegalArgumentException iae) {
					Glide.clear(holder.albumArt);
					holder.albumArt.setImageResource(R.drawable.default_station);
				} catch (IllegalStateException ise) {

				}
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		// The extra row is the padding; an empty station list still yields one row.
		return stationList.size() + 1;
	}


	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		public TextView artisteAndSong;
		public TextView stationName;
		public ImageView albumArt;
		public Button btnListen;

		/**
		 * The padding row gets no listener and keeps these fields null. onClick ignores a tap whose
		 * position is below 1 (a row being removed or re-laid out), so position - 1 is never negative.
		 */
		public ViewHolder(View itemView, int viewType) {
			super(itemView);

			switch (viewType) {
				case VIEW_TYPE_ITEM:
					artisteAndSong = (TextView) itemView.findViewById(R.id.tv_artiste_and_song);
					stationName = (TextView) itemView.findViewById(R.id.tv_num_stations);
					albumArt = (ImageView) itemView.findViewById(R.id.iv_album_art);
					btnListen = (Button) itemView.findViewById(R.id.btn_action);

					itemView.setOnClickListener(this);
					// The card and the listen button share this holder's onClick, so both start
					// playback.
					btnListen.setOnClickListener(this);
					break;
			}
		}

		@Override
		public void onClick(View view) {
			int itemPosition = getPosition();
			if (itemPosition < 1) return;
			Station station = stationList.get(itemPosition - 1);

			Song song = new Song();
			song.setArtiste(station.getCurrentlyPlayingArtist());
			song.setTitle(station.getCurrentlyPlayingSong());
			song.setGenre(station.getGenre());
			song.setStationId(station.getStationId());
			song.setCallSign(station.getCallSign());
			// The streaming_url resource is formatted with the station id as a decimal string.
			song.setStreamUrl(String.format(context.getString(R.string.streaming_url),
					Long.toString(station.getStationId())));
			// The song is set in the service before PlaybackActivity starts.
			MultiPlayerService.setSong(song);

			Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
			context.startActivity(intentSongSelected);

			// The event is fetched by type and cast, so the bus must return a RecoSongsEvent for
			// RECO_SONGS.
			RecoSongsEvent event = (RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS);
			event.setData(null);

			CommonTaskUtils.playSong(context, song);
			// -1 skips the rank update.
			if (genreType != -1) {
				CommonTaskUtils.increaseRankOfGenre(context, genreType);
			}
		}
	}
}
