package com.seldevia.dps.busobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity in a flow: its name, performer type and activity type, plus the next activities.
 * Status, color, permissions, PDF flag and duration all live in the EPSState it holds.
 */
public class EPSActivity implements Cloneable {

    private String myActivityName;
    private String myPerformerType;
    /**
     * Never null, because setState ignores null, so the state-backed accessors below never meet a
     * null state.
     */
    private EPSState myState = new EPSState();
    private String myActivityType;
    private EPSActivity myDefaultNextActivity;
    /**
     * Null until addAlternateActivity or setOtherAvailableActivities is first called.
     */
    private List myOtherAvailableActivities;


    // Copies the activity; the state is cloned as well so the copy does not share it
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the copy still shares the default next activity
        // and the alternate-activity list with this one.
        EPSActivity theNewActivity = (EPSActivity) super.clone();
        EPSState theNewState = (EPSState) getState().clone();
        theNewActivity.setState(theNewState);
        return theNewActivity;
    }

    /**
     * returns EPSActivity object
     * @return The default next activity
     */
    public EPSActivity getDefaultNextActivity() {
        return myDefaultNextActivity;
    }

    /**
     * Sets the defaultNextActivity variable from an EPSActivity object
     * @param theDefaultNextActivity
     */
    public void setDefaultNextActivity(EPSActivity theDefaultNextActivity) {
        myDefaultNextActivity = theDefaultNextActivity;
    }

    /**
     * Returns alternate next activities
     * @return list
     */
    public List getOtherAvailableActivities() {
        return myOtherAvailableActivities;
    }

    /**
     * Sets alternate next activities for the activity
     * @param theOtherAvailableActivities
     */
    public void setOtherAvailableActivities(List theOtherAvailableActivities) {
        myOtherAvailableActivities = theOtherAvailableActivities;
    }

    /**
     * Returns permission set for the given state of the activity
     * @return
     */
    public EPSPermissionSet getPermissions() {
        // These accessors read and write the held EPSState, so after setState(s) every change also
        // shows in other holders of s.
        return myState.getPermissionSet();
    }

    /**
     * Sets permission set for the given state of the activity
     * @param thePermissions
     */
    public void setPermissions( EPSPermissionSet thePermissions ) {
        myState.setPermissionSet( thePermissions );
    }

    /**
     * Returns whether producing PDF or not
     * @return
     */
    public boolean isActivityProducingPdf() {
        return myState.isProducingPdf();
    }

    /**
     * Sets whether producing PDF or not
     * @param isProducingPdf
     */
    public void setActivityProducingPdf( boolean isProducingPdf ) {
        myState.setIsProducingPdf( isProducingPdf );
    }

    /**
     * Returns the color string
     * @return
     */
    public String getColor() {
        return myState.getColor();
    }

    /**
     * Sets color for the given status name
     * @param theColor
     */
    public void setColor( String theColor ) {
       myState.setColor( theColor );
    }

    /**
     * Sets the activityName property from the input parameter
     * @param theActivityName
     */
    public void setActivityName( String theActivityName ) {
        myActivityName = theActivityName;
    }

    /**
     * Sets the performerType property from the input parameter
     * @param theValue
     */
    public void setPerformerType( String theValue ) {
        myPerformerType = theValue;
    }

    /**
     * Returns the activity name
     * @return
     */
    public String getActivityName() {
        return myActivityName;
    }

    /**
     * Returns performer type
     * @return
     */
    public String getPerformerType() {
        return myPerformerType;
    }

    /**
     * Returns status name
     * @return
     */
    public String getStatus() {
        return myState.getName();
    }

    /**
     * Sets status name
     * @param theStatus
     */
    public void setStatus(String theStatus) {
        myState.setName( theStatus );
    }

    public String toString() {
        // Gives e.g. "[Layout, Designer (Draft) ]"; a null field prints as "null".
        return new StringBuffer().append("[").append(myActivityName).append(", ").append(myPerformerType).append(" (").append(getStatus()).append(") ]").toString();
    }

    /**
     * Returns the activity type
     * @return
     */
    public String getActivityType() {
        return myActivityType;
    }

    /**
     * Sets activity type from the input parameter
     * @param theType
     */
    public void setActivityType(String theType) {
        myActivityType = theType;
    }

    /**
     * Returns expected duration
     * @return
     */
    public int getExpectedDuration() {
        return myState.getExpectedDuration();
    }
    /**
     * Sets expected duration
     * @param theDuration
     */
    public void setExpectedDuration(int theDuration){
        myState.setExpectedDuration( theDuration );
    }

    /**
     * Returns the state
     * @return
     */
    public EPSState getState() {
        return myState;
    }

    public void setState( EPSState theState ) {
        // Null check on theState input parameter
        if( theState != null ) {
            myState = theState;
        }
    }

    /**
     * Creates the list on first use; duplicates and nulls are appended as given, in call order.
     */
    public void addAlternateActivity( EPSActivity theDestEPSActivity ) {
        if( myOtherAvailableActivities == null ) {
            myOtherAvailableActivities = new ArrayList();
        }
        myOtherAvailableActivities.add( theDestEPSActivity );
    }
}
