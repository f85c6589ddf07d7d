/*
 * Base for the main screen's fragments: it keeps its instance across activity recreation, binds to
 * the hosting MainActivity in onAttach, and calls render on every onStart so subclasses refresh
 * their content. Subclasses override render and isShowDate. getWeightManager and getWdCalendar
 * read fields of the attached activity, so they work only after onAttach.
 */
package org.eldefen.weightlogwidthbodyfat.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import org.eldefen.weightlogwidthbodyfat.LogWrapper;
import org.eldefen.weightlogwidthbodyfat.activity.MainActivity;
import org.eldefen.weightlogwidthbodyfat.data.WeightManager;
import org.eldefen.weightlogwidthbodyfat.data.WlCalendar;

public class MainFragmentBase extends Fragment {

	private static MainFragmentBase mInstance = null;

	protected MainActivity mListener;
	protected View mRootView;
	protected int dateAreaId;
	public DateFragment mDateFragment;
	
	public static MainFragmentBase getInstance() {
		if (mInstance == null) {
			mInstance = new MainFragmentBase();
		}
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The retained instance keeps fields such as a subclass's mode flag when the activity is
	    // recreated.
	    setRetainInstance(true);
	    
	}
	
	@Override
	public void onStart() {
		LogWrapper.d(this, "onStart", "");
		super.onStart();
		// Called after super.onStart, when the view from onCreateView already exists for render to
		// fill.
		render();
	}
	
	@Override
	public void onAttach(Activity activity) {
		LogWrapper.d(this, "onAttach", "");
		super.onAttach(activity);
		try {
			// A host that is not a MainActivity fails here with a ClassCastException carrying the
			// host's description.
			mListener = (MainActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
	}

	/**
	 * The default only logs; subclasses replace it to fill their views.
	 */
	public void render() {
		LogWrapper.d(this, "render", "");
	}

	public boolean isShowDate() {
		return false;
	}
	
	/**
	 * No-op hook that subclasses may override.
	 */
	public void onHiddenToastEnd(final String tag) {};
	
	protected WeightManager getWeightManager() {
		// Throws NullPointerException if called before onAttach has set mListener.
		return mListener.weightManager;
	}
	
	protected WlCalendar getWdCalendar() {
		return mListener.wdCalendar;
	}
}
