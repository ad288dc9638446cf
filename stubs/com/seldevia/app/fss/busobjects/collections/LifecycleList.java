/* Stand-in for the application layer's list of an object type's lifecycles. */
package com.seldevia.app.fss.busobjects.collections;

import java.util.ArrayList;
import java.util.List;

import com.seldevia.app.fss.busobjects.ILifecycle;

public class LifecycleList {
	private List myLifecycles = new ArrayList();
	private String myObjectType;

	public LifecycleList() {
	}

	public void setObjectType(String theObjectType) {
		myObjectType = theObjectType;
	}

	public void add(ILifecycle theLifecycle) {
		myLifecycles.add(theLifecycle);
	}

	public int getSize() {
		return myLifecycles.size();
	}

	public ILifecycle get(int theIndex) {
		return (ILifecycle) myLifecycles.get(theIndex);
	}
}
