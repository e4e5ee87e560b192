/*
 * Declares access to a user's username and password.
 */
package com.obbemex.musicbrainz;

public interface User {

    String getUsername();
    String getPassword();

}
