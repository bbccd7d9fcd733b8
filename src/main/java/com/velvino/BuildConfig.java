package com.velvino;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String BUILD_TYPE = "release";
	public static final String APPLICATION_ID = "com.velvino";
	/**
	 * Convenience field that contains the result of the application id plus
	 * the "applicationIdSuffix"
	 */
	@Deprecated
	public static final String PACKAGE_NAME = "com.velvino";
	public static final int VERSION_CODE = 44;
	public static final String VERSION_NAME = "";
	public static final String FLAVOR = "";
}
