/*
 * Binds favourite shows to station-style rows that show the title, call sign and artwork, with a
 * heart that unfavourites the show. A row is highlighted when its show id matches the show given
 * to setCurrentShow. Missing values are tested against the literal text "null" rather than Java
 * null. Tapping a row stores the show and its genre category in MultiPlayerService. It then plays
 * the show at once if it has a stream URL, or starts GetTalkStreamingURLTask with a lookup URL
 * built from the show id.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.Show;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.tasks.GetTalkStreamingURLTask;
import com.obbemex.radio.tasks.RadioShowInfoTask;
import com.obbemex.radio.utils.CommonTaskUtils;
import com.obbemex.radio.utils.ImageUtils;
import com.obbemex.radio.utils.TextUtils;
import com.obbemex.radio.utils.ToastUtils;

import java.util.List;

public class FavPlaybackShowAdapter extends RecyclerView.Adapter<FavPlaybackShowAdapter.ViewHolder> {

    /**
     * Same list object the caller supplied; removeFavShow mutates it in place.
     */
    private List<Show> showList = null;

    private Context context = null;
    private Resources res = null;
    private LayoutInflater inflater = null;
    /**
     * When this is null no row is highlighted; otherwise it is compared by show id on each bind.
     */
    private Show currentShow = null;

    public FavPlaybackShowAdapter(Context context, List<Show> collection) {
        this.context = context;
        showList = collection;
        res = context.getResources();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public FavPlaybackShowAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_station, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FavPlaybackShowAdapter.ViewHolder holder, int position) {
        final Show show = showList.get(position);

        TextUtils.setHelveticaBoldFont(holder.showName, context);
        holder.showName.setText(show.getTitle());
        // A stored missing call sign appears as the text "null". Clearing the text in that case
        // stops a recycled row from keeping the previous show's call sign.
        if (!show.getCallSign().equals("null")) {
            holder.stationName.setText(show.getCallSign());
            holder.stationName.setSelected(true);
        } else {
            holder.stationName.setText("");
        }
        holder.favorite.setImageDrawable(res.getDrawable(R.drawable.favourite_solid_pink_100));
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFavShow(show);
            }
        });

        // With no image URL the genre's default image is shown first. RadioShowInfoTask then
        // receives the thumbnail and station views so it can fill them in later.
        if (show.getImageUrl().equals("null")) {
            ImageUtils.setDefaultImageView(holder.thumbnail, show.getGenre(), context);

            // Shows whose id contains "RSS" get no info lookup and keep the genre default image.
            if (!show.getShowId().contains("RSS")) {
                RadioShowInfoTask task = new RadioShowInfoTask(context, show,
                        holder.thumbnail, holder.stationName, false, false, false);
                task.execute();
            }
        } else {
            try {
                // The placeholder is the default image for the show's genre category, so it
                // matches the fallback used when no URL is stored.
                Glide.with(context)
                        .load(show.getImageUrl())
                        .placeholder(ImageUtils.getDefaultResId(ImageUtils.getCategoryInteger(show.getGenre(), context)))
                        .crossFade(Constants.CROSSFADE_DURATION)
                        .into(new GlideDrawableImageViewTarget(holder.thumbnail) {
                            @Override
                            public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                                super.onResourceReady(drawable, anim);
                            }
                        });
            } catch (IllegalArgumentException ex) {
                // Clears any pending request and falls back to the genre default image.
                Glide.clear(holder.thumbnail);
                ImageUtils.setDefaultImageView(holder.thumbnail, show.getGenre(), context);
            } catch (IllegalStateException ex) {
            }
        }

        // Ids are compared instead of references, so a different Show object with the same id is
        // still highlighted.
        if (currentShow != null
                && currentShow.getShowId().equals(show.getShowId())) {
            holder.container.setBackgroundColor(context.getResources()
                    .getColor(R.color.now_playing_selected_row_bg));
        } else {
            // The default background must be restored because holders are recycled and may still
            // carry the highlight.
            holder.container.setBackgroundResource(R.drawable.row_selectable);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return showList.size();
    }

    /**
     * Only stores the show; rows change colour once the caller triggers a rebind, for example
     * through notifyDataSetChanged.
     */
    public void setCurrentShow(Show show) {
        currentShow = show;
    }

    /**
     * Non-static so it can read the enclosing adapter's showList and context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView showName, showHost, stationName;
        public ImageView thumbnail, favorite;
        public RelativeLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // row_station ids are reused: tv_station holds the show title and tv_description holds
            // the call sign.
            showName = (TextView) itemView.findViewById(R.id.tv_station);
            showHost = (TextView) itemView.findViewById(R.id.tv_artist);
            stationName = (TextView) itemView.findViewById(R.id.tv_description);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            favorite = (ImageView) itemView.findViewById(R.id.iv_favorite);
            container = (RelativeLayout) itemView.findViewById(R.id.row_container);
        }

        @Override
        public void onClick(View view) {
            int itemPosition = getPosition();
            Show show = showList.get(itemPosition);
            String genre = show.getGenre();

            // Both values go to static setters on the service before playback or the URL lookup
            // begins.
            MultiPlayerService.setShowGenre(ImageUtils.getCategoryInteger(genre, context));
            MultiPlayerService.setShow(show);
            // checkNull returns false when a stream URL is present, so the show plays directly.
            if (!TextUtils.checkNull(show.getStreamUrl())) { // play the show
                CommonTaskUtils.playShow(context, show);
            } else {
                // Positional format with the show id as argument 1 and the partner token as
                // argument 2.
                String getStreamingURLString = String.format(
                        "http://api.dar.fm/uberurl.php?showinfo_id=%1$s&callback=json&intl=1&partner_token=%2$s",
                        show.getShowId(),
                        "YOUR_PARTNER_TOKEN"
                );

                GetTalkStreamingURLTask task = new GetTalkStreamingURLTask(context, show, 0);
                // The thread pool lets the lookup run alongside other tasks instead of waiting in
                // AsyncTask's default serial queue.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getStreamingURLString);
            }
        }
    }

    /**
     * Shows the toast, deletes the show by its show id, removes it from the list, then redraws
     * every row.
     */
    private void removeFavShow(Show show) {
        ToastUtils.removeFavShowToast(context);
        DbAdapter.getSingleInstance().deleteFavoriteShow(show.getShowId());
        showList.remove(show);
        notifyDataSetChanged();
    }
}
