package com.obbemex.radio;

/**
 * onFinally follows whichever of onSuccess or onError ran, so cleanup belongs there rather than in
 * both.
 */
public interface AsyncTaskListener<TResult> {

	/**
	 * Occurs when the long running operation has completed.
	 * 
	 * @param result
	 *            The result of the operation.
	 */
	public void onSuccess(TResult result);

	/**
	 * Callback for any exception that may have occurred during
	 * the long running operation.
	 * 
	 * @param ex
	 *            The exception.
	 */
	public void onError(Exception ex);

	/**
	 * Occurs when onSuccess or onError event handler completes.
	 */
	public void onFinally();
}
