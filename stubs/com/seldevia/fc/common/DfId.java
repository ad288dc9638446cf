/* Stand-in for the repository client's object id: a 16-hex-digit id string, compared by value. */
package com.seldevia.fc.common;

public class DfId implements IDfId {
	private static final String ourNullId = "0000000000000000";

	private String myId;

	public DfId(String theId) {
		myId = theId;
	}

	public String getId() throws DfException {
		return myId;
	}

	public boolean isNull() throws DfException {
		return myId == null || myId.length() == 0 || ourNullId.equals(myId);
	}

	public boolean equals(Object theOther) {
		if (!(theOther instanceof DfId)) {
			return false;
		}
		String theOtherId = ((DfId) theOther).myId;
		return myId == null ? theOtherId == null : myId.equals(theOtherId);
	}

	public int hashCode() {
		return myId == null ? 0 : myId.hashCode();
	}

	public String toString() {
		return myId;
	}
}
