/*
 * Holds the text fields shared by playable items as protected fields with plain getters and
 * setters, so subclasses can also set the fields directly.
 */
package com.obbemex.radio.models;

/**
 * Fields shared by what the player can play, a Song or a Show.
 */
public abstract class PlayableItem extends DbObject {
    
    protected String title;
    /**
     * PlaybackActivity joins this and the title with a space to make its video search text.
     */
    protected String artiste;
    protected String genre;
    protected String imageUrl;
    protected String callSign;
    protected String streamUrl;
    protected String encoding;
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setArtiste(String artiste) {
        this.artiste = artiste;
    }
    
    public String getArtiste() {
        return artiste;
    }
    
    public void setGenre(String genre) {
        this.genre = genre;
    }
    
    public String getGenre() {
        return genre;
    }
    
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    
    public String getImageUrl() {
        return imageUrl;
    }
    
    public void setCallSign(String callSign) {
        this.callSign = callSign;
    }
    
    public String getCallSign() {
        return callSign;
    }
    
    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }
    
    public String getStreamUrl() {
        return streamUrl;
    }
    
    /**
     * Same as setStreamUrl.
     */
    public void setUrl(String url) {
        // Writes the same field as setStreamUrl, so whichever of the two runs last wins.
        this.streamUrl = url;
    }
    
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    
    public String getEncoding() {
        return encoding;
    }
}
