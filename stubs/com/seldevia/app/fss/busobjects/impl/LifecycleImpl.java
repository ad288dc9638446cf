/* Stand-in for the application layer's lifecycle bean: the id and name of a lifecycle. */
package com.seldevia.app.fss.busobjects.impl;

import com.seldevia.app.common.busobjects.StringId;
import com.seldevia.app.dbtask.LifeCycle;
import com.seldevia.app.fss.busobjects.ILifecycle;

public class LifecycleImpl implements ILifecycle, LifeCycle {
	private StringId myId;
	private String myName;

	public LifecycleImpl() {
	}

	public void setId(StringId theId) {
		myId = theId;
	}

	public StringId getId() {
		return myId;
	}

	public void setName(String theName) {
		myName = theName;
	}

	// Lifecycles are written to the debug log
	public String toString() {
		return myName;
	}
}
