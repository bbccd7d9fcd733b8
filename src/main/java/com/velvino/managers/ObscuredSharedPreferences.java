package com.velvino.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the app's shared preferences; the callers only construct it.
 */
public class ObscuredSharedPreferences {
	protected SharedPreferences delegate;
	protected Context context;

	/**
	 * Only stores the two references; this class adds no read or write methods.
	 */
	public ObscuredSharedPreferences(Context context, SharedPreferences delegate) {
		this.delegate = delegate;
		this.context = context;
	}
}
