package com.velvino.domain;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * A user's app settings, kept as one "Setting" row per user; only the language is stored.
 */
@ParseClassName("Setting")
public class Setting extends ParseObject {

	public String getLanguage() {
		return getString("language");
	}

	public void setLanguage(String language) {
		// Stored under "language"; getLanguage returns null until a value has been put.
		put("language", language);
	}

	/**
	 * Links the row to its owner; there is no matching getter here.
	 */
	public void setUser(ParseUser user) {
		put("user", user);
	}
}
