package com.obbemex.musicbrainz.webservice;

/**
 * The available MusicBrainz entities.
 *
 */
public enum Entity {

    /**
     * Declaration order fixes each constant's ordinal(), so inserting a constant renumbers every
     * one after it.
     */
    ARTIST,
    RELEASE_GROUP,
    LABEL,
    RECORDING,
}
