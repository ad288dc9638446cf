/* Stand-in for the service framework's component configuration: the typed properties of one service. */
package com.seldevia.uc.framework.config;

import com.seldevia.app.common.busobjects.TypedProperty;

import java.util.Enumeration;

public interface IComponentConfig {

	/** The keys in the order the configuration file gives them. */
	Enumeration getPropertyKeys();

	/** The property of that key, or null. */
	TypedProperty getProperty(String theKey);

	/** The value of that key, or null. */
	String getPropertyValue(String theKey);
}
