/*
 * Works through the settings screen: entering the target weight and the height with the keypad
 * dialogs, their error toasts and summaries, and the rate and close actions. It also checks saving
 * after the activity is recreated. The reminder switch starts AlermService to set or cancel a
 * daily alarm, and AlermReceiver turns that alarm's broadcast into a notification. Alarms and
 * notifications are read back from Robolectric's shadows of the system services, and the alarm's
 * PendingIntent is delivered to the receiver by hand. The last test checks the range codes of both
 * preferences directly.
 */
package org.eldefen.weightlogwidthbodyfat;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import org.eldefen.weightlogwidthbodyfat.activity.MainActivity;
import org.eldefen.weightlogwidthbodyfat.activity.SettingActivity;
import org.eldefen.weightlogwidthbodyfat.data.WlPreferenceManager;
import org.eldefen.weightlogwidthbodyfat.service.AlermReceiver;
import org.eldefen.weightlogwidthbodyfat.service.AlermService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.eldefen.weightlogwidthbodyfat.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private Application app;
    private WlPreferenceManager prefs;
    /**
     * Kept so a test can recreate the activity; the activity and fragment must then be looked up
     * again through found.
     */
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;
    private SettingActivity.WdPreferenceFragment fragment;

    @Before
    public void setUp() throws Exception {
        resetApp();
        app = RuntimeEnvironment.getApplication();
        prefs = new WlPreferenceManager(app);
    }

    private void openSettings() {
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        found();
    }

    private void found() {
        // After a recreate the old activity and fragment are destroyed, so both references are
        // read again.
        activity = controller.get();
        idle();
        // The preference fragment is found by its container id in the layout.
        fragment = (SettingActivity.WdPreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.setting_fragment);
    }

    /** Taps a row of the settings list, as a finger would. */
    private void tapRow(String key) {
        ListView list = fragment.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // performItemClick goes through the list's click path, as a tap does, so the
            // preference reacts as it would to a finger.
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // getChildAt(i) holds only while that row is laid out on screen.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        idle();
    }

    private String enter(String key, int... keys) {
        tapRow(key);
        AlertDialog dialog = dialog(activity, key);
        tap(dialog, keys);
        ok(dialog);
        // Returns the toast the OK handler showed, whether success or error.
        return ShadowToast.getTextOfLatestToast();
    }

    private String summary(String key) {
        return fragment.findPreference(key).getSummary().toString();
    }

    @Test
    public void settingsStoreTargetAndHeightAndClose() {
        openSettings();
        // Without a stored target, the summary asks for one.
        assertEquals("Not set yet: tap to enter", summary("target"));
        tapRow("target");
        AlertDialog dialog = dialog(activity, "target");
        assertEquals("Target weight", shadowOf(dialog).getTitle().toString());
        assertEquals("kg", text(dialog.getWindow().getDecorView(), R.id.scale_text));
        dialog.dismiss();
        idle();
        // 301 is above the 300 limit and a lone point is not a number; neither changes the stored
        // target.
        assertEquals("Enter 300.0 or less", enter("target", R.id.button_3, R.id.button_0, R.id.button_1));
        assertEquals("Enter a number", enter("target", R.id.button_d));
        assertEquals(0f, prefs.getTarget(), 0);
        assertEquals("target weight saved", enter("target", R.id.button_6, R.id.button_0));
        assertEquals(60f, prefs.getTarget(), 0);
        // After saving, the summary shows the value with one decimal and its unit.
        assertEquals("60.0kg", summary("target"));

        // Height has an upper limit of 250: 251 is refused and 170 is saved.
        assertEquals("Enter 250.0 or less", enter("height", R.id.button_2, R.id.button_5, R.id.button_1));
        assertEquals("height saved", enter("height", R.id.button_1, R.id.button_7, R.id.button_0));
        assertEquals(170f, prefs.getHeight(), 0);
        assertEquals("170.0cm", summary("height"));

        activity.findViewById(R.id.rate_frame).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Rate opens the store page; the close button and the home button both finish the
        // activity.
        assertEquals("market://details?id=org.eldefen.weightlogwidthbodyfat", store.getDataString());
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
        openSettings();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsSaveAfterTheScreenTurns() {
        openSettings();
        // After a recreate with no dialog open, the new fragment still saves.
        controller.recreate();
        found();
        assertEquals("target weight saved", enter("target", R.id.button_6, R.id.button_0));
        assertEquals(60f, prefs.getTarget(), 0);
        tapRow("height");
        // The height dialog is open while the activity is recreated; the fragment manager restores
        // it under the same tag, and its OK still saves.
        controller.recreate();
        found();
        AlertDialog dialog = dialog(activity, "height");
        tap(dialog, R.id.button_1, R.id.button_7, R.id.button_0);
        ok(dialog);
        assertEquals("height saved", ShadowToast.getTextOfLatestToast());
        assertEquals(170f, prefs.getHeight(), 0);
    }

    private void runService(Intent intent) throws InterruptedException {
        assertEquals(AlermService.class.getName(), intent.getComponent().getClassName());
        // The service is built with the intent that was started and given one start command.
        Robolectric.buildService(AlermService.class, intent).create().startCommand(0, 1);
        // Waits a second after the command before alarms are read, giving the service time to
        // finish.
        Thread.sleep(1000);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void receiveAlarm(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The receiver gets the intent saved in the alarm's PendingIntent, as if the alarm had
        // fired.
        new AlermReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
    }

    private java.util.List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void reminderSwitchSetsTheDailyAlarmThatNotifies() throws Exception {
        // The record sets the last input time that the alarm is built from.
        record(0, 65f, 0f);
        long last = prefs.getLastInputTimestamp();
        openSettings();
        tapRow("alerm");
        // One tap turns the switch on and starts the service.
        assertTrue(prefs.getShouldAlerm());
        runService(shadowOf(app).getNextStartedService());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Calendar expected = Calendar.getInstance();
        // Expected trigger: the day after the last input, at the same minute with seconds set to
        // 0, repeating every day.
        expected.setTimeInMillis(last);
        expected.set(Calendar.SECOND, 0);
        expected.add(Calendar.DATE, 1);
        assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Firing the alarm posts one notification, which opens MainActivity.
        receiveAlarm(alarm);
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("Weight Diary", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Time to log today's weight", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Log your weight", n.tickerText.toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second tap turns the switch off, and the service then leaves no alarm.
        tapRow("alerm");
        assertFalse(prefs.getShouldAlerm());
        runService(shadowOf(app).getNextStartedService());
        assertNull(alarms().getNextScheduledAlarm());
        // A stale alarm delivered after the switch is off adds no notification.
        receiveAlarm(alarm);
        assertEquals(1, notifications().size());
    }

    @Test
    public void noAlarmBeforeAnyInput() throws Exception {
        // The switch is on, but with no input time no alarm is set.
        prefs.setShouldAlerm(true);
        // startActionSet starts the service, which runService then runs through one start command.
        AlermService.startActionSet(app);
        runService(shadowOf(app).getNextStartedService());
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void targetAndHeightCheckCodes() {
        // The limits differ: target runs from 0 to 300 and height from 0 to 250, both inclusive.
        // An empty string gives 1 and a negative gives 2. So 250.1 fails only the height check,
        // and 300 passes only the target check.
        String[] values = {"0", "300", "250", "", "-1", "250.1", "300.1"};
        int[] target = {0, 0, 0, 1, 2, 0, 3};
        int[] height = {0, 3, 0, 1, 2, 3, 3};
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], target[i], prefs.checkTargetValue(values[i]));
            assertEquals(values[i], height[i], prefs.checkHeightValue(values[i]));
        }
    }
}
