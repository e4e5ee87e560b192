package com.obbemex.musicbrainz.data;

import java.util.List;

/**
 * An artist looked up with its release groups.
 */
public class Artist {

    private List<ReleaseGroupInfo> releaseGroups;

    public Artist(List<ReleaseGroupInfo> releaseGroups) {
        this.releaseGroups = releaseGroups;
    }

    public List<ReleaseGroupInfo> getReleaseGroups() {
        return releaseGroups;
    }

}
