/*
 * Holds the details of one recording (file location, title, artist, a date-time value, track
 * length and a show flag) and lets Android carry it between components inside a Parcel.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two must always change together.
 */
package com.obbemex.radio.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Recording implements Parcelable {

	private String fileLocation;

	private String title;
	private String artist;
	private long dateTime;
	private long trackLength;
	private boolean isShow;

	/**
	 * Leaves the strings null, the longs 0 and isShow false until the setters fill them in.
	 */
	public Recording() {
	}

	public Recording(String fileLocation, String title, String artist,
			long dateTime, long trackLength, boolean isShow) {
		this.fileLocation = fileLocation;
		this.title = title;
		this.artist = artist;
		this.dateTime = dateTime;
		this.trackLength = trackLength;
		this.isShow = isShow;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public long getTrackLength() {
		return trackLength;
	}

	public void setTrackLength(long trackLength) {
		this.trackLength = trackLength;
	}

	public boolean getIsShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileLocation);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeLong(dateTime);
		dest.writeLong(trackLength);
		// Parcel has no boolean write here, so the flag goes out as 1 or 0; the reading
		// constructor treats only 1 as true.
		dest.writeInt(isShow ? 1 : 0);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances, and to make typed
	 * arrays of them, from a Parcel.
	 */
	public static final Creator<Recording> CREATOR = new Creator<Recording>() {

		@Override
		public Recording createFromParcel(Parcel pc) {
			return new Recording(pc);
		}

		@Override
		public Recording[] newArray(int size) {
			return new Recording[size];
		}
	};

	/**
	 * Reads must follow writeToParcel's order exactly; swapping title and artist on one side only
	 * would silently put each value into the other field.
	 */
	public Recording(Parcel pc) {
		fileLocation = pc.readString();
		title = pc.readString();
		artist = pc.readString();
		dateTime = pc.readLong();
		trackLength = pc.readLong();
		isShow = pc.readInt() == 1;
	}

}
