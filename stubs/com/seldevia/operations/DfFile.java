/* Stand-in for the client's local file name. */
package com.seldevia.operations;

public class DfFile implements IDfFile {

	private String myPath;

	public DfFile(String thePath) {
		myPath = thePath;
	}

	public String getFullPath() {
		return myPath;
	}
}
