/*
 * Lists genre names in a RecyclerView and opens CategoryActivity when one is tapped. Each row
 * shows one string from genreList in the Helvetica font. A tap sends only the row's position under
 * "extra_int", so the receiving activity must read that key and index a list that has the same
 * order.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbemex.radio.R;
import com.obbemex.radio.activities.CategoryActivity;
import com.obbemex.radio.utils.TextUtils;

import java.util.List;

public class TalkCatListAdapter extends RecyclerView.Adapter<TalkCatListAdapter.ViewHolder>
{
    /**
     * Static so that the static ViewHolder can use it for the intent and the font. Each new
     * adapter replaces the value seen by every holder.
     */
    private static Context mContext;
    private LayoutInflater inflater = null;

    private List<String> genreList;

    public TalkCatListAdapter(Context context, List<String> collection)
    {
        mContext = context;
        genreList = collection;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView tvGenre;

        public ViewHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            tvGenre = (TextView) itemView.findViewById(R.id.tv_artiste_and_song);
        }

        @Override
        public void onClick (View view)
        {
            final int itemPosition = getPosition();
            Intent intentCatSelected = new Intent(mContext, CategoryActivity.class);
            intentCatSelected.putExtra("extra_int", itemPosition);
            // NEW_TASK lets startActivity work when mContext is not an Activity. CLEAR_TOP reuses
            // an existing CategoryActivity below in the stack, finishing the activities above it,
            // instead of stacking another one.
            intentCatSelected.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentCatSelected.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intentCatSelected);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
    {
        View v = inflater.inflate(R.layout.row_genre, parent, false);
        ViewHolder vHolder = new ViewHolder(v);
        return vHolder;
    }

    @Override
    public void onBindViewHolder (ViewHolder holder, int position)
    {
        String genre = genreList.get(position);
        holder.tvGenre.setText(genre);

        TextUtils.setHelveticaFont(holder.tvGenre, mContext);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemCount()
    {
        return genreList.size();
    }
}
