/* Stand-in for one failure an operation kept. */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public interface IDfOperationError {
	String getMessage() throws DfException;
}
