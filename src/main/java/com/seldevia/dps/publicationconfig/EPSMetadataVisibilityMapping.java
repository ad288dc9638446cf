/*
 * Holds, for one component type within a publication mapping, which attribute names are visible,
 * editable and mandatory, plus a Woodwing dialog name. The repository object type is read from
 * configuration.
 */
package com.seldevia.dps.publicationconfig;

import com.seldevia.dps.services.epsconfig.EPSConfiguration;

import java.util.ArrayList;
import java.util.List;

public class EPSMetadataVisibilityMapping extends EPSPublicationMapping
{
	/**
	 * Starts empty, while the visible list stays null until setVisibleAttributeNames is called.
	 */
	private List myEditableAttrNames = new ArrayList();
	private List myMandatoryAttrNames = new ArrayList();
	private List myVisibleAttrNames;
	private String myWoodwingDialog;
	private String myComponentType;

	public static final String OBJECT_TYPE_CONFIG_ID = "metadatavisibility.mapping.objecttype";
	public static final String ELEMENT_TYPE_ATTR_NAME = "eps_element_type";
	public static final String WOODWING_DIALOG_ATTR_NAME = "eps_woodwing_dialog";
	public static final String VISIBLE_ATTRIBUTES_ATTR_NAME = "eps_attribute_names";
	
	public boolean isEditable(String theName)
	{
		// Uses List.contains, so the match is by equals and case-sensitive for strings.
		return myEditableAttrNames.contains(theName);
	}
	
	public boolean isMandatory(String theName)
	{
		return myMandatoryAttrNames.contains(theName);
	}
	
	public void addEditableAttributeName(String theName)
	{
		// Adding a name twice keeps both entries, and one delete removes only the first of them.
		myEditableAttrNames.add(theName);	
	}

	public void deleteEditableAttributeName(String theName)
	{
		myEditableAttrNames.remove(theName);	
	}

	public void addMandatoryAttributeName(String theName)
	{
		myMandatoryAttrNames.add(theName);	
	}

	public void deleteMandatoryAttributeName(String theName)
	{
		myMandatoryAttrNames.remove(theName);	
	}

	public List getVisibleAttributeNames()
	{
		// Returns the stored list reference itself, so changes the caller makes to it show in this
		// object.
		return myVisibleAttrNames;
	}
		
	public void setVisibleAttributeNames(List theAttributeNames)
	{
		myVisibleAttrNames = theAttributeNames;
	}
	
	public String getWoodwingDialog()
	{
		return myWoodwingDialog;
	}
	
	public void setWoodwingDialog(String theWoodwingDialog)
	{
		myWoodwingDialog = theWoodwingDialog;
	}
	
	public String getComponentType()
	{
		return myComponentType;
	}
	
	public void setComponentType(String theComponentType)
	{
		myComponentType = theComponentType;
	}
	
	/**
	 * The result is the configured value for OBJECT_TYPE_CONFIG_ID, so it changes with the
	 * configuration rather than with this class.
	 */
	public static String getObjectType()
	{
		return EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID);
	}
}
