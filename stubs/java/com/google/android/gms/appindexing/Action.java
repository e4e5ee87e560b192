// Stand-in for App Indexing's com.google.android.gms.appindexing.Action (App Indexing is not served at 8.x).
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final String type;
    private final String name;
    private final Uri url;
    private final Uri appUri;

    private Action(String type, String name, Uri url, Uri appUri) {
        this.type = type;
        this.name = name;
        this.url = url;
        this.appUri = appUri;
    }

    public static Action newAction(String actionType, String objectName, Uri objectId, Uri objectAppUri) {
        return new Action(actionType, objectName, objectId, objectAppUri);
    }

    @Override
    public String toString() {
        return type + " " + name + " " + url + " " + appUri;
    }
}
