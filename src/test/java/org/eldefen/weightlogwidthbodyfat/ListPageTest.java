/*
 * Drives the list page over the month before the current one, with a 170 cm height so cards can
 * show BMI. setUp moves the shared WlCalendar back a month before any activity starts, and the
 * activity then shows that month. day() and days both read from that calendar, so they are valid
 * only after setUp. Cards run newest first, one per day. The tests check their text and trend
 * icons, the all-days and input-days filters, and the keypad dialog that edits, adds and resets a
 * day's record.
 */
package org.eldefen.weightlogwidthbodyfat;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.eldefen.weightlogwidthbodyfat.activity.MainActivity;
import org.eldefen.weightlogwidthbodyfat.data.WlCalendar;
import org.eldefen.weightlogwidthbodyfat.data.WlPreferenceManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.eldefen.weightlogwidthbodyfat.AppTestSupport.*;
import static org.junit.Assert.*;

/**
 * Works on last month, whose days are all past whatever today is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListPageTest {

    /**
     * Length of the shown month, which is both the card count and the day of the first card.
     */
    private int days;

    @Before
    public void setUp() throws Exception {
        resetApp();
        // Without a height getBMI returns 0; with 170 cm the cards can show a BMI.
        new WlPreferenceManager(RuntimeEnvironment.getApplication()).setHeight(170f);
        WlCalendar.getInstance().prev();
        days = WlCalendar.getInstance().getEnd().get(Calendar.DATE);
    }

    private static Calendar day(int day) {
        // Cloned so that setting the day leaves the calendar's own start untouched.
        Calendar c = (Calendar) WlCalendar.getInstance().getStart().clone();
        c.set(Calendar.DATE, day);
        return c;
    }

    private MainActivity startOnList() {
        MainActivity activity = startMain();
        activity.transListFragment();
        idle();
        return activity;
    }

    /** The card of a day of the month, newest first. */
    private View card(MainActivity activity, int day) {
        // In a 30-day month, day 30 sits at position 0 and day 3 at position 27.
        return cardAt(activity, days - day);
    }

    private static View cardAt(MainActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Only laid-out rows have a view holder; scrolling and idling bring the row on screen so
        // the lookup does not return null.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int icon(View card) {
        return resOf(((ImageView) card.findViewById(R.id.list_icon)).getDrawable());
    }

    @Test
    public void cardsForEveryDayEditAndAdd() {
        record(day(1), 60.0f, 20.0f);
        record(day(3), 59.5f, 0f);
        MainActivity activity = startOnList();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(days, list.getAdapter().getItemCount());
        // The first card is the month's last day.
        assertEquals(Util.dateToString(day(days).getTime()), text(cardAt(activity, 0), R.id.date_text));

        View third = card(activity, 3);
        assertEquals(Util.dateToString(day(3).getTime()), text(third, R.id.date_text));
        assertEquals("59.5 kg", text(third, R.id.weight_text));
        // A body fat of 0 prints as dashes.
        assertEquals("---%", text(third, R.id.bodyfat_text));
        // 59.5 / (1.70 × 1.70) = 59.5 / 2.89 = 20.588…, which Util.getBMI rounds half up to two
        // decimals.
        assertEquals("20.59", text(third, R.id.bmi_text));
        // Compared with day 1's 60.0, the nearest earlier record, since day 2 is empty.
        assertEquals(R.mipmap.ic_allow_down, icon(third));
        View second = card(activity, 2);
        assertEquals("---kg", text(second, R.id.weight_text));
        // A day without a record hides the BMI and shows the add icon.
        assertEquals(View.GONE, second.findViewById(R.id.bmi_text).getVisibility());
        assertEquals(R.mipmap.ic_add, icon(second));
        View first = card(activity, 1);
        assertEquals("60.0 kg", text(first, R.id.weight_text));
        assertEquals("20.0%", text(first, R.id.bodyfat_text));

        View inputDays = activity.findViewById(R.id.input_days_button), allDays = activity.findViewById(R.id.all_days_button);
        inputDays.performClick();
        idle();
        // The input-days filter keeps only the two recorded days.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(R.drawable.frame_main_button, resOf(inputDays.getBackground()));
        assertEquals(R.drawable.frame_button_line, resOf(allDays.getBackground()));
        allDays.performClick();
        idle();
        assertEquals(days, list.getAdapter().getItemCount());

        card(activity, 3).performClick();
        AlertDialog dialog = dialog(activity, "edit");
        TextView weight = (TextView) dialog.findViewById(R.id.input_wight_text);
        assertEquals("59.5", weight.getText().toString());
        assertEquals("0.0", ((TextView) dialog.findViewById(R.id.input_bodyfat_text)).getText().toString());
        // Prefilled values use the text_light color; the first key pressed replaces them instead
        // of appending, so 5 then 9 gives 59.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.text_light), weight.getCurrentTextColor());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_reset).getVisibility());
        tap(dialog, R.id.button_5, R.id.button_9);
        ok(dialog);
        assertEquals("Weight saved", ShadowToast.getTextOfLatestToast());
        // The change is saved under day 3, and the card is redrawn from the database.
        assertEquals(59.0f, manager().getDataByDate(day(3).getTime()).getWeight(), 0);
        assertEquals("59.0 kg", text(card(activity, 3), R.id.weight_text));

        card(activity, 2).performClick();
        dialog = dialog(activity, "add");
        // An empty day opens the dialog under the "add" tag; keys 6, 0, point and 5 give 60.5.
        tap(dialog, R.id.button_6, R.id.button_0, R.id.button_d, R.id.button_5);
        ok(dialog);
        assertEquals(60.5f, manager().getDataByDate(day(2).getTime()).getWeight(), 0);
        assertEquals("60.5 kg", text(card(activity, 2), R.id.weight_text));
    }

    @Test
    public void arrowsCompareWithThePreviousRecord() {
        record(day(1), 60.0f, 0f);
        record(day(2), 61.0f, 0f);
        record(day(4), 61.0f, 0f);
        record(day(5), 60.5f, 0f);
        MainActivity activity = startOnList();
        // The month's first record has nothing before it and shows the right arrow.
        assertEquals(R.mipmap.ic_allow_right, icon(card(activity, 1)));
        // 61.0 after 60.0 points up; day 4 equals day 2's 61.0 and gets the right arrow again; day
        // 5's 60.5 points down.
        assertEquals(R.mipmap.ic_allow_up, icon(card(activity, 2)));
        assertEquals(R.mipmap.ic_allow_right, icon(card(activity, 4)));
        assertEquals(R.mipmap.ic_allow_down, icon(card(activity, 5)));
    }

    @Test
    public void resetKeyRestoresTheRecordsValues() {
        record(day(3), 59.5f, 21.0f);
        MainActivity activity = startOnList();
        card(activity, 3).performClick();
        AlertDialog dialog = dialog(activity, "edit");
        TextView weight = (TextView) dialog.findViewById(R.id.input_wight_text);
        TextView bodyFat = (TextView) dialog.findViewById(R.id.input_bodyfat_text);
        // The 7 replaces the prefilled weight; tapping the body-fat area moves input there, where
        // C clears the field to one space.
        tap(dialog, R.id.button_7, R.id.input_bodyfat_area, R.id.button_c);
        assertEquals("7", weight.getText().toString());
        assertEquals(" ", bodyFat.getText().toString());
        // Reset restores the field being edited; moving to the weight field and resetting again
        // restores that one too, and both return to the light color.
        tap(dialog, R.id.button_reset, R.id.input_wight_area, R.id.button_reset);
        assertEquals("59.5", weight.getText().toString());
        assertEquals("21.0", bodyFat.getText().toString());
        int light = RuntimeEnvironment.getApplication().getResources().getColor(R.color.text_light);
        assertEquals(light, weight.getCurrentTextColor());
        assertEquals(light, bodyFat.getCurrentTextColor());
        // The restored values are saved unchanged.
        ok(dialog);
        assertEquals(59.5f, manager().getDataByDate(day(3).getTime()).getWeight(), 0);
        assertEquals(21.0f, manager().getDataByDate(day(3).getTime()).getBodyFat(), 0);
    }
}
