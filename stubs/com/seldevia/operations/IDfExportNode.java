/* Stand-in for one object of an export operation. */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public interface IDfExportNode {
	void setFilePath(String thePath) throws DfException;
	void setFormat(String theFormat) throws DfException;
}
