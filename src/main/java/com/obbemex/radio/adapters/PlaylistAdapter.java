/*
 * Shows a list of songs with a padding cell at position 0, so the song at songList index i sits at
 * adapter position i + 1. Each card shows the title, the artist, a badge for the now-playing song
 * or a new song, and album art from a URL, from AlbumArtTask or from a genre default. A tap on an
 * entry with id 0 is treated as a show: its Show is fetched from DbAdapter, handed to
 * MultiPlayerService, and a streaming URL request is started. Any other entry is played as a song,
 * and the adapter's genre gains rank when one was given.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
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
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.services.events.BusEvent;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.services.events.RecoSongsEvent;
import com.obbemex.radio.tasks.AlbumArtTask;
import com.obbemex.radio.tasks.GetLatestURLTask;
import com.obbemex.radio.tasks.GetTalkStreamingURLTask;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ImageUtils;
import com.obbemex.radio.utils.TextUtils;

import java.util.List;

import javax.inject.Inject;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    private static final int VIEW_TYPE_PADDING = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private LayoutInflater inflater = null;
    private List<Song> songList;
    private Context context;
    private SharedPreferences sp;
    private String newSong;
    /**
     * This is a songList index, not an adapter position. The start value of -2 matches no row,
     * because onBindViewHolder compares the position with index + 1, which gives -1.
     */
    private int currentNowPlayingIndex = -2;
    /**
     * -1 means no genre; any other value is passed to CommonTaskUtils.increaseRankOfGenre when a
     * song is tapped.
     */
    private int genreType;
    @Inject
    BusProvider busProvider;

    public PlaylistAdapter(Context context, List<Song> collection, int genreType) {
        this.context = context;
        this.songList = collection;
        this.genreType = genreType;
        this.newSong = context.getString(R.string.new_song);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read on every bind for the sp_is_show_now_playing switch, which defaults to false.
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        ((MyApplication)context.getApplicationContext()).inject(this);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_ITEM;
        if (position == 0) {
            viewType = VIEW_TYPE_PADDING;
        }

        return viewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case VIEW_TYPE_PADDING:
                v = inflater.inflate(R.layout.recyclerview_padding, parent, false);
                break;

            default:
                v = inflater.inflate(R.layout.card_main_page, parent, false);
                break;
        }
        ViewHolder holder = new ViewHolder(v, viewType);
        return holder;
    }

    public void setCurrentNowPlayingIndex(int index) {
        // Only stores the index; rows that are already bound keep their badge until they are bound
        // again.
        this.currentNowPlayingIndex = index;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // -1 because of padding
        int songPosition = position - 1;
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            // songPosition is -1 for the padding row, but it is only used inside this branch,
            // where the position is at least 1.
            Song song = songList.get(songPosition);
            TextUtils.setHelveticaBoldFont(holder.artisteAndSong, context);
            holder.artisteAndSong.setText(song.getTitle());
            holder.artisteAndSong.setSelected(true);

            holder.stationName.setText((TextUtils.checkNull(song.getArtiste()))? "" : song.getArtiste());
            holder.stationName.setSelected(true);

            // Show "Now Playing" if it's current playing song and user set show now playing true
            if (position == currentNowPlayingIndex + 1 && sp.getBoolean("sp_is_show_now_playing", false)) {
                holder.nowPlaying.setVisibility(View.VISIBLE);
                holder.nowPlaying.setText(R.string.now_playing);
            }
            else {
                if (song.getIsNew()) {
                    holder.nowPlaying.setVisibility(View.VISIBLE);
                    holder.nowPlaying.setText(newSong);
                }
                else {
                    holder.nowPlaying.setVisibility(View.GONE);
                }
            }

            // Without an image URL, a song with a nonzero id shows a downsampled default image and
            // starts AlbumArtTask. An id of 0 marks a show, whose genre picks the default image;
            // if no show is found, the ImageView keeps its last image.
            if (TextUtils.checkNull(song.getImageUrl())) {
                if (song.getId() != 0) {
                    holder.albumArt.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(context.getResources(), R.drawable.default_song));

                    AlbumArtTask task = new AlbumArtTask(context, song, holder.albumArt);
                    task.execute();
                } else {
                    Show show = DbAdapter.getSingleInstance().fetchShowById(song.getStreamUrl());
                    if (show != null) {
                        String genre = show.getGenre();
                        ImageUtils.setDefaultImageView(holder.albumArt, genre, context);
                    }
                }
            } else {
                try {
                    // The 200 by 200 override limits the size loaded. An IllegalArgumentException
                    // falls back to the default art, and an IllegalStateException is ignored.
                    Glide.with(context).load(song.getImageUrl())
                            .override(200, 200)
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
        return position;
    }

    @Override
    public int getItemCount() {
        int length = songList.size() + 1; // plus one because of padding
        return length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView artisteAndSong;
        public TextView stationName;
        public TextView nowPlaying;
        public ImageView albumArt;
        public Button btnAction;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == VIEW_TYPE_ITEM) {
                artisteAndSong = (TextView) itemView.findViewById(R.id.tv_artiste_and_song);
                stationName = (TextView) itemView.findViewById(R.id.tv_num_stations);
                nowPlaying = (TextView) itemView.findViewById(R.id.tv_now_playing);
                albumArt = (ImageView) itemView.findViewById(R.id.iv_album_art);
                btnAction = (Button) itemView.findViewById(R.id.btn_action);
                // The action button and the whole card share the same click handler.
                btnAction.setOnClickListener(this);

                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // we deduct position by 1 because of padding
            int itemPosition = getPosition();
            // Example: adapter position 1 maps to songList index 0.
            Song song = songList.get(itemPosition - 1);
            // An id of 0 marks an entry backed by a Show, looked up by its stream URL. If the
            // lookup returns null, the tap does nothing.
            if (song.getId() == 0) {
                Show show = DbAdapter.getSingleInstance().fetchShowById(song.getStreamUrl());
                if (show != null) {
                    String genre = show.getGenre();
                    // The genre is converted to a category number for the service before the show
                    // is set and the activity opened; this path uses no scene transition.
                    MultiPlayerService.setShowGenre(ImageUtils.getCategoryInteger(genre, context));
                    MultiPlayerService.setShow(show);
                    Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
                    context.startActivity(intentSongSelected);

                    // The request is built from the show id and a partner token, then
                    // GetTalkStreamingURLTask runs it on the shared thread pool.
                    String getStreamingURLString = String
                            .format("http://api.dar.fm/uberurl.php?showinfo_id=%1$s&callback=json&intl=1&partner_token=%2$s",
                                    show.getShowId(), "YOUR_PARTNER_TOKEN");
                    GetTalkStreamingURLTask task = new GetTalkStreamingURLTask(context, show, 0);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getStreamingURLString);
                }
            }
            else {
                // Same flow as the recommendations row: set the song, open playback with a
                // transition on API 21 and later, and clear the RECO_SONGS event data.
                MultiPlayerService.setSong(song);
                Intent intentSongSelected = new Intent(context, PlaybackActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.startActivity(intentSongSelected,
                            ActivityOptionsCompat.makeSceneTransitionAnimation((AppCompatActivity) context).toBundle());
                } else {
                    context.startActivity(intentSongSelected);
                }

                RecoSongsEvent event = ((RecoSongsEvent) busProvider.getEvent(BusEvent.EventType.RECO_SONGS));
                event.setData(null);

                GetLatestURLTask getLatestURLTask = new GetLatestURLTask(context, song, false);
                // The query joins artist and title with no separator before the second tag, for
                // example "@artist X@title Y".
                getLatestURLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "@artist " + song.getArtiste() + "@title " + song.getTitle());

                // The rank is raised only for songs, never for shows, and only when the adapter
                // was created with a genre.
                if (genreType != -1) {
                    CommonTaskUtils.increaseRankOfGenre(context, genreType);
                }
            }
        }
    }
}
