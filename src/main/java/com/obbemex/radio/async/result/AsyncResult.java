package com.obbemex.radio.async.result;

/**
 * The outcome of a loader: its status with either the data or the exception that stopped it.
 */
public class AsyncResult<T> {
	private LoaderStatus status;
	private T data;
	private Exception exception;

	public AsyncResult(LoaderStatus status, T data) {
		this.status = status;
		this.data = data;
	}

	public AsyncResult(LoaderStatus status, Exception exception) {
		this.status = status;
		this.exception = exception;
	}

	public LoaderStatus getStatus() {
		return status;
	}

	public T getData() {
		return data;
	}
}
