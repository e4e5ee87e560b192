/*
 * Value object for a release group parsed from the web service; every field except the image URL
 * is fixed at construction, and the image URL is filled in later through its setter.
 */
package com.obbemex.musicbrainz.data;

/**
 * A release group (an album, single...) with the year of its first release.
 */
public class ReleaseGroupInfo {

    private String mbid;
    private String title;
    /**
     * Null when the reply has no primary type.
     */
    private String type;
    /**
     * Four-character year text cut from the first release date, or empty when that date is shorter
     * than four characters.
     */
    private String releaseYear;
    private String imageUrl;

    public ReleaseGroupInfo(String mbid, String title, String type, String releaseYear) {
        this.mbid = mbid;
        this.title = title;
        this.type = type;
        this.releaseYear = releaseYear;
    }

    public String getMbid() {
        return mbid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
