/*
 * Holds one int constant, _all, fixed at zero and shared statically.
 */
package com.obbemex.radio;

public class BR {
	public static final int _all = 0;
}
