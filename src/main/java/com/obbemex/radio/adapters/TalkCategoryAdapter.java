/*
 * Shows talk-show categories in a RecyclerView in one of two layouts fixed at construction: 1 for
 * cards, 2 for dark rows. Every item reports the same view type, so one layout serves the whole
 * list and the ViewHolder looks up that layout's views. Binding fills the name, the show count and
 * an icon chosen by position. A tap on card_view opens CategoryActivity with the position and the
 * full list, and a tap on row_container goes to the listener.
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
import com.obbemex.radio.MyApplication;
import com.obbemex.radio.R;
import com.obbemex.radio.activities.CategoryActivity;
import com.obbemex.radio.models.ShowCategory;
import com.obbemex.radio.services.events.BusProvider;
import com.obbemex.radio.utils.TextUtils;

import java.util.ArrayList;

import javax.inject.Inject;

public class TalkCategoryAdapter extends RecyclerView.Adapter<TalkCategoryAdapter.ViewHolder>
{
	@Inject BusProvider busProvider;

	private Context context;
	private ArrayList<ShowCategory> categoryList;
	private LayoutInflater inflater = null;
	private int viewType;
	/**
	 * Icons are matched to items by position, not by category, so the i-th category always gets
	 * the i-th of these seven drawables.
	 */
	private int[] drawableList = {
			R.drawable.default_sports,
			R.drawable.default_public,
			R.drawable.default_politics,
			R.drawable.default_news,
			R.drawable.default_music_talk,
			R.drawable.default_ane,
			R.drawable.default_others};
	/**
	 * Format string for the count line, loaded once in the constructor; each category's
	 * getNumShows value is substituted into it during binding.
	 */
	private String sNumShows;
	private TalkCategoryAdapterInterface mListener;

	/**
	 * Receives the position of a tapped row_container, which exists only in the row layout (type
	 * 2).
	 */
	public interface TalkCategoryAdapterInterface
	{
		void onShowCategoryItemSelected(int position);
	}

	public TalkCategoryAdapter(Context context, ArrayList<ShowCategory> collection, int viewType, TalkCategoryAdapterInterface listener)
	{
		this.context = context;
		categoryList = collection;
		this.viewType = viewType;
		this.mListener = listener;

		sNumShows = context.getResources().getString(R.string.shows_in_total);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		((MyApplication) context.getApplicationContext()).inject(this);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public ImageView ivIcon;
		public TextView tvCategory;
		public TextView tvNumShows;
		public ImageView ivHeart;

		public RelativeLayout container;

		/**
		 * viewType chooses which ids to look up. Any value other than 1 or 2 leaves every field
		 * null, even though onCreateViewHolder still inflates card_song for it.
		 */
		public ViewHolder(View itemView, int viewType)
		{
			super(itemView);

			// 1: card layout, 2: station row layout
			switch (viewType)
			{
				case 1:
					itemView.setOnClickListener(this);
					ivIcon = (ImageView) itemView.findViewById(R.id.iv_album_art);
					tvCategory = (TextView) itemView.findViewById(R.id.tv_artiste_and_song);
					tvNumShows = (TextView) itemView.findViewById(R.id.tv_station);
					ivHeart = (ImageView) itemView.findViewById(R.id.iv_more_actions);
					break;
				case 2:
					itemView.setOnClickListener(this);
					container = (RelativeLayout) itemView.findViewById(R.id.row_container);
					ivIcon = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
					tvCategory = (TextView) itemView.findViewById(R.id.tv_station);
					tvNumShows = (TextView) itemView.findViewById(R.id.tv_description);
					ivHeart = (ImageView) itemView.findViewById(R.id.iv_favorite);
					break;
			}
		}

		@Override
		public void onClick(View view)
		{
			final int itemPosition = getPosition();

			// Only itemView carries this listener, so the id is the item root's id. An id that
			// matches neither case does nothing.
			switch(view.getId())
			{
				case R.id.card_view:
					Intent i = new Intent(TalkCategoryAdapter.this.context, CategoryActivity.class);
					i.putExtra("extra_int", itemPosition);
					// The whole list is passed so that CategoryActivity can index it with
					// extra_int; this needs ShowCategory to be Parcelable.
					i.putParcelableArrayListExtra("show_category_array", TalkCategoryAdapter.this.categoryList);
					TalkCategoryAdapter.this.context.startActivity(i);
					break;
				case R.id.row_container:
					mListener.onShowCategoryItemSelected(itemPosition);
					break;
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View v;
		switch (viewType)
		{
			case 1:
				v = inflater.inflate(R.layout.card_song, parent, false);
				break;
			case 2:
				v = inflater.inflate(R.layout.row_station, parent, false);
				break;
			default:
				v = inflater.inflate(R.layout.card_song, parent, false);
				break;
		}
		ViewHolder vHolder = new ViewHolder(v, viewType);
		return vHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		ShowCategory category = categoryList.get(position);

		holder.tvCategory.setText(category.getCategoryName());
		holder.ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.tvNumShows.setText(String.format(sNumShows, category.getNumShows()));
		// The heart is hidden in both layouts.
		holder.ivHeart.setVisibility(View.GONE);

		try
		{
			Glide.with(context).load(drawableList[position]).into(holder.ivIcon);
		}
		catch(IllegalArgumentException | IllegalStateException e)
		{
			// Image load failures are ignored
		}

		TextUtils.setHelveticaBoldFont(holder.tvCategory, context);

		// container is set only for type 2, so this row-only styling must stay behind the
		// view-type check.
		if (getItemViewType(position) == 2)
		{
			holder.container.setBackgroundResource(R.drawable.row_selectable_dark);
			holder.tvCategory.setTextColor(context.getResources().getColor(R.color.nav_drawer_text_color));
			holder.tvNumShows.setTextColor(context.getResources().getColor(R.color.nav_drawer_text_color));
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemCount()
	{
		return categoryList.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Every position returns the constructor's value, so RecyclerView only ever creates one
		// kind of holder.
		return viewType;
	}
}
