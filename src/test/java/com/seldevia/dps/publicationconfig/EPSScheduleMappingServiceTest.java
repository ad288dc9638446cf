/*
 * Stores holiday schedules for a publication and one of its sections in two years, then looks up
 * the schedule for a section and year against a test docbase. The returned schedule decides
 * non-working days from its weekend days, its holidays and its workday overrides. A second test
 * writes a raw mapping row to show how stored holiday strings are read back into days. Removing
 * the section mapping makes the lookup fall back to the publication's schedule for that year, and
 * a year with no mapping gives no schedule.
 */
package com.seldevia.dps.publicationconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.seldevia.TestDocbase;
import com.seldevia.dps.busobjects.EPSHolidaySchedule;
import com.seldevia.dps.busobjects.EPSScheduleDay;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;

/**
 * Holiday schedule mappings (job M7) and the days off of the schedules they give back (job B7).
 * In 2024, January 6 is a Saturday, January 8 a Monday and December 25 a Wednesday.
 */
public class EPSScheduleMappingServiceTest {

	/**
	 * Month numbers count from zero here, so the class comment's weekend and holiday days map to
	 * month 0 and month 11.
	 */
	private static EPSScheduleDay getDay(int theMonth, int theDayOfMonth) {
		EPSScheduleDay theDay = new EPSScheduleDay();
		theDay.setMonthNumber(new Integer(theMonth));
		theDay.setDayOfMonth(theDayOfMonth);
		return theDay;
	}

	/**
	 * Every schedule stored here has the same weekend days and the same single workday override;
	 * only its year, its one holiday and its level differ.
	 */
	private static void setMapping(IDfSession theSession, String thePubId, String theSection, int theYear,
			EPSScheduleDay theHoliday) throws Exception {
		EPSHolidaySchedule theSchedule = new EPSHolidaySchedule();
		theSchedule.setYear(theYear);
		List theWeekend = new ArrayList();
		theWeekend.add(EPSHolidaySchedule.SATURDAY);
		theWeekend.add(EPSHolidaySchedule.SUNDAY);
		theSchedule.setWeekendDays(theWeekend);
		List theHolidays = new ArrayList();
		theHolidays.add(theHoliday);
		theSchedule.setHolidays(theHolidays);
		List theOverrides = new ArrayList();
		// Day 6 of month 0 falls on a weekend day, so this override makes it a workday despite the
		// weekend rule.
		theOverrides.add(getDay(0, 6));
		theSchedule.setWorkdayOverrides(theOverrides);
		EPSScheduleMapping theMapping = new EPSScheduleMapping();
		theMapping.setPublicationId(thePubId);
		theMapping.setSectionName(theSection);
		theMapping.setSchedule(theSchedule);
		EPSScheduleMappingService.setMapping(theSession, theMapping);
	}

	@Test
	public void setsLooksUpAndRemovesSchedules() throws Exception {
		IDfSession theSession = TestDocbase.open();
		String thePubId = theSession.newObject("dps_publication").getObjectId().getId();
		// The section schedule and the publication schedule for the same year name different
		// holidays, so each lookup shows which level answered.
		setMapping(theSession, thePubId, "news", 2024, getDay(11, 25));
		setMapping(theSession, thePubId, null, 2024, getDay(11, 26));
		// A schedule for another year, which the lookups for the first year must not pick up.
		setMapping(theSession, thePubId, null, 2025, getDay(0, 1));

		EPSScheduleMapping theMapping = EPSScheduleMappingService.getSchedule(theSession, thePubId, null, "news",
				2024);
		assertTrue(theMapping.isSectionMapping());
		EPSHolidaySchedule theSchedule = theMapping.getSchedule();
		assertEquals(2024, theSchedule.getYear());
		assertEquals(2, theSchedule.getWeekendDays().size());
		assertTrue(theSchedule.isNotWorkingDay(getDay(11, 25)));
		// The 26th is a holiday only in the publication schedule, so the section schedule treats
		// that weekday as working.
		assertFalse(theSchedule.isNotWorkingDay(getDay(11, 26)));
		assertFalse(theSchedule.isNotWorkingDay(getDay(0, 6)));
		// Day 7 of month 0 is the weekend day after the override and is not overridden itself, so
		// it stays non-working.
		assertTrue(theSchedule.isNotWorkingDay(getDay(0, 7)));
		assertFalse(theSchedule.isNotWorkingDay(getDay(0, 8)));

		// Removal names the publication, section and year; the issue is null as on store.
		EPSScheduleMappingService.removeMapping(theSession, thePubId, null, "news", 2024);
		theMapping = EPSScheduleMappingService.getSchedule(theSession, thePubId, null, "news", 2024);
		assertTrue(theMapping.isPublicationMapping());
		assertTrue(theMapping.getSchedule().isNotWorkingDay(getDay(11, 26)));
		// No mapping exists at any level for this year, so the mapping comes back without a
		// schedule.
		assertNull(EPSScheduleMappingService.getSchedule(theSession, thePubId, null, "news", 2026).getSchedule());

		// A mapping with no schedule or level set is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class,
				() -> EPSScheduleMappingService.setMapping(theSession, new EPSScheduleMapping()));
	}

	@Test
	public void storedDayIsReadAsDayCommaMonthAndAnUnreadableOneStaysBlank() throws Exception {
		IDfSession theSession = TestDocbase.open();
		// A row written straight to the mapping type with no publication or section stands as the
		// system-level schedule for its year.
		IDfPersistentObject theRow = theSession.newObject("dps_schedule_mapping");
		theRow.setInt("eps_year", new Integer(2024));
		// Holidays are kept as "day,month" strings in a repeating attribute, one day per index.
		theRow.setRepeatingString("eps_holidays", 0, "25,11");
		theRow.setRepeatingString("eps_holidays", 1, "Christmas,11");
		theRow.save();

		List theHolidays = EPSScheduleMappingService.getSchedule(theSession, null, null, null, 2024).getSchedule()
				.getHolidays();
		EPSScheduleDay theDay = (EPSScheduleDay) theHolidays.get(0);
		assertEquals(25, theDay.getDayOfMonth());
		assertEquals(new Integer(11), theDay.getMonthNumber());
		// A day part that is not a number leaves the whole day blank, so its month reads null even
		// though the month part is readable.
		assertNull(((EPSScheduleDay) theHolidays.get(1)).getMonthNumber());
	}
}
