/* Stand-in for the storyboard service's batch of files to add as renditions. */
package com.seldevia.services.dam.df;

import com.seldevia.operations.IDfFile;

public interface IBatchFileForAddRendition {
	void addFile(IDfFile theFile, Object thePageModifier, IContentAttrValue[] theAttrs);
}
