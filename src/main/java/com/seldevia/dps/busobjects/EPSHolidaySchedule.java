/*
 * Decides whether a month and day in the configured year is a non-working day by checking three
 * optional lists in a fixed order: workday overrides, weekend days of the week, then holidays. A
 * null list is skipped. The year must be set before asking, because it is used to work out the day
 * of the week.
 */
package com.seldevia.dps.busobjects;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class EPSHolidaySchedule {

    public static final Integer SUNDAY = new Integer( Calendar.SUNDAY );
    public static final Integer MONDAY = new Integer( Calendar.MONDAY );
    public static final Integer TUESDAY = new Integer( Calendar.TUESDAY );
    public static final Integer WEDNESDAY = new Integer( Calendar.WEDNESDAY );
    public static final Integer THURSDAY = new Integer( Calendar.THURSDAY );
    public static final Integer FRIDAY = new Integer( Calendar.FRIDAY );
    public static final Integer SATURDAY = new Integer( Calendar.SATURDAY );

	private int myYear;
	/**
	 * Entries are cast to Integer and compared with Calendar.DAY_OF_WEEK, so they should be values
	 * such as the SUNDAY to SATURDAY constants above.
	 */
	private List myWeekendDays = null;
    private List myHolidays = null;
    private List myWorkdayOverrides = null;

    public int getYear() {
        return myYear;
    }
    public void setYear( int theYear ) {
        myYear = theYear;
    }
    public List getWeekendDays() {
        return myWeekendDays;
    }
    public void setWeekendDays( List theWeekendDays ) {
        myWeekendDays = theWeekendDays;
    }
    public List getHolidays() {
        return myHolidays;
    }
    public void setHolidays( List theHolidays ) {
        myHolidays = theHolidays;
    }
    public List getWorkdayOverrides() {
        return myWorkdayOverrides;
    }
    public void setWorkdayOverrides( List theWorkdayOverrides ) {
        myWorkdayOverrides = theWorkdayOverrides;
    }

    // Workday overrides win over weekend days and holidays
    public boolean isNotWorkingDay( EPSScheduleDay theDay ) {
        // Overrides are checked first so that they win: a date listed both here and as a holiday,
        // or one falling on a weekend day, counts as a working day.
        if( myWorkdayOverrides != null ) {
            for( int i = 0; i < myWorkdayOverrides.size(); i++ ) {
                EPSScheduleDay theWorkday = (EPSScheduleDay)myWorkdayOverrides.get( i );
                if( theWorkday.getMonthNumber().equals( theDay.getMonthNumber() ) &&
                    theWorkday.getDayOfMonth() == theDay.getDayOfMonth() ) {
                    return false;
                }
            }
        }
        if( myWeekendDays != null ) {
            // The month number goes straight into GregorianCalendar, which counts months from
            // zero, so month 0 and day 1 mean January 1 of myYear.
            Calendar theDate = new GregorianCalendar( myYear, theDay.getMonthNumber().intValue(), theDay.getDayOfMonth() );
            for( int i = 0; i < myWeekendDays.size(); i++ ) {
                if( theDate.get( Calendar.DAY_OF_WEEK ) == ((Integer)myWeekendDays.get( i )).intValue() ) {
                    return true;
                }
            }
        }
        if( myHolidays != null ) {
            for( int i = 0; i < myHolidays.size(); i++ ) {
                EPSScheduleDay theHoliday = (EPSScheduleDay)myHolidays.get( i );
                if( theHoliday.getMonthNumber().equals( theDay.getMonthNumber() ) &&
                    theHoliday.getDayOfMonth() == theDay.getDayOfMonth() ) {
                    return true;
                }
            }
        }
        // Reached when nothing matched or every list is null, so the day counts as a working day.
        return false;
    }
}
