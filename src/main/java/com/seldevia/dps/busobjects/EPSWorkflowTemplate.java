/*
 * Models a workflow template whose activity list is loaded lazily through the workflow operations
 * service and can be deep-copied. getActivities fills the cache via loadActivities, which borrows
 * a session, asks the service for the template with this id and keeps that template's activities.
 * clone copies the activities and rewires their default-next and other-available links to the
 * copies, matching them by activity name. isValidTemplate reads a process from the repository and
 * checks it for an activity named StartupActivity, independent of the cached list.
 */
package com.seldevia.dps.busobjects;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.dps.services.epsworkflowoperation.IEPSWorkflowOperationsService;
import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.uc.impl.components.services.kernel.Kernel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EPSWorkflowTemplate extends EPSPersistentObject implements Cloneable
{

    /**
     * Null until loaded or set. A load that returns null leaves it null, so the next getActivities
     * call loads again.
     */
    List myActivities;
    

    /**
     * Returns the list of activities, loading it on first use
     * @return list of activities
     */
    public List getActivities() throws DfException
    {
        if (myActivities == null)
        {
            myActivities  = loadActivities();
        }
        return myActivities;
    }

	/**
	 * Returns a flag if the template is valid.
	 * The valid template must contain an activity named StartupActivity.
	 */
	public boolean isValidTemplate(IDfSession theSession, String theProcessId )
	{
	    boolean isValidTemplate = false;
        try 
        {
		    Log.logInform("EPSWorkflowTemplate" , "isValidTemplate()");
            //get whole process information
            IDfProcess theProcess = (IDfProcess)theSession.getObject(new DfId(theProcessId));
            
            // loop through all activities
            // find the one with StartupActivity name
            int theActivityCount = theProcess.getActivityCount();
            // Stops at the first activity definition whose object name is exactly StartupActivity;
            // definitions that resolve to null are skipped.
            for (int i = 0; i < theActivityCount; i++)
            {
               IDfId theActivityId = theProcess.getActivityDefId(i);
                IDfActivity theActivity = (IDfActivity)theSession.getObject(theActivityId);
                if (theActivity != null)
                {
                    String theActivityName = theActivity.getObjectName();
                    if (theActivityName.equals("StartupActivity"))
                       {
           					isValidTemplate = true;
           					break;

                       }
                }
            }

		    Log.logInform("EPSWorkflowTemplate" , "isValidTemplate() Done");
            
        }
        catch (Exception theError)
        {
        	// Any exception while reading the process or its activities is logged, and the method
        	// returns false instead of throwing.
        	String errorMessage = "Exception while getting states for workflow tempate: "+ getName() + " Error Message" + theError.getMessage();
        	Log.logError("EPSWorkflowTemplate" , errorMessage);
		    isValidTemplate = false;
        }
	    
	    
	    
	    
	    
		return isValidTemplate;
	}
    
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone is shallow, so without the steps below the copy would share the activity
        // list and the activity objects.
        EPSWorkflowTemplate theNewWorkflowTemplate = (EPSWorkflowTemplate)super.clone();
        
        // Only an already loaded list is copied. An unloaded template stays unloaded in the copy,
        // which will load on its own.
        if (myActivities != null)
        {
            try
            {
                List theDPSActivities = getActivities(); 
                List theNewEPSActivities = new ArrayList();
                HashMap theNewEPSActivitiesMap = new HashMap();
                // First pass: clone every activity and index the clones by name. With duplicate
                // names, the later clone wins in the map.
                for (int i = 0; i < theDPSActivities.size(); i++) 
                {
                    EPSActivity theActivity = (EPSActivity)theDPSActivities.get(i);
                    EPSActivity theNewActivity = (EPSActivity)theActivity.clone();
                    theNewEPSActivities.add(theNewActivity);
                    theNewEPSActivitiesMap.put(theNewActivity.getActivityName(), theNewActivity);
                }
                
                // Relies on both lists sharing indices, since the clones were added in source
                // order. Each default-next link is pointed at the clone with the same name.
                // Example: if A defaults to B, the clone of A is set to default to the clone of B.
                for (int i = 0; i < theNewEPSActivities.size(); i++) 
                {
                    EPSActivity theNewActivity =(EPSActivity)theNewEPSActivities.get(i);
                    EPSActivity theOldActivity =(EPSActivity)theDPSActivities.get(i);
                    
                    EPSActivity theDefaultActivity = theOldActivity.getDefaultNextActivity(); 
                    if (theDefaultActivity != null)
                    {
                        if (theNewEPSActivitiesMap.containsKey(theDefaultActivity.getActivityName()))
                        {
                            EPSActivity theNewDefaultActivity = (EPSActivity)theNewEPSActivitiesMap.get(theDefaultActivity.getActivityName());
                            theNewActivity.setDefaultNextActivity(theNewDefaultActivity);
                        }
                    }
                }

                // Rebuilds each other-available list from clones and leaves out entries whose
                // names have no clone. A null source list leaves the clone's list as its own clone
                // produced it.
                for (int k = 0; k < theNewEPSActivities.size(); k++) 
                {
                    EPSActivity theNewActivity =(EPSActivity)theNewEPSActivities.get(k);
                    EPSActivity theOldActivity =(EPSActivity)theDPSActivities.get(k);
                    
                    List theOtherOldActivities = theOldActivity.getOtherAvailableActivities();
                    if (theOtherOldActivities != null)
                    {
                        List theOtherNewActivities = new ArrayList();
                        for (int i = 0; i < theOtherOldActivities.size(); i++) 
                        {
                            EPSActivity theOtherActivity = (EPSActivity)theOtherOldActivities.get(i);
                            if (theNewEPSActivitiesMap.containsKey(theOtherActivity.getActivityName()))
                            {
                                EPSActivity theNewOtherActivity = (EPSActivity)theNewEPSActivitiesMap.get(theOtherActivity.getActivityName());
                                theOtherNewActivities.add(theNewOtherActivity);
                            }
                        }
                        theNewActivity.setOtherAvailableActivities(theOtherNewActivities);                        
                    }
                    
                }
                
                
                theNewWorkflowTemplate.setActivities(theNewEPSActivities);
            }
            catch(DfException theError)
            {
                Log.logError("Exception occured in clone object, Reason: " + theError.getMessage());
                // A repository error abandons the whole copy and returns null rather than a
                // partial template.
                return null;
            }
        }
        
        return theNewWorkflowTemplate;
    }

    
    
    
    
    private List loadActivities() throws DfException
    {
        List theActivities = null;

        // Unlike the publication loaders, this one does not catch DfException. The finally block
        // still releases the session, and the error reaches the caller of getActivities.
        IDfSession theSession = getSession();
        try 
        {
            String theId = getId();
            if (theId != null && theSession != null)
            {
                // The service is looked up by name on each load. It returns a separate template
                // instance, whose getActivities supplies the list cached here.
                IEPSWorkflowOperationsService theWorkflowOperationsService = (IEPSWorkflowOperationsService)Kernel.getService("EPSWorkflowOperationsService");
                EPSWorkflowTemplate theWorkflowTemplate = theWorkflowOperationsService.getWorkflowTemplate(theSession, theId);

                theActivities = theWorkflowTemplate.getActivities();
            }
        }
        finally 
        {
            if (theSession != null)
            {
                releaseSession(theSession);
            }
        }

        return theActivities;
    }


	
	
	public void setActivities(List theActivities)
	{
		myActivities = theActivities;
	}


	/**
	 * Creates string representation of EPSWorkflow
	 */
	public String toString()
	{
		// Formats as Workflow ( name, id ), matching the style of the user and group toString
		// methods.
		StringBuffer theString = new StringBuffer();
		theString.append("Workflow ( ");
		theString.append(getName());
		theString.append(", ");
		theString.append(getId());
		theString.append(" )");

		return theString.toString();
	}
}
