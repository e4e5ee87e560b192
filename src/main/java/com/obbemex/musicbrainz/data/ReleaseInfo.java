package com.obbemex.musicbrainz.data;

/**
 * A release as listed by a browse or a search.
 */
public class ReleaseInfo {

    private String releaseMbid;

    public ReleaseInfo(String releaseMbid) {
        this.releaseMbid = releaseMbid;
    }

    public String getReleaseMbid() {
        return releaseMbid;
    }

}
