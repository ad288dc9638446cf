/* Stand-in for the repository client's checked exception: a message that setMessage can replace. */
package com.seldevia.fc.common;

public class DfException extends Exception {
	private String myMessage;

	public DfException() {
		super();
	}

	public DfException(String theMessage) {
		super(theMessage);
	}

	public DfException(Throwable theCause) {
		super(theCause);
	}

	public void setMessage(String theMessage) {
		myMessage = theMessage;
	}

	public String getMessage() {
		if (myMessage != null) {
			return myMessage;
		}
		return super.getMessage();
	}
}
