/* Stand-in for the framework's object id: a string compared by value; null, empty or all zeros is the null id. */
package com.seldevia.app.common.busobjects;

public class StringId {

	private static final String NULL_ID = "0000000000000000";

	private String myId;

	public StringId(String theId) {
		myId = theId;
	}

	public String getId() {
		return myId;
	}

	public boolean isNull() {
		return myId == null || myId.length() == 0 || NULL_ID.equals(myId);
	}

	public boolean equals(Object theOther) {
		if (!(theOther instanceof StringId)) {
			return false;
		}
		String theOtherId = ((StringId) theOther).myId;
		return myId == null ? theOtherId == null : myId.equals(theOtherId);
	}

	public int hashCode() {
		return myId == null ? 0 : myId.hashCode();
	}
}
