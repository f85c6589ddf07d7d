/*
 * max and min return true when the value lies within the limit, inclusive; isFloat reports whether
 * Float.parseFloat accepts the string.
 */
package org.eldefen.weightlogwidthbodyfat;

public class validation {

	public static boolean max(Float limit,Float value){
		return (limit>=value);
	}
	public static boolean min(Float limit,Float value){
		return (limit<=value);
	}
	
	public static boolean isFloat(String v){
		boolean r = false;
		try{
			Float.parseFloat(v);
			r = true;
		}catch(NumberFormatException n){
			
		}
		return r;

	}
}
