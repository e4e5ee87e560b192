package com.obbemex.radio.models;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One section of the main page: its type, title, sort rank, and the adapter and items that fill
 * it. It has no database table.
 */
public class MainPageItem {
    
    /**
     * Values for type. Neither the constructor nor setType checks that the value is one of these.
     */
    public static final int SONG = 0;
    public static final int ARTIST = 1;
    public static final int STATION = 2;
    public static final int RECENTLY_PLAYED = 3;
    public static final int FAVORITE_SONGS = 4;
    public static final int NATIVE_ADS = 5;
    
    private String placementId;
    private String title;
    private int type;
    private float rank;
    private int genreType;
    /**
     * Two separate flags that both start false. isLoaded marks that loading was requested, and
     * isLoadFinish marks that the data arrived.
     */
    private boolean isLoaded = false;
    private boolean isLoadFinish = false;
    private RecyclerView.Adapter adapter;
    /**
     * Raw list whose element type is not checked here. Callers must cast elements to match the
     * section's type.
     */
    private ArrayList itemsList;
    
    public MainPageItem() {
        
    }

    public MainPageItem(String title, int type, float rank, int genreType) {
        this.title = title;
        this.type = type;
        this.rank = rank;
        this.genreType = genreType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getRank() {
        return rank;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public int getGenreType() {
        return genreType;
    }

    public void setGenreType(int genreType) {
        this.genreType = genreType;
    }
    
    /**
     * Status of the item adapter if it is already loaded
     * 
     * @return false if item is not yet marked for loading or true if item is
     *         marked as loaded
     */
    public boolean getIsLoaded() {
        return isLoaded;
    }
    
    /**
     * Marks the adapter if it is already loaded
     */
    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
    
    /**
     * The data inside adapter is finished loading but does not mean that the data that exist in
     * adapter is null
     */
    public boolean getIsLoadFinish() {
        return isLoadFinish;
    }

    public void setIsLoadFinish(boolean isLoadFinish) {
        this.isLoadFinish = isLoadFinish;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public ArrayList getItemsList() {
        return itemsList;
    }

    public void setItemsList(ArrayList itemsList) {
        this.itemsList = itemsList;
    }
    
    public String getPlacementId() {
        return placementId;
    }
    
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
