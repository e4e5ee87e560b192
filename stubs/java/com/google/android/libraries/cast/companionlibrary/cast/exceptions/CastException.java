// Stand-in for the Cast Companion Library's CastException (not served by any registry).
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class CastException extends Exception {

    public CastException(String detailMessage) {
        super(detailMessage);
    }
}
