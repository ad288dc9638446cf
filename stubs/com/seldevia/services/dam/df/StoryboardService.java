/*
 * Stand-in for the storyboard service of the digital asset client: adds a
 * batch's files to an object as renditions of one format, one page each from
 * the start page, each page's modifier its number in nine digits.
 */
package com.seldevia.services.dam.df;

import com.seldevia.fc.client.DfContent;
import com.seldevia.fc.client.DfPersistentObject;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.DfFile;

import java.util.List;

public class StoryboardService implements IStoryboardService {

	public StoryboardService(IDfSessionManager theManager) {
	}

	public IBatchFileForAddRendition createEmptyBatchFile() {
		return new BatchFileForAddRendition();
	}

	public void createStoryboardFromBatch(IDfSession theSession, IDfId theObjectId,
			IBatchFileForAddRendition theBatch, int theStartPage, boolean isAtomic,
			String theFormat) throws DfException {
		DfSysObject theObject = (DfSysObject) theSession.getObject(theObjectId);
		List theFiles = ((BatchFileForAddRendition) theBatch).getFiles();
		for (int i = 0; i < theFiles.size(); i++) {
			int thePage = theStartPage + i;
			DfPersistentObject theContent = DfContent.addRendition(theObject,
					((DfFile) theFiles.get(i)).getFullPath(), theFormat, thePage, null);
			theContent.removeAll("page_modifier");
			theContent.appendString("page_modifier", String.valueOf(1000000000 + thePage)
					.substring(1));
			theContent.save();
		}
	}
}
