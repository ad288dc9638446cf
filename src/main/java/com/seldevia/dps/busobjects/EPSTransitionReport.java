/*
 * Gathers the inputs and tallies of a transition report: the element ids, the states, the workflow
 * template, and maps of total and late elements.
 */
package com.seldevia.dps.busobjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EPSTransitionReport {
   
	/**
	 * Collections start empty, so getters return non-null until a setter stores null. Getters hand
	 * out the live objects, so changes made by callers alter the report.
	 */
	List myElementIds = new ArrayList();
	List myStates = new ArrayList();
    EPSWorkflowTemplate myWorkflowTemplate;
    
    public EPSWorkflowTemplate getWorkflowTemplate()
    {
        return myWorkflowTemplate;
    }




    
    public void setWorkflowTemplate(EPSWorkflowTemplate theWorkflowTemplate)
    {
        myWorkflowTemplate = theWorkflowTemplate;
    }




	HashMap myTotalElements    = new  HashMap();
	HashMap myLateElements     = new  HashMap();



	
	public List getElementIds()
	{
		return myElementIds;
	}




	
	public void setElementIds(List theElementIds)
	{
		this.myElementIds = theElementIds;
	}




	public HashMap getLateElements()
	{
		return myLateElements;
	}




	
	public void setLateElements(HashMap theLateElements)
	{
		this.myLateElements = theLateElements;
	}




	public HashMap getTotalElements()
	{
		return myTotalElements;
	}




	
	public void setTotalElements(HashMap theTotalElements)
	{
		this.myTotalElements = theTotalElements;
	}


    
	public List getStates()
	{
		return myStates;
	}
    
    

	
	/**
	 * Setter for the list returned by getStates, despite the different name.
	 */
	public void setMyStates(List theStates)
	{
		this.myStates = theStates;
	}
}
