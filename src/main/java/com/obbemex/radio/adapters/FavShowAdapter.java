/*
 * Shows the user's favorite radio shows as cards, loads each card's artwork, and lets the user
 * play a show or remove it from favorites. The constructor keeps the caller's list by reference
 * and injects busProvider through the application. onBindViewHolder fills a card from the show at
 * its position. A click on the card runs the ViewHolder handler, which hands the show to
 * MultiPlayerService and opens PlaybackActivity. It then plays the show straight away or first
 * fetches its stream URL. The heart icon calls removeFavShow, which changes the database and the
 * same shared list.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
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
import com.obbemex.radio.models.Show;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.tasks.GetTalkStreamingURLTask;
import com.obbemex.radio.tasks.RadioShowInfoTask;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ImageUtils;
import com.obbemex.radio.utils.TextUtils;
import com.obbemex.radio.utils.ToastUtils;

import java.util.List;

import javax.inject.Inject;

public class FavShowAdapter extends RecyclerView.Adapter<FavShowAdapter.ViewHolder> {

	private Context context;
	@Inject
	BusProvider busProvider;

	private LayoutInflater inflater = null;
	private List<Show> showList;
	private Resources res;
	
	/**
	 * The application context must be a MyApplication, or the cast made for injection throws
	 * ClassCastException.
	 */
	public FavShowAdapter(Context context, List<Show> collection) {
		this.context = context;
		showList = collection;
		res = context.getResources();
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
		final Show show = showList.get(position);
		
		TextUtils.setHelveticaBoldFont(holder.artisteAndSong, context);
		holder.artisteAndSong.setText(show.getTitle());
		holder.artisteAndSong.setSelected(true);

		// The literal text "null" means there is no call sign. The station line is cleared in that
		// case, so a recycled card does not keep the previous show's call sign.
		if (!show.getCallSign().equals("null")) {
			holder.stationName.setText(show.getCallSign());
			holder.stationName.setSelected(true);
		} else {
			holder.stationName.setText("");
		}
		
		holder.moreActions.setImageDrawable(res.getDrawable(R.drawable.favourite_solid_pink_100));
		// A new listener is made on every bind and captures this row's show. A recycled holder
		// therefore always removes the show it currently displays.
		holder.moreActions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeFavShow(show);
			}
		});

		ImageUtils.setDefaultImageView(holder.albumArt, show.getGenre(), context);

		// When the image URL is the text "null", the genre's default art is shown. Shows whose id
		// has no "RSS" in it also start a RadioShowInfoTask, which is given the image and station
		// views of this holder.
		if ( show.getImageUrl().equals("null")) {
			ImageUtils.setDefaultImageView(holder.albumArt, show.getGenre(), context);
			
			//Ignore Radio Show downloaded from RSS Feed
			if (show.getShowId().contains("RSS") == false) {
				RadioShowInfoTask task = new RadioShowInfoTask(context, show, holder.albumArt, holder.stationName, false, false, false);
				task.execute();
			}
			
 		} else {
 			try {
				// The placeholder is picked by genre: the genre name is turned into a category
				// number, and that number is turned into a drawable id.
				Glide.with(context).load(show.getImageUrl())
				.placeholder(ImageUtils.getDefaultResId(ImageUtils.getCategoryInteger(show.getGenre(), context))).crossFade(Constants.CROSSFADE_DURATION)
				.into(holder.albumArt);
			} catch (IllegalArgumentException e) {
				// If Glide rejects the load, any pending request on the view is cleared before the
				// default art is set, so a late result cannot overwrite it.
				Glide.clear(holder.albumArt);
				ImageUtils.setDefaultImageView(holder.albumArt, show.getGenre(), context);
			} catch (IllegalStateException e) {
				
			}
 		}
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id shifts when an earlier show is removed.
		return position;
	}

	@Override
	public int getItemCount() {
		return showList.size();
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
			// The position is read at click time, so it reflects any removals made since the bind.
			int itemPosition = getPosition();
			Show show = showList.get(itemPosition);
			
			final String genre = show.getGenre();
			// The genre category and the show are stored on MultiPlayerService before
			// PlaybackActivity is started.
			MultiPlayerService.setShowGenre( ImageUtils.getCategoryInteger(genre, context) );
			MultiPlayerService.setShow(show);
			
			final Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
			context.startActivity(intentSongSelected);

			// A show that already has a stream URL is played at once. Otherwise a request URL is
			// built from the show id and a partner token, and GetTalkStreamingURLTask fetches it
			// on the thread pool executor, so it does not wait behind other AsyncTasks on the
			// default serial executor.
			if (TextUtils.checkNull(show.getStreamUrl()) == false) {
				CommonTaskUtils.playShow(context, show);
			} else {
				/** Get Streaming Url
				 * Add partner token first */
				final String getStreamingURLString = String.format("http://api.dar.fm/uberurl.php?showinfo_id=%1$s&callback=json&intl=1&partner_token=%2$s",
						show.getShowId(), "YOUR_PARTNER_TOKEN");

				GetTalkStreamingURLTask task = new GetTalkStreamingURLTask(context, show, 0);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getStreamingURLString);
			}
		} 
	}

	/**
	 * The favorite is deleted from the database by show id, and then the same Show object is
	 * removed from the list. notifyDataSetChanged rebinds every row because the removed index is
	 * not reported.
	 */
	private void removeFavShow(Show show) {
		ToastUtils.removeFavShowToast(context);
		DbAdapter.getSingleInstance().deleteFavoriteShow(show.getShowId());
		showList.remove(show);
		notifyDataSetChanged();
	}
}
