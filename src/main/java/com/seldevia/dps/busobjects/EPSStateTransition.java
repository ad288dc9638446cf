/*
 * Holds one recorded move of an element from a start state to an end state, with its time stamp
 * and duration. It is a plain value object whose repository object type name is read from
 * configuration.
 */
package com.seldevia.dps.busobjects;

import com.seldevia.dps.services.epsconfig.EPSConfiguration;
import com.seldevia.fc.common.IDfTime;

public class EPSStateTransition {

    /**
     * Package-private, so other classes in this package may read and write these fields directly
     * without the accessors.
     */
    String         myElementChronicleId;
    String			myStartState;
    String			myEndState;
    IDfTime         myDateStamp;
    /**
     * None of the attribute-name constants below refers to the duration, unlike the other values.
     */
    int 			myDuration;
    
    
    public static final String OBJECT_TYPE_CONFIG_ID = "statetransition.objecttype";


	public static final String ELEMENT_ID_ATTRIBUTE_NAME = "eps_element_id";
	
	public static final String START_STATE_ATTRIBUTE_NAME ="eps_start_state";
	
	public static final String END_STATE_ATTRIBUTE_NAME ="eps_end_state";
	
	public static final String TIME_STAMP_ATTRIBUTE_NAME ="eps_time_stamp";
    

	public String getElementChronicleId()
	{
		return myElementChronicleId;
	}




	
	public void setElementChronicleId(String theElementChronicleId)
	{
		myElementChronicleId = theElementChronicleId;
	}




	
	public String getStartState()
	{
		return myStartState;
	}




	
	public void setStartState(String theStartState)
	{
		myStartState = theStartState;
	}




	
	public String getEndState()
	{
		return myEndState;
	}




	
	public void setEndState(String theEndState)
	{
		myEndState = theEndState;
	}




	
	/**
	 * Returns the value stored by setDateStamp; the getter and setter use different names.
	 */
	public IDfTime getTransitionTimeStamp()
	{
		return myDateStamp;
	}




	
	public void setDateStamp(IDfTime theDateStamp)
	{
		myDateStamp = theDateStamp;
	}



	public int  getDuration()
	{
		return myDuration;
	}




	
	public void setDuration(int theDuration)
	{
		myDuration = theDuration;
	}




	public static String getObjectType()
						{
						    return EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID);
						}

}
