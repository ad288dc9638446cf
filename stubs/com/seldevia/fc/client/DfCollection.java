/*
 * Stand-in for a query result: the rows a statement gave, read one at a time
 * with next().
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

import java.util.List;
import java.util.Map;

public class DfCollection extends DfTypedObject implements IDfCollection {

	private List myRows;

	private int myIndex = -1;

	public DfCollection(List theRows) {
		myRows = theRows;
	}

	public boolean next() throws DfException {
		if (myRows == null || myIndex + 1 >= myRows.size()) {
			return false;
		}
		myIndex++;
		myValues = (Map) myRows.get(myIndex);
		return true;
	}

	public void close() throws DfException {
		myRows = null;
	}

	protected List values(String theName) throws DfException {
		if (myIndex < 0 || myRows == null) {
			throw new DfException("The collection has no current row");
		}
		return super.values(theName);
	}
}
