/*
 * Hosts the main screen: a toolbar, a banner ad, a three-page ViewPager (top, chart and list
 * pages) above a shared date strip, and a popup panel that slides up from the bottom as an in-app
 * message. Weight dialogs report back through onClickDialogPositiveButton, which validates the
 * input with WeightManager and then inserts or updates a WeightEntity. It then reloads the
 * manager's data for the shown calendar wdCalendar and re-renders the current page.
 * mEditWeightEntity is the state shared between the show*Dialog methods and those callbacks: it is
 * set before a dialog opens, and the add and edit branches read it when the user confirms. Each
 * back press adds to a launch counter kept in preferences, and a rating dialog appears when the
 * counter equals baseLaunchCount.
 */
package org.eldefen.weightlogwidthbodyfat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.eldefen.weightlogwidthbodyfat.Const;
import org.eldefen.weightlogwidthbodyfat.LogWrapper;
import org.eldefen.weightlogwidthbodyfat.R;
import org.eldefen.weightlogwidthbodyfat.Util;
import org.eldefen.weightlogwidthbodyfat.data.WeightEntity;
import org.eldefen.weightlogwidthbodyfat.data.WeightManager;
import org.eldefen.weightlogwidthbodyfat.data.WlCalendar;
import org.eldefen.weightlogwidthbodyfat.data.WlPreferenceManager;
import org.eldefen.weightlogwidthbodyfat.fragment.ChartFragment;
import org.eldefen.weightlogwidthbodyfat.fragment.DateFragment;
import org.eldefen.weightlogwidthbodyfat.fragment.InputNumDialogFragment;
import org.eldefen.weightlogwidthbodyfat.fragment.InputNumDoubleDialogFragment;
import org.eldefen.weightlogwidthbodyfat.fragment.ListFragment;
import org.eldefen.weightlogwidthbodyfat.fragment.MainFragmentBase;
import org.eldefen.weightlogwidthbodyfat.fragment.TopFragment;
import org.eldefen.weightlogwidthbodyfat.service.AlermService;
import org.eldefen.weightlogwidthbodyfat.validation;

/**
 * プログラム開始時のActivity.
 * このactivityではfragmentを呼び出し、fragmentに処理を委譲するのが責務である。
 */
public class MainActivity extends ActionBarActivity implements InputNumDialogFragment.ParentActivity
        ,InputNumDoubleDialogFragment.ParentActivity, View.OnClickListener {
    /**
     * プリファレンスマネージャ
     */
    private WlPreferenceManager mWdPreferenceManager;

    /**
     * 現在表示されているよカレンダーオブジェクト
     */
    public WlCalendar wdCalendar;
    
    /**
     * WeightManager.
     */
    public WeightManager weightManager;

	/**
	 *The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a
	 * {@link FragmentPagerAdapter} derivative, which will keep every
	 * loaded fragment in memory. If this becomes too memory intensive, it
	 * may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;

    /**
     * ポップアップメッセージなどを表示するためのview
     */
    public LinearLayout mToast;

    /**
     * ダイアログのタグ。ダイアグが複数あるので種類を特定するための値。
     */
    private static final String DIALOG_TAG_ADD = "add";
    /**
     * Any tag other than DIALOG_TAG_TODAY_ADD and DIALOG_TAG_ADD is handled by the callbacks as an
     * edit of mEditWeightEntity. That includes the "INPUT_DIALOG" tag used by showEditDialog(int).
     */
    private static final String DIALOG_TAG_EDIT = "edit";
    private static final String DIALOG_TAG_TODAY_ADD = "today_add";

    /** TOPページのmode指定値.*/
    private static final int TOP_MODE = 0;
    /** Chartページのmode指定値.*/
    private static final int CHART_MODE = 1;
    /** Listページのmode指定値.*/
    private static final int LIST_MODE = 2;
    /** 投票を依頼するまでの起動回数.*/
    private int baseLaunchCount = 15;

    /**ダイアログ.*/
    private InputNumDoubleDialogFragment mInputDoubleDialog;
    
    /**ダイアログ.*/
    private InputNumDialogFragment mInputWeightDialog;
    
    /** 編集対象の体重データ.*/
    private WeightEntity mEditWeightEntity;  
    
    //日付のfragment
    private DateFragment mDateFragment;
    
    //改善しよう
    public Toolbar mToolbar = null;

    /**
     * Banner created in onCreate; onPause, onResume and onDestroy pause, resume and destroy it
     * along with the activity.
     */
    private AdView mAdView;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate and setContentView must run before any findViewById below, since every
		// view looked up here comes from activity_main.
		LogWrapper.d(this, "onCreate", "");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        // The toolbar becomes the support action bar, titled with the app name, only when the
        // layout provides it.
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            mToolbar.setTitle(getString(R.string.app_name));
        }

        //Admob
        // Create an ad.
        mAdView = new AdView(this);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mAdView.setAdSize(AdSize.SMART_BANNER);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the banner spans the width and takes the
        // height of the loaded ad.
        mAdView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        LinearLayout adViewFrame = (LinearLayout) findViewById(R.id.adViewArea);
        // The banner is placed in the adViewArea container before the request is sent, so it
        // appears as soon as an ad loads.
        adViewFrame.addView(mAdView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        //グラフ画面などをスワイプするためのアダプタ
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter must be attached before the page-change listener is used, because the
		// listener looks fragments up through mSectionsPagerAdapter.
		mViewPager.setAdapter(mSectionsPagerAdapter);

        //ポップアップメッセージが表示されるview
        mToast = (LinearLayout)findViewById(R.id.toast);

        //スワイプした時
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Runs on every page change. It maps the position to the matching title constant and
            // upper-cases it with the default locale; positions outside 0 to 2 leave the title
            // empty.
            @Override
            public void onPageSelected(int position) {
                String title = "";
                Locale l = Locale.getDefault();
                switch (position) {
                    case TOP_MODE:
                        title = MainActivity.this.getString(R.string.title_top).toUpperCase(l);
                    break;
                    case CHART_MODE:
                        title = MainActivity.this.getString(R.string.title_chart).toUpperCase(l);
                    break;
                    case LIST_MODE:
                        title = MainActivity.this.getString(R.string.title_list).toUpperCase(l);
                    break;
                }
                LogWrapper.d(this, "onPageSelected", title);

                //ポップアップメッセージが表示されていたら非表示にする
                if (MainActivity.this.isShowToast()) {
                    MainActivity.this.hiddenToast();
                }
                mToolbar.setTitle(title);
                
                LogWrapper.d(this, "onPageSelected", position);
                // getItem hands back the instance the adapter already holds for that position, so
                // this creates no new fragment; the page's isShowDate decides whether the shared
                // date strip is shown.
                MainFragmentBase nextFragment = (MainFragmentBase)mSectionsPagerAdapter.getItem(position);

                //日付表示・非表示設定
                if (nextFragment != null) {
                    if (nextFragment.isShowDate()) {
                        MainActivity.this.findViewById(R.id.date_area).setVisibility(View.VISIBLE);
                    } else {
                        MainActivity.this.findViewById(R.id.date_area).setVisibility(View.GONE);
                    }
                }
                //ビューをレンダリングする
                LogWrapper.d(this, "nextFragment", nextFragment.toString());
                nextFragment.render();
            }
        });
		
		// Both dialogs are created once and reused for every show; their title is set right before
		// each show call.
		mInputWeightDialog = InputNumDialogFragment.getInstance(InputNumDialogFragment.TYPE_WEIGHT);
		mInputDoubleDialog = InputNumDoubleDialogFragment.getInstance();
		
		//初期データの作成
		wdCalendar = WlCalendar.getInstance();
		// The data is loaded here for the initial calendar, and again after every insert, update
		// or date change, so the pages always render from the latest records for wdCalendar.
		weightManager = WeightManager.getInstance(this);
		weightManager.setData(wdCalendar);
		
		// Holds the launch counter used by onBackPressed and the goal weight used by
		// showToastOnNewWeight.
		mWdPreferenceManager = new WlPreferenceManager(this);
		
        //日付の変更領域
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        mDateFragment = new DateFragment();
        // The date fragment fills the date_area container; replace discards anything already
        // placed there.
        ft.replace(R.id.date_area, mDateFragment).commit();

        //閉じるボタン
        ImageView toastClose = (ImageView)findViewById(R.id.toast_close);
        // The close button is routed to onClick, which slides the popup panel away.
        toastClose.setOnClickListener(this);
	}

    /**
     * Trace: with a stored count of 14, the count is written as 15 and the activity closes
     * normally. The next back press reads 15, shows the rating dialog instead and keeps the
     * activity open. A count above 15, such as the 100 written by the dialog, is never
     * incremented, so back presses then just close the activity.
     */
    @Override
    public void onBackPressed() {
        //起動回数を取得、規定を超えていたら評価を依頼する
        int count = mWdPreferenceManager.getLaunchCount();
        //初期値を100に設定しているため、count == baseLaunchCountで終了時に反応するのは最初だけ
        if (count == baseLaunchCount){
            createVoteDialog();
        }else{
            //終了時に自動的にインクリメント
            if (count < baseLaunchCount){
                mWdPreferenceManager.setLaunchCount(++count);
            }
            super.onBackPressed();
        }
    }

    /**
     * Positive and negative both store 100, so the prompt never returns. Neutral stores 0, so it
     * returns after 15 more back-press exits. The positive button also opens the app's store page,
     * while the other two close the activity. Tapping outside dismisses the dialog without
     * changing the count, so the next back press shows it again.
     */
    private void createVoteDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.rate_dialog_title);
        alertDialogBuilder.setMessage(R.string.rate_dialog_message);
        alertDialogBuilder.setPositiveButton(R.string.rate_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mWdPreferenceManager.setLaunchCount(100);
                // A market: scheme URI carrying this package id, opened with ACTION_VIEW to show
                // the app's store listing.
                Uri uri = Uri.parse("market://details?id=org.eldefen.weightlogwidthbodyfat");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        //閉じるボタン
        alertDialogBuilder.setNeutralButton(R.string.rate_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mWdPreferenceManager.setLaunchCount(0);
                finish();
            }
        });
        //NOボタン
        alertDialogBuilder.setNegativeButton(R.string.rate_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mWdPreferenceManager.setLaunchCount(100);
                finish();
            }
        });

        // ダイアログの外側をタップしたときにダイアログを閉じる場合
        alertDialogBuilder.setCancelable(true);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity pauses and resumed only after super.onResume, so it
        // runs only while the activity is in the foreground.
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdView.resume();
    }

    @Override
    public void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    /**
     * 編集対象のEntityをクリアする.
     */
    private void clearEditWeightEntity(){
    	mEditWeightEntity = null;
    }
    
    /**
     * 今日の日付でダイアログを表示する.
     */
	public void showInputDialogOnToday() {
    	// Clears any previous edit target and titles the dialog with today's date. The
    	// DIALOG_TAG_TODAY_ADD tag makes the callback create a new entity stamped with new Date().
    	String dateString = "";
    	this.clearEditWeightEntity();
    	
		Date date = new Date();
		dateString = Util.dateToString(date);
		
		mInputDoubleDialog.setInputTitle(dateString);
		mInputDoubleDialog.show(getFragmentManager(), DIALOG_TAG_TODAY_ADD);
	}
    
    /**
     * idを指定して、編集ダイアログを表示する.
     */
	public void showEditDialog(int weightEntityId) {
		// Looks up the record by id. If none is found, an error toast is shown and no dialog
		// opens; otherwise the found entity is edited in place when the user confirms.
		mEditWeightEntity = weightManager.getDataById(weightEntityId);
		if(mEditWeightEntity == null){
			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		mInputDoubleDialog.setInputTitle(mEditWeightEntity.getDateString());
		mInputDoubleDialog.show(getFragmentManager(), "INPUT_DIALOG");
	}
	
	/**
     * 日付を指定して、ダイアログを表示する.
     */
	public void showEditDialog(Date date) {
		//dateを元にWeightEntityを取得
  		this.clearEditWeightEntity();
  		String dialogTag;
  		// An existing record for the date gets the edit tag and is modified in place. A missing
  		// one gets the add tag and a placeholder entity with 0 weight and 0 body fat; the add
  		// branch reads only its date.
  		mEditWeightEntity = weightManager.getDataByDate(date);
  		if(mEditWeightEntity != null){
  			dialogTag = DIALOG_TAG_EDIT;
  		}else{
  			dialogTag = DIALOG_TAG_ADD;		
  			mEditWeightEntity = new WeightEntity(date, 0.0f, 0.0f);
  		}
  		String dateString = "";
				
		dateString = Util.dateToString(date);
		
		mInputDoubleDialog.setInputTitle(dateString);
		mInputDoubleDialog.show(getFragmentManager(), dialogTag);
	}
	
	/**
	 * Handles the weight-and-body-fat dialog. checkWeightValue yields one of the Const result
	 * codes, and only RESULT_OK saves anything. The three error codes choose a toast text, and any
	 * other code does nothing.
	 */
	@Override
	public void onClickDialogPositiveButton(String weight, String bodyFat, String tag) {
		String message = null;
		
		//TODO:おかしくね
		int chk = weightManager.checkWeightValue(weight);
		
		// A body fat value that is not a float is replaced by "0" so Float.valueOf cannot fail on
		// it. For example, an empty field becomes 0.0f, which showToastOnNewWeight treats as no
		// body fat.
		if(!validation.isFloat(bodyFat)){
			bodyFat = "0";
		}
		
		switch(chk){
		case Const.RESULT_OK:
			Log.i("WEIGHT", "tag::" + tag);
	    	//通常登録
			if(DIALOG_TAG_TODAY_ADD.equals(tag)){
				WeightEntity we1;
	    		we1 = new WeightEntity(new Date(),Float.valueOf(weight).floatValue(), Float.valueOf(bodyFat).floatValue());
	    		weightManager.insert(we1);
	    		showToastOnNewWeight(we1);

	    		//Calendarにデータが存在する場合、データを更新する
				weightManager.setData(wdCalendar);
				
	    		// The application context is passed, so the service call is not bound to this
	    		// activity.
	    		AlermService.startActionSet(getApplicationContext());
			}else if(DIALOG_TAG_ADD.equals(tag)){
				// Add branch: only the date of the placeholder from showEditDialog(Date) is used;
				// weight and body fat come from the dialog.
				WeightEntity we1 = new WeightEntity(mEditWeightEntity.getDate(), Float.valueOf(weight).floatValue(), Float.valueOf(bodyFat).floatValue());
				weightManager.insert(we1);

				//Calendarにデータが存在する場合、データを更新する
				weightManager.setData(wdCalendar);

				//現在表示されているfragmentをrender
				mSectionsPagerAdapter.getCurrentFragment().render();
			}else{
				//編集
	    		mEditWeightEntity.setWeight(Float.valueOf(weight));
	    		// Edit branch: the entity is changed in place, saved, then cleared, so a later
	    		// callback cannot reuse it; only this branch sets a success message.
	    		mEditWeightEntity.setBodyFat(Float.valueOf(bodyFat));
	    		weightManager.update(mEditWeightEntity);
	    		this.clearEditWeightEntity();
	    		message = getString(R.string.setting_success,getString(R.string.main_table_header_weight));

				//Calendarにデータが存在する場合、データを更新する
				weightManager.setData(wdCalendar);

				//現在表示されているfragmentをrender
				mSectionsPagerAdapter.getCurrentFragment().render();
			}
			//日付を更新する
			mDateFragment.renderCurrent();
		break;
		case Const.RESULT_FLOAT_ERROR:
			message = getString(R.string.setting_error_num);
		break;
		case Const.RESULT_MIN_ERROR:
			// The limits come from Const and are inserted into the message, so changing the bounds
			// there changes the text too.
			message = getString(R.string.setting_error_min,String.valueOf(Const.MIN_WEIGHT_VALUE));
		break;
		case Const.RESULT_MAX_ERROR:
			message = getString(R.string.setting_error_max,String.valueOf(Const.MAX_WEIGHT_VALUE));
		break;
		}
		// The today and add branches leave message null, so a successful add shows no system
		// toast.
		if(message != null){
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * 編集対象のWeightEntityを取得する
     * @return 編集対象のWeightEntity
     */
	@Override
	public WeightEntity getEditWeightEntity() {
		// Returned to the dialogs through their ParentActivity interface. It is null after
		// showInputDialogOnToday, after a failed id lookup and after an edit is saved.
		return mEditWeightEntity;
	}
	
    /**
     * ダイアログ用.
     */
	@Override
	public void onClickDialogPositiveButton(String weight, String tag) {
		// Same flow as the two-value callback, for the weight-only dialog. Entities are built
		// without body fat, and the date strip is not refreshed afterwards.
		String message = null;
		
		//TODO:おかしくね
		int chk = weightManager.checkWeightValue(weight);
		
		switch(chk){
		case Const.RESULT_OK:
			Log.i("WEIGHT", "tag::" + tag);
	    	//通常登録
			if(DIALOG_TAG_TODAY_ADD.equals(tag)){
				WeightEntity we;
	    		we = new WeightEntity(new Date(), Float.valueOf(weight).floatValue());
	    		weightManager.insert(we);
	    		showToastOnNewWeight(we);

	    		//Calendarにデータが存在する場合、データを更新する
				weightManager.setData(wdCalendar);
				
	    		AlermService.startActionSet(getApplicationContext());
			}else if(DIALOG_TAG_ADD.equals(tag)){
				WeightEntity we1;
				we1 = new WeightEntity(mEditWeightEntity.getDate(), Float.valueOf(weight).floatValue());
				weightManager.insert(we1);

				//Calendarにデータが存在する場合、データを更新する
				weightManager.setData(wdCalendar);

				//現在表示されているfragmentをrender
				mSectionsPagerAdapter.getCurrentFragment().render();
			}else{
				//編集
	    		mEditWeightEntity.setWeight(Float.valueOf(weight));
	    		weightManager.update(mEditWeightEntity);
	    		this.clearEditWeightEntity();
	    		message = getString(R.string.setting_success,getString(R.string.main_table_header_weight));

				//Calendarにデータが存在する場合、データを更新する
				weightManager.setData(wdCalendar);

				//現在表示されているfragmentをrender
				mSectionsPagerAdapter.getCurrentFragment().render();
			}
		break;
		case Const.RESULT_FLOAT_ERROR:
			message = getString(R.string.setting_error_num);
		break;
		case Const.RESULT_MIN_ERROR:
			message = getString(R.string.setting_error_min,String.valueOf(Const.MIN_WEIGHT_VALUE));
		break;
		case Const.RESULT_MAX_ERROR:
			message = getString(R.string.setting_error_max,String.valueOf(Const.MAX_WEIGHT_VALUE));
		break;
		}
		if(message != null){
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * 日付変更が行われた際の処理.
     */
	public void onChangeDate(){
		// Reads whatever date wdCalendar holds at call time, so the calendar must be changed
		// before this is called; only the visible page is re-rendered.
		LogWrapper.d(this, "onChangeDate", "");

		weightManager.setData(wdCalendar);
				
		mSectionsPagerAdapter.getCurrentFragment().render();
	}

    @Override
    public void onClick(View view) {
        LogWrapper.d(this, "onClick", "");
        // Only the popup's close button is handled; clicks from any other view are ignored.
        if (view.getId() == R.id.toast_close) {
            //下に隠れるアニメーション
            hiddenToast();
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item handled here returns true to consume the click. Home and action_top both lead
		// to the top page, and any other item falls through to the superclass.
		boolean isSupe;
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			transSettingActivity();
			isSupe = true;
		}else if(id == android.R.id.home || id == R.id.action_top){
            transTopFragment();
			isSupe = true;
		} else if (id == R.id.action_chart) {
			transChartFragment();
            isSupe = true;
		} else if (id == R.id.action_list) {
			transListFragment();
            isSupe = true;
		} else {
            isSupe = super.onOptionsItemSelected(item);
        }
        return isSupe;
	}
	
	/**
	 * 設定画面に遷移.
	 */
	public void transSettingActivity(){
		// The settings screen opens as a separate activity on top of this one, so returning from
		// it resumes this activity.
		Intent next = new Intent(getApplicationContext(), SettingActivity.class);
		startActivity(next);	
	}
	
	/**
	 * TOP画面に遷移.
	 */
	public void transTopFragment(){
		// A page change fires the listener set in onCreate, which updates the title and date strip
		// and renders the page.
		mViewPager.setCurrentItem(TOP_MODE);
	}
	
	/**
	 * グラフ画面に遷移.
	 */
	public void transChartFragment(){
		mViewPager.setCurrentItem(CHART_MODE);
	}
	
	/**
	 * リスト画面に遷移.
	 */
	public void transListFragment(){
		mViewPager.setCurrentItem(LIST_MODE);
	}
	
    /**
     * The text is always replaced and animated in. The panel slides up from 1000 pixels below and
     * stores the tag only when it was hidden. If it is already visible, only the text changes and
     * the earlier tag stays.
     */
    public void showToast(String text, String tag){
    	TextView t = (TextView)(findViewById(R.id.toast_text));
    	showToastText();
    	
    	t.setText(text);

        if(!isShowToast()){
	    	Animation anime = new TranslateAnimation( 0, 0, 1000, 0 );
	    	anime.setDuration(800);
	    	mToast.setVisibility(View.VISIBLE);
	    	mToast.startAnimation(anime);
	    	mToast.setTag(tag);
        }
    }
	
    private void showToastText(){
    	TextView t = (TextView)(findViewById(R.id.toast_text));
    	// Slides the text in from the left edge across the full device width over one second.
    	Animation anime = new TranslateAnimation(-Util.getDeviceWidth(this),0,0,0);
    	anime.setDuration(1000);
    	t.startAnimation(anime);
	}

    public boolean isShowToast(){
        // The panel is set to GONE only when the hide animation ends, so it still counts as shown
        // while sliding away.
        int visivility = mToast.getVisibility();
        return visivility == View.VISIBLE;
    }
    
    /**
     * ポップアップを隠す処理.
     */
    public void hiddenToast(){
        //下に隠れるアニメーション
    	final String tag = (String)(mToast.getTag());
        Animation anime = new TranslateAnimation( 0, 0, 0, 1000 );
        anime.setDuration(800);
        anime.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				mSectionsPagerAdapter.getCurrentFragment().onHiddenToastEnd(tag);
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mToast.setVisibility(View.GONE);
				ImageView face = (ImageView)findViewById(R.id.face);
		    	face.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
        });
        mToast.startAnimation(anime);
    }
    

    /**
     * 体重を測定したときに出現するトーストメッセージを表示する。
     * @param we 新しく登録した体重データ
     */
    private void showToastOnNewWeight(WeightEntity we){
        //TODO:このへんはUtilにでも移動したほうが良い
        String unit = getString(R.string.unit_weight);
        // The first line shows the new weight with its unit; the lines below are added only when
        // their data exists.
        String message = getString(R.string.main_table_header_weight) + " : " + we.getWeight() + " " + unit;

    	//目標体重との違いを登録
    	float goalWeight = mWdPreferenceManager.getTarget();
        String tag = "NewWeight";

    	// A goal weight of 0 means none is set and the line is skipped. A difference of zero or
    	// below prints the attained text; a positive difference prints the difference with its
    	// unit.
    	if(goalWeight != 0){
	    	float deffarenceValue = Util.subtract(we.getWeight(), goalWeight);

            if (deffarenceValue <= 0.0f){
                message += "\n" + getString(R.string.main_table_header_target_deffarence) + " : " + getString(R.string.attained);
            }else{
                message += "\n" + getString(R.string.main_table_header_target_deffarence) + " : " + deffarenceValue + " " + unit;
            }
    	}

    	WeightEntity lastWeightEntity = weightManager.getLastData();

        // The body fat line is added only when both the new record and the last stored record have
        // a non-zero body fat.
        if(we.getBodyFat() != 0.0f){
            if(lastWeightEntity != null && lastWeightEntity.getBodyFat() != 0.0f){
                message += "\n" + getString(R.string.main_table_header_bodyfat) + " : " + we.getBodyFat() + " " + getString(R.string.unit_per);
            }
        }

    	// The consecutive-record count is put into the message and also chooses the face image.
    	int recursiveCount = weightManager.getRecursive();
    	message += "\n"+ getString(R.string.new_weight_toast_recursive_messages ,String.valueOf(recursiveCount));
        float targetValue = 0;
    	// With no stored record, lastWeight is passed as 0 to setToastFaceImage.
    	if(lastWeightEntity != null){
            targetValue = lastWeightEntity.getWeight();
    	}

        //表情表示
        setToastFaceImage(we.getWeight(), targetValue, goalWeight, recursiveCount);
    	
    	// The "NewWeight" tag travels with the panel and is handed to the current fragment's
    	// onHiddenToastEnd when the panel is hidden.
    	this.showToast(message, tag);
    }

    /**
     * 測定値に合わせて表情を決定する
     * @param currentWeight 今回の体重
     * @param lastWeight 前回の体重
     * @param goalWeight 目標体重
     * @param recursiveCount 連続記録日数
     */
    private void setToastFaceImage(float currentWeight, float lastWeight, float goalWeight, int recursiveCount){
        //顔表現に使用するイメージのリソースのリスト
        int happyFaceList[] = {R.drawable.face_happy_01,
                                R.drawable.face_happy_02,
                                R.drawable.face_happy_03,
                                R.drawable.face_happy_04,
                                R.drawable.face_happy_05,
                                R.drawable.face_happy_06,
                                R.drawable.face_happy_07,
                                R.drawable.face_happy_08,
                                R.drawable.face_happy_09,
                                R.drawable.face_happy_10,
                                R.drawable.face_happy_11};
        int nomalFaceList[] = {R.drawable.face_nomal_01,
                                R.drawable.face_nomal_02,
                                R.drawable.face_nomal_03,
                                R.drawable.face_nomal_04,
                                R.drawable.face_nomal_05,
                                R.drawable.face_nomal_06,
                                R.drawable.face_nomal_07,
                                R.drawable.face_nomal_08,
                                R.drawable.face_nomal_09,
                                R.drawable.face_nomal_10,
                                R.drawable.face_nomal_10,
                                R.drawable.face_nomal_11,
                                R.drawable.face_nomal_12,
                                R.drawable.face_nomal_13,
                                R.drawable.face_nomal_14,
                                R.drawable.face_nomal_15,
                                R.drawable.face_nomal_16,
                                R.drawable.face_nomal_17,
                                R.drawable.face_nomal_18};
        int badFaceList[] = {R.drawable.face_bad_01,
                                R.drawable.face_bad_02,
                                R.drawable.face_bad_03,
                                R.drawable.face_bad_04,
                                R.drawable.face_bad_05,
                                R.drawable.face_bad_06,
                                R.drawable.face_bad_07,
                                R.drawable.face_bad_08,
                                R.drawable.face_bad_09,
                                R.drawable.face_bad_10,
                                R.drawable.face_bad_11,
                                R.drawable.face_bad_12,
                                R.drawable.face_bad_13,
                                R.drawable.face_bad_14,
                                R.drawable.face_bad_15,
                                R.drawable.face_bad_16,
                                R.drawable.face_bad_17,
                                R.drawable.face_bad_18};
        int dethFaceList[] = {R.drawable.face_deth_01,
                                R.drawable.face_deth_02,
                                R.drawable.face_deth_03,
                                R.drawable.face_deth_04,
                                R.drawable.face_deth_05,
                                R.drawable.face_deth_06,
                                R.drawable.face_deth_07,
                                R.drawable.face_deth_08,
                                R.drawable.face_deth_09,
                                R.drawable.face_deth_10,
                                R.drawable.face_deth_11,
                                R.drawable.face_deth_12};

        // Each list has a tint color: orange for happy, green for normal, blue for bad and red for
        // the last list.
        int happyColor = getResources().getColor(R.color.orange);
        int nomalColor = getResources().getColor(R.color.green);
        int badColor = getResources().getColor(R.color.blue);
        int dethColor = getResources().getColor(R.color.red);


        float targetDeff = Util.subtract(currentWeight, goalWeight);
        float lastDeff = Util.subtract(currentWeight, lastWeight);

        //とりあえず適当に条件分岐
        int faceList[] = nomalFaceList;
        int faceColor = nomalColor;
        // The happy test runs first, so a long streak with a small gain shows a happy face even
        // when a later condition would also hold.
        if((recursiveCount > 10 && targetDeff < 3.0f)
                || (recursiveCount > 5 && lastDeff < 0.5)){
            faceList = happyFaceList;
            faceColor = happyColor;
        }else if(recursiveCount <= 1 && lastDeff >= 3.0f){
            faceList = dethFaceList;
            faceColor = dethColor;
        }else if(recursiveCount < 3 && lastDeff >= 1.0f){
            faceList = badFaceList;
            faceColor = badColor;
        }

        //rundomにリストからイメージを表示
        Random rnd = new Random();
        // nextInt(length) gives an index from 0 to length minus 1, so any list length is safe
        // here.
        int rundumIndex = rnd.nextInt(faceList.length);

        //設定
        ImageView face = (ImageView)findViewById(R.id.face);
        face.setImageResource(faceList[rundumIndex]);
        // The tint is applied over the drawable so each mood group shows its own color.
        face.setColorFilter(faceColor);
        // The face stays visible until the end of hiddenToast's animation sets it back to GONE.
        face.setVisibility(View.VISIBLE);
    }
    
    /**
     * adminデータ.
     * 一回きりしか動かさない。動作確認用
     */
    private void addData(){
    	weightManager.deleteAllRecode();
    	
    	int date = 20140722;

    	Float[] weight = {58.9f,58.3f,57.1f,58.9f,58.3f
    					,55.1f,54.9f,53.3f,50.1f,48.9f,48.3f
    					,53.9f,50.1f,48.9f,50.1f,48.9f,49.5f,48.9f
    					,50.3f,53.9f,50.1f,48.9f,50.1f,68.9f,59.3f
    					,50.1f,48.9f};
    	for(int i = 0;i < weight.length;i++){
    		WeightEntity we = new WeightEntity(""+date, weight[i].floatValue());
    		weightManager.insert(we);
    		date--;
    	}
    	WeightEntity we = new WeightEntity("20140630", weight[3].floatValue());
    	weightManager.insert(we);
    	WeightEntity we1 = new WeightEntity("20140629", weight[5].floatValue());
    	weightManager.insert(we1);
    	WeightEntity we2 = new WeightEntity("20140628", weight[2].floatValue());
    	weightManager.insert(we2);
    }

    /**
     * Holds the three page fragments, taken once from their getInstance methods in the
     * constructor. Positions 0, 1 and 2 match TOP_MODE, CHART_MODE and LIST_MODE, and any other
     * position gets null.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
    	
    	private MainFragmentBase mTopFragment, mChartFragment, mListFragment;

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
            mTopFragment = TopFragment.getInstance();
            if(mTopFragment != null)
			    LogWrapper.d(this, "mTopFragment  ☆☆new TopFragment instance", mTopFragment.toString());
			mChartFragment = ChartFragment.getInstance();
			mListFragment = ListFragment.getInstance();
		}

		@Override
		public Fragment getItem(int position) {
			// 指定ページのfragmentを返す
			MainFragmentBase result = null;
			
			LogWrapper.d(this, "getItem", position);
			switch(position){
			case TOP_MODE:
				result = mTopFragment;
			break;
			case CHART_MODE:
				result = mChartFragment;
			break;
			case LIST_MODE:
				result = mListFragment;
			break;
			}
			return result;
		}
		
		public MainFragmentBase getCurrentFragment(){
			// Maps the pager's current index to the held fragment, so it relies on mViewPager
			// having been assigned in onCreate.
			return (MainFragmentBase)getItem(mViewPager.getCurrentItem());
		}

		/**
		 * Must stay equal to the number of mode constants handled in getItem.
		 */
		@Override
		public int getCount() {
			// Show 3 total pages.
			return 3;
		}
	}
}
