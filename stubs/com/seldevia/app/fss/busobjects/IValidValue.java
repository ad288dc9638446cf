/* Stand-in for the application layer's attribute value: the actual value and the text to display. */
package com.seldevia.app.fss.busobjects;

public interface IValidValue {
	Object getActual();
	String getActualString();
}
