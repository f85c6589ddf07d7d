/*
 * Robolectric tests of MainActivity's summary views. Each test resets the app, stores height,
 * target and records, starts the activity, then checks the shown values, pie slices, BMI view and
 * alert, pager buttons and what a tap starts. Pie contents are read by reflection because PieGraph
 * has no getters for them.
 */
package org.eldefen.weightlogwidthbodyfat;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;

import org.eldefen.weightlogwidthbodyfat.activity.MainActivity;
import org.eldefen.weightlogwidthbodyfat.activity.SettingActivity;
import org.eldefen.weightlogwidthbodyfat.data.WlPreferenceManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;

import static org.eldefen.weightlogwidthbodyfat.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopPageTest {

    /**
     * Created after resetApp in each test; values written through it must come before startMain to
     * be in place when the activity is built.
     */
    private WlPreferenceManager prefs;

    @Before
    public void setUp() throws Exception {
        resetApp();
        prefs = new WlPreferenceManager(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    private static List<PieSlice> slices(MainActivity activity, int id) throws Exception {
        // This is the view's own list, not a copy, so it holds the slice values at the moment of
        // the assertion.
        Field f = PieGraph.class.getDeclaredField("slices");
        f.setAccessible(true);
        return (List<PieSlice>) f.get(activity.findViewById(id));
    }

    private static Object centreBitmap(MainActivity activity, int id) throws Exception {
        Field f = PieGraph.class.getDeclaredField("backgroundBitmap");
        f.setAccessible(true);
        return f.get(activity.findViewById(id));
    }

    private static void assertSlices(List<PieSlice> slices, int[] colors, float... values) {
        // The count is checked first, so a missing or extra slice fails before indexing; colours
        // must match exactly and values within 0.001.
        assertEquals(values.length, slices.size());
        for (int i = 0; i < values.length; i++) {
            assertEquals(colors[i], slices.get(i).getColor());
            assertEquals(values[i], slices.get(i).getValue(), 0.001f);
        }
    }

    private static String startedActivity(MainActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // with none it gives null and getComponent throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void tapCentre(View v) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        // PieGraph claims the down, and on the up it hands the point to sliceAt; at the exact
        // centre atan2(0, 0) is 0, and 0 plus 450 mod 360 gives 90 degrees clockwise from twelve
        // o'clock.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void summaryOfTodayAgainstTargetLastRecordAndHeight() throws Exception {
        prefs.setHeight(170f);
        prefs.setTarget(60f);
        record(-1, 66.0f, 22.0f);
        record(0, 65.5f, 21.5f);
        MainActivity activity = startMain();
        int grey = color(R.color.text_light), warn = color(R.color.warn), loss = color(R.color.app_main);

        assertEquals("65.5", text(activity, R.id.current_weight_value));
        assertEquals("21.5", text(activity, R.id.current_bodyfat_value));
        assertNotNull(((TextView) activity.findViewById(R.id.current_weight_value)).getTypeface());
        assertEquals(View.GONE, activity.findViewById(R.id.add_button).getVisibility());
        // The coloured values 5.5 and 0.5 equal 65.5 minus the 60 target and 66.0 minus 65.5; in
        // all three pies the two values sum to 30.
        assertSlices(slices(activity, R.id.target_deff_piegraph), new int[]{grey, warn}, 24.5f, 5.5f);
        assertSlices(slices(activity, R.id.last_weight_deff_piegraph), new int[]{grey, loss}, 29.5f, 0.5f);
        assertSlices(slices(activity, R.id.last_bodyfat_deff_piegraph), new int[]{grey, loss}, 27.5f, 2.5f);
        assertNotNull(centreBitmap(activity, R.id.target_deff_piegraph));
        assertNotNull(centreBitmap(activity, R.id.last_weight_deff_piegraph));
        // 65.5 kg over 1.70 m squared is 65.5 / 2.89, about 22.664, within the 0.001 tolerance.
        assertEquals(22.66f, ((BmiView) activity.findViewById(R.id.bmi_view)).getCurrentBmi(), 0.001f);
        assertEquals(View.GONE, activity.findViewById(R.id.alert_bmi).getVisibility());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        activity.findViewById(R.id.trans_chart).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Going back to page 0 shows that the list button itself moves the pager.
        pager.setCurrentItem(0);
        activity.findViewById(R.id.trans_list).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void missingTargetHeightOrRecordPromptsAndEmptyPies() throws Exception {
        MainActivity activity = startMain();
        int grey = color(R.color.text_light), white = color(android.R.color.white);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.current_value).getVisibility());
        for (int pie : new int[]{R.id.target_deff_piegraph, R.id.last_weight_deff_piegraph, R.id.last_bodyfat_deff_piegraph}) {
            // With 10000 grey against 1 white, the white arc sweeps 360 × 1 / 10001, about 0.036
            // degrees, so the ring shows as all grey.
            assertSlices(slices(activity, pie), new int[]{grey, white}, 10000f, 1f);
            assertNotNull(centreBitmap(activity, pie));
        }
        TextView alert = (TextView) activity.findViewById(R.id.alert_bmi);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals("Set your height in Settings", alert.getText().toString());
        alert.performClick();
        assertEquals(SettingActivity.class.getName(), startedActivity(activity));

        // Angle 90 falls in slice 0, whose sweep is 360 × 10000 / 10001, about 359.96 degrees. For
        // that slice the target pie starts settings, and the last-weight pie starts nothing.
        tapCentre(activity.findViewById(R.id.target_deff_piegraph));
        assertEquals(SettingActivity.class.getName(), startedActivity(activity));
        tapCentre(activity.findViewById(R.id.last_weight_deff_piegraph));
        // startedActivity has already taken the alert's start and the target pie's start, so null
        // means this tap started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void targetAttainedFillsThePie() throws Exception {
        prefs.setTarget(60f);
        record(0, 59.5f, 0f);
        MainActivity activity = startMain();
        // With 99999 against 1, the warn arc is about 0.0036 degrees, and the centre tap again
        // lands in slice 0.
        assertSlices(slices(activity, R.id.target_deff_piegraph),
                new int[]{color(R.color.text_light), color(R.color.warn)}, 99999f, 1f);
        tapCentre(activity.findViewById(R.id.target_deff_piegraph));
        // Once the target is reached, that same tap starts no activity, unlike the empty case.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }
}
