package com.seldevia.dps.services.epsworkflowoperation;

import com.seldevia.TestDocbase;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSIssue;
import com.seldevia.dps.busobjects.EPSPerformer;
import com.seldevia.dps.busobjects.EPSPublication;
import com.seldevia.dps.busobjects.EPSSection;
import com.seldevia.dps.busobjects.EPSState;
import com.seldevia.dps.busobjects.EPSUser;
import com.seldevia.dps.publicationconfig.EPSPerformerTypeMapping;
import com.seldevia.dps.publicationconfig.EPSPerformerTypeMappingService;
import com.seldevia.dps.publicationconfig.EPSWorkflowMapping;
import com.seldevia.dps.publicationconfig.EPSWorkflowMappingService;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.dps.services.DPSStateService;
import com.seldevia.dps.services.EPSPerformerTypeService;
import com.seldevia.dps.services.epsworkflowtemplate.WorkflowTemplates;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.uc.impl.components.services.kernel.Kernel;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A publication set up for the workflow jobs, as its administrator (the docbase owner) sets it
 * up: publication Daily, issue Monday, section News; states Draft, Edit and Approve; performer
 * types Writer (Alice), Editor (Bob, who may revert) and Approver (Carol), mapped for the
 * publication; the template News (Draft, Edit, Approve) mapped to the Articles it creates.
 */
public class WorkflowFixture {

	/** The performer permission of each state (6 is write). */
	public static final int PERMIT = 6;

	public IDfSession myOwner;

	public String myPubId;

	public String myIssueId;

	public String mySectionId;

	public String myTemplateId;

	public IEPSWorkflowOperationsService myOperations;

	public WorkflowFixture() throws Exception {
		myOwner = TestDocbase.open();
		SessionManagerHttpBinding.bind(myOwner);
		EPSPublication thePub = new EPSPublication();
		thePub.setName("Daily");
		myPubId = EPSPublicationManager.savePublication(myOwner, thePub).getId();
		EPSIssue theIssue = new EPSIssue();
		theIssue.setName("Monday");
		theIssue.setPublicationId(myPubId);
		myIssueId = EPSPublicationManager.createIssue(myOwner, theIssue).getId();
		EPSSection theSection = new EPSSection();
		theSection.setName("News");
		theSection.setPublicationId(myPubId);
		theSection.setIssueId(myIssueId);
		mySectionId = EPSPublicationManager.createSection(myOwner, theSection).getId();

		String[][] theActivities = { { "Draft", "Writer", "Alice Archer" }, { "Edit", "Editor", "Bob Baker" },
				{ "Approve", "Approver", "Carol Cook" } };
		for (int i = 0; i < theActivities.length; i++) {
			EPSState theState = new EPSState();
			theState.setName(theActivities[i][0]);
			theState.setPerformerPermission(PERMIT);
			DPSStateService.addState(myOwner, theState);
			EPSPerformerTypeService.addPerformerType(myOwner, theActivities[i][1]);
			mapPerformer(theActivities[i][1], theActivities[i][2], i == 1);
		}
		myTemplateId = WorkflowTemplates.install(myOwner, WorkflowTemplates.newTemplate("News", theActivities));
		EPSWorkflowMapping theMapping = new EPSWorkflowMapping();
		theMapping.setPublicationId(myPubId);
		theMapping.setComponentType("Article");
		theMapping.setDPSAction("create");
		theMapping.setWorkflowId(myTemplateId);
		theMapping.setIsPubDefaultMapping(true);
		EPSWorkflowMappingService.setMapping(myOwner, theMapping);
		myOperations = (IEPSWorkflowOperationsService) Kernel.getService("EPSWorkflowOperationsService");
	}

	private void mapPerformer(String theType, String theUser, boolean canRevert) throws Exception {
		EPSUser theEPSUser = new EPSUser();
		theEPSUser.setDisplayName(theUser);
		List theUsers = new ArrayList();
		theUsers.add(theEPSUser);
		EPSPerformer thePerformer = new EPSPerformer();
		thePerformer.setUsers(theUsers);
		thePerformer.setGroups(new ArrayList());
		thePerformer.setPerformerCanOverrideNextStatus(canRevert);
		EPSPerformerTypeMapping theMapping = new EPSPerformerTypeMapping();
		theMapping.setPublicationId(myPubId);
		theMapping.setIsPubDefaultMapping(true);
		theMapping.setPerformerTypeName(theType);
		theMapping.setPerformer(thePerformer);
		EPSPerformerTypeMappingService.setMapping(myOwner, theMapping);
	}

	/** A user of the docbase, by OS name. */
	public IDfSession login(String theUser) throws Exception {
		return TestDocbase.login(myOwner.getDocbaseName(), theUser);
	}

	/** A new Article of the section with a content file, saved by a user. */
	public EPSComponent newArticle(IDfSession theSession, String theName) throws Exception {
		File theFile = File.createTempFile("article", ".xml");
		theFile.deleteOnExit();
		FileWriter theWriter = new FileWriter(theFile);
		theWriter.write("<article>" + theName + "</article>");
		theWriter.close();
		EPSComponent theComponent = new EPSComponent();
		theComponent.setName(theName);
		setSection(theComponent);
		theComponent.setContentFile(theFile);
		return EPSPublicationManager.saveComponent(theSession, theComponent, false, "new");
	}

	/** Places a component in the fixture's section, as an Article being created. */
	public void setSection(EPSComponent theComponent) {
		theComponent.setPublicationId(myPubId);
		theComponent.setIssueId(myIssueId);
		theComponent.setSectionId(mySectionId);
		theComponent.setComponentType("Article");
		theComponent.setCreationAction("create");
	}

	/** The component as stored now. */
	public EPSComponent reload(EPSComponent theComponent) throws Exception {
		return EPSPublicationManager.getComponent(myOwner, theComponent.getId());
	}
}
