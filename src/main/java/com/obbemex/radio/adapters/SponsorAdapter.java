/*
 * Supplies a RecyclerView with exactly one row holding a banner ad view. It inflates the row from
 * the rectangle ad layout and loads a fresh ad request into it each time the row is bound.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obbemex.radio.R;

public class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.ViewHolder> {

    private LayoutInflater inflater = null;
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public AdView rectAd;

        public ViewHolder(View itemView) {
            super(itemView);
            rectAd = (AdView) itemView.findViewById(R.id.adView);
        }
    }

    public SponsorAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.fragment_rect_ad, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The view is made visible before loading, so a row rebound after being hidden shows the
        // ad again.
        holder.rectAd.setVisibility(View.VISIBLE);
        // A new request is built on every bind and marks the device whose id is stored in the
        // test_device_id string resource as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(context.getResources()
                .getString(R.string.test_device_id))
                .build();

        holder.rectAd.loadAd(adRequest);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at one, whatever the position or data.
        return 1;
    }
}
