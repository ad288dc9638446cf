package com.seldevia.dps.publicationconfig;

import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSHolidaySchedule;
import com.seldevia.dps.busobjects.EPSScheduleDay;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.util.DataPair;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a number of static methods that will set, get, remove 
 * a schedule from the repository.
 */
public class EPSScheduleMappingService {

	/**
	 * Private constant used to separate the day and month when creating holiday
	 * or workday override lists.
	 */
	private static final String EPS_SCHEDULE_SEPARATOR = ",";    

	/**
	 * Persists the schedule to the designated location (pubId, issueId, and sectionName
	 * describe the actual location where the mapping will be persisted).  Any existing
	 * mapping for the same location and year is removed first.
	 * @param theSession the Documentum session to operate on.
	 * @param theMapping the actual schedule mapping object that you want to persist
	 * @throws DfException
	 */
	public static void setMapping(IDfSession theSession, 
			EPSScheduleMapping theMapping) throws DfException {
		// retrieve all the values from the business object
		String thePubId = theMapping.getPublicationId();
		String theIssueId = theMapping.getIssueId();
		String theSectionName = theMapping.getSectionName();
		EPSHolidaySchedule theSchedule = theMapping.getSchedule();
		// Checked before removeMapping runs, so a call with no schedule leaves the stored mapping
		// in place.
		if (theSchedule == null) {
			throw new IllegalArgumentException("NULL Schedule information not allowed");
		}
		int theYear = theSchedule.getYear();
		List theWeekendDays = theSchedule.getWeekendDays();
		List theHolidays = theSchedule.getHolidays();
		List theWorkdayOverrides = theSchedule.getWorkdayOverrides();

		// Delete any mapping for the same location and year first, so that saving replaces it
		// rather than adding a second row. Nothing restores the deleted row if building or running
		// the create fails.
		removeMapping(theSession, thePubId, theIssueId, theSectionName, theYear);
		IDfCollection theResults = null;
		try {
			List theAttrs = EPSMappingServiceUtils.createAttrsList(
					thePubId, theIssueId, theSectionName);
			// create the year
			DataPair theAttr = new DataPair();
			theAttr.setName("eps_year");
			theAttr.setValue(String.valueOf(theYear));
			theAttrs.add(theAttr);

			// A null list writes no values for that attribute. An empty list writes none either.
			if (theWeekendDays != null) {
				int theWeekendDaySize = theWeekendDays.size();
				for (int i = 0; i < theWeekendDaySize; i++){
					// Elements must be Integers. A null element fails on intValue().
					Integer theWeekendDay = (Integer) theWeekendDays.get(i);
					// Each value goes to its own index of the repeating attribute. Weekend days
					// [1, 2] become eps_weekend_days[0]=1 and eps_weekend_days[1]=2.
					String theName = new StringBuffer().append(
						"eps_weekend_days").append("[").append(
						i).append("]").toString();
					theAttr = new DataPair();
					theAttr.setName(theName);
					theAttr.setValue(String.valueOf(
						theWeekendDay.intValue()));
					theAttrs.add(theAttr);
				}
			}

			// holidays are stored as "day,month" strings
			if (theHolidays != null) {
				int theHolidaysSize = theHolidays.size();
				for (int i = 0; i < theHolidaysSize; i++){
					EPSScheduleDay theHoliday = (EPSScheduleDay) theHolidays.get(i);
					String theName = new StringBuffer().append(
						"eps_holidays").append("[").append(
						i).append("]").toString();
					theAttr = new DataPair();
					theAttr.setName(theName);
					int theDay = theHoliday.getDayOfMonth();
					int theMonth = theHoliday.getMonthNumber();
					// Day comes first and month second, split on the first comma when read back.
					// Day 23 of month 1 is stored as "23,1".
					StringBuffer theDate = new StringBuffer();
					theDate.append(theDay);
					theDate.append(EPS_SCHEDULE_SEPARATOR);
					theDate.append(theMonth);
					theAttr.setValue(DocbaseUtils.createStringValue(theDate.toString()));
					theAttrs.add(theAttr);
				}
			}

			// workday overrides are stored as "day,month" strings
			if (theWorkdayOverrides != null) {
				int theOverridesSize = theWorkdayOverrides.size();
				for (int i = 0; i < theOverridesSize; i++){
					EPSScheduleDay theWorkday = (EPSScheduleDay) theWorkdayOverrides.get(i);
					String theName = new StringBuffer().append(
						"eps_workday_overrides").append("[").append(
						i).append("]").toString();
					theAttr = new DataPair();
					theAttr.setName(theName);
					int theDay = theWorkday.getDayOfMonth();
					int theMonth = theWorkday.getMonthNumber();
					StringBuffer theDate = new StringBuffer();
					theDate.append(theDay);
					theDate.append(EPS_SCHEDULE_SEPARATOR);
					theDate.append(theMonth);
					theAttr.setValue(DocbaseUtils.createStringValue(theDate.toString()));
					theAttrs.add(theAttr);
				}
			}
			
			String theQueryStr = DocbaseUtils.buildCreateDql(
				theAttrs, EPSScheduleMapping.getObjectType()
			);

			IDfQuery theQuery = new DfQuery();
			theQuery.setDQL(theQueryStr);
			// The returned collection is closed in the finally block.
			theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
		}
		finally {
			if (theResults != null) {
				theResults.close();
			}
		}
	}

	/**
	 * Removes a schedule mapping from the repository.
	 * @param theSession the session you want to operate on.
	 * @param thePubId the publication object ID.
	 * @param theIssueId the desired issue object ID.
	 * @param theSectionName the section name desired.
	 * @param theYear the year.
	 * @throws DfException
	 */
	public static void removeMapping(
			IDfSession theSession, String thePubId, 
			String theIssueId, String theSectionName, int theYear) throws DfException {
		IDfCollection theResults = null;
		try {
			StringBuffer theWhereClause = EPSMappingServiceUtils.createWhereClause(
					thePubId, theIssueId, theSectionName);
			// The year is always added to the location filter, so only that year's mapping is
			// deleted. Other years stay.
			theWhereClause.append(" and ");
			theWhereClause.append("eps_year");
			theWhereClause.append(" = ");
			theWhereClause.append(String.valueOf(theYear));
			String theQueryStr = DocbaseUtils.buildDeleteDql(
					EPSScheduleMapping.getObjectType(), theWhereClause.toString()
			);
			IDfQuery theQuery = new DfQuery();
			theQuery.setDQL(theQueryStr.toString());
			// this gets a query collection and it does close it below
			theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
		}
		finally {
			if (theResults != null) {
				theResults.close();
			}
		}
	}

	/**
	 * This method is a slightly more complicated method since it allows defaulting
	 * behavior.  The goal is to retrieve the most specific schedule mapping
	 * possible.  The lookup order is <BR>
	 * <UL>
	 * 	<LI>Section within the issue
	 * 	<LI>Issue Default mapping
	 * 	<LI>Section mapping within the publication
	 * 	<LI>Publication Default mapping
	 * 	<LI>System default mapping - the last fallback for retrieving schedules 
	 * </UL>
	 * @param theSession the target docbase session
	 * @param thePubId the publication id (could be null)
	 * @param theIssueId the issueId (could be null)
	 * @param theSectionName the section name (could be null)
	 * @param theYear the integer representation of the year
	 * @return an EPSScheduleMapping object whose schedule may be null if none is found
	 * @throws DfException
	 */
	public static EPSScheduleMapping getSchedule(IDfSession theSession,
			String thePubId, String theIssueId, String theSectionName, int theYear) throws DfException {
		EPSHolidaySchedule theSchedule = null;
		boolean isSectionSpecific = false;
		boolean isPubDefault = false;
		boolean isSystemDefault = false;
		boolean isIssueDefault = false;

		// first start with the section within the issue
		if (theSectionName != null && theIssueId != null) {
			String theQuery = createQuery(thePubId, theIssueId, theSectionName, theYear);
			theSchedule = getSchedule(theSession, theQuery);
		}
		// second, the issue
		if (theSchedule == null && theIssueId != null) {
			String theQuery = createQuery(thePubId, theIssueId, null, theYear);
			theSchedule = getSchedule(theSession, theQuery);
			if (theSchedule != null) {
				isIssueDefault = true;
			}
		}
		// third, the section within the publication
		if (theSchedule == null && theSectionName != null) {
			String theQuery = createQuery(thePubId, null, theSectionName, theYear);
			theSchedule = getSchedule(theSession, theQuery);
			if (theSchedule != null) {
				isSectionSpecific = true;
			}
		}
		// fourth, see if the pub Id is valid
		if (theSchedule == null && thePubId != null) {
			String theQuery = createQuery(thePubId, null, null, theYear);
			theSchedule = getSchedule(theSession, theQuery);
			if (theSchedule != null) {
				isPubDefault = true;
			} 
		}
		// finally, we only know about system default if this point is reached
		if (theSchedule == null) {
			// Reached with all three ids null for the system-wide row.
			String theQuery = createQuery(null, null, null, theYear);
			theSchedule = getSchedule(theSession, theQuery);
			// Set even when this query also finds nothing. A null schedule with isSystemDefault
			// true means no mapping exists at any level.
			isSystemDefault = true;
		}

		if (theSchedule != null) {
			// The read does not set a year from the row, so the requested year is applied here.
			theSchedule.setYear(theYear);
		}

		EPSScheduleMapping theMapping = new EPSScheduleMapping();
		theMapping.setYear(new Integer(theYear));
		theMapping.setPublicationId(thePubId);
		theMapping.setSectionName(theSectionName);
		theMapping.setIssueId(theIssueId);
		theMapping.setIsPubDefaultMapping(isPubDefault);
		theMapping.setIsSystemDefaultMapping(isSystemDefault);
		theMapping.setIsSectionMapping(isSectionSpecific);
		theMapping.setIsIssueDefaultMapping(isIssueDefault);
		theMapping.setSchedule(theSchedule);
		return theMapping;
	}

	/**
	 * private method that returns a schedule instance based on a DQL query string
	 * @param theSession the session to affect the query
	 * @param theQuery the query string for the schedule object
	 * @return an EPSHolidaySchedule instance (can be null)
	 * @throws DfException
	 */
	private static EPSHolidaySchedule getSchedule(IDfSession theSession, String theQuery) 
			throws DfException {
		EPSHolidaySchedule theSchedule = null;
		IDfCollection theResults = null;
		try {
			theResults = 
				DocbaseUtils.executeQuery(theSession, theQuery);
			// Only the first matching row is read. Any further rows for the same filter are
			// ignored, and no rows gives null.
			if (theResults.next()) {
				theSchedule = new EPSHolidaySchedule();
				int theValueCount = 
					theResults.getValueCount("eps_weekend_days");
				int i;
				List theWeekendDays = new ArrayList();
				for (i = 0; i < theValueCount; i++) {
					int theWeekendDay = theResults.getRepeatingInt(
						"eps_weekend_days", 
						i
					);
					theWeekendDays.add(new Integer(theWeekendDay));
				}
				theSchedule.setWeekendDays(theWeekendDays);
				// now do the same thing for the holidays
				theValueCount = 
					theResults.getValueCount("eps_holidays");
				List theHolidays = new ArrayList();
				for (i = 0; i < theValueCount; i++) {
					EPSScheduleDay theScheduleDay = new EPSScheduleDay();

					String theHoliday = theResults.getRepeatingString(
						"eps_holidays",
						i);
					String theDayStr;
					String theMonthStr;
					// A value without a comma gives -1 here, and substring then throws
					// StringIndexOutOfBoundsException, which is not caught.
					int theSeparatorIndex = theHoliday.indexOf(EPS_SCHEDULE_SEPARATOR);
					theDayStr = theHoliday.substring(0, theSeparatorIndex);
					theMonthStr = theHoliday.substring(theSeparatorIndex + 1);
					// These initial values never reach the schedule day. Both setters run only
					// after both parses succeed.
					int theDayInt = -1;
					int theMonthInt = -1;
					// If either part fails to parse, the entry is still added but with neither day
					// nor month set. The list stays the same length as the stored values, with a
					// blank entry in place of the unreadable one.
					try {
						theDayInt = Integer.parseInt(theDayStr);
						theMonthInt = Integer.parseInt(theMonthStr);
						theScheduleDay.setDayOfMonth(theDayInt);
						theScheduleDay.setMonthNumber(new Integer(theMonthInt));
					}
					catch (NumberFormatException theError) {
						// treat as a blank
					}
					theHolidays.add(theScheduleDay);   
				}
				theSchedule.setHolidays(theHolidays);  
				// now do the same thing for the work day override dates
				theValueCount = 
					theResults.getValueCount("eps_workday_overrides");
				List theWorkOverrideDays = new ArrayList();
				for (i = 0; i < theValueCount; i++) {
					EPSScheduleDay theScheduleDay = new EPSScheduleDay();

					String theWorkOverrideDay = theResults.getRepeatingString(
						"eps_workday_overrides",
						i);
					String theDayStr;
					String theMonthStr;
					// Same format and failure rules as the holiday values above.
					int theSeparatorIndex = theWorkOverrideDay.indexOf(EPS_SCHEDULE_SEPARATOR);
					theDayStr = theWorkOverrideDay.substring(0, theSeparatorIndex);
					theMonthStr = theWorkOverrideDay.substring(theSeparatorIndex + 1);
					int theDayInt = -1;
					int theMonthInt = -1;
					try {
						theDayInt = Integer.parseInt(theDayStr);
						theMonthInt = Integer.parseInt(theMonthStr);
						theScheduleDay.setDayOfMonth(theDayInt);
						theScheduleDay.setMonthNumber(new Integer(theMonthInt));
					}
					catch (NumberFormatException theError) {
						// treat as a blank
					}
					theWorkOverrideDays.add(theScheduleDay);   
				}
				theSchedule.setWorkdayOverrides(theWorkOverrideDays);  
			}
		}
		finally {
			if (theResults != null) {
				theResults.close();
			}
		}
		return theSchedule;
	}

	/**
	 * Private method that creates the select query, including its WHERE clause,
	 * for retrieving a schedule mapping.
	 * @param thePubId the publication id
	 * @param theIssueId the issue object Id
	 * @param theSectionName the section name
	 * @param theYear the year of the schedule
	 * @return the query string for retrieving the exact schedule mapping
	 */
	private static String createQuery(String thePubId, 
			String theIssueId, String theSectionName, 
			int theYear) {
		List theSelectAttrs = new ArrayList();
		// The repeating attributes are named explicitly next to "*".
		theSelectAttrs.add("*");
		theSelectAttrs.add("eps_weekend_days");
		theSelectAttrs.add("eps_holidays");
		theSelectAttrs.add("eps_workday_overrides");
		StringBuffer theWhereClause = new StringBuffer();

		theWhereClause.append(
			"eps_year"
		);
		// The result looks like "eps_year=1998 and " followed by the location filter.
		theWhereClause.append("=");
		theWhereClause.append(
			String.valueOf(theYear)
		);
		theWhereClause.append(" and ");
		theWhereClause.append(
			EPSMappingServiceUtils.createWhereClause(
				thePubId, theIssueId, theSectionName
			)
		);

		return DocbaseUtils.buildSelectDql(
			theSelectAttrs, EPSScheduleMapping.getObjectType(), 
			theWhereClause.toString(), null);
	}

	/**
	 * Test method.
	 * @param theArgs should not be other than test values
	 */
	public static void main(String[] theArgs) {
		// Runs set, get, remove, then get again. After the removal, the second get returns
		// whatever fallback level still has a schedule for that year.
		try {
			IDfSession theSession = EPSPublicationManager.login();
			testSets(theSession);
			testGets(theSession);
			testRemoves(theSession);
			testGets(theSession);
			System.out.println("Done");
		}
		catch (Exception theError) {
			System.out.println(theError);
		}
	}

	private static void testSets(IDfSession theSession) throws DfException {
		EPSScheduleMapping theMapping = new EPSScheduleMapping();
		String thePubId = "0b09f47c800003da";
		theMapping.setPublicationId(thePubId);
		Integer theYear = new Integer(1998);
		theMapping.setYear(theYear);
		EPSHolidaySchedule theHolidaySchedule = new EPSHolidaySchedule();
		theHolidaySchedule.setYear(1998);
		List theWeekendDays = new ArrayList();
		theWeekendDays.add(new Integer(1));
		theWeekendDays.add(new Integer(2));
		theHolidaySchedule.setWeekendDays(theWeekendDays);
		List theHolidays = new ArrayList();
		EPSScheduleDay theScheduleDay = new EPSScheduleDay();
		theScheduleDay.setDayOfMonth(23);
		theScheduleDay.setMonthNumber(new Integer(1));  // January
		theHolidays.add(theScheduleDay);
		theHolidaySchedule.setHolidays(theHolidays);
		List theWorkdayOverrides = new ArrayList();
		theScheduleDay = new EPSScheduleDay();
		theScheduleDay.setDayOfMonth(12);
		theScheduleDay.setMonthNumber(new Integer(10));
		theWorkdayOverrides.add(theScheduleDay);
		theHolidaySchedule.setWorkdayOverrides(theWorkdayOverrides); 
		theMapping.setSchedule(theHolidaySchedule);
		setMapping(theSession, theMapping);
	}

	private static void testRemoves(IDfSession theSession) throws DfException {
		String thePubId = "0b09f47c800003da";
		removeMapping(theSession, thePubId, null, null, 1998);
	}

	private static void testGets(IDfSession theSession) throws DfException {
		String thePubId = "0b09f47c800003da";
		int theYear = 1998;
		EPSScheduleMapping theMapping = getSchedule(theSession, thePubId, null, null, 1998);
		System.out.println("The Year " + theMapping.getYear());
		List theWeekends = theMapping.getSchedule().getWeekendDays();
		for (int i = 0; i < theWeekends.size(); i++){
			Integer theDay = (Integer) theWeekends.get(i);
			System.out.println("theDay:  " + theDay.intValue());
		}
		List theHolidays = theMapping.getSchedule().getHolidays();
		for (int i = 0; i < theHolidays.size(); i++){
			EPSScheduleDay theHoliday = (EPSScheduleDay) theHolidays.get(i);
			System.out.println("Holiday:  [ " + i + " ]" + " Day of Month: " + theHoliday.getDayOfMonth());
			// A holiday whose stored value did not parse has no month, so this line throws.
			System.out.println("Holiday:  [ " + i + " ]" + " Holiday Month: " + theHoliday.getMonthNumber().intValue());
		}
		List theWorkoverrideDays = theMapping.getSchedule().getWorkdayOverrides();
		for (int i = 0; i < theWorkoverrideDays.size(); i++){
			EPSScheduleDay theHoliday = (EPSScheduleDay) theWorkoverrideDays.get(i);
			System.out.println("theWorkoverrideDays:  [ " + i + " ]" + " Day of Month: " + theHoliday.getDayOfMonth());
			System.out.println("theWorkoverrideDays:  [ " + i + " ]" + " Holiday Month: " + theHoliday.getMonthNumber().intValue());
		}
		System.out.println(" DONE ");

	}

}
