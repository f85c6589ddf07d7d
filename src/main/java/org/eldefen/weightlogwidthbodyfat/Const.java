/*
 * Shared constants: the accepted weight range 0–300 and height range 0–250, the database version,
 * the date separator, and result codes for OK, float, minimum and maximum errors.
 */
package org.eldefen.weightlogwidthbodyfat;

public class Const {

	    public final static float MIN_WEIGHT_VALUE = 0.0F;
	    public final static float MAX_WEIGHT_VALUE = 300.0F;

	    public final static float MIN_HEIGHT_VALUE = 0.0F;
	    public final static float MAX_HEIGHT_VALUE = 250.0F;

	    public final static int DB_VERSION = 1;
	    public final static String DATE_SEPALETER = "/";

	    public final static int RESULT_OK = 0;
	    public final static int RESULT_FLOAT_ERROR = 1;
	    public final static int RESULT_MIN_ERROR = 2;
	    public final static int RESULT_MAX_ERROR = 3;


}
