/*
 * Holds a raw Wikipedia biography and hands out a cleaned copy. The getter strips tables and divs,
 * then image tags, then links and references, and returns null for a null or empty bio.
 */
package com.obbemex.radio.async.external.result;

import android.text.TextUtils;

import com.obbemex.radio.StringFormat;

public class ArtistBio {
	private String wikipediaBio;

	public ArtistBio(String wikipediaBio) {
		this.wikipediaBio=wikipediaBio;
	}
	
	public ArtistBio(){}

	
	public String getWikipediaBio() {
		String tempBio = null;
		if (!TextUtils.isEmpty(wikipediaBio)) {
			tempBio = StringFormat.stripTablesAndDivs(wikipediaBio);
			tempBio = StringFormat.stripImageTags(tempBio);
			tempBio = StringFormat.stripLinksAndRefs(tempBio);
		}
		return tempBio;
	}

	public void setWikipediaBio(String wikipediaBio) {
		this.wikipediaBio = wikipediaBio;
	}
}
