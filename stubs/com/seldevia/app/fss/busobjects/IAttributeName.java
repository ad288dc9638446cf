/* Stand-in for the application layer's attribute name: the actual name and the label to display. */
package com.seldevia.app.fss.busobjects;

public interface IAttributeName {
	String getActualString();
	String getDisplayString();
	String getActual();
}
