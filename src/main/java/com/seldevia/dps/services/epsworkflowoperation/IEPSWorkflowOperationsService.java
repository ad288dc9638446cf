/*
 * Declares the service for workflow operations on components: starting a workflow from a template,
 * routing a component to a given state and user or to the next state, looking up templates,
 * activities and performers, and starting a task monitor.
 */
package com.seldevia.dps.services.epsworkflowoperation;

import com.seldevia.dps.busobjects.EPSActivity;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSWorkflowTemplate;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.uc.framework.components.services.IService;

import java.util.HashMap;

public interface IEPSWorkflowOperationsService extends IService
{
    /** service name */
    String SVC_ID = "EPSWorkflowOperationsService";

    public String initiateWorkflow(IDfSession theSession, EPSComponent theComponent,
                                    IDfId theTemplateId, String theTaskSubject, boolean checkValues) throws DfException;

    public String sendTo(IDfSession theSession, EPSComponent theComponent, String theNextState,
                        String theChoosedUser, boolean checkValues) throws DfException;

    public String sendToNext(IDfSession theSession, EPSComponent theComponent, boolean checkValues) throws DfException;

    public EPSWorkflowTemplate getWorkflowTemplate(IDfSession theSession, String theTemplateName) throws DfException;

    public EPSActivity getNextActivity(IDfSession theSession, EPSComponent theComponent) throws DfException;

    public String getPerformerGroupName(IDfSession theSession, EPSComponent theComponent, String theCurrentState) throws DfException;

    public HashMap getWorkflowListMap();

    public String getPerformers(IDfSession theSession, String theWorkflowId) throws DfException;

    /**
     * Takes the same values as the task monitor's constructor, apart from the repository object
     * and the timeout.
     */
    public void startWorkflowTaskMonitor(IDfSession theSession, EPSComponent theComponent, String theNextState, String thePerformer, boolean checkValues) throws DfException;

}
