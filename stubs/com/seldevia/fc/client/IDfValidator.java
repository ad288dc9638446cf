/*
 * Stand-in for the repository client API: the IDfValidator interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfProperties;

public interface IDfValidator {
	boolean hasValueAssistance(String theArg0) throws DfException;
	IDfProperties getValueAssistanceDependencies(String theArg0) throws DfException;
	IDfValueAssistance getValueAssistance(String theArg0, IDfProperties theArg1) throws DfException;
}
