package com.obbemex.radio.async.result;

/**
 * The outcome of a loader that looks up a single entity.
 */
public class AsyncEntityResult<T> extends AsyncResult<T> {

	public AsyncEntityResult(LoaderStatus status, T data) {
		super(status, data);
	}

	public AsyncEntityResult(LoaderStatus status, Exception exception) {
		super(status, exception);
	}
}
