/*
 * Polls a repository object on a worker thread until its workflow state and performer attributes
 * agree with what the workflow engine reports, or until a timeout. run() loops while holding this
 * monitor's own lock, calling checkStatePerformerValues once per interval, and that method sets
 * the shared stop and match flags. stopMonitoring, called from another thread, sets the volatile
 * stop flag, which the loop sees once its current wait ends. If the loop ends without a match,
 * updateStatePerformerValues copies the engine's state and performer onto both the object and the
 * component and saves the object.
 */
package com.seldevia.dps.services.epsworkflowoperation;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.servermethod.EPSWorkflowMethodUtils;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;

import java.util.List;

public class EPSWorkflowTaskMonitor implements Runnable
{
    /**
     * Volatile so a stopMonitoring call from another thread reaches the polling loop; the loop
     * also sets it itself on a timeout or a match.
     */
    private volatile boolean myStopTaskMonitoring = false;
    /**
     * Milliseconds, compared against the elapsed System.currentTimeMillis time since run started.
     */
    private long myTimeout;
    /**
     * Milliseconds passed to wait between polls.
     */
    private int myInterval = 2000;
    private IDfSession mySession = null;
    private String myNextState = null;
    private String myPerformer = null;
    private String myWorkflowId = null;
    private EPSComponent myComponent = null;
    /**
     * Stays false after a timeout or an external stop, which makes run write the engine's values
     * itself.
     */
    private boolean hasRightValues = false;
    /**
     * True selects the strict comparison against the engine's values; false selects the looser
     * attribute-only test.
     */
    private boolean myCheckValues = false;
    private IDfSysObject mySysObject = null;

    public EPSWorkflowTaskMonitor(IDfSession theSession, String theNextState, String thePerformer, EPSComponent theComponent, IDfSysObject theSysObject, long theTimeout, boolean checkValues)
    {
        mySession = theSession;
        myNextState = theNextState;
        myPerformer = thePerformer;
        myComponent = theComponent;
        myTimeout = theTimeout;
        myCheckValues = checkValues;
        // Read once here, and every poll queries the engine with this id.
        myWorkflowId = theComponent.getWorkflowId();
        mySysObject = theSysObject;
    }

    public void run() {
        // Taken before the lock is acquired, so time spent waiting for the lock counts toward the
        // timeout.
        long startTime = System.currentTimeMillis();
        // wait needs this object's monitor; calling it without the lock throws
        // IllegalMonitorStateException.
        synchronized (this)
        {
            int i = 0;
            while (!myStopTaskMonitoring)
            {
              try
                {
                    long currentTime = System.currentTimeMillis();
                    // The poll after the timeout still runs: with a 2000 ms interval and a 5000 ms
                    // timeout, checks run at about 0, 2, 4 and 6 s, and the 6 s check sets the
                    // flag but still polls once more before the loop exits.
                    if ((currentTime - startTime) > myTimeout)
                        myStopTaskMonitoring = true;
                    Log.logVerboseDebug(this, "running thread: " + Thread.currentThread().getName() + " times: " + (i++));
                    checkStatePerformerValues();
                    // Releases the lock while waiting; an early wake-up just brings the next poll
                    // forward.
                    wait(myInterval);
                }
                catch(Exception x)
                { }
             }
            // the expected values never showed up, so write them ourselves
            if (!hasRightValues){
                Log.logVerboseDebug(this, "Setting the new State and Performer ");
                // Reached after a timeout and after an external stopMonitoring call, since both
                // leave hasRightValues false.
                updateStatePerformerValues();
                Log.logVerboseDebug(this, "Done setting the new State and Performer ");
            }
            Log.logVerboseDebug(this, "Finishing Monitoring task, Thread: " + Thread.currentThread().getName());
        }
    }

    public void stopMonitoring()
    { myStopTaskMonitoring = true; }

    public boolean isMonitoring()
    { return !myStopTaskMonitoring; }

    private void checkStatePerformerValues()
    {
        List theAssignedValues = null;
        try
        {
            // Called before reading so each poll reads the attributes afresh rather than from the
            // previous poll.
            mySysObject.fetch(null);
            String theElementState = mySysObject.getString("eps_state_name");
            String theSetPerformer = mySysObject.getString("eps_route_to_owners");
            // A completed workflow counts as a match and ends polling without querying the engine,
            // so no update is written.
            if (theElementState != null && theElementState.endsWith("(Workflow Completed)"))
            {
                Log.logVerboseDebug(this,"theCurrentState: " + theElementState);
                myStopTaskMonitoring = true;
                hasRightValues = true;
                return;
            }

            // Positions used below: 0 is the performer, 1 the assigned performer, 2 the state. A
            // null list counts as a miss for this poll.
            theAssignedValues = EPSWorkflowMethodUtils.getAssignedStatePerformer(mySession, myWorkflowId);
            if (theAssignedValues != null)
            {
                if (myCheckValues)
                {
                    String thePerformer = (String)theAssignedValues.get(0);
                    String theAssignedPerformer = (String)theAssignedValues.get(1);
                    String theCurrentState = (String)theAssignedValues.get(2);
                    Log.logVerboseDebug(this,"thePerformer: " + thePerformer);
                    Log.logVerboseDebug(this,"theAssignedPerformer: " + theAssignedPerformer);
                    Log.logVerboseDebug(this,"theCurrentState: " + theCurrentState);

                    // A null expected performer never matches in strict mode.
                    boolean hasRightPerformer = (thePerformer != null && myPerformer != null && thePerformer.equals(myPerformer));

                    // When the object's owner attribute is set, it must also equal the assigned
                    // performers. A null attribute drops this part of the test.
                    if (theSetPerformer != null)
                       hasRightPerformer = hasRightPerformer && theAssignedPerformer.equals(theSetPerformer);

                    // With myNextState "Review" and an engine state of "Review", this is true; if
                    // the object's state attribute is "Draft", the next test makes it false.
                    boolean hasRightState = (theCurrentState != null && theCurrentState.equals(myNextState));

                    if (theElementState != null)
                        hasRightState = hasRightState && theCurrentState.equals(theElementState);

                    if (hasRightState == true && hasRightPerformer == true)
                    {
                        myStopTaskMonitoring = true;
                        hasRightValues = true;
                    }
                }
                else
                {
                    String thePerformer = mySysObject.getString("eps_route_to_owners");
                    // Loose mode ignores the engine's values apart from needing a non-null list:
                    // any state other than INITIAL (any case), plus any owner, counts as a match.
                    boolean isValidState = (theElementState != null && !theElementState.equalsIgnoreCase("INITIAL"));
                    boolean isValidPerformer = (thePerformer != null);

                    if (isValidState && isValidPerformer)
                    {
                        myStopTaskMonitoring = true;
                        hasRightValues = true;
                    }
                }
            }
        }
        catch (DfException e)
        {
            // A failed poll is only logged, and polling continues until a match, a stop or the
            // timeout.
            Log.logError("EPSWorkflowTaskMonitor", e.getMessage());
        }
    }

    /**
     * Queries the engine again instead of reusing the last poll, then writes the assigned state
     * and performer to both the object and the component.
     */
    private void updateStatePerformerValues()
    {
        List theAssignedValues = null;
        try
        {
            if (mySysObject != null)
            {
                mySysObject.fetch(null);
                theAssignedValues = EPSWorkflowMethodUtils.getAssignedStatePerformer(mySession, myWorkflowId);
                if (theAssignedValues != null)
                {
                    String thePerformer = (String)theAssignedValues.get(0);
                    String theAssignedPerformer = (String)theAssignedValues.get(1);
                    String theNewState = (String)theAssignedValues.get(2);

                    Log.logVerboseDebug(this,"Setting new State: " + theNewState);
                    Log.logVerboseDebug(this,"Setting new performer: " + theAssignedPerformer);

                    if (theAssignedPerformer != null)
                    {
                        // The OS name of the user is written when the lookup returns a user;
                        // otherwise the assigned name is written as it is.
                        IDfUser theUser = mySession.getUser(theAssignedPerformer);
                        if (theUser != null)
                        {theAssignedPerformer = theUser.getUserOSName();}
                    }

                    mySysObject.setString("eps_route_to_owners", theAssignedPerformer);
                    mySysObject.setString("eps_state_name", theNewState);
                    myComponent.setAuthor(theAssignedPerformer);
                    myComponent.setStatus(theNewState);

                    // A checked-out object is saved with saveLock; any other object is saved with
                    // save.
                    if (mySysObject.isCheckedOut())
                    {mySysObject.saveLock();}
                    else
                    {mySysObject.save();}
                }
            }
            else
            {
                Log.logError("EPSWorkflowTaskMonitor", " Null SysObject for given EPSComponent: "+ myComponent.getName() );
            }
        }
        catch (DfException theError)
        {
            Log.logError("EPSWorkflowTaskMonitor", theError.getMessage());
        }
    }
}
