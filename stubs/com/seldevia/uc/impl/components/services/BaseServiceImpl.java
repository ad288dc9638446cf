/* Stand-in for the service framework's service base: gives a service the configuration of the name the Kernel serves it under. */
package com.seldevia.uc.impl.components.services;

import com.seldevia.uc.framework.config.IComponentConfig;
import com.seldevia.uc.impl.UCF;

public class BaseServiceImpl {

	private String myServiceName;

	public BaseServiceImpl() {}

	/** Set by the Kernel when it creates the service. */
	public void setServiceName(String theName) {
		myServiceName = theName;
	}

	/** The configuration as last loaded by UCF.start, or null outside the Kernel. */
	public IComponentConfig getConfig() {
		return UCF.getComponentConfig(myServiceName);
	}
}
