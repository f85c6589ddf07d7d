/*
 * Checks the main screen right after start. It also checks that the menu moves the pager between
 * its three pages, with matching toolbar titles and date bar. Back presses count launches in
 * preferences and either finish at once or, at a higher count, first ask for a rating. Each test
 * starts from resetApp. The rate test resets again on each pass, so every button meets a fresh
 * activity and fresh singleton state.
 */
package org.eldefen.weightlogwidthbodyfat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.eldefen.weightlogwidthbodyfat.activity.MainActivity;
import org.eldefen.weightlogwidthbodyfat.activity.SettingActivity;
import org.eldefen.weightlogwidthbodyfat.data.WlPreferenceManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

import static org.eldefen.weightlogwidthbodyfat.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        resetApp();
    }

    @Test
    public void startShowsToolbarThreePagesTodayAndDateBar() {
        MainActivity activity = startMain();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
        assertEquals("Weight Diary", toolbar.getTitle().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        Calendar now = Calendar.getInstance();
        // The top page's date is year/month/day without zero padding, unlike Util.dateFormat;
        // Calendar months are 0-based, hence the + 1.
        assertEquals(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH),
                text(activity, R.id.current_day));
        assertEquals(now.get(Calendar.YEAR) + " " + String.format(Locale.ENGLISH, "%1$tb", now),
                text(activity.findViewById(R.id.date_area), R.id.year_month));
        // The month bar and the popup start hidden on the top page.
        assertEquals(View.GONE, activity.findViewById(R.id.date_area).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toast).getVisibility());
    }

    @Test
    public void menuSwitchesPagesTitlesAndDateBar() {
        MainActivity activity = startMain();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
        View dateArea = activity.findViewById(R.id.date_area);
        int[] items = {R.id.action_chart, R.id.action_list, R.id.action_top};
        // Menu order and page order differ: chart is page 1, list is page 2 and top is page 0.
        int[] pages = {1, 2, 0};
        String[] titles = {"CHART", "LIST", "TOP"};
        // Only the chart and list pages show the month bar.
        int[] dateBar = {View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            idle();
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(titles[i], toolbar.getTitle().toString());
            assertEquals(dateBar[i], dateArea.getVisibility());
        }
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backCountsExitsBelowTheThreshold() {
        MainActivity activity = startMain();
        // A count of 3 brings no rating prompt: back adds one launch and finishes without a
        // dialog.
        new WlPreferenceManager(activity).setLaunchCount(3);
        activity.onBackPressed();
        assertEquals(4, new WlPreferenceManager(activity).getLaunchCount());
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateDialogAtTheThresholdAndItsThreeButtons() throws Exception {
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        // The positive button sets the count to 100 without finishing, the neutral button sets 0
        // and finishes, and the negative button sets 100 and finishes.
        int[] counts = {100, 0, 100};
        boolean[] finishes = {false, true, true};
        for (int i = 0; i < buttons.length; i++) {
            // Resetting inside the loop gives each button its own activity, since the first
            // activity stays open.
            resetApp();
            MainActivity activity = startMain();
            WlPreferenceManager prefs = new WlPreferenceManager(activity);
            // At a count of 15, back shows the dialog instead of finishing.
            prefs.setLaunchCount(15);
            activity.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(activity.isFinishing());
            dialog.getButton(buttons[i]).performClick();
            idle();
            assertEquals(counts[i], prefs.getLaunchCount());
            assertEquals(finishes[i], activity.isFinishing());
            // Only the positive button starts an activity, a view intent for the app's store page.
            Intent store = shadowOf(activity).getNextStartedActivity();
            if (i == 0) {
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                assertEquals("market://details?id=org.eldefen.weightlogwidthbodyfat", store.getDataString());
            } else {
                assertNull(store);
            }
        }
    }
}
