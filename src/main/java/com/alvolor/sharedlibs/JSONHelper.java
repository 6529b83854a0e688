/*
 * Loads JSON and property-list data from the app's private files or from its bundled assets, and
 * turns it into org.json objects or plain Java maps. Path-based entry points strip one leading
 * slash and choose a source by JSONHelperMode. They then read the whole stream as text and hand it
 * to the JSON or Plist parser. The JSON loaders log failures and return null, while the plist
 * loaders pass IOException, XmlParseException and JSONException on to the caller. jsonToMap and
 * toJavaValue call each other recursively to copy a parsed object into HashMaps and ArrayLists.
 */
package com.alvolor.sharedlibs;

import android.content.Context;
import android.content.res.AssetManager;

import com.alvolor.sharedlibs.utils.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xmlwise.Plist;
import xmlwise.XmlParseException;

public class JSONHelper {
	
	/**
	 * GET_FROM_CACHE reads the name through Context.openFileInput from app-private storage, and
	 * GET_FROM_BINARY opens it through the AssetManager.
	 */
	public enum JSONHelperMode { GET_FROM_CACHE, GET_FROM_BINARY }
	
	// Strips a leading slash so the path can be used as a file or asset name
	private static String normalizePath( String filePath ) {
		// Only one slash is removed, so "//a.json" becomes "/a.json"; an empty path throws
		// StringIndexOutOfBoundsException from charAt(0).
		if (filePath.charAt(0) == '/') {
			return filePath.substring(1);
		} else {
			return filePath;
		}
	}
	
	private static String readStreamToString( InputStream inputStream ) throws IOException {
		Writer writer = new StringWriter();

		// Reads in 2048-character chunks decoded as UTF-8; the stream is closed in finally even
		// when reading fails, so callers must not reuse it.
		char[] buffer = new char[2048];
		try {
		    Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		    int n;
		    while ((n = reader.read(buffer)) != -1) {
		        writer.write(buffer, 0, n);
		    }
		} finally {
			inputStream.close();
		}

		return writer.toString();
	}
	
	private static String readFileToString( FileInputStream file ) {
		if ( null == file ) return null;
		
		// Lines are joined without their line terminators, and decoding uses the platform default
		// charset, unlike the explicit UTF-8 of readStreamToString.
		String ret = "";
		
		try (InputStreamReader inputStreamReader = new InputStreamReader(file)) {
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String line = bufferedReader.readLine();
			while ( line != null ) {
				ret += line;
				line = bufferedReader.readLine();
			}
			
		} catch ( IOException e ) {
			Log.printStackTrace(e);
			
		}
		
		// When no line was appended, ret is still the initial literal, so an empty file or a
		// failed first read gives null.
		if ( ret == "" ) {
			ret = null;
		}
			
		return ret;
	}
	
	public static JSONObject convertJSONStringToJSONObject( Context context,
														   String filePath,
														   JSONHelperMode mode ) {
		filePath = normalizePath(filePath);
		JSONObject ret = null;
				
		// A null mode matches neither branch and returns null.
		if ( mode == JSONHelperMode.GET_FROM_CACHE ) {
			FileInputStream file = null;
			
			try {
				file = context.openFileInput(filePath);
			} catch (FileNotFoundException e) {
				Log.printStackTrace(e);
				return null;
			}
			
			// readFileToString closes the file stream through its try-with-resources reader.
			String jsonAsString = JSONHelper.readFileToString(file);
			if ( null != jsonAsString ) {
				try {
					ret = new JSONObject(jsonAsString);
				} catch (JSONException e) {
					Log.printStackTrace(e);
					return null;
				}
			
			}
			
		} else if ( mode == JSONHelperMode.GET_FROM_BINARY ) {
			// Unlike the cache branch, an asset that cannot be opened or read is only logged; the
			// null checks below then leave ret null.
			InputStream inputStream = null;
			
			try {
				inputStream = context.getResources().getAssets().open(filePath);
			} catch (IOException e) {
				Log.printStackTrace(e);
			}
			
			String jsonAsString = null;
			if ( null != inputStream ) {
				
				try {
					jsonAsString = JSONHelper.readStreamToString(inputStream);
				} catch (IOException e) {
					Log.printStackTrace(e);
				}
				
			}				
				
			if ( null != jsonAsString ) {
				try {
					ret = new JSONObject(jsonAsString);
				} catch (JSONException e) {
					Log.printStackTrace(e);
				}
			}					
			
		}	
		
		return ret;		
	}
	
	public static HashMap<String, Object> convertJSONStringToHashMap( Context context,
																	 String filePath,
																	 JSONHelperMode mode ) {
		return null;
				
	}
	
	/**
	 * The cast assumes the plist root parses to a HashMap; any other root type fails with
	 * ClassCastException.
	 */
	public static HashMap<String, Object> convertPlistToHashMap( InputStream plistInputStream ) throws IOException, XmlParseException, JSONException {		
		String asString = JSONHelper.readStreamToString(plistInputStream);
		HashMap<String, Object> obj = (HashMap<String, Object>) Plist.objectFromXml(asString);

		return obj;
		
	}
	
	public static JSONObject convertPlistToJSON( Context context, 
				 								 String filePath, 
				 								 JSONHelperMode mode ) throws IOException, XmlParseException, JSONException {
		
		filePath = normalizePath(filePath);
		
		// Unlike the JSON loader, a missing file here throws FileNotFoundException to the caller.
		if ( mode == JSONHelperMode.GET_FROM_CACHE ) {
			FileInputStream fis = context.openFileInput(filePath);
			
			return convertPlistToJSON(fis);		
			
		} else if ( mode == JSONHelperMode.GET_FROM_BINARY ) {
			AssetManager am = context.getResources().getAssets();
			InputStream is = am.open(filePath);
			
			return convertPlistToJSON(is);
			
		}
		
		// Reached only when mode is null.
		return null;		
		
	}
	
	public static JSONObject convertPlistToJSON( InputStream plistInputStream ) throws IOException, XmlParseException, JSONException {		
		
		HashMap<String, Object> obj = JSONHelper.convertPlistToHashMap(plistInputStream);		
		
		return new JSONObject(obj);
		
	}	

	/**
	 * Parses JSON text; text that is null or not a JSON object is logged and gives null.
	 */
	public static JSONObject convertToJSONObject( String jsonString ) {
		if ( null == jsonString ) return null;

		try {
			return new JSONObject(jsonString);
		} catch (JSONException e) {
			Log.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Copies a JSON object into plain Java objects: nested objects become HashMaps, arrays
	 * ArrayLists and JSON null becomes null.
	 */
	public static HashMap<String, Object> jsonToMap( JSONObject json ) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();

		// Keys arrive in the JSONObject's iteration order, which the HashMap does not keep.
		Iterator<String> keys = json.keys();
		while ( keys.hasNext() ) {
			String key = keys.next();
			map.put(key, JSONHelper.toJavaValue(json.get(key)));
		}

		return map;
	}

	private static Object toJavaValue( Object value ) throws JSONException {
		if ( value instanceof JSONObject ) {
			return JSONHelper.jsonToMap((JSONObject) value);
		} else if ( value instanceof JSONArray ) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			// Each element goes through toJavaValue, so objects and arrays nested inside arrays
			// are copied too, and a JSON null element becomes a null list entry.
			for ( int i = 0; i < array.length(); i++ ) {
				list.add(JSONHelper.toJavaValue(array.get(i)));
			}
			return list;
		} else if ( value == JSONObject.NULL ) {
			return null;
		}

		return value;
	}

}
