/*
 * Stand-in for the repository client API: the IDfType interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfType {
	String getSuperName() throws DfException;
}
