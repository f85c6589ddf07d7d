/*
 * Keeps one shared date range that screens page through and expand into days: either a calendar
 * month or a seven-day week starting on a Monday. getInstance creates the single instance on first
 * use. Its constructor places the range around today according to type, which starts as month.
 * next moves the range forward only while enableNext allows it, prev moves it back, and getList
 * turns start through end into one Calendar per day.
 */
package org.eldefen.weightlogwidthbodyfat.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eldefen.weightlogwidthbodyfat.LogWrapper;
import org.eldefen.weightlogwidthbodyfat.Util;

public class WlCalendar {

	/**
	 * The constructor, next and prev read this to choose month or week steps. setType only changes
	 * this value and leaves start and end where they are.
	 */
	private int type = TYPE_MONTH;
	public static final int TYPE_WEEK = 0;
	public static final int TYPE_MONTH = 1;
	
	/**
	 * getStart and getEnd return these objects themselves, and next and prev change them in place.
	 * A caller that changes a returned Calendar therefore moves the shared range.
	 */
	private Calendar start;
	private Calendar end;

	private static WlCalendar instance = null;
	
	private WlCalendar(){
		Calendar now = Calendar.getInstance();
		switch(type){
		case TYPE_WEEK:
			changeTypeToWeek(now);
			break;
		case TYPE_MONTH:
			changeTypeToMonth(now);
			break;
		}
	}
	
	public static WlCalendar getInstance(){
		if(instance == null){
			instance = new WlCalendar();
		}
		return instance;
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * start and end are fresh Calendars for the current moment, so they keep today's time of day.
	 * Only the first and last day numbers are read from c.
	 */
	private void changeTypeToMonth(Calendar c) {
		type = TYPE_MONTH;
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		int days = c.getActualMinimum(Calendar.DATE);
		start.set(Calendar.DATE, days);
		days = c.getActualMaximum(Calendar.DATE);
		end.set(Calendar.DATE, days);
		setStart(start);
		setEnd(end);
	}
	
	/**
	 * DAY_OF_WEEK counts Sunday as 1 and Monday as 2. On a Wednesday (4) the difference is 2, so
	 * the start goes two days back to Monday and the end four days ahead to Sunday.
	 */
	private void changeTypeToWeek(Calendar c) {
		type = TYPE_WEEK;
		int week = c.get(Calendar.DAY_OF_WEEK);
		int differenceOfMonday = week - 2;
		Calendar weekStart = Calendar.getInstance();
		Calendar weekEnd = Calendar.getInstance();
		weekStart.add(Calendar.DATE, -differenceOfMonday);
		weekEnd.add(Calendar.DATE, -differenceOfMonday + 6);
		setStart(weekStart);
		setEnd(weekEnd);
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public Calendar getStart() {
		return start;
	}

	public void setStart(Calendar start) {
		this.start = start;
	}

	public Calendar getEnd() {
		return end;
	}

	public void setEnd(Calendar end) {
		this.end = end;
	}
	
	
	/**
	 * True only once today is past end's day, so the range never moves past the period
	 * containing today.
	 */
	public boolean enableNext(){
		boolean ret = false;
		Calendar current = Calendar.getInstance();
		if(Util.dateToInt(current.getTime()) <= Util.dateToInt(end.getTime())){
			LogWrapper.d(this, "next", "this is now");
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}
	
	public void next(){
		if(enableNext()){
			switch(type){
			case TYPE_WEEK:
				// Adding one WEEK_OF_MONTH moves each date seven days ahead, across a month end if
				// needed.
				start.add(Calendar.WEEK_OF_MONTH,1);
				end.add(Calendar.WEEK_OF_MONTH,1);
				break;
			// The day is reset after the month step because add clamps to the shorter month. An
			// end of Feb 28 becomes Mar 28 and is then set to 31, while a start on day 1 stays on
			// day 1.
			case TYPE_MONTH:
				start.add(Calendar.MONTH, 1);
				int days = start.getActualMinimum(Calendar.DATE);
				start.set(Calendar.DATE, days);
				end.add(Calendar.MONTH, 1);
				days = end.getActualMaximum(Calendar.DATE);
				end.set(Calendar.DATE, days);
				break;
			}
		}
	}
	
	/**
	 * Unlike next, nothing limits how far back the range can go.
	 */
	public void prev(){
		switch(type){
		case TYPE_WEEK:
			start.add(Calendar.WEEK_OF_MONTH,-1);
			end.add(Calendar.WEEK_OF_MONTH,-1);
			break;
		case TYPE_MONTH:
			start.add(Calendar.MONTH,-1);
			int days = start.getActualMinimum(Calendar.DATE);
			start.set(Calendar.DATE, days);
			end.add(Calendar.MONTH,-1);
			days = end.getActualMaximum(Calendar.DATE);
			end.set(Calendar.DATE, days);
			break;
		}
	}
	
	/**
	 * Each element is its own clone, so callers can change the returned days without affecting
	 * each other or the range.
	 */
	public List<Calendar> getList(){
		List<Calendar> list = new ArrayList<Calendar>();
		// work on a copy so the range start is not moved
		Calendar c = (Calendar) getStart().clone();
		// start's time of day is not later than end's, so the days run from start's to end's.
		while(c.getTimeInMillis() <= getEnd().getTimeInMillis()){
			list.add((Calendar) c.clone());
			c.add(Calendar.DATE, 1);
		}
		return list;
	}
	
}
