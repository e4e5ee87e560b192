// Stand-in for App Indexing's com.google.android.gms.appindexing.AppIndex (App Indexing is not served at 8.x).
// API is a real Api of play-services-base 8.4.0, so the real GoogleApiClient.Builder takes it; its client stands
// for the App Indexing service of Google Play services, which this machine does not have: connecting reports
// SERVICE_MISSING, as on a device without it. AppIndexApi, which would report the actions to that service, only
// logs them.
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class AppIndex {

    private static final String TAG = "AppIndex";

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
            new Api.zza<Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Client zza(Context context, Looper looper, zzf clientSettings,
                                  Api.ApiOptions.NoOptions options,
                                  GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                  GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
                    return new Client();
                }
            }, new Api.zzc<Client>());

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void start(GoogleApiClient apiClient, Action action) {
            Log.d(TAG, "start " + action);
        }

        @Override
        public void end(GoogleApiClient apiClient, Action action) {
            Log.d(TAG, "end " + action);
        }
    };

    private AppIndex() {
    }

    private static class Client implements Api.zzb {

        // connect: the service is not installed.
        @Override
        public void zza(GoogleApiClient.zza callbacks) {
            callbacks.zza(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
