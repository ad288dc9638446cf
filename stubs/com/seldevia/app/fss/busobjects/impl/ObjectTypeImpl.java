/* Stand-in for the application layer's object type bean: id, name, description and default lifecycle of a type. */
package com.seldevia.app.fss.busobjects.impl;

import com.seldevia.app.common.busobjects.StringId;
import com.seldevia.app.fss.busobjects.ILifecycle;
import com.seldevia.app.fss.busobjects.IObjectType;

public class ObjectTypeImpl implements IObjectType {
	private StringId myId;
	private String myName;
	private ILifecycle myDefaultLifecycle;
	private String myDescription;

	public ObjectTypeImpl() {
	}

	public void setId(StringId theId) {
		myId = theId;
	}

	public void setName(String theName) {
		myName = theName;
	}

	public String getName() {
		return myName;
	}

	public void setDefaultLifecycle(ILifecycle theLifecycle) {
		myDefaultLifecycle = theLifecycle;
	}

	public void setDescription(String theDescription) {
		myDescription = theDescription;
	}
}
