/*
 * A RecyclerView adapter that shows recommended songs as cards. A padding view sits at position 0,
 * so every song row reads songList at position - 1, both when binding and when clicked. Binding
 * fills in the title, the station count and the album art. When the count or the image URL is
 * still missing, it hands the row's view to a background task to fill in later. A tap passes the
 * song to MultiPlayerService.setSong, then either starts a URL lookup or stops playback and
 * records the song in history. The constructor must run the application's inject call so the
 * generated members injector can set busProvider.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.os.AsyncTask;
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
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.tasks.AlbumArtTask;
import com.obbemex.radio.tasks.FavSingleSongTask;
import com.obbemex.radio.tasks.GetLatestURLTask;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.TextUtils;

import java.util.List;

import javax.inject.Inject;

public class RecoSongsAdapter extends RecyclerView.Adapter<RecoSongsAdapter.ViewHolder>  {

    private Context context;
    private List<Song> songList;
    private LayoutInflater inflater = null;
    /**
     * A format string read once in the constructor; onBindViewHolder passes it the song's station
     * count through String.format.
     */
    private String sNumStations;

    /**
     * Package-private, because the generated injector in this package assigns it directly when the
     * constructor calls inject(this).
     */
    @Inject
    BusProvider busProvider;

    /**
     * The application context must be a MyApplication, or the cast before inject(this) throws
     * ClassCastException; the inflater and the format string are also taken from this context.
     */
    public RecoSongsAdapter(Context context,
                            List<Song> collection) {
        this.context = context;
        this.songList = collection;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ((MyApplication) context.getApplicationContext()).inject(this);

        sNumStations = context.getResources()
                .getString(R.string.num_stations_playing_this_song);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 1, the padding view; every later position is type 0, a song card.
        // With three songs, positions 1 to 3 are cards.
        return (position > 0) ? 0 : 1;
    }

    @Override
    public RecoSongsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Type 0 gets the song card layout; any other type gets the padding layout.
        if(viewType == 0){
            v = inflater.inflate(R.layout.card_reco_song, parent, false);
        }
        else{
            v = inflater.inflate(R.layout.recyclerview_padding, parent, false);
        }
        return new ViewHolder(v,viewType);
    }

    @Override
    public void onBindViewHolder(RecoSongsAdapter.ViewHolder holder, int position) {
        if(getItemViewType(position) == 0) {
            // Shifts back by one for the padding row: position 1 binds songList index 0.
            final Song song = songList.get(position - 1);

            TextUtils.setHelveticaBoldFont(holder.artisteAndSong, context);
            holder.artisteAndSong.setText(song.getTitle());
            holder.artisteAndSong.setSelected(true);

            // A count of -1 means it is not known yet, so FavSingleSongTask gets the TextView to
            // fill in; any other value, including 0, is formatted at once.
            if (song.getNumStationsPlaying() == -1) {
                FavSingleSongTask task = new FavSingleSongTask(context, song, holder.numStations);
                task.execute();
            } else {
                holder.numStations.setText(String.format(sNumStations, song.getNumStationsPlaying()));
            }

            // When TextUtils.checkNull flags the URL, the default image is shown first so a
            // recycled card never keeps an old picture, and then AlbumArtTask gets the ImageView.
            if (TextUtils.checkNull(song.getImageUrl())) {
                holder.albumArt.setImageResource(R.drawable.default_song);
                AlbumArtTask task2 = new AlbumArtTask(context, song, holder.albumArt);
                task2.execute();
            } else {
                try {
                    // If Glide rejects the request with IllegalArgumentException, the pending load
                    // is cleared and the default image is shown instead.
                    Glide.with(context).load(song.getImageUrl())
                            .placeholder(R.drawable.default_song)
                            .centerCrop()
                            .crossFade(Constants.CROSSFADE_DURATION)
                            .into(holder.albumArt);
                } catch (IllegalArgumentException e) {
                    Glide.clear(holder.albumArt);
                    holder.albumArt.setImageResource(R.drawable.default_song);
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the row slot rather than the song.
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra item for the padding row, so an empty list still reports 1.
        return songList.size() +1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView artisteAndSong,numStations, nowPlaying;
        public ImageView albumArt;
        public Button action;

        public ViewHolder(View itemView,int viewType) {
            super(itemView);

            // Only card holders look up their views and listeners; a padding holder keeps null
            // fields, which binding never reads because it skips type 1.
            if(viewType == 0) {
                artisteAndSong = (TextView) itemView.findViewById(R.id.tv_artiste_and_song);
                numStations = (TextView) itemView.findViewById(R.id.tv_num_stations);
                nowPlaying = (TextView) itemView.findViewById(R.id.tv_now_playing);
                albumArt = (ImageView) itemView.findViewById(R.id.iv_album_art);
                action = (Button) itemView.findViewById(R.id.btn_action);
                // The button and the whole card share this onClick, so both behave the same.
                action.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // Takes one off for the padding row, in the same way as onBindViewHolder.
            int itemPosition = getPosition();
            final Song song  = songList.get(itemPosition - 1);
            MultiPlayerService.setSong(song);
            // Any count other than 0, including the unknown -1, starts GetLatestURLTask. It runs
            // on the thread-pool executor rather than AsyncTask's serial default. For artist A and
            // title B, the query is "@artist A@title B".
            if(song.getNumStationsPlaying() != 0){
                GetLatestURLTask task = new GetLatestURLTask(context, song, false);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"@artist " + song.getArtiste() + "@title " + song.getTitle()});
            }else {
                // When no station plays the song, playback is stopped and the song goes to
                // history.
                CommonTaskUtils.stopSong(context);
                CommonTaskUtils.addNotPlayingSongToHistory(song);
            }
        }
    }

}
