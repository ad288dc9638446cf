/*
 * Keeps one timestamp per object type in rows of a repository type named by configuration, so that
 * callers can tell whether cached data for that type has changed. addTimeStamp first clears the
 * type's rows through removeTimeStamp and then inserts a fresh row. getTimeStamp reads the stamp
 * back, and isUpdated compares it with a stamp the caller already holds. The table name is looked
 * up under config.cache.objecttype on every call, and each query's result collection is closed in
 * a finally block.
 */
package com.seldevia.dps.services.epsconfigcache;

import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.uc.impl.components.services.BaseServiceImpl;
import com.seldevia.uc.impl.util.DataPair;

import java.util.ArrayList;
import java.util.List;

public class EPSConfigCacheImpl extends BaseServiceImpl implements IEPSConfigCache {
    /**
     * Attribute names on the configured repository type; all three methods build their DQL from
     * these constants.
     */
    public static final String EPS_CONFIG_CACHE_OBJECT_TYPE = "eps_object_type";
    public static final String EPS_CONFIG_CACHE_TIME_STAMP = "eps_time_stamp";
    public static final String OBJECT_TYPE_CONFIG_ID = "config.cache.objecttype";

    /**
     * Rejects a null type before running any query, then deletes and re-inserts, so repeated calls
     * replace the type's rows instead of adding to them.
     */
    public void addTimeStamp(IDfSession theSession, String theObjectType)
            throws DfException {
        IDfCollection theResults = null;

        try {
            if (theObjectType == null) {
                throw new IllegalArgumentException("NULL object type not allowed");
            }

            removeTimeStamp(theSession, theObjectType);

            List theAttrs = new ArrayList();
            DataPair theAttr = new DataPair();
            // Adding the Time stamp value by noting the current timeStamp.
            theAttr = new DataPair();
            theAttr.setName(EPS_CONFIG_CACHE_TIME_STAMP);
            // The value is left unquoted, so the DQL server evaluates Date(NOW) when the row is
            // created and the stamp comes from the server clock.
            theAttr.setValue("Date(NOW)");
            theAttrs.add(theAttr);

            // Adding the timeStamp object type
            theAttr = new DataPair();
            theAttr.setName(EPS_CONFIG_CACHE_OBJECT_TYPE);
            // Unlike the timestamp, the type name goes through createStringValue so that it
            // appears as a DQL string literal.
            theAttr.setValue(DocbaseUtils.createStringValue(theObjectType));
            theAttrs.add(theAttr);

            String theQueryStr = DocbaseUtils.buildCreateDql(theAttrs, EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID));
            IDfQuery theQuery = new DfQuery();
            theQuery.setDQL(theQueryStr);
            theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
        } finally {
            if (theResults != null) {
                // close the query
                theResults.close();
            }
        }
    }

    /**
     * Deletes every row whose object type equals the given value; if none match, nothing changes
     * and no error follows from that alone.
     */
    public static void removeTimeStamp(IDfSession theSession,
                                       String theObjectType)
            throws DfException {
        IDfCollection theResults = null;

        try {
            StringBuffer theWhereClause = new StringBuffer();
            if (theObjectType == null) {
                throw new IllegalArgumentException(
                        "Can't remove time stamp for null objectype");
            }
            theWhereClause.append(EPS_CONFIG_CACHE_OBJECT_TYPE);
            theWhereClause.append(" = ");
            theWhereClause.append(DocbaseUtils.createStringValue(theObjectType));

            String theQueryStr = DocbaseUtils.buildDeleteDql(EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID), theWhereClause.toString());
            IDfQuery theQuery = new DfQuery();
            theQuery.setDQL(theQueryStr);
            theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
        } finally {
            if (theResults != null) {
                theResults.close();
            }
        }
    }

    /*It returns IDfTime object of particular table*/
    public IDfTime getTimeStamp(IDfSession theSession,String theObjectType)
            throws DfException {
        IDfCollection theResults = null;
        IDfTime theTimeStamp = null;

        try {
            List theAttrNameList = new ArrayList();
            theAttrNameList.add("*");
            theAttrNameList.add(EPS_CONFIG_CACHE_TIME_STAMP);
            StringBuffer theWhereClause = new StringBuffer();
            theWhereClause.append(EPS_CONFIG_CACHE_OBJECT_TYPE);
            theWhereClause.append("=");
            theWhereClause.append(DocbaseUtils.createStringValue(theObjectType));

            // Passes null as the last argument, whereas EPSPageImpl passes a column name in that
            // position.
            String theQuery = DocbaseUtils.buildSelectDql(theAttrNameList,
                    EPSConfiguration.getValue(OBJECT_TYPE_CONFIG_ID),
                    theWhereClause.toString(), null);

            theResults = DocbaseUtils.executeQuery(theSession, theQuery);

            /* The last returned row wins */
            while (theResults.next()) {
                // If no row matches the type, the loop never runs and the method returns null.
                theTimeStamp = theResults.getTime(EPS_CONFIG_CACHE_TIME_STAMP);
            }

        } finally {
            if (theResults != null) {
                // close the query
                theResults.close();
            }
        }

        return theTimeStamp;
    }

    /**
     * Returns true only when a stored stamp exists and is strictly later than theTimeStamp. For
     * example, stored 10:05 against a held 10:00 compares greater than zero, so the result is
     * true; equal stamps, or no stored row, give false.
     */
    public boolean isUpdated(IDfSession theSession,String theObjectType,IDfTime theTimeStamp) throws DfException {
        boolean hasUpdated = false;

        IDfTime theNewTimeStamp = getTimeStamp(theSession,theObjectType);
        if (theNewTimeStamp != null) {//No time stamp stored means not updated
            int theComparison = theNewTimeStamp.compareTo(theTimeStamp);
            if(theComparison > 0) {
                hasUpdated = true;
            }
        }
        return hasUpdated;
    }
}
