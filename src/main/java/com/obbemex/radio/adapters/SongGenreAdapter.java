/*
 * Lists genre names one per row. A tap saves the choice to the default SharedPreferences and opens
 * GenreActivity with the genre text. Rows map one-to-one to genreList indices.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbemex.radio.R;
import com.obbemex.radio.activities.GenreActivity;
import com.obbemex.radio.utils.TextUtils;

import java.util.List;

public class SongGenreAdapter extends RecyclerView.Adapter<SongGenreAdapter.ViewHolder> {

	private Context context;
	private List<String> genreList;

	private LayoutInflater inflater=null;

	public SongGenreAdapter(Context context, List<String> collection) {
		this.context = context;
		genreList = collection;
		inflater = (LayoutInflater)context.
												getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		View v = inflater.inflate(R.layout.row_genre, parent, false);
		ViewHolder genreHolder = new ViewHolder(v);
		return genreHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		String genre = genreList.get(position);
		holder.tvGenre.setText(genre);
		TextUtils.setHelveticaFont(holder.tvGenre, context);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public int getItemCount() {
		return genreList.size();
	}


	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		public TextView tvGenre;

		public ViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);

			tvGenre = (TextView) itemView.findViewById(R.id.tv_artiste_and_song);
		}

		@Override
		public void onClick(View view) {
			// The position from getPosition() indexes genreList directly, since this adapter has
			// no extra rows.
			int itemPosition = getPosition();

			// Save user's preference here.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// The stored value is the position plus one, so the first genre saves 1.
			sp.edit().putInt("sp_spinner_music_position", itemPosition + 1).apply();

			Intent intentGenreSelected = new Intent(context, GenreActivity.class);
			// GenreActivity receives the genre text under "extra_string".
			intentGenreSelected.putExtra("extra_string", genreList.get(itemPosition));
			context.startActivity(intentGenreSelected);
		}
	}
}
