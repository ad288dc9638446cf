/* Stand-in for one failure an operation kept: its message. */
package com.seldevia.operations;

public class DfOperationError implements IDfOperationError {

	private String myMessage;

	public DfOperationError(String theMessage) {
		myMessage = theMessage;
	}

	public String getMessage() {
		return myMessage;
	}
}
