// Stand-in for the maker's house-ads library class com.obbemex.houseads2.activities.ISplashScreenActivity (not to
// be fetched): a splash screen that runs onLoad() off the main thread, then on the main thread builds the intent for
// getActivityToStart(), lets onComplete(result, intent) add to it, starts it and finishes; a failure goes to
// onError. When isLoading() is false it goes on without loading.
package com.obbemex.houseads2.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class ISplashScreenActivity<T> extends AppCompatActivity {

    public abstract Class getActivityToStart();

    public abstract boolean isLoading();

    public abstract T onLoad();

    public abstract void onError(Throwable cause);

    public void onComplete(T result, Intent activityIntent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isLoading()) {
            startNext(null);
            return;
        }
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return onLoad();
                } catch (Throwable t) {
                    return new LoadFailure(t);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                if (result instanceof LoadFailure) {
                    onError(((LoadFailure) result).cause);
                } else {
                    startNext((T) result);
                }
            }
        }.execute();
    }

    private void startNext(T result) {
        Intent intent = new Intent(this, getActivityToStart());
        onComplete(result, intent);
        startActivity(intent);
        finish();
    }

    private static class LoadFailure {
        final Throwable cause;

        LoadFailure(Throwable cause) {
            this.cause = cause;
        }
    }
}
