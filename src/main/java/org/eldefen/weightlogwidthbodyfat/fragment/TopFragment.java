/*
 * Shows today's dashboard: current weight and body fat, pie graphs for the distance to the target
 * weight and for the change in weight and body fat since the last entry, and the BMI. onCreateView
 * inflates the layout, caches the views and wires the click listeners. render, which
 * onHiddenToastEnd also calls, reads today's entry again and feeds it to each render helper. Each
 * pie helper draws its caption into a bitmap with createPieTitleBitmap, animates the slices on a
 * PieGraph, and sets the bitmap as the graph background when the animation ends. Taps are passed
 * to mListener to open the input dialog, settings, the chart or the list.
 */
package org.eldefen.weightlogwidthbodyfat.fragment;

import android.animation.Animator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;

import java.util.Calendar;

import org.eldefen.weightlogwidthbodyfat.BmiView;
import org.eldefen.weightlogwidthbodyfat.LogWrapper;
import org.eldefen.weightlogwidthbodyfat.R;
import org.eldefen.weightlogwidthbodyfat.Util;
import org.eldefen.weightlogwidthbodyfat.data.WeightEntity;
import org.eldefen.weightlogwidthbodyfat.data.WlPreferenceManager;

public class TopFragment extends MainFragmentBase implements View.OnClickListener{
	
	private static TopFragment mInstance = null;
	private WlPreferenceManager mWdPreferenceManager;
	private TextView mCurrentWeight;
	private TextView mCurrentBodyFat;
	private TextView mBmiAlert;
	private BmiView mBmiView;
	/**
	 * Half the device width in pixels; set by setPieChartHeight and read by createPieTitleBitmap
	 * to pick text sizes, so it must be set before any pie caption is built.
	 */
	private int mPieAreaWidth;

	/**
	 * Creates the fragment lazily on the first call and returns that same stored instance on every
	 * later call.
	 */
	public static TopFragment getInstance (){
		if (mInstance == null ) mInstance = new TopFragment();
		return mInstance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater ,
	        ViewGroup container ,
	        Bundle savedInstanceState){
		LogWrapper.d(this, "onCreateView", "");
		// mRootView is what every render helper searches with findViewById, so render can only
		// work after this has run.
		mRootView = inflater.inflate(R.layout.fragment_main_top, container,false);
		mWdPreferenceManager = new WlPreferenceManager(getActivity());
		mCurrentWeight = (TextView) mRootView.findViewById(R.id.current_weight_value);
		mCurrentBodyFat = (TextView) mRootView.findViewById(R.id.current_bodyfat_value);
		// The font is loaded from the assets reached through mListener, which therefore has to be
		// attached before the view is created.
		mCurrentWeight.setTypeface(Typeface.createFromAsset(mListener.getAssets(), "BebasNeue Book.ttf"));
		mCurrentBodyFat.setTypeface(Typeface.createFromAsset(mListener.getAssets(), "BebasNeue Book.ttf"));
		Button tranceChart = (Button) mRootView.findViewById(R.id.trans_chart);
		Button tranceList = (Button) mRootView.findViewById(R.id.trans_list);
		mBmiView = (BmiView) mRootView.findViewById(R.id.bmi_view);
		mBmiAlert = (TextView) mRootView.findViewById(R.id.alert_bmi);
		mBmiAlert.setOnClickListener(this);
		tranceChart.setOnClickListener(this);
		tranceList.setOnClickListener(this);
		return mRootView;
	}
	@Override
	public void render(){
		LogWrapper.d(this, "render","");
		// getView is null before onCreateView has run or after the view is gone; in that case
		// nothing is drawn and the call just logs.
		if(getView()==null){
			LogWrapper.d(this, "render","getView null");
			LogWrapper.d(this, "render",toString());
			return;
		}
		LogWrapper.d(this, "render",toString());
		renderTitle();
		WeightEntity weightEntity = getWeightManager().getDateOnToday();
		// Zero stands for "no value today"; every helper below treats a zero weight or body fat as
		// empty, so it must stay the default when there is no entry.
		float todayWeight = 0;
		float todayBodyFat = 0;
		Button buttonLayout = (Button)mRootView.findViewById(R.id.add_button);
		TextView today_weight_unit = (TextView)mRootView.findViewById(R.id.current_weight_unit);
		today_weight_unit.setText(getResources().getString(R.string.unit_weight));
		TextView today_bodyFat_unit = (TextView) mRootView.findViewById(R.id.current_bodyfat_unit);
		today_bodyFat_unit.setText(getResources().getString(R.string.unit_per));
		LinearLayout currentValue = (LinearLayout) mRootView.findViewById(R.id.current_value);
		// With an entry for today the add button is hidden and the values are shown; without one
		// the button is shown and wired to open the input dialog.
		if(weightEntity != null){
			todayWeight = weightEntity.getWeight();
			todayBodyFat = weightEntity.getBodyFat();
			renderCurrentWeight(todayWeight, todayBodyFat);
			buttonLayout.setVisibility(View.GONE);
			currentValue.setVisibility(View.VISIBLE);
		}else {
			buttonLayout.setOnClickListener(this);
			buttonLayout.setVisibility(View.VISIBLE);
			currentValue.setVisibility(View.GONE);
		}
		// Must run before the pie helpers, because their caption sizes depend on mPieAreaWidth.
		setPieChartHeight();
		renderCurrentTargetDef(todayWeight);
		renderCurrentLastWeightDef(todayWeight);
		renderCurrentLastBodyfatDef(todayBodyFat);
		renderCurrentBMI(todayWeight);
	}
	
	private void setPieChartHeight(){
		int deviceWidth = Util.getDeviceWidth(getActivity());
		final LinearLayout area_1 = (LinearLayout) mRootView.findViewById(R.id.area_1);
		final LinearLayout area_2 = (LinearLayout) mRootView.findViewById(R.id.area_2);
		// The pie areas are as tall as half the screen width, for example 1080 px wide gives 540
		// px tall areas.
		mPieAreaWidth = deviceWidth/2;
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mPieAreaWidth);
		area_1.setLayoutParams(llp);
		// area_2 is null-checked, so a layout without a second area still works.
		if(area_2 != null) area_2.setLayoutParams(llp);
	}
	
	/**
	 * Draws a title line and, below it, an optional value line, each centred horizontally, into a
	 * bitmap that is as wide as the wider text and as tall as both lines' ascent plus descent.
	 */
	private Bitmap createPieTitleBitmap(String title, String value, int color){
		int pixleTitle = 50;
		int pixleValue = 40;
		// Text sizes follow the pie width: above 590 px they are 80 and 60, below 300 px they are
		// 40 and 30, and otherwise 50 and 40; a 540 px area gets 50 and 40.
		if(mPieAreaWidth > 590) {
			pixleTitle = 80;
			pixleValue = 60;
		}else if(mPieAreaWidth < 300){
			pixleTitle = 40;
			pixleValue = 30;
		}
		Resources res = getResources();
		// A null or empty value gets size 0, so its line adds no height and is not drawn.
		if(value == null || value.isEmpty()){
			value = "";
			pixleValue = 0;
		};
		// Long values are drawn at half size, for example 40 becomes 20 for a value of nine or
		// more characters.
		if(value.length() > 8 ) pixleValue = pixleValue /2;
		TextPaint titlePaint = new TextPaint();
		titlePaint.setAntiAlias(true);
		titlePaint.setTextSize(pixleTitle);
		titlePaint.setColor(color);
		TextPaint contentPaint = new TextPaint();
		contentPaint.setAntiAlias(true);
		contentPaint.setTextSize(pixleValue);
		contentPaint.setColor(res.getColor(R.color.text));
		
		Paint.FontMetrics fm = titlePaint.getFontMetrics(); 
		float titleAbsHeight = -fm.ascent;
		float titleDescent = fm.descent;
		fm = contentPaint.getFontMetrics();
		float contentAbsHeight = -fm.ascent;

		float titleWidth = titlePaint.measureText(title);
		float contentWidth = contentPaint.measureText(value);
		float width ;
		if(titleWidth > contentWidth){
			width = titleWidth;
		}else{
			width = contentWidth;
		}

		Bitmap bitmap = Bitmap.createBitmap((int) width, (int)(titleDescent+titleAbsHeight+fm.descent+contentAbsHeight), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(title, (width - titleWidth) / 2, titleAbsHeight,titlePaint);
		if(!value.isEmpty()){
			// The value baseline sits below the title's descent plus the value's own ascent, so
			// the two lines do not overlap.
			canvas.drawText(value, (width-contentWidth)/2,titleDescent+titleAbsHeight+contentAbsHeight,contentPaint);
		}
		return bitmap;
	}
	
	/**
	 * ターゲットとの差分目標値の円グラフをレンダリングします。
	 */
    private void renderPieForTargetDeff(final Bitmap bitmap, float target_deff, boolean existsTargetDeff, boolean isOnClickToSetting){
    	Resources res = getResources();
    	final int ORANGE = res.getColor(R.color.warn);
	    final int MAIN = res.getColor(R.color.text_light);
	    // The ring's total is 30 units, or the difference plus 10 when the difference is 30 or
	    // more; for example a difference of 5 gives a gray part of 25 and an orange part of 5, and
	    // a difference of 40 gives 10 and 40.
	    float value = 30;
	    if(value <= target_deff){
	    	value = target_deff + 10;
	    }else if(target_deff<=0){
	    	value = 100000;
	    	target_deff = 1;
	    }

	    final PieGraph pg = (PieGraph) mRootView.findViewById(R.id.target_deff_piegraph);
	    // Old slices are cleared so repeated renders do not stack slices on the same graph.
	    pg.removeSlices();
	    PieSlice slice = new PieSlice();

	    // renderCurrentTargetDef passes true when the target is unset or there is no weight today;
	    // that case gets the static empty pie instead of an animation.
	    if(!existsTargetDeff){
	    	slice.setColor(MAIN);
	    	slice.setValue(0);
	    	slice.setGoalValue(value-target_deff);
	    	pg.addSlice(slice);
	    	PieSlice slice2 = new PieSlice();
	    	slice2.setColor(ORANGE);
	    	slice2.setValue(value);
	    	slice2.setGoalValue(target_deff);
	    	pg.addSlice(slice2);
	    	pg.setDuration(1000);
	    	pg.setInterpolator(new AccelerateDecelerateInterpolator());
	    	pg.setAnimationListener(new Animator.AnimatorListener() {
	    		@Override
	    		public void onAnimationStart(Animator animation) {
	    		}

	    		@Override
	    		public void onAnimationRepeat(Animator animation) {
	    		}

	    		@Override
	    		public void onAnimationEnd(Animator animation) {
	    			// The caption is painted only once the slices have settled.
	    			pg.setBackgroundBitmap(bitmap);
	    		}

	    		@Override
	    		public void onAnimationCancel(Animator animation) {
	    		}
	    	});
	    	pg.animateToGoalValues();
	    	
	    } else {
	    	this.createEmptyPie(pg, bitmap);
	    }
	    // Only when the target is unset does a tap on a slice open the settings.
	    if(isOnClickToSetting){
	    	pg.setOnSliceClickedListener(new PieGraph.OnSliceClickedListener() {
	    		@Override
	    		public void onClick(int index) {
	    			mListener.transSettingActivity();
	    		}
	    	});	
	    }
    }
    
	/**
	 * 前回との差分円グラフをレンダリングします。
	 */
    private void renderPieForLastDeff(final Bitmap bitmap, float lastDeff, boolean existsLastDeff, PieGraph pg){
    	Resources res = getResources();
    	final int ORANGE = res.getColor(R.color.warn);
	    final int GREEN =  res.getColor(R.color.app_main);
	    final int MAIN = res.getColor(R.color.text_light);
	    int valueProgram = 30;
	    // The ring's scale is 30, or the absolute difference plus 10 cut to an int; for example a
	    // change of -2.0 gives a gray part going from 30 to 28 and a green part going from 0 to 2.
	    if(valueProgram<Math.abs(lastDeff)) valueProgram = (int) (Math.abs(lastDeff) + 10);
	    // If the graph is still animating from an earlier render, the call returns and leaves it
	    // untouched.
	    if(pg.isAnimating() ) return;
	    PieSlice slice = new PieSlice();
	    PieSlice slice2 ;
	    pg.removeSlices();
	    // No data, or no change at all, gives the empty pie.
	    if(existsLastDeff || lastDeff == 0){
            createEmptyPie(pg, bitmap);
            return;
	    }
	    
	    slice2 = new PieSlice();
	    slice2.setColor(MAIN);
	    slice2.setValue(valueProgram);
	    slice2.setGoalValue(valueProgram - Math.abs(lastDeff));
	    
	    slice.setValue(0);
	    slice.setGoalValue(Math.abs(lastDeff));
	    
	    // A loss is green and is added after the gray slice; a gain is orange and is added before
	    // it.
	    if(lastDeff < 0){
	    	slice.setColor(GREEN);
	    	pg.addSlice(slice2);
	    	pg.addSlice(slice);
	    }else{
	    	slice.setColor(ORANGE);
	    	pg.addSlice(slice);
	    	pg.addSlice(slice2);
	    }
	    
	    pg.setDuration(1000);
	    pg.setInterpolator(new AccelerateDecelerateInterpolator());
	    pg.setAnimationListener(new Animator.AnimatorListener() {
	    	@Override
	    	public void onAnimationStart(Animator animation) {
	    	}
	    	
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				pg.setBackgroundBitmap(bitmap);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	    
	    pg.animateToGoalValues();
		

    }
    
    private void renderPieForBmi(final Bitmap bitmap, float bmi, boolean existsBmi, boolean isOnClickToSetting){
    }
    
    private void doAnimationBmiPie(int step ,float targetValue, float maxValue, final PieGraph pg, 
    		final PieSlice baseSlice, final PieSlice slice,final Bitmap bitmap){
    	Resources res = getResources();
    	LogWrapper.d(this, "doAnimationBmiPie", "step:"+step);
    	final float bmiBasics[] = {18.5f, 25f, 30f, maxValue};
    	final int  bmiColors[] = {res.getColor(R.color.bmi_slim), res.getColor(R.color.bmi_base),res.getColor(R.color.bmi_fat),res.getColor(R.color.bmi_hegh_fat)}; 

    	float value = targetValue;
    	if(bmiBasics[step] <= targetValue){
    		value = bmiBasics[step];
    	}
    	float goalbaseValue = maxValue - value;
    	if(goalbaseValue <= 0 ) goalbaseValue = 0.01f;
	    baseSlice.setGoalValue(goalbaseValue);
	    slice.setGoalValue(value);
	    slice.setColor(bmiColors[step]);
	    pg.setAnimationListener(null);

    	pg.setAnimationListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				if(bmiBasics[step] < targetValue && step + 1 < bmiBasics.length){
			    	doAnimationBmiPie(step+1, targetValue, maxValue, pg, baseSlice, slice ,bitmap);
				}else {
					pg.setBackgroundBitmap(bitmap);
				}
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	    pg.animateToGoalValues();
	    
    }
    
    /**
     * Adds a gray slice of 10000 and a white slice of 1, which gives an almost solid gray ring,
     * and shows the caption at once without animation. It does not clear old slices, so callers
     * remove them first.
     */
    private void createEmptyPie(PieGraph pg,final Bitmap bitmap){
    	Resources res = getResources();
        PieSlice slice0 = new PieSlice();
        slice0.setColor(res.getColor(R.color.text_light));
        slice0.setValue(10000);
        pg.addSlice(slice0);
        PieSlice slice1 = new PieSlice();
        slice1.setColor(res.getColor(android.R.color.white));
        slice1.setValue(1);
        pg.addSlice(slice1);
        if(bitmap != null) pg.setBackgroundBitmap(bitmap);
    }
    /**
     * 日付を表示します。
     */
	private void renderTitle(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1; the date is written as year/month/day with
		// no zero padding.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		TextView currnetDay = (TextView) mRootView.findViewById(R.id.current_day);
		currnetDay.setText(year+"/"+month+"/"+day);

	}


	/**
	 * 現在の体重、体脂肪率を表示します。
	 * @param todayWeight
	 * @param todayBodyFat
	 */
	private void renderCurrentWeight(float todayWeight , float todayBodyFat){
		String todayWeightText = "---";
		String todayBodyFatText = "---";
		TextView today_wegiht = (TextView)mRootView.findViewById(R.id.current_weight_value);
		TextView today_bodyFat = (TextView) mRootView.findViewById(R.id.current_bodyfat_value);
		
		// Zero values are shown as "---"; these views also take taps to open today's input dialog.
		if (todayWeight != 0)todayWeightText = String.valueOf(todayWeight);
		if (todayBodyFat != 0)todayBodyFatText = String.valueOf(todayBodyFat);
		today_wegiht.setText(todayWeightText);
		today_bodyFat.setText(todayBodyFatText);
		today_wegiht.setOnClickListener(this);
		today_bodyFat.setOnClickListener(this);
	}
	
/**
 * ターゲットとの差分を表示します。
 * @param todayWeightFloat
 */
	private void renderCurrentTargetDef(Float todayWeightFloat ){
		float target = mWdPreferenceManager.getTarget();
		Resources res = getResources();
		String unitWeight = getString(R.string.unit_weight);
		String title = getString(R.string.main_table_header_target_deffarence);
		String value = null;
		int textColor = res.getColor(R.color.app_main_dark);
		float deffDecimal = 0;
		boolean existsTargetDeff = false ;
		boolean isOnClickToSetting = false;
		// A target of 0 means none is set, so the caption shows the settings prompt and the pie
		// becomes a link to the settings.
		if(target == 0){
			value = getString(R.string.setting_alert, getString(R.string.pref_target_title));
			existsTargetDeff = true ;
			isOnClickToSetting = true;
		}else if (todayWeightFloat == 0){
			value = getString(R.string.empty_value);
			existsTargetDeff = true;
		}else{
			// The difference is today's weight minus the target; for example 65.0 against 60.0
			// gives 5.0, shown as "5.0" followed by the weight unit.
			deffDecimal = Util.subtract(todayWeightFloat, target);
			// At or below the target the title changes to the attained text in the warning colour,
			// and since value stays null only the title is drawn.
			if(deffDecimal <= 0){
				title = getString(R.string.attained);
				textColor=res.getColor(R.color.warn);
			}else{
				value =deffDecimal + " " + unitWeight;
			}
		}
		Bitmap bitmap = createPieTitleBitmap(title, value,textColor);
		renderPieForTargetDeff(bitmap,deffDecimal, existsTargetDeff,isOnClickToSetting);
	}


	/**
	 * 前回差を表示します。
	 * @param todayWeightFloat
	 */
	private void renderCurrentLastWeightDef(Float todayWeightFloat ){
		WeightEntity lastWeightEntity = getWeightManager().getLastData();
		String unitWeight = getString(R.string.unit_weight);
		boolean existsLastDeff = false;
		Resources res = getResources();
		float lastDeff = 0;
		String value = null;
		String title = getString(R.string.main_table_header_weight);
		int textColor = res.getColor(R.color.weight_main);
		// Without a weight today or without the entry from getLastData, only the empty placeholder
		// and the empty pie are shown.
		if(todayWeightFloat == 0 || lastWeightEntity == null){
			value = getString(R.string.empty_value);
			existsLastDeff = true;
		}else{
			float lastWeight = lastWeightEntity.getWeight();
			lastDeff = Util.subtract(todayWeightFloat, lastWeight);
			// Only positive changes get a "+"; negative ones already carry "-", and zero carries
			// no sign.
			value = ((lastDeff > 0)?"+":"")+lastDeff+" "+unitWeight;
		}
		Bitmap bitmap = createPieTitleBitmap(title, value, textColor);
		PieGraph pg = (PieGraph) mRootView.findViewById(R.id.last_weight_deff_piegraph);
		renderPieForLastDeff(bitmap, lastDeff, existsLastDeff, pg);
	}

/**
 * 前回差から増減を表示します。
 * 体脂肪率の場合、増減は1:5の比率です。
 * @param todayBodyFatFloat
 */
	private void renderCurrentLastBodyfatDef(Float todayBodyFatFloat ){
		WeightEntity lastWeightEntity = getWeightManager().getLastData();
		String unitPer = getString(R.string.unit_per);
		boolean existsLastDeff = false;
		Resources res = getResources();
		float lastDeff = 0;
		String value = null;
		String title = getString(R.string.main_table_header_bodyfat);
		int textColor = res.getColor(R.color.bodyfat_main);
		if(todayBodyFatFloat == 0 || lastWeightEntity == null){
			value = getString(R.string.empty_value);
			existsLastDeff = true;
		}else{
			float lastBodyFat = lastWeightEntity.getBodyFat();
			lastDeff = Util.subtract(todayBodyFatFloat, lastBodyFat);
			value = ((lastDeff > 0)?"+":"")+lastDeff+" "+unitPer;
		}
		Bitmap bitmap = createPieTitleBitmap(title, value, textColor);
		PieGraph pg = (PieGraph) mRootView.findViewById(R.id.last_bodyfat_deff_piegraph);
		// The body-fat change is multiplied by 5 so that it uses the same 30-unit scale as weight;
		// for example -0.6 becomes -3.0 on the ring while the caption still shows -0.6.
		renderPieForLastDeff(bitmap,lastDeff * 5, existsLastDeff, pg);
	}
	
	/**
	 * BMIを表示します。
	 * @param todayWeightFloat
	 */
		private void renderCurrentBMI(float todayWeightFloat ){
			float preferenceHeight = mWdPreferenceManager.getHeight();
			// The alert is hidden first so that each render starts from a clean state and shows it
			// again only if the height is still unset.
			mBmiAlert.setVisibility(View.GONE);
			if (preferenceHeight == 0){
				String text = getString(R.string.setting_alert, getString(R.string.pref_height_title));
				mBmiAlert.setText(text);
				mBmiAlert.setVisibility(View.VISIBLE);
			}else if(todayWeightFloat != 0){
				float startBmi = Util.getBMI(todayWeightFloat, preferenceHeight);
				mBmiView.setCurrentBmi(startBmi);
			}
		}

	@Override
	public boolean isShowDate() {
		return false;
	}
	@Override
	public void onHiddenToastEnd(String tag) {
		// Redraws everything with fresh data once the toast has hidden.
		render();
	}
	@Override
	public void onClick(View v) {
		LogWrapper.d(this, "onClick", v.getId());
		int id = v.getId();
		// The add button and both current values open today's input dialog; the BMI alert opens
		// the settings, and the two other buttons switch to the chart or the list.
		if(id == R.id.add_button || id == R.id.current_weight_value || id == R.id.current_bodyfat_value){
			mListener.showInputDialogOnToday();
		}else if(id == R.id.alert_bmi){
			mListener.transSettingActivity();
		}else if(id == R.id.trans_chart){
			mListener.transChartFragment();
		}else if(id == R.id.trans_list){
			mListener.transListFragment();
		}
	}
}
