/*
 * Thin wrappers over Math.max and Math.min for two ints.
 */
package com.alvolor.plexiword.helpers;

public class ValueHelper {

	
	public static int getBiggerValue(int value1, int value2){
		
		return Math.max(value1, value2);
	}
	
	public static int getLowerValue(int value1, int value2){
		
		return Math.min(value1, value2);
	}
	
}
