package com.seldevia.dps.services.epsconfigcache;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.uc.framework.components.services.IService;

/**
* Inteface defining operations for maintaining object type time-stamp information for all the cache tables.
* Here does not use transaction.
*/
public interface IEPSConfigCache extends IService {
    /**
     * Identifier this service is looked up by. None of its operations opens a transaction, so the
     * remove and create in addTimeStamp are separate steps.
     */
    public static final String SVC_ID = "EPSConfigCache";

    /**
	 * Add time stamp for given objecttype
	 * (in event referenced tables are recreated)
	 */
    public void addTimeStamp(IDfSession theSession,String theObjectType) throws DfException ;

    /**
	 * Get the TimeStamp for a table.
	 */
    public IDfTime getTimeStamp(IDfSession theSession, String theObjectType) throws DfException;

    /**
	 * Compares the TimeStamp for a table.
	 */
    public boolean isUpdated(IDfSession theSession, String theObjectType, IDfTime theTimeStamp) throws DfException;

}
