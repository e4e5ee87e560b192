package com.obbemex.radio.async.result;

/**
 * An enum used for the {@link AsyncResult} object.
 */
public enum LoaderStatus {
	SUCCESS,
	/**
	 * An EXCEPTION result carries the caught exception instead of data.
	 */
	EXCEPTION
}
