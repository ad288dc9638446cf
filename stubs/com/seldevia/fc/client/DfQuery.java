/*
 * Stand-in for the client's DQL query: hands its text to the in-memory
 * docbase's DQL processor (DqlEngine) and returns the rows as a collection.
 * The query types differ only in name here.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfQuery implements IDfQuery {

	private String myDql;

	public void setDQL(String theDql) throws DfException {
		myDql = theDql;
	}

	public IDfCollection execute(IDfSession theSession, int theQueryType)
			throws DfException {
		if (myDql == null) {
			throw new DfException("No DQL was set");
		}
		return new DfCollection(new DqlEngine((DfSession) theSession).execute(myDql));
	}
}
