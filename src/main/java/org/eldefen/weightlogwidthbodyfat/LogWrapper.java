/*
 * Writes debug logs under one tag, each message prefixed with the caller's class and method, as
 * "class X#save/3".
 */
package org.eldefen.weightlogwidthbodyfat;

import android.util.Log;

public class LogWrapper {
	
	public static final String TAG = "WeightDiary";
	
	public static void d(Object c, String method, String mes){
		Log.d(TAG,c.getClass()+"#"+method+"/"+mes);
	}
	
	public static void d(Object c, String method, int mes){
		Log.d(TAG,c.getClass()+"#"+method+"/"+mes);
	}

}
