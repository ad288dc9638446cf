/* Stand-in for the application layer's repository object type. */
package com.seldevia.app.fss.busobjects;

public interface IObjectType {
	String getName();
}
