/*
 * Schedules and cancels a daily wake-up alarm whose broadcast goes to AlermReceiver, running each
 * request on IntentService's worker thread. Callers use the two static starters, which tag an
 * intent with a private action that onHandleIntent dispatches on. Setting the alarm is skipped
 * when alerts are disabled or no input timestamp is stored. Otherwise the first fire is one day
 * after the last input and the alarm repeats daily. Both paths build the PendingIntent through
 * getPendingIntent, so cancel targets exactly what set registered.
 */
package org.eldefen.weightlogwidthbodyfat.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.eldefen.weightlogwidthbodyfat.LogWrapper;
import org.eldefen.weightlogwidthbodyfat.data.WlPreferenceManager;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AlermService extends IntentService {
    /**
     * The action strings are private, so only startActionSet and startActionCancel can produce
     * intents this service acts on.
     */
    private static final String ACTION_SETTING = "alerm_action_setting";
    private static final String ACTION_CANCEL = "alerm_action_cancel";

    /**
     * アラーム設定用のIntentService起動メソッド
     *
     * @param context
     */
    public static void startActionSet(Context context) {
        Intent intent = new Intent(context, AlermService.class);
        intent.setAction(ACTION_SETTING);
        // This returns at once; the alarm work happens later in onHandleIntent on the worker
        // thread.
        context.startService(intent);
    }

    /**
     * アラームキャンセル用のIntentService起動メソッド
     *
     * @param context
     */
    public static void startActionCancel(Context context) {
        Intent intent = new Intent(context, AlermService.class);
        intent.setAction(ACTION_CANCEL);
        context.startService(intent);
    }

    public AlermService() {
        super("AlermService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unrecognised action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SETTING.equals(action)) {
                handleActionSetting();
            } else if (ACTION_CANCEL.equals(action)) {
                handleActionCancel();
            }
        }
    }

    /**
     * アラーム設定
     */
    private void handleActionSetting() {
        WlPreferenceManager wlPreferenceManager = new WlPreferenceManager(getApplicationContext());
        LogWrapper.d(this, "handleActionSetting", "");

        if (!wlPreferenceManager.getShouldAlerm()) {
            return;
        }

        long lastTimestamp = wlPreferenceManager.getLastInputTimestamp();
        LogWrapper.d(this, "setAlerm", "lastTimestamp::" + lastTimestamp);

        // A timestamp of 0 means no input has been recorded, so no alarm is scheduled until the
        // first entry.
        if (lastTimestamp == 0) {
            LogWrapper.d(this, "setAlerm", "lastTimestamp is empty");
            return;
        }

        Intent intent = new Intent(getApplicationContext(), AlermReceiver.class);
        // AlermReceiver reads this value and reuses it as its notification's request code.
        intent.putExtra(AlermReceiver.KEY_INTENT_ALERTM_ID, AlermReceiver.VALUE_INTENT_ALERTM_SHOW_NOTICE);

        // lastTimestamp -> Calendarオブジェクトに (秒を0にして+一日)
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeZone(TimeZone.getDefault());
        lastCal.setTime(new Date(lastTimestamp));
        // Seconds are zeroed but milliseconds are kept. For example, a last input at 20:15:42.300
        // gives a first alarm at 20:15:00.300 the next day. AlarmManager fires at once if that
        // time is already past.
        lastCal.set(Calendar.SECOND, 0);
        lastCal.add(Calendar.DATE, 1);

        PendingIntent sender = getPendingIntent(intent);

        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // A later set with an equal PendingIntent replaces this alarm instead of adding a second
        // one.
        am.setRepeating(AlarmManager.RTC_WAKEUP, lastCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
    }

    /**
     * アラームキャンセル
     */
    private void handleActionCancel() {
        LogWrapper.d(this, "handleActionCancel", "");

        // This intent has no extra, but PendingIntent matching ignores extras. With the same
        // target and request code 1, it resolves to the PendingIntent that setting scheduled.
        Intent intent = new Intent(getApplicationContext(), AlermReceiver.class);
        PendingIntent sender = getPendingIntent(intent);
        final AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * PendingIntentを取得する
     *
     * @return PendingIntent
     */
    private PendingIntent getPendingIntent(Intent intent) {
        // The fixed request code 1 makes set and cancel share one PendingIntent.
        // FLAG_UPDATE_CURRENT reuses an existing one and replaces its extras.
        return PendingIntent.getBroadcast(getApplicationContext(),
                1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
