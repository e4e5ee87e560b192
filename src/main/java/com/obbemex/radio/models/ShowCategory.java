/*
 * ShowCategory is a plain Parcelable holding a category name and how many shows it contains, with
 * no database methods of its own.
 */
package com.obbemex.radio.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ShowCategory implements Parcelable {
    
    private String categoryName;
    private int numShows;
    
    public ShowCategory() {
        
    }

    public ShowCategory(String categoryName, int numShows) {
        this.categoryName = categoryName;
        this.numShows = numShows;
    }
    
    public String getCategoryName() {
        return categoryName;
    }
    
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
    
    public int getNumShows() {
        return numShows;
    }
    
    public void setNumShows(int numShows) {
        this.numShows = numShows;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        // The values are written as a string, then an int. The Parcel constructor reads them back
        // in that same order, so changing the order on only one side corrupts both fields.
        dest.writeString(categoryName);
        dest.writeInt(numShows);
    }
    
    public static final Creator<ShowCategory> CREATOR = new Creator<ShowCategory>() {

        @Override
        public ShowCategory createFromParcel(Parcel source) {
            return new ShowCategory(source);
        }

        @Override
        public ShowCategory[] newArray(int size) {
            return new ShowCategory[size];
        }
    };
    
    /**
     * Called through CREATOR. readString returns null if null was written for categoryName.
     */
    public ShowCategory(Parcel source) {
        
        categoryName = source.readString();
        numShows = source.readInt();
    }

}
