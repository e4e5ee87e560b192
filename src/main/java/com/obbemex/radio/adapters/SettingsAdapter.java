/*
 * Lists option strings, one row each, with a radio button checked only on the row whose position
 * equals the option index given at construction. Rows are recycled through a ViewHolder kept in
 * each view's tag, so findViewById runs only when a row is first inflated.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbemex.radio.R;
import com.obbemex.radio.utils.TextUtils;

import java.util.List;

public class SettingsAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mOptions;
    private int mCurrentOption;

    public SettingsAdapter(List<String> options, Context context, int currentOption) {
        mOptions = options;
        mContext = context;
        mCurrentOption = currentOption;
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
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;

        if (convertView == null) {

            // The context must be an AppCompatActivity for this cast to succeed. The row is
            // inflated with no parent.
            convertView = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.row_settings, null);

            vh = new ViewHolder();
            vh.container = (RelativeLayout) convertView.findViewById(R.id.row_settings_container);
            vh.tvOption = (TextView) convertView.findViewById(R.id.tv_option);
            vh.rbOption = (RadioButton) convertView.findViewById(R.id.rb_option);

            convertView.setTag(vh);
        }
        else {
            // A recycled row already carries its holder in the tag.
            vh = (ViewHolder) convertView.getTag();
        }

        String details = mOptions.get(position);

        TextUtils.setHelveticaFont(vh.tvOption, mContext);
        vh.tvOption.setText(details);

        // Both branches are needed because a recycled row keeps the checked state from its
        // previous position.
        if (position == mCurrentOption) {
            vh.rbOption.setChecked(true);
        }
        else {
            vh.rbOption.setChecked(false);
        }

        return convertView;
    }

    public class ViewHolder {
        RelativeLayout container;
        TextView tvOption;
        RadioButton rbOption;
    }
}
