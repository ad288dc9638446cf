/* Stand-in for the application layer's attribute: a named, typed value or list of values. */
package com.seldevia.app.fss.busobjects;

import com.seldevia.app.fss.busobjects.collections.ValidValueList;

public interface IAttribute {
	IAttributeName getName();
	IValidValue getValue();
	ValidValueList getValues();
	boolean isRepeating();
	int getType();
}
