package com.seldevia.dps.busobjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Report holder. The lists and maps start empty and non-null, but the setters accept null and
 * replace them.
 */
public class EPSTransitionReport {
   
	List myElementIds = new ArrayList();
	List myStates = new ArrayList();
    EPSWorkflowTemplate mydWorkflowTemplate;
    
    public EPSWorkflowTemplate getWorkflowTemplate()
    {
        return mydWorkflowTemplate;
    }




    
    public void setWorkflowTemplate(EPSWorkflowTemplate theWorkflowTemplate)
    {
        mydWorkflowTemplate = theWorkflowTemplate;
    }




	HashMap myTotalElements    = new  HashMap();
	HashMap myLateElements     = new  HashMap();



	
	/**
	 * Getters return the live collections, so callers filling them change the report directly.
	 */
	public List getElementIds()
	{
		return myElementIds;
	}




	
	public void setElementIds(List myElementIds)
	{
		this.myElementIds = myElementIds;
	}




	public HashMap getLateElements()
	{
		return myLateElements;
	}




	
	public void setLateElements(HashMap myLateElements)
	{
		this.myLateElements = myLateElements;
	}




	public HashMap getTotalElements()
	{
		return myTotalElements;
	}




	
	public void setTotalElements(HashMap myTotalElements)
	{
		this.myTotalElements = myTotalElements;
	}


    
	public List getStates()
	{
		return myStates;
	}
    
    

	
	/**
	 * Pairs with getStates despite the different name.
	 */
	public void setMyStates(List myStates)
	{
		this.myStates = myStates;
	}
}
