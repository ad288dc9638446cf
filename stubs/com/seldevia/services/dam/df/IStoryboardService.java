/* Stand-in for the storyboard service of the digital asset client. */
package com.seldevia.services.dam.df;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IStoryboardService {
	IBatchFileForAddRendition createEmptyBatchFile();
	void createStoryboardFromBatch(IDfSession theSession, IDfId theObjectId,
			IBatchFileForAddRendition theBatch, int theStartPage, boolean isAtomic,
			String theFormat) throws DfException;
}
