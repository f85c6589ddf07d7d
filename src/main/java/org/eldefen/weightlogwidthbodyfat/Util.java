package org.eldefen.weightlogwidthbodyfat;

import android.app.Activity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date, number and screen helpers shared by the screens and the data classes.
 */
public class Util {

	/**
	 * year/mm/dd with zero-padded month and day; WeightEntity splits and parses this form.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy" + Const.DATE_SEPALETER + "MM" + Const.DATE_SEPALETER + "dd", Locale.US);

	public static String dateToString(Date date) {
		return dateFormat.format(date);
	}

	/**
	 * yyyymmdd, the form of the database's date column.
	 */
	public static int dateToInt(Date date) {
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(date));
	}

	public static int getDeviceWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * a - b in decimal, so 60.5 - 58.0 gives 2.5 without float noise.
	 */
	public static float subtract(float a, float b) {
		return new BigDecimal(String.valueOf(a)).subtract(new BigDecimal(String.valueOf(b))).floatValue();
	}

	/**
	 * kg / m squared to two decimals; 0 while no height is stored.
	 */
	public static float getBMI(float kg, float cm) {
		if (cm == 0) {
			return 0;
		}
		BigDecimal m = new BigDecimal(String.valueOf(cm)).movePointLeft(2);
		return new BigDecimal(String.valueOf(kg)).divide(m.multiply(m), 2, RoundingMode.HALF_UP).floatValue();
	}
}
