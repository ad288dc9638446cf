/*
 * Installs workflow templates built by WorkflowTemplates.newTemplate into a session from
 * TestDocbase.open. It then reads them back through DocbaseConfig and through the operations
 * service that Kernel gives under "EPSWorkflowOperationsService". describe turns the loaded
 * activities into one line of text, which is compared with an expected string. The cases are a
 * first install, a reinstall under the old id that gets a new id and carries a mapping along, a
 * chain the install must refuse, shared and cyclic default links that must load or fail within
 * five seconds, and a stored state name edited and read twice.
 */
package com.seldevia.dps.services.epsworkflowtemplate;

import com.seldevia.TestDocbase;
import com.seldevia.docbase.configuration.DocbaseConfig;
import com.seldevia.bpm.rtutil.ActivityDefinition;
import com.seldevia.dps.busobjects.EPSActivity;
import com.seldevia.dps.busobjects.EPSWorkflowTemplate;
import com.seldevia.dps.publicationconfig.EPSWorkflowMapping;
import com.seldevia.dps.publicationconfig.EPSWorkflowMappingService;
import com.seldevia.dps.services.epsworkflowoperation.IEPSWorkflowOperationsService;
import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.components.services.kernel.Kernel;

import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job G1 (install or update a workflow template as a process) and its reading back (D8, D9, E10).
 */
class EPSWorkflowTemplateServiceTest {

	/**
	 * Each row is {activity name, performer type}. newTemplate links the rows in this order, so
	 * the default chain is Draft, Edit, Approve, and Approve has no default next.
	 */
	private static final String[][] ourActivities = { { "Draft", "Writer" }, { "Edit", "Editor" },
			{ "Approve", "Approver" } };

	@Test
	void installedTemplateReadsBackAsItsActivityChain() throws Exception {
		IDfSession theSession = TestDocbase.open();
		// The helper gives the id of the first listed template named "News", looked up after the
		// install, not an id returned by the service.
		String theId = WorkflowTemplates.install(theSession, WorkflowTemplates.newTemplate("News", ourActivities));

		assertEquals(1, DocbaseConfig.getWorkflows(theSession).size());
		assertEquals("News", DocbaseConfig.getWorkflow(theSession, theId).getName());
		IEPSWorkflowOperationsService theOperations = (IEPSWorkflowOperationsService) Kernel
				.getService("EPSWorkflowOperationsService");
		List theActivities = theOperations.getWorkflowTemplate(theSession, theId).getActivities();
		// The expected alternates are the other activities without the default next. Draft has
		// Edit and Approve besides itself, and Edit is its default next, so only [Approve]
		// remains. Approve has no default next, so both others stay.
		assertEquals("[Draft(Writer) -> Edit alt [Approve], Edit(Editor) -> Approve alt [Draft], "
				+ "Approve(Approver) -> null alt [Draft, Edit]]", describe(theActivities));
	}

	@Test
	void reinstallingMakesANewVersionAndMovesTheMappings() throws Exception {
		IDfSession theSession = TestDocbase.open();
		String theOldId = WorkflowTemplates.install(theSession, WorkflowTemplates.newTemplate("News",
				ourActivities));
		EPSWorkflowMapping theMapping = new EPSWorkflowMapping();
		theMapping.setComponentType("Article");
		theMapping.setDPSAction("create");
		theMapping.setWorkflowId(theOldId);
		EPSWorkflowMappingService.setMapping(theSession, theMapping);
		EPSWorkflowTemplate theTemplate = WorkflowTemplates.newTemplate("News", new String[][] {
				{ "Draft", "Writer" }, { "Approve", "Chief" } });
		theTemplate.setId(theOldId);
		String theNewId = WorkflowTemplates.install(theSession, theTemplate);

		assertNotEquals(theOldId, theNewId);
		assertEquals(1, DocbaseConfig.getWorkflows(theSession).size());
		// With the old id set, install updates that template, and the update is expected to get a
		// new id while keeping one listed template. The mapping saved against the old id must now
		// give the new id.
		assertEquals(theNewId, EPSWorkflowMappingService.getWorkflow(theSession, null, null, null, "Article",
				"create").getWorkflowId());
		IEPSWorkflowOperationsService theOperations = (IEPSWorkflowOperationsService) Kernel
				.getService("EPSWorkflowOperationsService");
		// Draft's only other activity is its default next, so its alternates read back as null
		// rather than an empty list.
		assertEquals("[Draft(Writer) -> Approve alt null, Approve(Chief) -> null alt [Draft]]",
				describe(theOperations.getWorkflowTemplate(theSession, theNewId).getActivities()));
	}

	@Test
	void aBrokenChainInstallsNothing() throws Exception {
		IDfSession theSession = TestDocbase.open();
		EPSWorkflowTemplate theTemplate = WorkflowTemplates.newTemplate("News", ourActivities);
		((EPSActivity) theTemplate.getActivities().get(0)).setDefaultNextActivity(null);

		// With Draft's default next cleared, Draft leads nowhere though Edit and Approve come
		// after it. The install must throw DfException and list no template at all.
		assertThrows(DfException.class, () -> WorkflowTemplates.install(theSession, theTemplate));
		assertTrue(DocbaseConfig.getWorkflows(theSession).isEmpty());
	}

	@Test
	void activitiesSharingADefaultNextAllLoad() throws Exception {
		IDfSession theSession = TestDocbase.open();
		EPSWorkflowTemplate theTemplate = WorkflowTemplates.newTemplate("News", ourActivities);
		List theActivities = theTemplate.getActivities();
		((EPSActivity) theActivities.get(0)).setDefaultNextActivity((EPSActivity) theActivities.get(2));
		String theId = WorkflowTemplates.install(theSession, theTemplate);
		IEPSWorkflowOperationsService theOperations = (IEPSWorkflowOperationsService) Kernel
				.getService("EPSWorkflowOperationsService");
		// The preemptive timeout makes a load that keeps walking the shared Approve fail after
		// five seconds instead of hanging the run.
		List theLoaded = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> theOperations
				.getWorkflowTemplate(theSession, theId).getActivities());
		assertEquals(3, theLoaded.size());
		assertEquals("Approve", ((EPSActivity) theLoaded.get(2)).getActivityName());

		// In this second template Edit's default next points back to Draft, giving the cycle
		// Draft, Edit, Draft, which the install still accepts.
		theTemplate = WorkflowTemplates.newTemplate("Loop", ourActivities);
		((EPSActivity) theTemplate.getActivities().get(1)).setDefaultNextActivity((EPSActivity) theTemplate
				.getActivities().get(0));
		String theLoopId = WorkflowTemplates.install(theSession, theTemplate);
		// Loading the cyclic template must end in DfException within five seconds, not loop.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(DfException.class,
				() -> theOperations.getWorkflowTemplate(theSession, theLoopId)));
	}

	@Test
	void aStateUnknownToTheStateServiceKeepsItsNameWhenCached() throws Exception {
		IDfSession theSession = TestDocbase.open();
		String theId = WorkflowTemplates.install(theSession, WorkflowTemplates.newTemplate("News", ourActivities));
		IDfActivity theAuto = (IDfActivity) theSession.getObjectByQualification(
				"dm_activity where object_name = 'autoEdit'");
		ActivityDefinition theDefinition = new ActivityDefinition();
		theDefinition.load(theAuto.getContent());
		// Parameter 0 of the stored definition for Edit carries the state name the load reports.
		// Here it becomes Review, which differs from the activity name.
		theDefinition.setParameterValue(0, "Review");
		theAuto.setContent(theDefinition.save());
		theAuto.save();
		IEPSWorkflowOperationsService theOperations = (IEPSWorkflowOperationsService) Kernel
				.getService("EPSWorkflowOperationsService");
		// Two loads of the same id, so a repeated load is checked as well as the first. describe
		// is not used because it asserts that state and activity names match.
		for (int i = 0; i < 2; i++) {
			EPSActivity theEdit = (EPSActivity) theOperations.getWorkflowTemplate(theSession, theId)
					.getActivities().get(1);
			assertEquals("Review", theEdit.getState().getName());
		}
	}

	/** Each activity as "name(performer type) -> default next alt [alternates]", state = name. */
	private static String describe(List theActivities) {
		// Builds for example "[Draft(Writer) -> Edit alt [Approve], ...]". A missing default next
		// or alternate list prints as "null", since StringBuffer.append writes a null as that
		// text.
		StringBuffer theText = new StringBuffer("[");
		for (int i = 0; i < theActivities.size(); i++) {
			EPSActivity theActivity = (EPSActivity) theActivities.get(i);
			assertEquals(theActivity.getActivityName(), theActivity.getState().getName());
			theText.append(i > 0 ? ", " : "").append(theActivity.getActivityName()).append("(")
					.append(theActivity.getPerformerType()).append(") -> ");
			theText.append(theActivity.getDefaultNextActivity() == null ? null : theActivity
					.getDefaultNextActivity().getActivityName());
			List theOthers = theActivity.getOtherAvailableActivities();
			theText.append(" alt ").append(theOthers == null ? null : names(theOthers));
		}
		return theText.append("]").toString();
	}

	/**
	 * Sorts the names in natural String order, so the expected text does not depend on the order
	 * the service gives alternates in. The given list is left unchanged.
	 */
	private static List names(List theActivities) {
		List theNames = new java.util.ArrayList();
		for (int i = 0; i < theActivities.size(); i++) {
			theNames.add(((EPSActivity) theActivities.get(i)).getActivityName());
		}
		java.util.Collections.sort(theNames);
		return theNames;
	}
}
