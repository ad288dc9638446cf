/*
 * Contract for the configuration service that EPSConfiguration reaches through the Kernel;
 * EPSConfigurationImpl answers it from component configuration properties.
 */
package com.seldevia.dps.services.epsconfig;

import com.seldevia.uc.framework.components.services.IService;

import java.util.List;

public interface IEPSConfiguration extends IService {

	/**
	 * Service name; EPSConfiguration looks the service up with the same text.
	 */
	public static final String SVC_ID = "EPSConfigurationService";

	public List getElementTypes();

	public List getTemplatableElementTypes();

	public String getTemplateElementTypeForElementType(String theType);

	public List getWoodwingDialogNames();

	public List getWoodwingFeatureSet();

	public List getWoodwingTerms();

	public List getElementActions();

	public String getValue(String thePropertyName);

	public List getValues(String thePropertyName);

}
