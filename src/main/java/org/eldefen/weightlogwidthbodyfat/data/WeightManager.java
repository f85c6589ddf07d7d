/*
 * Gives one shared way into stored weight records. It wraps WeightHelper's database queries and
 * writes and records an input timestamp in WlPreferenceManager. setData loads a calendar range
 * into a cached list, and the id and int-date lookups search only that cache, so they return null
 * until setData has been called. Other reads go to the database directly: the latest record before
 * today, the saved-per-day upsert, and a count of consecutive logged days ending today.
 * checkWeightValue turns a text input into one of the Const result codes.
 */
package org.eldefen.weightlogwidthbodyfat.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.eldefen.weightlogwidthbodyfat.Const;
import org.eldefen.weightlogwidthbodyfat.LogWrapper;
import org.eldefen.weightlogwidthbodyfat.Util;
import org.eldefen.weightlogwidthbodyfat.validation;

public class WeightManager {
    private static WeightHelper mWeightHelper = null;
    private static WeightManager mInstance = null;
    private List<WeightEntity> mWeightEntity;
    private WlPreferenceManager mWlPreferenceManager;


    /**
     * Only the application context is kept, so the shared instance does not hold on to the
     * Activity that first asked for it. getInstance builds this once, so the static helper is set
     * once.
     */
    private WeightManager(Context context) {
        mWeightHelper = new WeightHelper(context.getApplicationContext());

        mWlPreferenceManager = new WlPreferenceManager(context.getApplicationContext());
    }

    public static WeightManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WeightManager(context);
        }

        return mInstance;
    }

    public List<WeightEntity> getData(Date date) {
        return new ArrayList<WeightEntity>();
    }

    public WeightEntity getDataByDate(Date date) {
        return mWeightHelper.queryByDate(mWeightHelper.getReadableDatabase(), date);
    }

    public WeightEntity getLastData() {

        // The two newest records are fetched so that, when the newest one is today's, the one
        // before it can be returned. If today's is the only record, it is returned itself.
        List<WeightEntity> entityList = mWeightHelper.queryByLimit(mWeightHelper.getReadableDatabase(), 2);

        WeightEntity ret = null;
        if (entityList != null && entityList.size() > 0) {
            ret = entityList.get(0);
            if (ret.getDateString().equals(Util.dateToString(new Date()))) {
                if (entityList.size() > 1) {
                    ret = entityList.get(1);
                }
            }
        }
        return ret;
    }

    public WeightEntity getLastData(Date date) {

        // Of up to two records returned for this date, the second is preferred and the first is
        // used only when it is the sole result. Null means nothing matched.
        List<WeightEntity> entityList = mWeightHelper.queryByDate(mWeightHelper.getReadableDatabase(), date, 2);

        WeightEntity ret = null;
        if (entityList != null && entityList.size() > 0) {
            ret = entityList.get(0);
            if (entityList.size() > 1) {
                ret = entityList.get(1);
            }
        }
        return ret;
    }

    public WeightEntity getDateOnToday() {
        return mWeightHelper.queryByDate(mWeightHelper.getReadableDatabase(), new Date());
    }

    public boolean insert(WeightEntity weight) {

        boolean ret;
        WeightEntity wt;

        // One record is kept per day. An existing record for the same date keeps its id and date,
        // and only its weight and body fat are overwritten.
        wt = mWeightHelper.queryByDate(mWeightHelper.getReadableDatabase(), weight.getDate());

        // The timestamp is updated before the write, whether or not the insert or update then
        // succeeds.
        mWlPreferenceManager.setLastInputTimestamp();
        if (wt == null) {
            ret = mWeightHelper.insert(mWeightHelper.getWritableDatabase(), weight);

        } else {
            wt.setWeight(weight.getWeight());
            wt.setBodyFat(weight.getBodyFat());
            ret = mWeightHelper.update(mWeightHelper.getWritableDatabase(), wt);
        }

        return ret;
    }

    public boolean insertTodayWeight(float weight) {

        WeightEntity entity = new WeightEntity(new Date(), weight);

        return insert(entity);

    }

    public boolean update(WeightEntity weight) {
        return mWeightHelper.update(mWeightHelper.getWritableDatabase(), weight);
    }

    public boolean delete(WeightEntity weight) {
        return mWeightHelper.delete(mWeightHelper.getWritableDatabase(), weight);
    }

    public boolean deleteAllRecode() {
        return mWeightHelper.deleteAllRecode(mWeightHelper.getWritableDatabase());
    }

    public void setData(WlCalendar calendar) {

        // Replaces the cached list that getData, getDataById and getDataByDate(int) read from.
        mWeightEntity = mWeightHelper.query(mWeightHelper.getReadableDatabase(), calendar);

    }

    public List<WeightEntity> getData() {

        return mWeightEntity;
    }

    public WeightEntity getDataById(int id) {

        WeightEntity ret = null;
        if (mWeightEntity != null) {


            for (int i = 0; i < mWeightEntity.size(); i++) {
                WeightEntity w = mWeightEntity.get(i);
                if (w.getId() == id) {
                    ret = w;
                    break;
                }
            }

        }

        return ret;
    }

    /**
     * Compares against getDateInt, so the argument is an eight-digit year-month-day int. The first
     * match in the cached list wins.
     */
    public WeightEntity getDataByDate(int date) {

        WeightEntity ret = null;
        if (mWeightEntity != null) {


            for (int i = 0; i < mWeightEntity.size(); i++) {
                WeightEntity w = mWeightEntity.get(i);
                if (w.getDateInt() == date) {
                    ret = w;
                    break;
                }
            }

        }

        return ret;
    }


    /**
     * Counts days in a row that have a record, stepping back from today. If today and yesterday
     * have records and the day before has none, the result is 2; if today has none, it is 0.
     */
    public int getRecursive() {
        int ret = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());

        WeightEntity w = mWeightHelper.queryByDate(mWeightHelper.getReadableDatabase(), cal.getTime());

        while (w != null) {
            LogWrapper.d(this, "getRecursive", ret + "回");
            ret++;
            cal.add(Calendar.DAY_OF_MONTH, -1);
            w = mWeightHelper.queryByDate(mWeightHelper.getReadableDatabase(), cal.getTime());
        }

        return ret;
    }


    public int checkWeightValue(String value) {
        int ret = Const.RESULT_OK;
        // nullチェックは数値かどうかでチェック
        if (!validation.isFloat(value)) {
            ret = Const.RESULT_FLOAT_ERROR;
        } else {
            Float v = Float.parseFloat(value);
            // A value that parses as a float but fails the minimum check returns MIN_ERROR, and
            // the maximum is checked only after the minimum passes.
            if (!validation.min(Const.MIN_WEIGHT_VALUE, v)) {
                ret = Const.RESULT_MIN_ERROR;
            } else if (!validation.max(Const.MAX_WEIGHT_VALUE, v)) {
                ret = Const.RESULT_MAX_ERROR;
            }
        }

        return ret;
    }
}
