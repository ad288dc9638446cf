/* Stand-in for the application layer's attribute definition, as the data dictionary describes an attribute of a type. */
package com.seldevia.app.fss.busobjects;

import com.seldevia.app.common.busobjects.StringId;
import com.seldevia.app.fss.busobjects.collections.StringList;

public interface IAttributeDefinition {
	IAttributeName getName();
	StringId getId();
	int getDatatype();
	int getLength();
	boolean isRepeating();
	StringList getDefaultValues();
}
