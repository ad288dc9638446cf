/*
 * Declares the service that installs a workflow template into the repository reached through the
 * given session.
 */
package com.seldevia.dps.services.epsworkflowtemplate;

import com.seldevia.dps.busobjects.EPSWorkflowTemplate;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.framework.components.services.IService;

public interface IEPSWorkflowTemplateService extends IService
{
    /** service name */
    String SVC_ID = "EPSWorkflowTemplateService";

    public void installWorkflowTemplate(IDfSession theSession,
                                   EPSWorkflowTemplate theTemplate)
                            throws DfException;
}
