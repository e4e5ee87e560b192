// Stand-in for Facebook Audience Network's com.facebook.ads.AdError (the served SDK fails bytecode verification).
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
