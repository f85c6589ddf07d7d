package org.eldefen.weightlogwidthbodyfat;

public class validation {

	/**
	 * Both comparisons are inclusive; a null argument throws on unboxing.
	 */
	public static boolean max(Float m1,Float m2){
		return (m1>=m2);
	}
	public static boolean min(Float m1,Float m2){
		return (m1<=m2);
	}
	
	/**
	 * True only if Float.parseFloat accepts v.
	 */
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
