/* Stand-in for the repository client's object id interface. */
package com.seldevia.fc.common;

public interface IDfId {
	String getId() throws DfException;
	boolean isNull() throws DfException;
}
