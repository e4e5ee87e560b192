/*
 * Binds favourite songs to rows and can also show a sort-by spinner row: a Song titled "spinner"
 * becomes view type 0, and every other song becomes type 1. The spinner restores its last choice
 * from default SharedPreferences, saves each new choice and broadcasts "intent_update_fav_songs".
 * Song rows show the title, the artist, a station count that FavSingleSongTask updates, and the
 * artwork. Tapping a song opens PlaybackActivity and then either looks up a current URL or stops
 * playback and records the song in history. busProvider is injected in the constructor, before any
 * bind or click uses it.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obbemex.radio.Constants;
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.FavSongsEvent;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.tasks.AlbumArtTask;
import com.obbemex.radio.tasks.FavSingleSongTask;
import com.obbemex.radio.tasks.GetLatestURLTask;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.TextUtils;
import com.obbemex.radio.utils.ToastUtils;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import javax.inject.Inject;

public class FavPlaylistAdapter extends
        RecyclerView.Adapter<FavPlaylistAdapter.ViewHolder> {

    /**
     * Package-private so the injection adapter can assign it directly.
     */
    @Inject
    BusProvider busProvider;

    private List<Song> songList = null;
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Format string that takes one argument, the number of stations playing the song.
     */
    private String sNumStations = null;

    public FavPlaylistAdapter(Context context, List<Song> collection) {
        this.context = context;
        songList = collection;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sNumStations = context.getResources().getString(R.string.num_stations_playing_this_song);

        ((MyApplication)context.getApplicationContext()).inject(this);
    }

    @Override
    public FavPlaylistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // The view type comes from getItemViewType; any value other than 0 gets the song row
        // layout.
        switch (viewType) {
            case 0: // row_spinner_sort_by
                v = inflater.inflate(R.layout.row_spinner_sort_by, parent, false);
                break;
            case 1: // row_station
            default:
                v = inflater.inflate(R.layout.row_station, parent, false);
                break;
        }

        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final FavPlaylistAdapter.ViewHolder holder, int position) {
        // Only song rows are bound here; the spinner row is set up entirely in its holder's
        // constructor.
        int viewType = getItemViewType(position);
        if (viewType == 1) { // row_station
            final Song song = songList.get(position);

            TextUtils.setHelveticaBoldFont(holder.song, context);
            holder.song.setText(song.getTitle());
            holder.artist.setVisibility(View.VISIBLE);
            holder.artist.setText(song.getArtiste());

            // A count of -1 is shown as 0 stations. For example, -1 formats the string with 0.
            if (song.getNumStationsPlaying() == -1) {
                holder.stationName.setText(String.format(sNumStations, 0));
            } else {
                holder.stationName.setText(String.format(sNumStations, song.getNumStationsPlaying()));
            }
            holder.moreActions.setImageDrawable(context.getResources().getDrawable(R.drawable.favourite_solid_pink_100));
            holder.moreActions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeFavSong(song);
                }
            });

            // executeOnExecutor throws RejectedExecutionException when the pool refuses the task;
            // the row then keeps the count formatted above.
            try {
                FavSingleSongTask favSingleSongTask =
                        new FavSingleSongTask(context, song, holder.stationName);
                favSingleSongTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException rex) {
                rex.printStackTrace();
            }

            // Unlike the show adapter, this tests for Java null. The default image is set first so
            // a recycled row does not show stale art while AlbumArtTask works.
            if (song.getImageUrl() == null) { // add default drawable
                holder.thumbnail.setImageResource(R.drawable.default_song);
                // retrieve album art and display

                AlbumArtTask task = new AlbumArtTask(context, song,
                        holder.thumbnail);
                task.execute();
            } else {
                try {
                    // DiskCacheStrategy.ALL caches both the source image and the resized result on
                    // disk.
                    Glide.with(context)
                            .load(song.getImageUrl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.default_song)
                            .crossFade(Constants.CROSSFADE_DURATION)
                            .into(holder.thumbnail);
                } catch (IllegalArgumentException iaex) {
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
        return songList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView song, artist, stationName;
        public ImageView thumbnail, moreActions;
        public RelativeLayout container;
        public Spinner spinner;

        /**
         * viewType decides which views are looked up. In a spinner holder the song fields stay
         * null, and in a song holder the spinner stays null. Only song rows get the click
         * listener.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                spinner = (Spinner) itemView.findViewById(R.id.spinner_sort_by);

                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                        R.array.sort_by_list, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
                spinner.setAdapter(adapter);

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // Defaults to index 0, the first sort option, when nothing has been saved.
                int lastIndex = sp.getInt("sp_sort_by_spinner_position", 0);
                spinner.setSelection(lastIndex);

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // commit writes the new index synchronously before the broadcast asks for
                        // the list to be reloaded.
                        sp.edit().putInt("sp_sort_by_spinner_position", i).commit();
                        Intent updateFavSongsIntent = new Intent("intent_update_fav_songs");
                        context.sendBroadcast(updateFavSongsIntent);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

            } else if (viewType == 1) {
                itemView.setOnClickListener(this);
                song = (TextView) itemView.findViewById(R.id.tv_station);
                artist = (TextView) itemView.findViewById(R.id.tv_artist);
                stationName = (TextView) itemView.findViewById(R.id.tv_description);

                thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
                moreActions = (ImageView) itemView.findViewById(R.id.iv_favorite);
                container = (RelativeLayout) itemView.findViewById(R.id.row_container);
            }
        }

        @Override
        public void onClick(View view) {
            // The row's current position indexes songList, which still includes the spinner item
            // when one is present.
            int itemPosition = getPosition();
            Song song = songList.get(itemPosition);

            MultiPlayerService.setSong(song);

            Intent intentSongSelected = new Intent(context,
                    PlaybackActivity.class);
            context.startActivity(intentSongSelected);
            ((RecoSongsEvent)busProvider.getEvent(BusEvent.EventType.RECO_SONGS)).setData(null);

            // Only a count of exactly 0 stops playback. A count of -1, shown as 0 in the row,
            // still takes the lookup path.
            if (song.getNumStationsPlaying() != 0) {
                GetLatestURLTask getLatestURLTask = new GetLatestURLTask(context,
                        song, false);
                // The query has no space before "@title": artist Adele with title Hello gives
                // "@artist Adele@title Hello".
                getLatestURLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "@artist " + song.getArtiste() + "@title " + song.getTitle());
            } else {

                // Stops the current song, then records this one in history as not playing.
                CommonTaskUtils.stopSong(context);
                CommonTaskUtils.addNotPlayingSongToHistory(song);

            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        Song song = songList.get(position);
        // The title "spinner" marks the spinner row, so any song with exactly that title is also
        // treated as the spinner.
        if (song.getTitle().equals("spinner")) {
            viewType = 0;
        } else {
            viewType = 1;
        }

        return viewType;
    }

    /**
     * Shows the toast, deletes the song by id and updates the list and rows. It then clears the
     * cached favourite-songs event data and sends MultiPlayerService an "intent_favorite" action
     * carrying the song id and true.
     */
    private void removeFavSong(Song song) {
        ToastUtils.removeFavSongToast(context);
        DbAdapter.getSingleInstance().deleteFavoriteSong(song.getId());
        songList.remove(song);
        notifyDataSetChanged();
        ((FavSongsEvent) busProvider.getEvent(BusEvent.EventType.FAV_SONGS)).setData(null);
        Intent broadcastFav = new Intent(context, MultiPlayerService.class);
        broadcastFav.setAction("intent_favorite");
        broadcastFav.putExtra("extra_int", song.getId());
        broadcastFav.putExtra("extra_bool", true);
        context.startService(broadcastFav);
    }

}
