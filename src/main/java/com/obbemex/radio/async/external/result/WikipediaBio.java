/*
 * Holds a list of sections, each carrying a single text string.
 */
package com.obbemex.radio.async.external.result;

import java.util.List;

public class WikipediaBio {
	public List<Section> sections;

	public class Section {
		public String text;
	}
}
