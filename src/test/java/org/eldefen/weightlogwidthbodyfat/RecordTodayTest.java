/*
 * Covers today's entry, from the add button through the keypad to the saved record, the result
 * popup and the top page. It also covers the WeightManager and WeightHelper rules beneath it: the
 * weight range checks and one row per day. It checks the run of consecutive days, the closing of
 * the database on an empty query, and which row getLastData returns. Records are inserted directly
 * through the manager, and the UI tests seed them before startMain.
 */
package org.eldefen.weightlogwidthbodyfat;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

import org.eldefen.weightlogwidthbodyfat.activity.MainActivity;
import org.eldefen.weightlogwidthbodyfat.data.WeightEntity;
import org.eldefen.weightlogwidthbodyfat.data.WeightHelper;
import org.eldefen.weightlogwidthbodyfat.data.WeightManager;
import org.eldefen.weightlogwidthbodyfat.data.WlCalendar;
import org.eldefen.weightlogwidthbodyfat.data.WlPreferenceManager;
import org.eldefen.weightlogwidthbodyfat.service.AlermService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.eldefen.weightlogwidthbodyfat.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTodayTest {

    @Before
    public void setUp() throws Exception {
        resetApp();
    }

    @Test
    public void recordTodayShowsThePopupAndTheTopPage() {
        // The 60 kg target and yesterday's record feed the popup's distance to target and the
        // two-day run.
        new WlPreferenceManager(org.robolectric.RuntimeEnvironment.getApplication()).setTarget(60f);
        record(-1, 66.0f, 22.0f);
        MainActivity activity = startMain();
        activity.findViewById(R.id.add_button).performClick();
        AlertDialog dialog = dialog(activity, "today_add");
        // A new entry has nothing to restore, so the reset key is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.button_reset).getVisibility());
        // Keys 6, 5, point and 5 enter 65.5; tapping the body-fat area moves input there for 2 and
        // 0.
        tap(dialog, R.id.button_6, R.id.button_5, R.id.button_d, R.id.button_5,
                R.id.input_bodyfat_area, R.id.button_2, R.id.button_0);
        ok(dialog);

        WeightEntity today = manager().getDateOnToday();
        assertEquals(65.5f, today.getWeight(), 0);
        assertEquals(20.0f, today.getBodyFat(), 0);
        View panel = activity.findViewById(R.id.toast);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Util.subtract gives 65.5 - 60 = 5.5 to target; yesterday plus today makes 2 days in a
        // row.
        assertEquals("Weight : 65.5 kg\nTo target : 5.5 kg\nBody fat : 20.0 %\n2 days in a row",
                text(activity, R.id.toast_text));
        ImageView face = (ImageView) activity.findViewById(R.id.face);
        assertEquals(View.VISIBLE, face.getVisibility());
        assertNotNull(face.getColorFilter());
        // Saving starts AlermService.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(AlermService.class.getName(), service.getComponent().getClassName());

        activity.findViewById(R.id.toast_close).performClick();
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        // With today recorded, the add button is gone and the values show on the top page.
        assertEquals(View.GONE, activity.findViewById(R.id.add_button).getVisibility());
        assertEquals("65.5", text(activity, R.id.current_weight_value));
        assertEquals("20.0", text(activity, R.id.current_bodyfat_value));

        activity.findViewById(R.id.current_weight_value).performClick();
        // Tapping today's weight reopens the same dialog.
        assertTrue(dialog(activity, "today_add").isShowing());
    }

    @Test
    public void badInputShowsItsErrorAndSavesNothing() {
        MainActivity activity = startMain();
        String[] weights = {"", "abc", "-1", "300.5"};
        String[] toasts = {"Enter a number", "Enter a number", "Enter 0.0 or more", "Enter 300.0 or less"};
        for (int i = 0; i < weights.length; i++) {
            // The dialog callback is called directly, so raw strings skip the keypad.
            activity.onClickDialogPositiveButton(weights[i], "20", "today_add");
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // No rejected value reaches the database or opens the popup.
        assertNull(manager().getDateOnToday());
        assertEquals(View.GONE, activity.findViewById(R.id.toast).getVisibility());
    }

    @Test
    public void weightCheckCodes() {
        WeightManager m = manager();
        // Code 0 means it passes, 1 that it is not a number, 2 that it is below 0.0 and 3 that it
        // is above 300.0; both ends are inclusive.
        assertEquals(0, m.checkWeightValue("0"));
        assertEquals(0, m.checkWeightValue("300"));
        assertEquals(1, m.checkWeightValue("."));
        assertEquals(2, m.checkWeightValue("-0.1"));
        assertEquals(3, m.checkWeightValue("300.1"));
    }

    @Test
    public void oneRowADayKeepsTheLastEntry() {
        record(0, 65.5f, 20f);
        // A second insert on the same day replaces the first, so the run is 1 and the latest
        // values win, body fat 0 included.
        record(0, 64.0f, 0f);
        assertEquals(1, manager().getRecursive());
        WeightEntity today = manager().getDateOnToday();
        assertEquals(64.0f, today.getWeight(), 0);
        assertEquals(0f, today.getBodyFat(), 0);
        // With only today's row stored, getLastData returns it.
        assertEquals(Util.dateToString(new Date()), manager().getLastData().getDateString());
    }

    @Test
    public void streakCountsBackFromTodayToTheFirstGap() {
        record(-1, 66f, 0f);
        record(-3, 66f, 0f);
        // Without a row for today the run is 0, even though yesterday has one.
        assertEquals(0, manager().getRecursive());
        record(0, 65f, 0f);
        // Today and yesterday count, and the gap two days back ends the run at 2.
        assertEquals(2, manager().getRecursive());
    }

    @Test
    public void queriesCloseTheDatabaseWhenNothingMatches() {
        // A helper of its own, so each query gets the database handed to it directly.
        WeightHelper helper = new WeightHelper(org.robolectric.RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getReadableDatabase();
        // Each query closes the database it was given when nothing matches, so a fresh one is
        // opened before the next query.
        assertTrue(helper.query(db).isEmpty());
        assertFalse(db.isOpen());
        db = helper.getReadableDatabase();
        assertTrue(helper.query(db, WlCalendar.getInstance()).isEmpty());
        assertFalse(db.isOpen());
        db = helper.getReadableDatabase();
        assertNull(helper.queryByDate(db, new Date()));
        assertFalse(db.isOpen());
        db = helper.getReadableDatabase();
        assertTrue(helper.queryByLimit(db, 3).isEmpty());
        assertFalse(db.isOpen());
        db = helper.getReadableDatabase();
        assertTrue(helper.queryByDate(db, new Date(), 3).isEmpty());
        assertFalse(db.isOpen());
    }

    @Test
    public void lastDataSkipsTodaysRow() {
        record(-5, 67f, 23f);
        record(0, 65f, 21f);
        WeightEntity last = manager().getLastData();
        // With an older row present, getLastData returns that row, not today's.
        assertEquals(67f, last.getWeight(), 0);
        assertEquals(23f, last.getBodyFat(), 0);
    }
}
