/*
 * Reads typed values from an org.json JSONObject without throwing: each getter catches the
 * JSONException raised for a missing key or an unconvertible value and returns a fallback instead.
 */
package com.alvolor.plexiword.helpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetterHelper {
	
	/**
	 * Falls back to a new empty JSONArray, so callers can iterate the result without a null check.
	 */
	public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
		JSONArray returnVal = new JSONArray();
		try {	returnVal = jsonObject.getJSONArray(key);	}
		catch (JSONException e) {
			
		}
		return returnVal;
	}
	
	/**
	 * Only a stored int equal to 1 reads as true; 0, 2 or -1 all read false, while a missing or
	 * non-numeric value yields defaultValue.
	 */
	public static boolean getBooleanFromInt(JSONObject jsonObject, String key, boolean defaultValue) {
		boolean returnVal = defaultValue;
		int intVal = 0;
		try {	
			intVal = jsonObject.getInt(key);
             returnVal = intVal == 1;
        }
		catch (JSONException e) {
            if(defaultValue){
                returnVal = true;
            }
            else{
                returnVal = false;
            }
		}
		return returnVal;
	}
	
	/**
	 * Numeric strings such as "7" are converted by JSONObject.getInt; text that isn't a number
	 * gives defaultValue.
	 */
	public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
		int returnVal = defaultValue;
		int intVal = 0;
		try {	
			intVal = jsonObject.getInt(key);
             returnVal = intVal;
        }
		catch (JSONException e) {

                returnVal = defaultValue;

		}
		return returnVal;
	}
	
	public static long getLong(JSONObject jsonObject, String key, long defaultValue) {
		long returnVal = defaultValue;
		long longVal = 0;
		try {	
			longVal = jsonObject.getLong(key);
             returnVal = longVal;
        }
		catch (JSONException e) {

                returnVal = defaultValue;

		}
		return returnVal;
	}

	public static String getString(JSONObject jsonObject, String key, String defaultValue){
		String returnVal = defaultValue;
		String stringVal = null;		
		try {	
			stringVal = jsonObject.getString(key);

            returnVal = stringVal;

		}
		catch (JSONException e) {
			returnVal = defaultValue;
		}

		return returnVal;
	}
}
