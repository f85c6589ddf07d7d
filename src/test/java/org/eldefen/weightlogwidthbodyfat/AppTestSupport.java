/*
 * Gives every test a fresh app inside one JVM, plus short ways to seed records and drive the
 * keypad dialogs. resetApp clears the statics that the app's pages, data manager, database helper
 * and calendar keep, so it must run before startMain. startMain then builds a MainActivity and
 * lets posted work run. Records go straight through the WeightManager singleton, so records seeded
 * before startMain are already in the first screen. The dialog helpers wait for fragment
 * transactions before they look up a dialog by its tag.
 */
package org.eldefen.weightlogwidthbodyfat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.eldefen.weightlogwidthbodyfat.activity.MainActivity;
import org.eldefen.weightlogwidthbodyfat.data.WeightEntity;
import org.eldefen.weightlogwidthbodyfat.data.WeightManager;
import org.eldefen.weightlogwidthbodyfat.data.WlCalendar;
import org.eldefen.weightlogwidthbodyfat.fragment.ChartFragment;
import org.eldefen.weightlogwidthbodyfat.fragment.ListFragment;
import org.eldefen.weightlogwidthbodyfat.fragment.MainFragmentBase;
import org.eldefen.weightlogwidthbodyfat.fragment.TopFragment;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a fresh app (the app keeps its pages, data and calendar in statics), records,
 * and the keypad dialogs.
 */
public class AppTestSupport {

    /**
     * The last MainActivity that startMain built, kept so the next resetApp can tear it down.
     */
    private static ActivityController<MainActivity> controller;

    /** Forgets the singletons of an earlier test, as a new process would. */
    public static void resetApp() throws Exception {
        // An activity of an earlier test went with that test's application.
        if (controller != null && controller.get().getApplication() == RuntimeEnvironment.getApplication()) {
            controller.pause().stop().destroy();
        }
        // Dropped in every case, even when the activity belonged to an earlier test and was not
        // driven through its lifecycle.
        controller = null;
        // Each name must match a declared static field exactly; if one is renamed,
        // getDeclaredField throws NoSuchFieldException and the reset fails instead of leaving
        // stale state.
        setStatic(TopFragment.class, "mInstance");
        setStatic(ChartFragment.class, "mInstance");
        setStatic(ListFragment.class, "mInstance");
        setStatic(MainFragmentBase.class, "mInstance");
        setStatic(WeightManager.class, "mInstance");
        setStatic(WeightManager.class, "mWeightHelper");
        setStatic(WlCalendar.class, "instance");
    }

    private static void setStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // The receiver is null because the field is static.
        f.set(null, null);
    }

    public static MainActivity startMain() {
        // setup() runs create, start, postCreate and resume, then makes the window visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    public static void idle() {
        // The main looper is paused, so posted and delayed work runs only when a test advances the
        // clock; this runs every task due within the next two seconds of simulated time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    public static WeightManager manager() {
        // After resetApp this builds a new manager on the current application.
        return WeightManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores a record daysFromToday days from today (negative: in the past). */
    public static WeightEntity record(int daysFromToday, float weight, float bodyFat) {
        Calendar c = Calendar.getInstance();
        // Keeps the current time of day; adding days rolls over month and year ends, so -1 on the
        // 1st gives the last day of the month before.
        c.add(Calendar.DATE, daysFromToday);
        return record(c, weight, bodyFat);
    }

    public static WeightEntity record(Calendar day, float weight, float bodyFat) {
        WeightEntity e = new WeightEntity(day.getTime(), weight, bodyFat);
        // Written to the database at once, whether or not an activity is running.
        manager().insert(e);
        return e;
    }

    public static AlertDialog dialog(Activity activity, String tag) {
        // A DialogFragment shown through a transaction is added only when the looper runs, so
        // without this findFragmentByTag would return null.
        idle();
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // The cast holds only for fragments that build an AlertDialog.
        return (AlertDialog) f.getDialog();
    }

    /** Taps the views with these ids, in order. */
    public static void tap(AlertDialog dialog, int... ids) {
        for (int id : ids) {
            // findViewById returns null for an id the dialog lacks, so a wrong id throws
            // NullPointerException here.
            dialog.findViewById(id).performClick();
        }
    }

    public static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work that the positive button posts to the main looper finish before the caller
        // asserts.
        idle();
    }

    public static int resOf(Drawable d) {
        // Robolectric records which resource a drawable was loaded from, so backgrounds and icons
        // can be compared by resource id.
        return shadowOf(d).getCreatedFromResId();
    }

    public static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
