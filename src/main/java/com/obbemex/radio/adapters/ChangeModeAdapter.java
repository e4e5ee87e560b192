/*
 * Backs a ListView of play modes, where each row shows a name, a description, an icon and a radio
 * button. The radio button is checked only on the row at mCurrentOption. The icon is chosen by
 * position, from a set of four when MultiPlayerService holds no show and a set of two when it
 * does. Rows are recycled through a holder stored in each view's tag.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbemex.radio.R;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.utils.TextUtils;

import java.util.List;

public class ChangeModeAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mOptions;
    /**
     * Read at the same index as mOptions, so it needs at least as many entries as mOptions.
     */
    private List<String> mOptionsDetails;
    /**
     * Index of the checked row, fixed when the adapter is built.
     */
    private int mCurrentOption;

    public class ViewHolder {
        ImageView ivThumbnail;
        TextView tvModeName;
        TextView tvModeDescription;
        RelativeLayout rlContainer;

        RadioButton rbOption;
    }

    public ChangeModeAdapter(List<String> options, List<String> optionsDetails, Context context, int currentOption) {
        this.mOptions = options;
        this.mOptionsDetails = optionsDetails;
        this.mContext = context;
        this.mCurrentOption = currentOption;
    }

    @Override
    public int getCount() {
        return mOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return mOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            // The cast requires the context to be an AppCompatActivity. The row is inflated
            // without a parent.
            convertView = ((AppCompatActivity)mContext).getLayoutInflater().inflate(R.layout.row_play_mode, null);

            vh = new ViewHolder();
            vh.ivThumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            vh.tvModeName = (TextView) convertView.findViewById(R.id.tv_mode_name);
            vh.tvModeDescription = (TextView) convertView.findViewById(R.id.tv_mode_description);
            vh.rlContainer = (RelativeLayout) convertView.findViewById(R.id.row_container);

            vh.rbOption = (RadioButton) convertView.findViewById(R.id.rb_option);

            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        TextUtils.setHelveticaBoldFont(vh.tvModeName, mContext);
        vh.tvModeName.setText(mOptions.get(position));
        vh.tvModeDescription.setText(mOptionsDetails.get(position));

        // The button is set in both branches because a recycled radio button keeps its old checked
        // state.
        if (position == mCurrentOption) {
            vh.rbOption.setChecked(true);
        } else {
            vh.rbOption.setChecked(false);
        }

        // With no show, positions 0 to 3 get the artist, favourite, recommended and station icons.
        // With a show, 0 is favourite and 1 is station. Any other position leaves the image
        // unchanged.
        if (MultiPlayerService.getShow() == null) {
            switch (position) {
                case 0:
                    vh.ivThumbnail.setImageResource(R.drawable.artist_mode_white_100);
                    break;
                case 1:
                    vh.ivThumbnail.setImageResource(R.drawable.fav_mode_white_100);
                    break;
                case 2:
                    vh.ivThumbnail.setImageResource(R.drawable.recommended_mode_white_100);
                    break;
                case 3:
                    vh.ivThumbnail.setImageResource(R.drawable.station_mode_white_100);
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    vh.ivThumbnail.setImageResource(R.drawable.fav_mode_white_100);
                    break;
                case 1:
                    vh.ivThumbnail.setImageResource(R.drawable.station_mode_white_100);
                    break;
            }
        }

        return convertView;
    }
}
