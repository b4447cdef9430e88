/*
 * Process-wide mutable statics that hold the logged-in user's session values, the current car's
 * details, a storage directory and the server address. None of the session or car fields are final
 * and all start null, so any code can overwrite them.
 */
package com.soltaren.utils;

import android.os.Environment;

public class Constants {

	public static boolean SHOW_LOG = true;
	public static String version;

	public static String TOKENID;
	public static String userName;
	public static String userPhone;
	public static String userFavicon;
	public static String userBalance;
	public static String rollCount;
	public static String userLocation;
	public static String prefere_code;
	public static String favourable_code;

	public static String carPlateNo;
	public static String carColor;
	public static String carModels;
	public static String carVersion;
	public static String carType;
	public static String carRemark;
	public static String carDisplacement;
	public static String carYear;
	public static String addDate;
	public static String carPhoto;

	/**
	 * Computed once, when the class loads, from the external storage root; the trailing slash lets
	 * file names be appended directly.
	 */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/soltaren/";

	/**
	 * Host, port and path with no scheme prefix.
	 */
	public static String URL = "203.0.113.10:8080/UCwashCar";
}
