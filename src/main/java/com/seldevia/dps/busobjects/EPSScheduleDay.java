package com.seldevia.dps.busobjects;

/**
 * A day of a holiday schedule: the day of the month and the month number,
 * counted from 0 as GregorianCalendar counts months.
 */
public class EPSScheduleDay {

	private int myDayOfMonth;

	private Integer myMonthNumber;

	public int getDayOfMonth() {
		return myDayOfMonth;
	}

	public void setDayOfMonth(int theDayOfMonth) {
		myDayOfMonth = theDayOfMonth;
	}

	public Integer getMonthNumber() {
		return myMonthNumber;
	}

	public void setMonthNumber(Integer theMonthNumber) {
		myMonthNumber = theMonthNumber;
	}
}
