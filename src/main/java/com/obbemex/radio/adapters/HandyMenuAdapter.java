/*
 * Builds a fixed eight-row settings menu. Positions 0 to 5 are setting rows, position 6 is an ad
 * header and position 7 shows the version code. Setting rows read their current values from
 * default SharedPreferences on each bind. The three switch rows write their value back when
 * clicked. Row clicks on the country, state and landing-page rows open a dialog, which needs
 * mContext to be an AppCompatActivity for the fragment manager cast. Only setting rows get views
 * and a click listener, and onBindViewHolder binds nothing for the other two types.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbemex.radio.R;
import com.obbemex.radio.dialogfragments.CountryFragment;
import com.obbemex.radio.dialogfragments.LandingPageFragment;
import com.obbemex.radio.dialogfragments.StateFragment;

import java.util.Arrays;
import java.util.List;

public class HandyMenuAdapter extends RecyclerView.Adapter<HandyMenuAdapter.ViewHolder> {

	public static final String COUNTRY_DIALOG = "country_dialog";
	public static final String STATE_DIALOG = "state_dialog";
	public static final String LANDING_PAGE_DIALOG = "landing_page_dialog";

	/**
	 * These values double as adapter positions and as indexes into iconResId and titleResId, so
	 * both arrays must keep this order and hold six entries.
	 */
	private final int SETTING_COUNTRY = 0;
	private final int SETTING_STATE = 1;
	private final int SETTING_EXPANDED = 2;
	private final int SETTING_AUTO_PLAY = 3;
	private final int SETTING_STARTING_PAGE = 4;
	private final int SETTING_NOTIFICATIONS = 5;

	private Context mContext;
	private LayoutInflater inflater;
	private Resources res;
	private SharedPreferences sp;
	private List<String> optionsList, optionsValuesList;
	private String[] landingPageArray;
	
	private int[] iconResId = {R.drawable.globe_white_100, R.drawable.ic_map_white_24dp, R.drawable.ic_filter_list_white_75,
			R.drawable.ic_play_arrow_white_75, R.drawable.ic_launch_white_24dp, R.drawable.ic_notifications_white_75};

	private int[] titleResId = {R.string.action_set_country, R.string.action_set_state,
			R.string.action_filter_out_laut_fm, R.string.action_auto_play_on_launch,
			R.string.action_set_landing_page, R.string.action_toggle_notifications};
	
	public HandyMenuAdapter(Context context) {
		mContext = context;
		res = mContext.getResources();
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The two arrays are parallel: an index in optionsValuesList selects the label at the same
		// index in optionsList.
		optionsList = Arrays.asList(res.getStringArray(R.array.pref_country_entries));
		optionsValuesList = Arrays.asList(res.getStringArray(R.array.pref_country_values));
		
		landingPageArray = res.getStringArray(R.array.nav_drawer_items);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemViewType(int position) {
		// This mapping must agree with getItemCount. With eight rows, the final return 0 is
		// reached only for positions outside 0 to 7.
		if ( position >= 0 && position < 6 ) {
			return 0;
		} else if ( position == 6 ) {
			return 1;
		} else if (position == 7) {	//Version Code
			return 2;
		}
		return 0;
	}

	@Override
	public int getItemCount() {
		return 8;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The header layout inflated here is replaced in each case of the switch below. It is kept
		// only if a view type other than 0, 1 or 2 arrives.
		View v = inflater.inflate(R.layout.settings_ad_header, parent, false);
		
		switch (viewType) {
		case 0:
			v = inflater.inflate(R.layout.row_menu_settings, parent, false);
			break;
		case 1:
			v = inflater.inflate(R.layout.settings_ad_header, parent, false);
			break;
		case 2:
			v = inflater.inflate(R.layout.settings_version_code, parent, false);
			break;
		}
		final ViewHolder holder = new ViewHolder(v, viewType);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder vh, int position) {
		// The view type is worked out again from the position. Types 1 and 2 fall through the
		// switch, so those rows keep their layout's own content.
		final int viewType = getItemViewType(position);
		
		switch(viewType) {
		case 0:
			
			//Set font for title
			final Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Helvetica.ttf");
			if (typeface != null) { 
				vh.tvTitle.setTypeface(typeface); 
			}
			
			//Bind data
			vh.ivIcon.setImageDrawable(res.getDrawable(iconResId[position]));
			vh.tvTitle.setText(res.getString(titleResId[position]));
			
			if (position == SETTING_EXPANDED) {
				vh.switchFilter.setVisibility(View.VISIBLE);
				// The old listener is dropped before setChecked on this row, so a listener from an
				// earlier bind cannot react to the programmatic change. The other switch rows skip
				// this step, but their click listeners do not fire on setChecked.
				vh.switchFilter.setOnCheckedChangeListener(null);
				
				if (sp.getBoolean("sp_expanded_station_search", false)) {
					vh.switchFilter.setChecked(true);
				} else {
					vh.switchFilter.setChecked(false);
				}
				
				// The listener runs after the switch has toggled, so isChecked is the new state.
				// That state is shown in the description and saved with commit, which writes
				// synchronously.
				vh.switchFilter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(((CompoundButton) v).isChecked()) {
							vh.tvDescription.setText(res.getString(R.string.switch_on));
							sp.edit().putBoolean("sp_expanded_station_search", true).commit();
						} else {
							vh.tvDescription.setText(res.getString(R.string.switch_off));
							sp.edit().putBoolean("sp_expanded_station_search", false).commit();
						}
					}
				});
				
			} else if (position == SETTING_AUTO_PLAY) {
				vh.switchFilter.setVisibility(View.VISIBLE);
				
				// The default true here must match the default used for this key in the
				// description switch below. Otherwise the switch and its text would disagree when
				// no value is stored.
				if (sp.getBoolean("sp_auto_play_upon_launch", true)) {
					vh.switchFilter.setChecked(true);
				} else {
					vh.switchFilter.setChecked(false);
				}
				
				vh.switchFilter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(((CompoundButton) v).isChecked()) {
							vh.tvDescription.setText(res.getString(R.string.switch_on));
							sp.edit().putBoolean("sp_auto_play_upon_launch", true).commit();
						} else {
							vh.tvDescription.setText(res.getString(R.string.switch_off));
							sp.edit().putBoolean("sp_auto_play_upon_launch", false).commit();
						}
					}
				});
				
			} else if (position == SETTING_NOTIFICATIONS) {
				vh.switchFilter.setVisibility(View.VISIBLE);
				
				if (sp.getBoolean("sp_show_new_song_notif", true)) {
					vh.switchFilter.setChecked(true);
				} else {
					vh.switchFilter.setChecked(false);
				}
				
				vh.switchFilter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(((CompoundButton) v).isChecked()) {
							vh.tvDescription.setText(res.getString(R.string.switch_on));
							sp.edit().putBoolean("sp_show_new_song_notif", true).commit();
						} else {
							vh.tvDescription.setText(res.getString(R.string.switch_off));
							sp.edit().putBoolean("sp_show_new_song_notif", false).commit();
						}
					}
				});
				
			} else {
				// Recycled holders may come from a switch row, so the switch is hidden explicitly
				// on rows that have no switch.
				vh.switchFilter.setVisibility(View.GONE);
			}
			
			String description = "";
			switch(position) {
			case SETTING_COUNTRY:	//Set Country
				// The stored country value is looked up among the country values, and its matching
				// label is shown. If the value is not found, for example the default "-", the raw
				// value is shown instead.
				description = sp.getString("sp_country", "-");
				int index = optionsValuesList.indexOf(description);
				if (index != -1) {
					description = optionsList.get(index);
				}
				break;
			case SETTING_STATE: //Set State
				description = sp.getString("sp_state", "-");
				break;
			case SETTING_EXPANDED: //Expand station search
				if ( sp.getBoolean("sp_expanded_station_search", false) ) {
					description = res.getString(R.string.switch_on);
				} else {
					description = res.getString(R.string.switch_off);
				}
				break;
			case SETTING_AUTO_PLAY: //Auto play upon launch
				if ( sp.getBoolean("sp_auto_play_upon_launch", true) ) {
					description = res.getString(R.string.switch_on);
				} else {
					description = res.getString(R.string.switch_off);
				}
				break;
			case SETTING_STARTING_PAGE: //Set landing page
				final int landingPageIndex = sp.getInt("sp_landing_page", 0);
				// The stored int is used directly as an index. A value outside the array's range,
				// such as one saved when nav_drawer_items was longer, throws
				// ArrayIndexOutOfBoundsException.
				description = landingPageArray[landingPageIndex];
				break;
			case SETTING_NOTIFICATIONS: //Notifications
				if ( sp.getBoolean("sp_show_new_song_notif", true)) {
					description = res.getString(R.string.switch_on);
				} else {
					description = res.getString(R.string.switch_off);
				}
				break;
			default:
				break;
			}
			
			vh.tvDescription.setText(description);
			
			break;
		}
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

		public ImageView ivIcon;
		public TextView tvTitle, tvDescription;
		public SwitchCompat switchFilter;
		
		/**
		 * Only type 0 looks up its child views and listens for clicks. For the header and version
		 * rows every field stays null.
		 */
		public ViewHolder(View itemView, int viewType) {
			super(itemView);
			
			switch(viewType) {
			case 0:
				itemView.setOnClickListener(this);
				ivIcon = (ImageView) itemView.findViewById(R.id.icon);
				tvTitle = (TextView) itemView.findViewById(R.id.item_name);
				tvDescription = (TextView) itemView.findViewById(R.id.item_description);
				switchFilter = (SwitchCompat) itemView.findViewById(R.id.switch_filter);
				break;
			}
		}

		@Override
		public void onClick(View v) {
			// Only the country, state and landing-page rows open a dialog. Clicks on the switch
			// rows' background do nothing here, and the tag constants identify each dialog in the
			// fragment manager.
			final int itemPosition = getPosition();
			
			switch(itemPosition) {
			case SETTING_COUNTRY: //Set Country
				CountryFragment dialog = new CountryFragment();
				dialog.show(((AppCompatActivity)mContext).getSupportFragmentManager(), COUNTRY_DIALOG);
				break;
			case SETTING_STATE: //Set State
				StateFragment dialogState = new StateFragment();
				dialogState.show(((AppCompatActivity)mContext).getSupportFragmentManager(), STATE_DIALOG);
				break;
			case SETTING_STARTING_PAGE:
				LandingPageFragment dialogLandingPage = new LandingPageFragment();
				dialogLandingPage.show(((AppCompatActivity)mContext).getSupportFragmentManager(), LANDING_PAGE_DIALOG);
				break;
			}
		}

	}
}
