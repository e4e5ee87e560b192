// Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (not served by any registry).
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {

    public TransientNetworkDisconnectionException(String detailMessage) {
        super(detailMessage);
    }
}
