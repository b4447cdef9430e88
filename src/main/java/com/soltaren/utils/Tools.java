/*
 * Masks the middle digits of a phone number for display.
 */
package com.soltaren.utils;

public class Tools {
	public static String showPhoneNum(String phoneNum){
		// The prefix is always the first three characters: length minus (length minus 3). With
		// "13812345678" the result is "138****5678". Input shorter than 7 characters makes
		// substring throw.
		String sub = phoneNum.substring(0, phoneNum.length()-phoneNum.substring(3).length());
		return sub+"****"+phoneNum.substring(7);
	}
}
