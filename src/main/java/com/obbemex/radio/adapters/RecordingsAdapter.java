/*
 * Lists saved recordings in a RecyclerView and starts playback when a row is tapped. Each row
 * shows the title, the artist, a formatted timestamp and a size. Its menu button opens a popup
 * whose remove entry deletes the file, drops the item from the shared list and refreshes the view.
 * A tap sends an intent_play intent to MultiPlayerService carrying either a Song or a Show. Each
 * is looked up in the database when possible and built from the recording otherwise, and the
 * recording's file path becomes its URL.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbemex.radio.R;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Recording;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.models.Song;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.utils.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecordingsAdapter extends RecyclerView.Adapter<RecordingsAdapter.ViewHolder> {

    private LayoutInflater inflater = null;
    /**
     * The context this adapter was built with.
     */
    private Context context;
    private List<Recording> recordingList;

    /**
     * Declared as an inner class so the click handler can read recordingList and context from the
     * adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public TextView artist;
        public TextView timestamp;
        public TextView trackLength;
        public ImageView moreActions;
        public RelativeLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            title = (TextView) itemView.findViewById(R.id.tv_recording_title);
            artist = (TextView) itemView.findViewById(R.id.tv_recording_artist);
            timestamp = (TextView) itemView.findViewById(R.id.tv_timestamp);
            trackLength = (TextView) itemView.findViewById(R.id.tv_track_length);
            moreActions = (ImageView) itemView.findViewById(R.id.iv_more_actions);
            container = (RelativeLayout) itemView.findViewById(R.id.row_container);
        }

        @Override
        public void onClick(View view) {
            // The position at click time indexes recordingList directly, so the list must match
            // what the adapter last reported.
            int itemPosition = getPosition();
            Recording recording = recordingList.get(itemPosition);

            Intent i = new Intent(context, MultiPlayerService.class);
            i.setAction("intent_play");

            if (!recording.getIsShow()) {
                // Songs are matched on both title and artist. With no match, a new Song is built
                // from these two values and nulls for the remaining fields.
                Song song = DbAdapter.getSingleInstance().fetchSongByNameAndArtist(recording.getTitle(),
                        recording.getArtist());

                if (song == null) {
                    song = new Song(recording.getTitle(), recording.getArtist(), null, null);
                }

                // The local file path overrides any URL stored with the database song, so playback
                // always uses the recording.
                song.setUrl(recording.getFileLocation());
                i.putExtra("song", song);
            } else {
                String fileLoc = recording.getFileLocation();
                // the show id sits between "_SHOW_" and the ".ptr" extension
                String showId = fileLoc.substring(fileLoc.indexOf("_SHOW_") + 6, fileLoc.indexOf(".ptr"));
                Show show = DbAdapter.getSingleInstance().fetchShowById(showId);

                if (show == null) {
                    // The fallback Show takes its id from the file name and its title and artist
                    // from the recording.
                    show = new Show(showId, null, recording.getTitle(), null,
                            recording.getArtist(), null, true);
                }
                show.setStreamUrl(recording.getFileLocation());
                i.putExtra("show", show);
            }

            // The service receives the request through the intent_play action and the song or show
            // extra set above.
            context.startService(i);
        }
    }

    public RecordingsAdapter(Context context, List<Recording> collection) {
        this.context = context;
        this.recordingList = collection;
        // The inflater is fetched once and reused for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_recording, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Recording recording = recordingList.get(position);

        TextUtils.setHelveticaBoldFont(holder.title, context);
        TextUtils.setHelveticaFont(holder.artist, context);
        TextUtils.setHelveticaFont(holder.timestamp, context);
        TextUtils.setHelveticaFont(holder.trackLength, context);

        holder.title.setText(recording.getTitle());
        holder.title.setSelected(true);
        // An artist that checkNull flags is shown as an empty string.
        holder.artist.setText(TextUtils.checkNull(recording.getArtist()) ? "" : recording.getArtist());

        holder.moreActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v, recording);
            }
        });

        // The pattern gives day, short month, year and 24-hour time, using the default locale and
        // time zone. getDateTime is read as milliseconds since the epoch, because that is what the
        // Date(long) constructor takes.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
        holder.timestamp.setText(simpleDateFormat.format(new Date(recording.getDateTime())));

        long recordingLength = recording.getTrackLength();
        // The stored length is shown unscaled with a kb suffix, so 2048 displays as 2048kb.
        holder.trackLength.setText(recordingLength + "kb");
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift after a removal.
        return position;
    }

    @Override
    public int getItemCount() {
        return recordingList.size();
    }

    /**
     * The popup is anchored to the tapped menu icon, and the recording is captured for the menu
     * handler.
     */
    public void showPopup(View v, final Recording recording) {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_recording, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.remove_recording:
                        File fileToDelete = new File(recording.getFileLocation());
                        // File.delete reports failure only through its boolean result, which is
                        // not checked, so the row is removed from the list either way.
                        fileToDelete.delete();
                        // remove(Object) drops the first equal element from the list shared with
                        // the owner, and notifyDataSetChanged then rebinds every row.
                        recordingList.remove(recording);

                        RecordingsAdapter.this.notifyDataSetChanged();

                        return true;
                    default:
                        // Returning false leaves any other menu item unhandled here.
                        return false;
                }
            }
        });
        popup.show();
    }
}
