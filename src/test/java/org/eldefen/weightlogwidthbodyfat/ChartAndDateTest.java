/*
 * Checks the chart page and its month bar against three seeded records and a 60 kg target. The
 * tests cover the lines drawn for the target, the current month and the previous month, and
 * switching between the weight and body-fat series. They also cover the popup for a tapped point,
 * the viewport bounds, stepping month by month with the bar's average, and the month windows of
 * WlCalendar. Each test starts from resetApp, and records are stored before startMain so the first
 * drawing already includes them.
 */
package org.eldefen.weightlogwidthbodyfat;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;

import org.eldefen.weightlogwidthbodyfat.activity.MainActivity;
import org.eldefen.weightlogwidthbodyfat.data.WlCalendar;
import org.eldefen.weightlogwidthbodyfat.data.WlPreferenceManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import static org.eldefen.weightlogwidthbodyfat.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartAndDateTest {

    @Before
    public void setUp() throws Exception {
        resetApp();
    }

    /**
     * The month is moved first and the day set after; with day numbers of 10 or less this never
     * spills into the next month.
     */
    private static Calendar day(int monthsFromNow, int day) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthsFromNow);
        c.set(Calendar.DATE, day);
        return c;
    }

    private static void records() {
        // The target is stored in preferences before the activity starts, so the first chart
        // already draws the target line.
        new WlPreferenceManager(RuntimeEnvironment.getApplication()).setTarget(60f);
        record(day(0, 3), 64.0f, 20.0f);
        record(day(0, 10), 63.0f, 19.5f);
        // Two records this month, on days 3 and 10, and one the month before, on day 5, which the
        // chart draws as a line of its own.
        record(day(-1, 5), 66.0f, 0f);
    }

    /** "x:y x:y" of one line. */
    private static String points(LineChartView chart, int line) {
        StringBuilder s = new StringBuilder();
        // X is cast to int, the day of the month, while Y keeps its float text, so a point on day
        // 3 at 64 kg reads "3:64.0".
        for (PointValue p : chart.getLineChartData().getLines().get(line).getValues()) {
            s.append(s.length() == 0 ? "" : " ").append((int) p.getX()).append(':').append(p.getY());
        }
        return s.toString();
    }

    @Test
    public void chartShowsTheMonthTargetAndLastMonthAndSwitchesSeries() {
        records();
        MainActivity activity = startMain();
        activity.transChartFragment();
        idle();
        LineChartView chart = (LineChartView) activity.findViewById(R.id.chart);
        assertEquals(3, chart.getLineChartData().getLines().size());
        // The target line is a flat segment from day 1 to day 31, whatever the month's length.
        assertEquals("1:60.0 31:60.0", points(chart, 0));
        assertEquals("3:64.0 10:63.0", points(chart, 1));
        assertEquals("5:66.0", points(chart, 2));

        View weight = activity.findViewById(R.id.weight_button), bodyFat = activity.findViewById(R.id.bodyfat_button);
        bodyFat.performClick();
        idle();
        assertEquals("3:20.0 10:19.5", points(chart, 1));
        // In the body-fat series the target line has no points and the axis runs from 0 to 50.
        assertEquals("", points(chart, 0));
        assertEquals(50f, chart.getMaximumViewport().top, 0);
        assertEquals(0f, chart.getMaximumViewport().bottom, 0);
        // The selected series button takes frame_main_button and the other takes
        // frame_button_line.
        assertEquals(R.drawable.frame_main_button, resOf(bodyFat.getBackground()));
        assertEquals(R.drawable.frame_button_line, resOf(weight.getBackground()));
        weight.performClick();
        idle();
        assertEquals("3:64.0 10:63.0", points(chart, 1));
        assertEquals(R.drawable.frame_main_button, resOf(weight.getBackground()));
        assertEquals(R.drawable.frame_button_line, resOf(bodyFat.getBackground()));

        List<PointValue> month = chart.getLineChartData().getLines().get(1).getValues();
        chart.getOnValueTouchListener().onValueSelected(1, 1, month.get(1));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toast).getVisibility());
        assertEquals("Date : " + Util.dateToString(day(0, 10).getTime()) + "\nWeight : 63.0 kg",
                text(activity, R.id.toast_text));

        // With the 60 kg target the lower bound is 58, below the target line rather than below the
        // lowest weight.
        assertEquals(58f, chart.getMaximumViewport().bottom, 0);
        // Preferences are read again when a series button is pressed, so clearing the target and
        // pressing weight redraws the chart without it.
        new WlPreferenceManager(RuntimeEnvironment.getApplication()).setTarget(0f);
        weight.performClick();
        idle();
        assertEquals("", points(chart, 0));
        // Without a target the bounds follow the records: 62 lies under the lowest weight of 63,
        // and the top is 66, the same as last month's record.
        assertEquals(62f, chart.getMaximumViewport().bottom, 0);
        assertEquals(66f, chart.getMaximumViewport().top, 0);
    }

    @Test
    public void dateBarMovesMonthsAndAveragesTheRange() {
        records();
        MainActivity activity = startMain();
        activity.transChartFragment();
        idle();
        View bar = activity.findViewById(R.id.date_area);
        LineChartView chart = (LineChartView) activity.findViewById(R.id.chart);
        String thisMonth = String.format(Locale.ENGLISH, "%1$tY %1$tb", day(0, 1));
        assertEquals(thisMonth, text(bar, R.id.year_month));
        // The average covers only the shown month: (64.0 + 63.0) / 2 = 63.50.
        assertEquals("Average 63.50kg", text(bar, R.id.ave));

        bar.findViewById(R.id.arrow_left).performClick();
        idle();
        assertEquals(String.format(Locale.ENGLISH, "%1$tY %1$tb", day(-1, 1)), text(bar, R.id.year_month));
        assertEquals("Average 66.00kg", text(bar, R.id.ave));
        assertEquals("5:66.0", points(chart, 1));

        bar.findViewById(R.id.arrow_left).performClick();
        // Two months back holds no records, so the average prints as dashes; the bar updates
        // without idling the looper.
        assertEquals("Average ---kg", text(bar, R.id.ave));
        // These are three steps forward from two months back; the third is refused at the current
        // month, so the bar ends on this month.
        bar.findViewById(R.id.arrow_right).performClick();
        bar.findViewById(R.id.arrow_right).performClick();
        bar.findViewById(R.id.arrow_right).performClick();
        assertEquals(thisMonth, text(bar, R.id.year_month));
        assertEquals("Average 63.50kg", text(bar, R.id.ave));
        int arrow = RuntimeEnvironment.getApplication().getResources().getColor(R.color.text_color);
        // The left arrow, which can still move, is tinted with text_color through SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(arrow, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) bar.findViewById(R.id.arrow_left)).getColorFilter());
    }

    @Test
    public void averageIsTruncatedToTwoDecimals() {
        record(day(0, 1), 60.0f, 0f);
        record(day(0, 2), 60.038f, 0f);
        MainActivity activity = startMain();
        // The mean of 60.0 and 60.038 is 60.019, which prints as 60.01: it is truncated, where
        // rounding would give 60.02.
        assertEquals("Average 60.01kg", text(activity.findViewById(R.id.date_area), R.id.ave));
    }

    @Test
    public void calendarKeepsWholeMonthsAndStopsAtTheCurrentOne() {
        WlCalendar calendar = WlCalendar.getInstance();
        Calendar expected = day(0, 1);
        List<Calendar> days = calendar.getList();
        // The list holds one Calendar per day of the current month, from the 1st to the last.
        assertEquals(expected.getActualMaximum(Calendar.DATE), days.size());
        assertEquals(1, days.get(0).get(Calendar.DATE));
        assertEquals(expected.getActualMaximum(Calendar.DATE), days.get(days.size() - 1).get(Calendar.DATE));
        // Thirteen steps back cross at least one year end; each window starts on the 1st and ends
        // on the month's last day.
        for (int i = 0; i < 13; i++) {
            assertEquals(expected.get(Calendar.YEAR), calendar.getStart().get(Calendar.YEAR));
            assertEquals(expected.get(Calendar.MONTH), calendar.getStart().get(Calendar.MONTH));
            assertEquals(1, calendar.getStart().get(Calendar.DATE));
            assertEquals(expected.get(Calendar.MONTH), calendar.getEnd().get(Calendar.MONTH));
            assertEquals(expected.getActualMaximum(Calendar.DATE), calendar.getEnd().get(Calendar.DATE));
            calendar.prev();
            expected.add(Calendar.MONTH, -1);
        }
        // Fifteen steps forward are more than the thirteen taken back, so the calendar has to stop
        // at the current month.
        for (int i = 0; i < 15; i++) {
            calendar.next();
        }
        assertFalse(calendar.enableNext());
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), calendar.getStart().get(Calendar.MONTH));
        assertEquals(day(0, 1).getActualMaximum(Calendar.DATE), calendar.getEnd().get(Calendar.DATE));

        // On the month's last day, later than the time its end was taken.
        calendar.getEnd().setTime(Calendar.getInstance().getTime());
        // Midnight today is earlier than now, so this checks that next stays off even once the
        // clock has passed the stored end.
        calendar.getEnd().set(Calendar.HOUR_OF_DAY, 0);
        assertFalse(calendar.enableNext());
    }
}
