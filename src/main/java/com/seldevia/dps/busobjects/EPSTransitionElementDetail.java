/*
 * Carries per-element figures for a transition report: identity, planned and actual start and end
 * times, planned, actual and total durations, a late flag and a performers string. It only stores
 * what callers set. No duration or lateness is computed from the dates here, so keeping them
 * consistent is up to the caller.
 */
package com.seldevia.dps.busobjects;

import com.seldevia.fc.common.IDfTime;

public class EPSTransitionElementDetail {


	/**
	 * Package-private fields, so same-package code can write them directly; the setters do no
	 * checking either way.
	 */
	String 	myElementId;
	String    myElementName;    
	IDfTime			myPlannedStartDate;
	IDfTime 		myPlannedEndDate;
	IDfTime 		myActualStartDate;
	IDfTime			myActualEndDate;    
	int				myPlannedDuration;    
	int				myActualDuration;    
	int				myTotalDuration;
	/**
	 * The field shares its name with isLate(), which Java allows because fields and methods have
	 * separate namespaces.
	 */
	boolean       isLate;
	/**
	 * Performers are held as a single string, in whatever form the setter receives them.
	 */
	String         myPerformers;    


	public String getElementId()
	{
		return myElementId;
	}




	
	public void setElementId(String theElementId)
	{
		myElementId = theElementId;
	}




	
	public String getElementName()
	{
		return myElementName;
	}




	
	public void setElementName(String theElementName)
	{
		myElementName = theElementName;
	}




	public IDfTime getActualStartDate()
	{
		return myActualStartDate;
	}




	
	public void setActualStartDate(IDfTime theActualStartDate)
	{
		myActualStartDate = theActualStartDate;
	}




	public IDfTime getPlannedEndDate()
	{
		return myPlannedEndDate;
	}




	
	public void setPlannedEndDate(IDfTime thePlannedEndDate)
	{
		myPlannedEndDate = thePlannedEndDate;
	}




	public IDfTime getPlannedStartDate()
	{
		return myPlannedStartDate;
	}




	
	public void setPlannedStartDate(IDfTime thePlannedStartDate)
	{
		myPlannedStartDate = thePlannedStartDate;
	}




	public IDfTime getActualEndDate()
	{
		return myActualEndDate;
	}




	
	public void setActualEndDate(IDfTime theActualEndDate)
	{
		myActualEndDate = theActualEndDate;
	}




	public int getPlannedDuration()
	{
		return myPlannedDuration;
	}




	
	public void setPlannedDuration(int thePlannedDuration)
	{
		myPlannedDuration = thePlannedDuration;
	}




	public int getActualDuration()
	{
		return myActualDuration;
	}




	
	public void setActualDuration(int theActualDuration)
	{
		myActualDuration = theActualDuration;
	}




	public int getTotalDuration()
	{
		return myTotalDuration;
	}




	
	public void setTotalDuration(int theTotalDuration)
	{
		myTotalDuration = theTotalDuration;
	}




	public String getPerformers()
	{
		return myPerformers;
	}




	
	public void setPerformers(String thePerformers)
	{
		myPerformers = thePerformers;
	}




	public boolean isLate()
	{
		return isLate;
	}




	
	public void setLate(boolean late)
	{
		isLate = late;
	}

}
