// Stand-in for the Cast Companion Library's NoConnectionException (not served by any registry).
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {

    public NoConnectionException(String detailMessage) {
        super(detailMessage);
    }
}
