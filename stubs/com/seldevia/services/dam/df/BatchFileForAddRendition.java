/* Stand-in for the storyboard service's batch: keeps the files added, in order. */
package com.seldevia.services.dam.df;

import com.seldevia.operations.IDfFile;

import java.util.ArrayList;
import java.util.List;

public class BatchFileForAddRendition implements IBatchFileForAddRendition {

	private List myFiles = new ArrayList();

	public void addFile(IDfFile theFile, Object thePageModifier, IContentAttrValue[] theAttrs) {
		myFiles.add(theFile);
	}

	public List getFiles() {
		return myFiles;
	}
}
