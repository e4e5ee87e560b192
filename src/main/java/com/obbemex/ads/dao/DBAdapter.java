package com.obbemex.ads.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbemex.ads.model.LocAppListing;
import com.obbemex.ads.model.LocalCampaign;
import com.obbemex.ads.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Database access helper for the app listing and campaign tables.
 */
public class DBAdapter {

	private final AdsDbHelper mDbHelper;
	private final SQLiteDatabase mDb;

	private static DBAdapter sDbAdapter;

	/**
	 * One shared instance per process; only the Context passed on the first call is used to open
	 * the database.
	 */
	public static DBAdapter getInstance(Context c) {
		if (sDbAdapter == null) {
			sDbAdapter = new DBAdapter(c);
		}
		return sDbAdapter;
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public DBAdapter(Context ctx) {
		mDbHelper = new AdsDbHelper(ctx);
		// The database is opened once here and stays open for the adapter's lifetime; no method
		// opens or closes it.
		mDb = mDbHelper.getWritableDatabase();
	}

	/**
	 * @param exceptArr
	 *            The package name followed by the campaign ids to be kept
	 * @return number of deleted rows
	 */
	public long deleteCampaignEntriesByCampaignOrderArrays(String[] exceptArr) {
		// exceptArr[0] binds to package_name, so only length - 1 placeholders are made for the
		// ids; {"pkg", "3", "7"} gives two placeholders and keeps campaigns 3 and 7.
		String placeHolders = Utility.makePlaceholders(exceptArr.length - 1);
		return mDb.delete("campaign", "package_name"
				+ "=? AND " + "campaign_id" + " NOT IN ("
				+ placeHolders + ")", exceptArr);
	}

	/**
	 * Query all app listings of the given package
	 * 
	 * @param packageName
	 *            The application package name
	 * 
	 * @return sorted list of the listings
	 */
	public List<LocAppListing> getListing(String packageName) {

		Cursor cursor = mDb.query("applisting", null, "app_id" + "=?",
				new String[] { packageName }, null, null, null, null);

		List<LocAppListing> items = new ArrayList<LocAppListing>();
		// On an empty result isAfterLast is already true, so the loop is skipped and an empty list
		// is returned.
		cursor.moveToFirst();

		try {
			while (!cursor.isAfterLast()) {
				LocAppListing item = new LocAppListing();
				item.load(cursor);
				items.add(item);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		Collections.sort(items);

		return items;
	}

	public long insertListing(ContentValues values) {

		return mDb.insert("applisting", null, values);
	}

	public long deleteListing() {
		// Removes the listings of every package, not just one.
		return mDb.delete("applisting", null, null);
	}

	public boolean isListingExist(String packageName) {
		Cursor c = mDb.rawQuery("SELECT 1 FROM " + "applisting"
				+ " WHERE " + "app_id" + "=? ",
				new String[] { packageName });
		// True as soon as one matching row exists; SELECT 1 reads no columns.
		boolean exists = (c.moveToFirst());
		c.close();
		return exists;
	}

	/**
	 * 
	 * @param values
	 *            values for the new campaign
	 * @return rowId of the new entry
	 */
	public long insertCampaign(ContentValues values) {
		return mDb.insert("campaign", null, values);

	}

	public long updateCampaign(ContentValues values, String campaignId,
			String packageName) {
		return mDb.update("campaign", values, "campaign_id"
				+ "=? and " + "package_name" + "=?", new String[] { campaignId,
				packageName });
	}

	/**
	 * Applies the values to every campaign of the package.
	 */
	public long updateCampaignByPackageName(ContentValues values,
			String packageName) {
		return mDb.update("campaign", values, "package_name" + "=?",
				new String[] { packageName });
	}

	/**
	 * 
	 * @param campaignId
	 *            id of the campaign to delete
	 * @param packageName
	 *            the application package name
	 * @return number of deleted rows
	 */
	public long deleteCampaignByid(String campaignId, String packageName) {
		return mDb.delete("campaign", "campaign_id" + "=? and "
				+ "package_name" + "=?", new String[] { campaignId,
				packageName });

	}

	/**
	 * 
	 * @param packageName
	 *            the application package name
	 * @return sorted list of the enabled campaigns
	 * 
	 */
	public List<LocalCampaign> getSortedActiveCampaignList(String packageName) {
		// Both flags are compared with the text "0"; rows where either flag is "0" or NULL are
		// left out.
		Cursor cursor = mDb.query("campaign", null, "package_name"
				+ "=? AND (" + "enabled" + " !=? AND "
				+ "campaign_enabled" + " !=? )", new String[] { packageName, "0",
				"0" }, null, null, null, null);
		List<LocalCampaign> items = new ArrayList<LocalCampaign>();
		cursor.moveToFirst();
		try {

			while (!cursor.isAfterLast()) {
				LocalCampaign item = new LocalCampaign();
				item.load(cursor);
				items.add(item);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		Collections.sort(items);

		return items;
	}

	/**
	 * Returns null when no row matches; with several matches only the first row is loaded.
	 */
	public LocalCampaign getCampaignById(String campaginId, String packageName) {
		Cursor cursor = mDb.query("campaign", null, "campaign_id"
				+ "=? and " + "package_name" + "=?", new String[] {
				campaginId, packageName }, null, null, null, null);
		LocalCampaign item = null;
		try {

			if (cursor != null && !cursor.isAfterLast()) {
				cursor.moveToFirst();

				item = new LocalCampaign();
				item.load(cursor);

			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return item;
	}

	public boolean isExist(String campaignId, String packageName) {
		Cursor cursor = mDb.rawQuery("SELECT 1 FROM " + "campaign"
				+ " WHERE " + "campaign_id" + "=? AND " + "package_name"
				+ "=?", new String[] { campaignId, packageName });
		boolean exists = (cursor.moveToFirst());
		cursor.close();
		return exists;
	}

}
