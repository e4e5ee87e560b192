// Stand-in for App Indexing's com.google.android.gms.appindexing.AppIndexApi (App Indexing is not served at 8.x).
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {

    void start(GoogleApiClient apiClient, Action action);

    void end(GoogleApiClient apiClient, Action action);
}
