/*
 * Stand-in for the repository client API: the IDfRelation interface, with the members the project calls.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfRelation extends IDfPersistentObject {
	void setRelationName(String theArg0) throws DfException;
	void setChildId(IDfId theArg0) throws DfException;
	void setParentId(IDfId theArg0) throws DfException;
}
