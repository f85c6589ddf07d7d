/*
 * Shows weight entries as cards in a RecyclerView, in one of two modes picked by two buttons. One
 * mode lists every day from the calendar's start up to the earlier of its end and now; the other
 * lists only the entries the weight manager returns. onCreateView builds the adapter around
 * mDataSet, and both render methods refill that same list in place and then notify the adapter.
 * The base class calls render on each onStart, which fills the list once the view exists.
 */
package org.eldefen.weightlogwidthbodyfat.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

import org.eldefen.weightlogwidthbodyfat.LogWrapper;
import org.eldefen.weightlogwidthbodyfat.R;
import org.eldefen.weightlogwidthbodyfat.data.WeightEntity;
import org.eldefen.weightlogwidthbodyfat.data.WlPreferenceManager;

public class ListFragment extends MainFragmentBase {

	/**
	 * Shared instance handed out by getInstance; it is created on the first call and reused
	 * afterwards.
	 */
	private static ListFragment mInstance = null;
	
	public static ListFragment getInstance() {
		if (mInstance == null) {
			mInstance = new ListFragment();
		}
		return mInstance;
	}	
	
	@Override
	public boolean isShowDate() {
		return true;
	}
	
	private RecyclerView mRecyclerView;
	private CardAdapter mAdapter;
	private ArrayList<WeightEntity> mDataSet;
	private Button mAllDaysButton;
	private Button mInputDaysButton;
	
	/**
	 * Current mode: true lists every day, false lists only stored entries. It starts in all-days
	 * mode and, because the base class retains the instance, keeps its value when the view is
	 * recreated.
	 */
	private boolean isShowAllDays = true;
	private LinkedList<LinearLayout> mAnimationTargetList;
	private WlPreferenceManager mWdPreferenceManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		LogWrapper.d(this, "onCreateView", "");

		mRootView = inflater.inflate(R.layout.fragment_main_list, container,
				false);

		// mListener is set in onAttach, which runs before onCreateView, so it can be used here and
		// below.
		mWdPreferenceManager = new WlPreferenceManager(getActivity());
		
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);

        LinearLayoutManager manager = new LinearLayoutManager(
        		mListener.getApplicationContext()
        		);
        
        mDataSet = new ArrayList<WeightEntity>();
        // The adapter is given the same ArrayList object as mDataSet, so later clear/add calls on
        // mDataSet change what the adapter shows, along with the height read at view creation.
        mAdapter = new CardAdapter(
        		mDataSet, 
        		mWdPreferenceManager.getHeight(),
        		getWeightManager(),
        		mListener
        		);

        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setHasFixedSize(true);

        mAllDaysButton = (Button) mRootView.findViewById(R.id.all_days_button);
        mInputDaysButton = (Button) mRootView.findViewById(R.id.input_days_button);
        
        mAllDaysButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Acts only on an actual mode change, so tapping the already-selected button does
				// not rebuild the list.
				if (!isShowAllDays) {
					isShowAllDays = true;
					mAllDaysButton.setBackgroundResource(R.drawable.frame_main_button);
					mInputDaysButton.setBackgroundResource(R.drawable.frame_button_line);
					renderAllDays();
				}
			}
		});

        mInputDaysButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (isShowAllDays) {
					isShowAllDays = false;
					mAllDaysButton.setBackgroundResource(R.drawable.frame_button_line);
					mInputDaysButton.setBackgroundResource(R.drawable.frame_main_button);
					renderOnlyInputDays();
				}
			}
		});
        
		// Restores the button highlight for the mode kept from before the view was recreated.
		if (isShowAllDays) {
			mAllDaysButton.setBackgroundResource(R.drawable.frame_main_button);
			mInputDaysButton.setBackgroundResource(R.drawable.frame_button_line);
			
		} else {
			mAllDaysButton.setBackgroundResource(R.drawable.frame_button_line);
			mInputDaysButton.setBackgroundResource(R.drawable.frame_main_button);
			
		}
				
				
		return mRootView;
	}

	
	private void renderAllDays() {
		LogWrapper.d(this, "render onlyInputDays", "");

		// The adapter is told about removal of its current item count before the list is cleared,
		// while that count still reflects the old contents.
		mAdapter.notifyItemRangeRemoved(0, mAdapter.getItemCount());
		mDataSet.clear();
		
		final Calendar start = getWdCalendar().getStart();
		final Calendar end = getWdCalendar().getEnd();
		final Calendar current = Calendar.getInstance();
		
		// list no days after today
		Calendar endTrush = null;
		// Picks whichever is earlier, the range end or now; e.g. with a range from day 1 to day 3
		// and today being day 2, endTrush is now and the loop covers day 1 and day 2.
		if (current.getTimeInMillis() >=  end.getTimeInMillis()) {
			endTrush = end;
		} else {
			endTrush = current;
		}
		
		Calendar targetCal = Calendar.getInstance();
		// Copies the start time into a new Calendar so that adding days does not move the shared
		// calendar's start.
		targetCal.setTime(start.getTime());

		while(targetCal.getTimeInMillis() <=  endTrush.getTimeInMillis()) {
			// Days for which the adapter's hasData returns true are not added.
			if (mAdapter.hasData(targetCal.getTime())) {
			} else {
				WeightEntity targetWeightEntity = getWeightManager().getDataByDate(targetCal.getTime());
				if (targetWeightEntity == null) {
					// A day with no stored entry gets a placeholder entity with weight 0.0.
					targetWeightEntity = new WeightEntity(targetCal.getTime(), 0.0f);
				}
				// Inserting at index 0 puts the latest day first; days 1 and 2 end up as [day 2,
				// day 1].
				mDataSet.add(0, targetWeightEntity);
			}

			targetCal.add(Calendar.DAY_OF_MONTH, 1);			
		}

	    mRecyclerView.scrollToPosition(0);
		mAdapter.notifyItemRangeInserted(0, mDataSet.size());
	}
	
	private void renderOnlyInputDays() {
		LogWrapper.d(this, "render allDays", "");
		
		mAdapter.notifyItemRangeRemoved(0, mAdapter.getItemCount());
		mDataSet.clear();
		
		// The result is cast to ArrayList; if it is null, the list stays empty after the removal
		// notice.
		final ArrayList<WeightEntity> dataList = (ArrayList<WeightEntity>) getWeightManager().getData();
		if (dataList != null) {
		    mRecyclerView.scrollToPosition(0);
			mDataSet.addAll(dataList);
			mAdapter.notifyItemRangeInserted(0, mDataSet.size());
		}
		return;
	}
	
	@Override
	public void render() {
		LogWrapper.d(this, "render render", "");
		if (isShowAllDays) {
			renderAllDays();
		} else {
			renderOnlyInputDays();
		}
	}
	
}
