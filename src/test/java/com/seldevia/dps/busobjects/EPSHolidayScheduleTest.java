/*
 * Checks isNotWorkingDay of EPSHolidaySchedule for a 2024 schedule that has a Saturday and Sunday
 * weekend and two holidays. Each test starts from a new schedule from getSchedule and changes at
 * most one of its lists.
 */
package com.seldevia.dps.busobjects;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Which days EPSHolidaySchedule counts as days off (job B7). Months count from 0.
 * In 2024, January 6 is a Saturday, January 8 a Monday and December 25 a Wednesday.
 */
public class EPSHolidayScheduleTest {

	private static EPSScheduleDay getDay(int theMonth, int theDayOfMonth) {
		EPSScheduleDay theDay = new EPSScheduleDay();
		theDay.setMonthNumber(new Integer(theMonth));
		theDay.setDayOfMonth(theDayOfMonth);
		return theDay;
	}

	private static EPSHolidaySchedule getSchedule() {
		EPSHolidaySchedule theSchedule = new EPSHolidaySchedule();
		theSchedule.setYear(2024);
		List theWeekend = new ArrayList();
		theWeekend.add(EPSHolidaySchedule.SATURDAY);
		theWeekend.add(EPSHolidaySchedule.SUNDAY);
		theSchedule.setWeekendDays(theWeekend);
		List theHolidays = new ArrayList();
		theHolidays.add(getDay(11, 25));
		// The holidays are listed out of calendar order.
		theHolidays.add(getDay(0, 6));
		theSchedule.setHolidays(theHolidays);
		return theSchedule;
	}

	@Test
	public void weekendDayIsOff() {
		EPSHolidaySchedule theSchedule = getSchedule();
		// With holidays cleared, January 6 can only count as off because it is a Saturday; a null
		// holiday list is also accepted.
		theSchedule.setHolidays(null);
		assertTrue(theSchedule.isNotWorkingDay(getDay(0, 6)));
	}

	@Test
	public void holidayIsOff() {
		assertTrue(getSchedule().isNotWorkingDay(getDay(11, 25)));
	}

	@Test
	public void ordinaryWeekdayIsWorking() {
		assertFalse(getSchedule().isNotWorkingDay(getDay(0, 8)));
	}

	@Test
	public void workdayOverrideWinsOverWeekendAndHoliday() {
		EPSHolidaySchedule theSchedule = getSchedule();
		List theOverrides = new ArrayList();
		theOverrides.add(getDay(0, 6));
		theSchedule.setWorkdayOverrides(theOverrides);
		// January 6 is both a Saturday and a listed holiday, so the override must win over both.
		assertFalse(theSchedule.isNotWorkingDay(getDay(0, 6)));
	}
}
