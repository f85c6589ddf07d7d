/*
 * Draws the current WlCalendar range as a hellocharts line chart, and two buttons switch it
 * between weight and body fat. render runs three steps in order. generateValues fills mFloatlist
 * by day of month, resetViewport sets the Y range from those numbers, and generateData turns the
 * rows into lines and starts the animation. getInstance keeps a single fragment in a static field,
 * so its mode and values last from one view to the next. Tapping a point shows a toast for the
 * record on that date.
 */
package org.eldefen.weightlogwidthbodyfat.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.eldefen.weightlogwidthbodyfat.LogWrapper;
import org.eldefen.weightlogwidthbodyfat.R;
import org.eldefen.weightlogwidthbodyfat.data.WeightEntity;
import org.eldefen.weightlogwidthbodyfat.data.WlPreferenceManager;

public class ChartFragment extends MainFragmentBase {
	

	private static ChartFragment mInstance = null; 

    private WlPreferenceManager mWdPreferenceManager;

    private Button mBodyfatButton ;
    private Button mWeightButton ;
	private boolean mIsShowBodyfatChart;

    private LineChartView mChart;

	
	public ChartFragment(){
        // Field initializers run before this body, so maxNumberOfLines and numberOfPoints already
        // hold 4 and 32 here.
        mFloatlist = new float[maxNumberOfLines][numberOfPoints];
	}
	
	public static ChartFragment getInstance() {
		if(mInstance == null){
			mInstance = new ChartFragment();
		}
		return mInstance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogWrapper.d(this, "onCreateView", "");

        mRootView = inflater.inflate(R.layout.fragment_main_chart, container, false);
        mWdPreferenceManager = new WlPreferenceManager(getActivity());
        mChart = (LineChartView) mRootView.findViewById(R.id.chart);
        mChart.setOnValueTouchListener(new ValueTouchListener());
        // The chart does not fit its viewport to the data; resetViewport sets it on each render
        // instead, and setLineChartData leaves that range in place.
        mChart.setViewportCalculationEnabled(false);
        
        mWeightButton = (Button) mRootView.findViewById(R.id.weight_button);
        mBodyfatButton = (Button) mRootView.findViewById(R.id.bodyfat_button);
        
        mWeightButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
                mIsShowBodyfatChart = false;
                changeChartMode();
			}
        });
        
        mBodyfatButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
                mIsShowBodyfatChart = true;
                changeChartMode();
			}
        });
        
        // Sets a starting range while the view is new, and render sets it again once values are
        // generated.
        resetViewport();
        
		return mRootView;
	}

	private void changeChartMode() {
	    // 体脂肪のグラフ表示
	    if(mIsShowBodyfatChart){
		    mBodyfatButton.setBackgroundResource(R.drawable.frame_main_button);
		    mWeightButton.setBackgroundResource(R.drawable.frame_button_line);
            render();
	    }
		// 体重のグラフ表示
		else{
		    mBodyfatButton.setBackgroundResource(R.drawable.frame_button_line);
		    mWeightButton.setBackgroundResource(R.drawable.frame_main_button);
            render();
		}
	}
	
	/**
	 * Body fat uses a fixed range of 0 to 50, while weight uses a range fitted to the values. X
	 * runs over days 1 to 31 in both.
	 */
	private void resetViewport() {

        if(mIsShowBodyfatChart){

        	final Viewport v = new Viewport(mChart.getMaximumViewport());
            v.bottom = 0f;
            v.top = 50f;
            v.left = 1f;
            v.right = numberOfPoints - 1;
            mChart.setMaximumViewport(v);
            mChart.setCurrentViewport(v);
        } else {
            resetWeightViewport();
        }
    }
	
	private void resetWeightViewport(){
        // Fit the Y range to the target weight and all plotted values. Without a target (0) both
        // bounds start at 0, meaning unset, and come from the values alone.
        float targetWeight = mWdPreferenceManager.getTarget();
        // Example: target 60 with current values 58.5 and 61. min starts at 59 and drops to 58.5,
        // max stays 63, so the chart spans 57.5 to 65.
        float minPoint = targetWeight==0?0:targetWeight-1.0f;
        float maxPoint = targetWeight==0?0:targetWeight+3.0f;
    	// Only rows 0 and 1, the target and the current range, are counted, so the previous
    	// month's row does not widen the range.
    	for (int i = 0; i < numberOfLines; ++i) {
            for (int j = 0; j < numberOfPoints; ++j) {
            	if(mFloatlist[i][j]!=0){
	            	float point = mFloatlist[i][j];
	            	// The minPoint==0 test lets the first value replace an unset minimum.
	            	if(minPoint==0 || minPoint > point){
	            		minPoint=point;
	            	}
	            	if(maxPoint<point){
	            		maxPoint=point;
	            	}
            	}
            }
        }

    	Viewport v = new Viewport(mChart.getMaximumViewport());
        // With no target and no values, the range is 40 to 60.
        v.bottom = minPoint==0?40:minPoint - 1;
        v.top = maxPoint==0?60:maxPoint + 2;
        // X axis range
        v.left = 1;
        v.right = numberOfPoints - 1;
        mChart.setMaximumViewport(v);
        mChart.setCurrentViewport(v);
	}

    private void generateValues() {
        // Reallocated on every call so values from an earlier range or the other mode do not
        // remain.
        mFloatlist = new float[maxNumberOfLines][numberOfPoints+1];
		Calendar start = getWdCalendar().getStart();
		Calendar end = getWdCalendar().getEnd();
		Calendar targetCal = Calendar.getInstance();
		targetCal.setTime(start.getTime());
		if(!mIsShowBodyfatChart){
			float targetWeight = mWdPreferenceManager.getTarget();
			// The target line gets only two points, at x 1 and x 31, which draw a flat line across
			// the month.
			if(targetWeight!=0) {
				mFloatlist[0][1] = targetWeight;
				mFloatlist[0][numberOfPoints-1] = targetWeight;
			}
		}
		
		// Each day is stored at its day of the month. For a week across two months, Jan 29 to Feb
		// 4, the February days land at x 1 to 4, left of the January ones.
		while(targetCal.getTimeInMillis()<=end.getTimeInMillis()){
			WeightEntity targetWeightEntity = getWeightManager().getDataByDate(targetCal.getTime());
			if(targetWeightEntity!=null){
				if(mIsShowBodyfatChart){
					mFloatlist[1][targetCal.get(Calendar.DATE)] = targetWeightEntity.getBodyFat();
				} else {
					mFloatlist[1][targetCal.get(Calendar.DATE)] = targetWeightEntity.getWeight();
				}
			}
			targetCal.add(Calendar.DATE, 1);
		}
		
		// The comparison line always covers the whole calendar month before start's month, even in
		// week mode. A start on March 1 gives February 1 to its last day.
		Calendar prevStartCal = Calendar.getInstance();
		prevStartCal.setTime(start.getTime());
		prevStartCal.add(Calendar.MONTH, -1);
		int days = prevStartCal.getActualMinimum(Calendar.DATE);
		prevStartCal.set(Calendar.DATE, days);
		Calendar prevEndCal = Calendar.getInstance();
		prevEndCal.setTime(prevStartCal.getTime());
		days = prevStartCal.getActualMaximum(Calendar.DATE);
		prevEndCal.set(Calendar.DATE, days);
		// targetCal and prevEndCal both carry start's time of day, so the last day of the previous
		// month still passes the <= check.
		targetCal.setTime(prevStartCal.getTime());
		while(targetCal.getTimeInMillis()<=prevEndCal.getTimeInMillis()){
			WeightEntity prevWeightEntity = getWeightManager().getDataByDate(targetCal.getTime());
			if(prevWeightEntity!=null){
				if(mIsShowBodyfatChart){
					mFloatlist[2][targetCal.get(Calendar.DATE)] = prevWeightEntity.getBodyFat();
				} else {
					mFloatlist[2][targetCal.get(Calendar.DATE)] = prevWeightEntity.getWeight();
				}
			}
			targetCal.add(Calendar.DATE, 1);
		}
		
    }
    
    private void generateData() {
		List<Line> lines = new ArrayList<Line>();

		Resources res = getResources();

		int targetColor = res.getColor(R.color.warn);
		int currentWeightColor = res.getColor(R.color.weight_main);
		int currentBodyfatColor = res.getColor(R.color.bodyfat_main);
		int prevColor = res.getColor(R.color.text_light);
		
		mWdPreferenceManager.getTarget();
		
        // The <= bound covers rows 0, 1 and 2, one more than resetWeightViewport counts.
        for (int i = 0; i <= numberOfLines; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for(int j = 0;j<numberOfPoints;j++){
				// Zero means no value, so that day is left out and the line joins the days on
				// either side.
				if(mFloatlist[i][j]!=0){
					if(i==1){
						// current values animate from the previous period's values
						PointValue pointValue = new PointValue(j,mFloatlist[2][j]);
						// Where the previous month has no value on that day, the point rises from
						// 0.
						pointValue.setTarget(j,mFloatlist[i][j]);
						values.add(pointValue);
					} else {
						PointValue pointValue = new PointValue(j,mFloatlist[i][j]);
						values.add(pointValue);
					}
				}
            }

            Line line = new Line(values);
            if(i==0){
            	line.setColor(targetColor);
                line.setFilled(false);
                line.setHasPoints(false);
            } else if(i==1){
 		        if(mIsShowBodyfatChart){
 		        	line.setColor(currentBodyfatColor);
 		        } else {
 		        	line.setColor(currentWeightColor);
 		        }
 		        line.setFilled(true);
 		        line.setHasPoints(true);
            } else if(i==2){
 		        line.setColor(prevColor);
                line.setFilled(false);
                line.setHasPoints(false);
            }
            line.setShape(shape);
            line.setCubic(isCubic);
            line.setHasLines(hasLines);
            lines.add(line);
        }

        LineChartData chartData = new LineChartData(lines);

        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);
            chartData.setAxisXBottom(axisX);
            chartData.setAxisYLeft(axisY);
        } else {
            chartData.setAxisXBottom(null);
            chartData.setAxisYLeft(null);
        }

        // A base value of negative infinity makes the filled current line fill down to the bottom
        // of the visible range.
        chartData.setBaseValue(Float.NEGATIVE_INFINITY);
        mChart.setLineChartData(chartData);
        mChart.startDataAnimation();
    }
	
	private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            showToast(value);
        }

        @Override
        public void onValueDeselected() {

        }
    }
    
	public void dateAreaCreate() {
	}

	@Override
	public boolean isShowDate() {
		return true;
	}
	
	/**
	 * Used as an exclusive bound in resetWeightViewport and an inclusive one in generateData.
	 */
	private int numberOfLines = 2;
    private int maxNumberOfLines = 4;
    /**
     * Columns 1 to 31 hold days of the month, and column 0 stays empty.
     */
    private int numberOfPoints = 32;
    /**
     * Row 0 holds the target, row 1 the current range and row 2 the previous month. 0 in a cell
     * means no value, so a real 0 is never plotted.
     */
    float[][] mFloatlist;

    private boolean hasAxes = true;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = false;
    private boolean hasLabels = true;
    private boolean isCubic = false;
    private boolean hasLabelForSelected = true;
	
	@Override
	public void render() {
		LogWrapper.d(this, "render", "");

		// getView is null before onCreateView and after the view is destroyed, and render then
		// does nothing.
		if(getView()==null){
			LogWrapper.d(this, "render", "getView null");
			return;
		}
		
		// The order matters: resetViewport reads the values generateValues writes, and
		// generateData draws them.
		generateValues();
		
		resetViewport();
		
        generateData();
	}
	
    public void showToast(PointValue value){
		// X is a day of the month, in start's month or, before start's day, the next one (a week
		// across two months). So x = 15 gives the 15th. A toast appears only when that date has a
		// record.
		int day = (int)value.getX();
		Calendar startCal = getWdCalendar().getStart();
		Calendar c = Calendar.getInstance();
		c.setTime(startCal.getTime());
		c.set(Calendar.DATE,day);
		if(day < startCal.get(Calendar.DATE)){
			c.add(Calendar.MONTH,1);
		}
		
		WeightEntity weightEntity = getWeightManager().getDataByDate(c.getTime());
		if(weightEntity != null){
			// The text gives the date and weight even while the body-fat chart is showing.
			String toastTag = "editWeight";
			String unitWeight =  getString(R.string.unit_weight);
			String text =
					getString(R.string.main_table_header_date) + " : " + weightEntity.getDateString() + "\n" +
					getString(R.string.main_table_header_weight) + " : " + weightEntity.getWeight() + " " + unitWeight;
			mListener.showToast(text,toastTag);
		}
    }
}
