/*
 * Reads this component's configuration to answer the configuration queries. List settings are
 * comma-separated property values split by getValues. Element types, templatable types and element
 * actions fall back to built-in defaults when the property is absent or empty. The Woodwing
 * feature set and terms are instead gathered by property type through getProperties and returned
 * as name/value DataPair objects.
 */
package com.seldevia.dps.services.epsconfig;

import com.seldevia.app.common.busobjects.TypedProperty;
import com.seldevia.uc.framework.config.IComponentConfig;
import com.seldevia.uc.impl.components.services.BaseServiceImpl;
import com.seldevia.uc.impl.util.DataPair;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

public class EPSConfigurationImpl extends BaseServiceImpl implements
		IEPSConfiguration {

	/**
	 * Property names looked up through getValues; their values are comma-separated.
	 */
	public static final String ELEMENT_TYPES = "ElementTypes";
	public static final String TEMPLATABLE_ELEMENT_TYPES = "TemplateableElements";
	public static final String WOODWING_DIALOG_NAMES = "WoodwingDialogNames";
	public static final String ELEMENT_ACTIONS = "ElementActions";

	public List getElementTypes() {
		
		// Null here means the property is missing or empty, or there is no config. A value holding
		// only commas yields an empty list, which is returned as is rather than replaced by the
		// defaults.
		List theList = getValues(ELEMENT_TYPES);
		if (theList == null) {
			theList = new ArrayList();
			theList.add("Article");
			theList.add("ArticleTemplate");
			theList.add("Layout");
			theList.add("LayoutTemplate");
			theList.add("Image");
			theList.add("Advert");
			theList.add("AdvertTemplate");
		}

		return theList;
	}

	public List getTemplatableElementTypes() {
		
		List theList = getValues(TEMPLATABLE_ELEMENT_TYPES);
		if (theList == null) {
			theList = new ArrayList();
			theList.add("Article");
			theList.add("Layout");
		}

		return theList;
	}
	
	/**
	 * Fixed, case-sensitive mapping that is not read from configuration: "Article" gives
	 * "ArticleTemplate", "Layout" gives "LayoutTemplate", and anything else, including null, gives
	 * null.
	 */
	public String getTemplateElementTypeForElementType(String theType) {
		String theTemplateType = null;
		if ("Article".equals(theType)) {
			theTemplateType = "ArticleTemplate";
		} else if ("Layout".equals(theType)) {
			theTemplateType = "LayoutTemplate";
		}
			
		return theTemplateType;
	}
	
	/**
	 * No default list, so this returns null when the property is missing or empty.
	 */
	public List getWoodwingDialogNames() {
		return getValues(WOODWING_DIALOG_NAMES);
	}

	public List getWoodwingFeatureSet() {
		List theList = new ArrayList();
		// Matches properties whose type is "WWFeature" in any letter case; each property's key
		// becomes the pair's name and its value the pair's value.
		List theProperties = getProperties("WWFeature");
		for (int i = 0; i < theProperties.size(); i++) {
			TypedProperty theProp = (TypedProperty) theProperties.get(i);
			DataPair thePair = new DataPair();
			thePair.setName(theProp.getKey());
			thePair.setValue(theProp.getValue());
			theList.add(thePair);
		}
		return theList;
	}
	
	public List getWoodwingTerms() {
		List theList = new ArrayList();
		List theProperties = getProperties("WWTerm");
		for (int i = 0; i < theProperties.size(); i++) {
			TypedProperty theProp = (TypedProperty) theProperties.get(i);
			DataPair thePair = new DataPair();
			thePair.setName(theProp.getKey());
			thePair.setValue(theProp.getValue());
			theList.add(thePair);
		}
		return theList;
	}

	
	/**
	 * Scans every property key of the config and keeps the properties whose type equals
	 * thePropType ignoring case. The result follows the config's key enumeration order and is
	 * empty when none match.
	 */
	private List getProperties(String thePropType) {

		List theList = new ArrayList();
		
		IComponentConfig theConfig = getConfig();
		
		for (Enumeration e = theConfig.getPropertyKeys();e.hasMoreElements();) {
			String theKey = (String) e.nextElement();
			TypedProperty theProp = theConfig.getProperty(theKey);
			if (theProp.getType().equalsIgnoreCase(thePropType)) {
				theList.add(theProp);
			}
		}
		
		return theList;
	}
	
	public List getElementActions() {

		List theList = getValues(ELEMENT_ACTIONS);
		if (theList == null) {
			theList = new ArrayList();
			theList.add("create");
		}
		return theList;
	}
	
	public String getValue(String thePropertyName) {
		
		IComponentConfig theConfig = getConfig();
		
		String theValue = null;
		if (theConfig != null) {
			theValue = theConfig.getPropertyValue(thePropertyName);
		}
		return theValue;
	}
	
	public List getValues(String thePropertyName) {
		
		IComponentConfig theConfig = getConfig();
		
		List theValues = null;
		if (theConfig != null) {
			String theValuesStr = theConfig.getPropertyValue(thePropertyName);
			// Missing and empty values both give null, which lets callers apply their defaults.
			if (theValuesStr != null && theValuesStr.length() > 0) {
				theValues = new ArrayList();
		        // StringTokenizer skips empty tokens and does not trim, so "Article,,Layout" gives
		        // two entries and "Article, Layout" gives "Article" and " Layout" with its leading
		        // space.
		        StringTokenizer theTokens = new StringTokenizer(theValuesStr, ",");
		        while (theTokens.hasMoreTokens()){
                    theValues.add(theTokens.nextToken());
		        }
			}
		}
		return theValues;
	}
}
