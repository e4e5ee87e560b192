package com.obbemex.radio.async;

import android.support.v4.content.AsyncTaskLoader;

import com.obbemex.radio.MyApplication;

/**
 * An AsyncTaskLoader that keeps the data it loaded and delivers it again when started, instead of
 * loading anew.
 */
public abstract class PersistingAsyncTaskLoader<D> extends AsyncTaskLoader<D> {
	protected D data;

	public PersistingAsyncTaskLoader() {
		super(MyApplication.get());
	}

	@Override
	protected void onStartLoading() {
		if (data != null) {
			deliverResult(data);
		}
		if (takeContentChanged() || data == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		data = null;
	}
}
