/*
 * Shows the period held by a WlCalendar as a year and month, lets the user step it back or forward
 * with two arrow images, and shows the average weight of the data the host MainActivity exposes
 * through its weightManager. onAttach stores the activity, onCreateView looks up the text views,
 * and onStart wires the arrows and calls renderCurrent. Each arrow click moves the calendar, tells
 * the activity through onChangeDate, then renders again. renderCurrent needs onCreateView and
 * onAttach to have run first, since it reads the root view, the calendar and mListener.
 */
package org.eldefen.weightlogwidthbodyfat.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.eldefen.weightlogwidthbodyfat.LogWrapper;
import org.eldefen.weightlogwidthbodyfat.R;
import org.eldefen.weightlogwidthbodyfat.activity.MainActivity;
import org.eldefen.weightlogwidthbodyfat.data.WeightEntity;
import org.eldefen.weightlogwidthbodyfat.data.WlCalendar;

public class DateFragment extends Fragment implements View.OnClickListener {

	/**
	 * Calendar obtained from WlCalendar.getInstance(); its start date is what renderCurrent
	 * displays, and prev/next move it.
	 */
	private WlCalendar mWdCalendar;

	private View mRootView;
	/**
	 * Host activity, set in onAttach and cleared in onDetach; onClick does nothing while it is
	 * null.
	 */
	private MainActivity mListener;
	private static final int ID_NEXT_BUTTON = R.id.arrow_right;
	private static final int ID_PREV_BUTTON = R.id.arrow_left;

	private TextView mYearMonth;
	private TextView mAve;

	public DateFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LogWrapper.d(this, "onCreateView", "");

		mRootView = inflater.inflate(R.layout.elements_date, container, false);

		mWdCalendar = WlCalendar.getInstance();
		mYearMonth = (TextView) mRootView.findViewById(R.id.year_month);
		mAve = (TextView) mRootView.findViewById(R.id.ave);

		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listeners and tints are set here rather than in onCreateView, so they are applied again
		// each time the fragment starts; renderCurrent then refreshes the label, the arrow tint
		// and the average.
		ImageView prevButton = (ImageView) mRootView.findViewById(R.id.arrow_left);
		ImageView nextButton = (ImageView) mRootView.findViewById(R.id.arrow_right);
		prevButton.setColorFilter(getResources().getColor(R.color.text_color));
		nextButton.setColorFilter(getResources().getColor(R.color.text_color));
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		renderCurrent();
		LogWrapper.d(this, "onstart", "");
	}


	@Override
	public void onAttach(Activity activity) {
		LogWrapper.d(this, "onAttach", "");
		super.onAttach(activity);
		try {
			mListener = (MainActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
		}
	}


	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onClick(View view) {
		if( mListener != null){
			int id = view.getId();
			if(id == R.id.arrow_left) {
				LogWrapper.d(this, "onClick", "prev");
				mWdCalendar.prev();
			} else if(id == R.id.arrow_right) {
				LogWrapper.d(this, "onClick", "next");
				mWdCalendar.next();
			}
			// The activity is notified before renderCurrent, so whatever onChangeDate changes is
			// already in place when the average is read through mListener.weightManager.
			mListener.onChangeDate();
			renderCurrent();
		}
	}

	public void renderCurrent() {
		LogWrapper.d(this, "renderCurrent", "");

		// The year, a space and the month's short name in English, for example "Mar" for a March
		// start, whatever the device locale is.
		mYearMonth.setText(String.valueOf(mWdCalendar.getStart().get(Calendar.YEAR)) + " " + String.format(Locale.ENGLISH, "%1$tb", mWdCalendar.getStart()));
		ImageView nextButton = (ImageView) mRootView.findViewById(R.id.arrow_right);
		// The next arrow is tinted white when the calendar reports no later period, and in the
		// normal text color otherwise; its click listener stays set either way.
		if(!mWdCalendar.enableNext()) {
			nextButton.setColorFilter(Color.WHITE);
		} else {
			nextButton.setColorFilter(getResources().getColor(R.color.text));
		}

		float sum_weight = 0;
		//Average
		ArrayList<WeightEntity> datalist = (ArrayList<WeightEntity>) mListener.weightManager.getData();
		for(WeightEntity w : datalist) {
			sum_weight += w.getWeight();
		}
		// A zero sum covers an empty list, and also entries whose weights add up to zero; in that
		// case "---" is shown and no division happens.
		if (sum_weight != 0.0F) {
			float ave_weight = sum_weight / datalist.size();


			// The float goes through String.valueOf so the BigDecimal holds its short decimal form
			// and not its exact binary value. FLOOR at two places truncates: for example, entries
			// 60.0, 60.0 and 62.0 give 182/3 = 60.666668, which is shown as 60.66, not 60.67.
			BigDecimal bigDecimal = new BigDecimal(String.valueOf(ave_weight));
			mAve.setText(getResources().getString(R.string.ave_title) + bigDecimal.setScale(2, RoundingMode.FLOOR) + getResources().getString(R.string.unit_weight));
		} else {
			mAve.setText(getResources().getString(R.string.ave_title) + "---" + getResources().getString(R.string.unit_weight));
		}

	}
}
