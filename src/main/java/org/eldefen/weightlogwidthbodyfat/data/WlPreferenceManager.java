/*
 * Stores and reads the app's settings in the shared-preferences file named after the package plus
 * "_preferences", the name Android also uses for default preferences. The settings are a target
 * weight, a height, the time of the last input, an alarm flag and a launch count. Each getter
 * returns a fixed default (0 or false) for a missing key, each setter commits at once, and clear
 * empties the whole file. checkTargetValue and checkHeightValue test typed text against the bounds
 * in Const and return one Const result code.
 */
package org.eldefen.weightlogwidthbodyfat.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import org.eldefen.weightlogwidthbodyfat.Const;
import org.eldefen.weightlogwidthbodyfat.LogWrapper;
import org.eldefen.weightlogwidthbodyfat.validation;

public class WlPreferenceManager {
	
	/**
	 * The application context is kept instead of the one passed in, so this object does not hold
	 * on to an Activity.
	 */
	private Context mContext;
	public static final String KEY_PREF_HEIGHT = "height";
	public static final String KEY_PREF_TARGET = "target";
	public static final String KEY_PREF_LAST_INPUT_TIMESTAMP = "last_input_timestamp";
	public static final String KEY_PREF_ALERM = "alerm";
	public static final String KEY_PREF_LAUNCH_COUNT = "launch_count";
	
    /**
     * MODE_MULTI_PROCESS asks Android to reload the file when another process has changed it, so
     * each lookup can see values written elsewhere.
     */
    private static final int MODE = Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS;

	public WlPreferenceManager(Context context){
		mContext = context.getApplicationContext();
	}
	
	/**
	 * The SharedPreferences object is fetched again on every call rather than kept in a field.
	 */
	private SharedPreferences getSharedPreferences() {
		  String preferenceXmlName = mContext.getPackageName() + "_preferences";
		  return mContext.getSharedPreferences(preferenceXmlName, MODE);
    }
	
	/**
	 * 0 stands for no target set, and ChartFragment relies on this to leave out the target line.
	 */
	public float getTarget(){
		return getSharedPreferences().getFloat(KEY_PREF_TARGET, 0f);
	}
	
	public void setTarget(float value){
		SharedPreferences.Editor ed = getSharedPreferences().edit();
		ed.putFloat(KEY_PREF_TARGET, value);
		// commit writes synchronously and returns only after the change is stored.
		ed.commit();		
	}
	
	public float getHeight(){
		return getSharedPreferences().getFloat(KEY_PREF_HEIGHT, 0f);
	}
	
	public void setHeight(float value){
		SharedPreferences.Editor ed = getSharedPreferences().edit();
		ed.putFloat(KEY_PREF_HEIGHT, value);
		ed.commit();		
	}

	// 0 ok , 1 is not float, 2 is setting negative value , 3 is setting huge value
	public int checkTargetValue(String value){
		int ret = Const.RESULT_OK;
		if(!validation.isFloat(value)){
			ret = Const.RESULT_FLOAT_ERROR;
		} else {
			Float value_f = Float.parseFloat(value);
			if(!validation.min(Const.MIN_WEIGHT_VALUE, value_f)){
				ret = Const.RESULT_MIN_ERROR;
			} else if(!validation.max(Const.MAX_WEIGHT_VALUE, value_f)){
				ret = Const.RESULT_MAX_ERROR;
			}
		}
		return ret;
	}

	// 0 ok , 1 is not float, 2 is setting negative value , 3 is setting huge value
	public int checkHeightValue(String value){
		int ret = Const.RESULT_OK;
		if(!validation.isFloat(value)){
			ret = Const.RESULT_FLOAT_ERROR;
		} else {
			Float value_f = Float.parseFloat(value);
			if(!validation.min(Const.MIN_HEIGHT_VALUE, value_f)){
				ret = Const.RESULT_MIN_ERROR;
			} else if(!validation.max(Const.MAX_HEIGHT_VALUE, value_f)){
				ret = Const.RESULT_MAX_ERROR;
			}
		}
		return ret;
	}
	
    public long getLastInputTimestamp () {
        return getSharedPreferences().getLong(KEY_PREF_LAST_INPUT_TIMESTAMP, 0);
    }

    /**
     * Stores the current time in milliseconds since the epoch. getLastInputTimestamp reads 0 until
     * this has run once.
     */
    public void setLastInputTimestamp() {
		SharedPreferences.Editor ed = getSharedPreferences().edit();
		LogWrapper.d(this,"setLastInputTimestamp",""+ new Date().getTime());
		ed.putLong(KEY_PREF_LAST_INPUT_TIMESTAMP, new Date().getTime());
		ed.commit();
    }
 
    /**
     * The preference is read twice, once for the log line and once for the result.
     */
    public boolean getShouldAlerm () {
    	LogWrapper.d(this,"getShouldAlerm",""+getSharedPreferences().getBoolean(KEY_PREF_ALERM, false));
        return getSharedPreferences().getBoolean(KEY_PREF_ALERM, false);
    }

    public void setShouldAlerm(boolean bool) {
		SharedPreferences.Editor ed = getSharedPreferences().edit();
		LogWrapper.d(this,"KEY_PREF_ALERM","");
		ed.putBoolean(KEY_PREF_ALERM, bool);
		ed.commit();
    }

    public int getLaunchCount() {
        return getSharedPreferences().getInt(KEY_PREF_LAUNCH_COUNT, 0);
    }

    public void setLaunchCount(int value) {
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        edit.putInt(KEY_PREF_LAUNCH_COUNT, value);
        edit.commit();
    }
    
	/**
	 * Removes every key in the file, including ones this class does not name, so all getters
	 * return their defaults afterwards.
	 */
	public void clear(){
		SharedPreferences.Editor e = getSharedPreferences().edit();
		e.clear();
		e.commit();
	}
}
