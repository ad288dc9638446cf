/*
 * Builds a WorkflowFixture before each test and maps durations 2 to 5 and the color blue for four
 * activities of Articles. The first test reads the planned workflow template of a new Article.
 * Only the template's three states appear, each with its mapped duration and color; an Editor
 * permission applies only where it was mapped. The second test makes today's weekday the section's
 * only working day for two years and moves three Articles to different states. It checks how the
 * report plans start and end dates on those working days. After each test the session binding is
 * cleared, so the next fixture starts unbound.
 */
package com.seldevia.dps.services.epsstatetransition;

import com.seldevia.dps.busobjects.EPSActivity;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSHolidaySchedule;
import com.seldevia.dps.busobjects.EPSPermission;
import com.seldevia.dps.busobjects.EPSTransitionElementDetail;
import com.seldevia.dps.busobjects.EPSTransitionReport;
import com.seldevia.dps.publicationconfig.EPSActivityMapping;
import com.seldevia.dps.publicationconfig.EPSActivityMappingService;
import com.seldevia.dps.publicationconfig.EPSActivityPermissionMapping;
import com.seldevia.dps.publicationconfig.EPSActivityPermissionMappingService;
import com.seldevia.dps.publicationconfig.EPSScheduleMapping;
import com.seldevia.dps.publicationconfig.EPSScheduleMappingService;
import com.seldevia.dps.services.epsworkflowoperation.WorkflowFixture;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.uc.impl.components.services.kernel.Kernel;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Jobs E4 and E5 on Articles in the workflow: the planned template with the publication's
 * durations and permissions, and the report of each state's Articles, planned on the working
 * days of the section's holiday schedule.
 */
class EPSStateTransitionWorkflowTest {

	private WorkflowFixture myFixture;

	/**
	 * Looked up from the Kernel for each test, next to a freshly built fixture.
	 */
	private IEPSStateTransitionService myService;

	@BeforeEach
	void mapDurations() throws Exception {
		myFixture = new WorkflowFixture();
		myService = (IEPSStateTransitionService) Kernel.getService("EPSStateTransitionService");
		// Print is mapped here but is not in the fixture's News template, so it must not appear in
		// a planned template.
		String[] theStates = { "Draft", "Edit", "Approve", "Print" };
		for (int i = 0; i < theStates.length; i++) {
			EPSActivity theActivity = new EPSActivity();
			theActivity.setActivityName(theStates[i]);
			theActivity.setColor("blue");
			// The durations are 2, 3, 4 and 5 for Draft, Edit, Approve and Print.
			theActivity.setExpectedDuration(i + 2);
			EPSActivityMapping theMapping = new EPSActivityMapping();
			theMapping.setPublicationId(myFixture.myPubId);
			theMapping.setComponentType("Article");
			theMapping.setDPSAction("create");
			theMapping.setActivity(theActivity);
			EPSActivityMappingService.setMapping(myFixture.myOwner, theMapping);
		}
	}

	@AfterEach
	void signOut() throws Exception {
		// Clears the session the fixture bound, so later tests do not run under the owner's
		// session.
		SessionManagerHttpBinding.bind(null);
	}

	@Test
	void thePlannedTemplateTakesThePublicationMappings() throws Exception {
		EPSPermission thePermission = new EPSPermission();
		thePermission.setPerformer("Editor");
		// Permission 3 is mapped for Editor only on Approve.
		thePermission.setPermission(3);
		EPSActivityPermissionMapping theMapping = new EPSActivityPermissionMapping();
		theMapping.setPublicationId(myFixture.myPubId);
		theMapping.setComponentType("Article");
		theMapping.setDPSAction("create");
		theMapping.setActivityName("Approve");
		theMapping.setPermission(thePermission);
		EPSActivityPermissionMappingService.setMapping(myFixture.myOwner, theMapping);
		// Creating the Article through the fixture starts the News workflow through the
		// publication's default mapping.
		EPSComponent theArticle = myFixture.newArticle(myFixture.login("alice"), "Storm");

		List theActivities = myService.getPlannedWorkflowTemplate(myFixture.myOwner, theArticle.getId())
				.getActivities();
		// The planned template holds three activities, not four, because Print is not in the
		// template.
		assertEquals(3, theActivities.size());
		for (int i = 0; i < theActivities.size(); i++) {
			EPSActivity theActivity = (EPSActivity) theActivities.get(i);
			assertEquals(i + 2, theActivity.getExpectedDuration());
			assertEquals("blue", theActivity.getColor());
			// Index 2 is Approve, the only activity with a permission mapping; the others report
			// -1 for Editor.
			assertEquals(i == 2 ? 3 : -1, theActivity.getPermissions().getPermission("Editor"));
		}
	}

	@Test
	void theReportPlansOnTheSectionsWorkingDays() throws Exception {
		// only today's weekday is a working day in the section, this year and the next
		Calendar theToday = Calendar.getInstance();
		// Schedules are set for this year and the next, so planned dates up to 28 days ahead still
		// find a schedule if they fall in January.
		for (int theYear = theToday.get(Calendar.YEAR); theYear <= theToday.get(Calendar.YEAR) + 1; theYear++) {
			List theWeekend = new ArrayList();
			for (int theDay = Calendar.SUNDAY; theDay <= Calendar.SATURDAY; theDay++) {
				// Every weekday except today's is marked as a weekend day, so working days fall
				// exactly 7 days apart.
				if (theDay != theToday.get(Calendar.DAY_OF_WEEK)) {
					theWeekend.add(new Integer(theDay));
				}
			}
			EPSHolidaySchedule theSchedule = new EPSHolidaySchedule();
			theSchedule.setYear(theYear);
			theSchedule.setWeekendDays(theWeekend);
			EPSScheduleMapping theMapping = new EPSScheduleMapping();
			theMapping.setPublicationId(myFixture.myPubId);
			theMapping.setIssueId(myFixture.myIssueId);
			theMapping.setSectionName("News");
			theMapping.setSchedule(theSchedule);
			EPSScheduleMappingService.setMapping(myFixture.myOwner, theMapping);
		}
		IDfSession theAlice = myFixture.login("alice");
		EPSComponent theStorm = myFixture.newArticle(theAlice, "Storm");
		EPSComponent theFlood = myFixture.newArticle(theAlice, "Flood");
		// Drought gets no sendToNext, so it stays in INITIAL and is left out of the report.
		myFixture.newArticle(theAlice, "Drought");
		myFixture.myOperations.sendToNext(theAlice, myFixture.reload(theStorm), false);
		myFixture.myOperations.sendToNext(theAlice, myFixture.reload(theFlood), false);
		// Storm ends in Draft after one send, and Flood ends in Edit after two.
		myFixture.myOperations.sendToNext(theAlice, myFixture.reload(theFlood), false);

		EPSTransitionReport theReport = myService.getStateTransitionReport(myFixture.myOwner, myFixture.myPubId,
				myFixture.myIssueId, myFixture.mySectionId, "Article");
		// The report has two states with Articles: Draft and Edit.
		assertEquals(2, theReport.getTotalElements().size());
		// No Article is late, since every planned date lies today or later.
		assertTrue(theReport.getLateElements().isEmpty());
		EPSTransitionElementDetail theDraft = only(theReport, "Draft");
		assertEquals("Storm", theDraft.getElementName());
		assertEquals(2, theDraft.getPlannedDuration());
		assertDay(theToday, 0, theDraft.getPlannedStartDate());
		// Draft needs 2 working days from today; with working days at +0, +7 and +14, it ends at
		// +7.
		assertDay(theToday, 7, theDraft.getPlannedEndDate());
		EPSTransitionElementDetail theEdit = only(theReport, "Edit");
		assertEquals("Flood", theEdit.getElementName());
		assertEquals(3, theEdit.getPlannedDuration());
		// Edit starts the day after Draft's planned end, +8, even though that is not a working
		// day. Its 3 working days are +14, +21 and +28, so it ends at +28.
		assertDay(theToday, 8, theEdit.getPlannedStartDate());
		assertDay(theToday, 28, theEdit.getPlannedEndDate());
		// Flood entered Edit today, and a same-day stay counts as 1.
		assertEquals(1, theEdit.getActualDuration());
	}

	private static EPSTransitionElementDetail only(EPSTransitionReport theReport, String theState) {
		// getTotalElements is a map from state name to the list of that state's element details.
		List theElements = (List) theReport.getTotalElements().get(theState);
		assertEquals(1, theElements.size());
		return (EPSTransitionElementDetail) theElements.get(0);
	}

	private static void assertDay(Calendar theToday, int theDays, IDfTime theTime) {
		// The clone keeps theToday unchanged across calls.
		Calendar theDay = (Calendar) theToday.clone();
		theDay.add(Calendar.DATE, theDays);
		// Calendar months start at 0, hence the +1; the dates are compared as year-month-day text,
		// so the time of day is ignored.
		assertEquals(theDay.get(Calendar.YEAR) + "-" + (theDay.get(Calendar.MONTH) + 1) + "-"
				+ theDay.get(Calendar.DATE), theTime.getYear() + "-" + theTime.getMonth() + "-" + theTime.getDay());
	}
}
