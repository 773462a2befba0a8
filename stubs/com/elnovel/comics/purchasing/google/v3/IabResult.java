/*
 * Stand-in for the Google Play in-app billing helper's IabResult (see GoogleIabHelper and the
 * README, "Stand-ins"). Only the members the app calls.
 */
package com.elnovel.comics.purchasing.google.v3;

/** A billing response code (0 is success) with its message. */
public class IabResult {
    private final int response;
    private final String message;

    /**
     * Keeps the message as given, where the sample's IabResult adds the response's description.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFailure() {
        return response != 0;
    }
}
