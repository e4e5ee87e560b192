/*
 * Shows radio stations in a RecyclerView, one row per station with its call sign, current song,
 * logo and favourite heart. Binding loads the logo with Glide from the station's image URL, or
 * shows a default icon and starts a StationInfoTask. A tap on the heart toggles the favourite
 * record through the DbAdapter singleton and swaps the icon. A tap on the row builds a Song from
 * the station, clears the recommended-songs event data, passes the song to MultiPlayerService,
 * opens PlaybackActivity, broadcasts an update and starts playback.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.FavoriteStation;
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

public class StationListAdapter extends RecyclerView.Adapter<StationListAdapter.ViewHolder>
{
	/**
	 * Filled by the application's Dagger graph from the constructor; only the row click handler
	 * uses it, to reach the RECO_SONGS event.
	 */
	@Inject BusProvider busProvider;

	private Context context;
	private LayoutInflater mInflater;

	private List<Station> stationList;

	/**
	 * The list is kept by reference, not copied, so changes to it appear only after the caller
	 * notifies the adapter.
	 */
	public StationListAdapter(Context context, List<Station> stationList)
	{
		this.context = context;
		this.stationList = stationList;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		((MyApplication) context.getApplicationContext()).inject(this);
	}

	@Override
	public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
	{
		View v = mInflater.inflate(R.layout.row_station, parent, false);
		ViewHolder vHolder = new ViewHolder(v);
		return vHolder;
	}

	@Override
	public void onBindViewHolder (ViewHolder holder, int position)
	{
		final Station station = stationList.get(position);

		TextUtils.setHelveticaBoldFont(holder.firstLine, context);

		holder.firstLine.setText(station.getCallSign());
		holder.nowPlaying.setText(station.getCurrentlyPlayingSong());
		setupFavButton(holder.heart, station);

		holder.heart.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addFavStation(v, station);
			}
		});

		// The text "null" is treated the same as a real null, so either one takes the default-icon
		// branch.
		if(station.getImageUrl()!=null && !station.getImageUrl().equals("null"))
		{
			try
			{
				Glide.with(context)
						.load(station.getImageUrl())
						.placeholder(R.drawable.default_station)
						.crossFade(Constants.CROSSFADE_DURATION)
						.into(holder.logo);
			}
			catch(IllegalArgumentException | IllegalStateException e)
			{
				// Image load failures are ignored
			}
		}
		else
		{
			//Load default station icon
			holder.logo.setImageResource(R.drawable.default_station);

			// The task is given this row's logo view, and the default icon set just above stays
			// unless the task changes it.
			StationInfoTask task = new StationInfoTask(context, station,
					holder.logo,
					null,
					null,
					null,
					false,
					false);
			task.execute();
		}
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so it does not follow a station when the list changes.
		return position;
	}

	@Override
	public int getItemCount()
	{
		return stationList.size();
	}

	/**
	 * Non-static so that onClick can reach the enclosing adapter's stationList, context and
	 * busProvider.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{

		TextView firstLine, nowPlaying;
		ImageView logo;
		ImageView heart;
		RelativeLayout container;

		public ViewHolder(View itemView)
		{
			super(itemView);
			itemView.setOnClickListener(this);
			container = (RelativeLayout) itemView.findViewById(R.id.row_container);
			firstLine = (TextView) itemView.findViewById(R.id.tv_station);
			nowPlaying = (TextView) itemView.findViewById(R.id.tv_description);
			logo = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
			heart = (ImageView) itemView.findViewById(R.id.iv_favorite);
		}

		@Override
		public void onClick(View view)
		{
			// This is the holder's position at tap time. If the list has shrunk since binding, get
			// throws and the catch leaves station null, so the tap does nothing.
			final int itemPosition = getPosition();

			Station station = null;

			try
			{
				station = stationList.get(itemPosition);
			}
			catch(IndexOutOfBoundsException e)
			{
				// Position no longer valid; nothing to play
			}

			if (station != null)
			{
				Song song = new Song();
				song.setArtiste(station.getCurrentlyPlayingArtist());
				song.setTitle(station.getCurrentlyPlayingSong());
				song.setGenre(station.getGenre());
				song.setStationId(station.getStationId());
				song.setCallSign(station.getCallSign());
				// The station id, as text, fills the placeholder of the streaming_url format
				// string; for example, id 42 is substituted as "42".
				song.setStreamUrl(String.format(context.getString(R.string.streaming_url), Long.toString(station.getStationId())));

				((RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS)).setData(null);

				MultiPlayerService.setSong(song);

				Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
				context.startActivity(intentSongSelected);

				// The action string must match the receivers' intent filter exactly, or the update
				// is never delivered.
				Intent intentUpdateSongPlayback = new Intent("intent_update_current_song");
				context.sendBroadcast(intentUpdateSongPlayback);

				CommonTaskUtils.playSong(context, song);
			}
		}
	}

	/**
	 * The solid heart is shown only when the station exists in the local database and also has a
	 * favourite record. A missing station row or a missing favourite both give the outline heart.
	 * The long station id is narrowed to int for the lookup.
	 */
	private void setupFavButton(ImageView iv, Station station)
	{
		boolean isFav = false;

		Station tempStation = DbAdapter.getSingleInstance().fetchStationById((int) station.getStationId());

		FavoriteStation favStation;
		if (tempStation != null)
		{
			favStation = DbAdapter.getSingleInstance().fetchFavoriteStationByStationId(tempStation.getStationId());
			if (favStation != null)
				isFav = true;
		}

		if (isFav)
			iv.setImageResource(R.drawable.favourite_solid_pink_100);
		else
			iv.setImageResource(R.drawable.ic_favorite_border_white_24dp);
	}

	/**
	 * Works as a toggle based on database state at tap time, not on the icon shown. A stored and
	 * favourited station has its favourite deleted and gets the outline heart. Otherwise the
	 * station is first inserted if absent, and the row id returned by insertStation is used. The
	 * favourite is then added and the solid heart shown.
	 */
	private void addFavStation(View v, Station station)
	{
		int stationId;
		boolean isFav = false;

		Station tempStation = DbAdapter.getSingleInstance().fetchStationById((int) station.getStationId());

		FavoriteStation favStation;
		if (tempStation != null)
		{
			stationId = (int) tempStation.getStationId();
			favStation = DbAdapter.getSingleInstance().fetchFavoriteStationByStationId(tempStation.getStationId());
			if (favStation != null)
				isFav = true;
		}
		else
		{
			isFav = false;
			stationId = (int) DbAdapter.getSingleInstance().insertStation(
					station.getStationId(),
					station.getCallSign(),
					station.getStreamUrl(),
					station.getEncoding(),
					station.getWebsiteUrl(),
					station.getImageUrl(),
					station.getDescription(),
					station.getLongDesc(),
					station.getGenre());
		}

		if (isFav)
		{
			ToastUtils.removeFavStationToast(context);
			DbAdapter.getSingleInstance().deleteFavoriteStation(stationId);
			((ImageView) v).setImageResource(R.drawable.ic_favorite_border_white_24dp);
		}
		else
		{
			ToastUtils.addFavStationToast(context);
			DbAdapter.getSingleInstance().insertFavoriteStation(stationId);
			((ImageView) v).setImageResource(R.drawable.favourite_solid_pink_100);
		}
	}
}
