package com.seldevia.docbase.configuration;

import com.seldevia.app.common.busobjects.StringId;
import com.seldevia.app.common.util.logging.Log;
import com.seldevia.app.fss.busobjects.collections.LifecycleList;
import com.seldevia.app.fss.busobjects.impl.LifecycleImpl;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/** Looks up lifecycles and caches them per docbase and object type. */
public class LifecycleService {
    /** The query to get Lifecycles */
    private static String myQuery = null;

    /** The docbase lifecycle map */
    private static Map myLifecycleMap = new HashMap();

    /** The object_name RDBMS column */
    public static final String OBJECT_NAME_COL = "object_name";

    /** The r_object_id RDBMS column */
    public static final String OBJECT_ID_COL = "r_object_id";

    static {
        // ORDER BY 1 sorts on UPPER(object_name), which gives a case-insensitive name order. {0}
        // is a MessageFormat placeholder filled with the where clause. The quotes in that clause
        // pass through unchanged because they arrive as an argument, but a single quote added to
        // this pattern itself would be read as MessageFormat quoting.
        myQuery = "SELECT UPPER(object_name),object_name, owner_name, r_modify_date, r_object_id "
                + "FROM dm_policy WHERE {0} ORDER BY 1";
    }

    /**
     * Returns the valid Lifecycles available in the specified session. Results are
     * cached per docbase and object type.
     *
     * @param theSession
     *            The session
     * @param theObjectType
     *            The type of object for which to search
     * @return LifecycleList a list of valid Lifecycles
     * @throws DfException
     *             if an error occurs
     */
    public static synchronized LifecycleList getLifecycles(IDfSession theSession,
            String theObjectType) throws DfException {
        String theDocbaseName = theSession.getDocbaseName();
        // The cache has two levels: docbase name, then object type name, then LifecycleList.
        // Entries are never removed.
        Map theDocbaseTable = (Map) myLifecycleMap.get(theDocbaseName);
        LifecycleList theLifecycleList = null;

        if (theDocbaseTable != null) {
            theLifecycleList = (LifecycleList) theDocbaseTable
                    .get(theObjectType);
        } else {
            theDocbaseTable = new HashMap();
            myLifecycleMap.put(theDocbaseName, theDocbaseTable);
        }

        if (theLifecycleList == null) {

            IDfCollection theCollection = null;
            try {
                theLifecycleList = new LifecycleList();
                theLifecycleList.setObjectType(theObjectType);

                IDfQuery theQuery = new DfQuery();
                String theWhereClause = getWhereClause(theSession,
                        theObjectType);
                String theQueryString = MessageFormat.format(myQuery,
                        new Object[] { theWhereClause });
                theQuery.setDQL(theQueryString);
                // query type 4
                theCollection = theQuery.execute(theSession, IDfQuery.DF_EXECREAD_QUERY);

                while (theCollection.next()) {
                    LifecycleImpl theLifecycle = new LifecycleImpl();
                    theLifecycle.setName(theCollection
                            .getString(LifecycleService.OBJECT_NAME_COL));
                    theLifecycle
                            .setId(new StringId(theCollection
                                    .getString(LifecycleService.OBJECT_ID_COL)));
                    theLifecycleList.add(theLifecycle);
                }
                // Cached only once every row is read, so a failed query is run again next time.
                theDocbaseTable.put(theObjectType, theLifecycleList);
            } finally {
                if (theCollection != null) {
                    try {
                        theCollection.close();
                    } catch (DfException theError) {
                        Log.logError("LifeCycle Service", theError);
                    }
                }
            }
        }

        return theLifecycleList;
    }

    /**
     * Builds the where clause selecting the lifecycles that apply to the given type,
     * or to one of its super types when subtypes are included. <BR>
     * <BR>
     *
     * @param session
     *            The session
     * @param documentType
     *            A type of the document
     * @return String containing the where clause
     * @throws DfException
     *             if an error occurs
     */
    private static String getWhereClause(IDfSession session,
            String documentType) throws DfException {
        StringBuffer qry = new StringBuffer();
        // Example: for type t1 with super types t2 then t3, the clause is " r_definition_state=2
        // and any (included_type='t1' or included_type in ('t2','t3') and include_subtypes=TRUE)".
        // Because and binds tighter than or, a lifecycle on a super type matches only when it
        // includes subtypes.
        qry
                .append(new StringBuffer().append(
                        " r_definition_state=2 and any (included_type='")
                        .append(documentType).append("'").toString());

        String superTypeList = getSuperTypes(session, documentType);
        if ((superTypeList != null) && (superTypeList.length() > 0)) {
            qry.append(" or included_type in (");
            String superType;
            // The test k > 0 does not end the loop; only the break on an empty super type does.
            // Index 1 is the immediate super type. Each call walks the whole hierarchy again, so n
            // super types cost about n squared type lookups.
            for (int k = 1; k > 0; k++) {
                superType = getSuperType(session, documentType, k);
                if ((superType == null) || (superType.length() == 0)) {
                    break;
                }

                if (k > 1) {
                    qry.append(",");
                }
                qry.append(new StringBuffer().append("'").append(superType)
                        .append("'").toString());
            }

            qry.append(") and include_subtypes=TRUE");
        }

        // Closes the parenthesis opened after "any", so the or stays inside it.
        qry.append(")");

        return qry.toString();
    }

    /**
     * Returns the super types of the specified type <BR>
     * <BR>
     *
     * @param session
     *            The session
     * @param strType
     *            String type name of the document
     * @return superTypes the comma-separated list of super types for the type specified
     * @throws DfException
     *             if an error occurs
     */
    private static String getSuperTypes(IDfSession session, String strType)
            throws DfException {
        String sTypes = "";
        String superType = strType;
        // Walks up from strType with the nearest super type first, for example "t2,t3". If any
        // type in the chain cannot be found, the whole result is "". The where clause then has no
        // super type part.
        while (true) {
            IDfType typeObj = session.getType(superType);
            if (typeObj == null) {
                return "";
            }

            superType = typeObj.getSuperName();
            if (superType.equals("")) {
                break;
            }

            if (sTypes.equals("")) {
                sTypes = superType;
            } else {
                sTypes = new StringBuffer().append(sTypes).append(",").append(
                        superType).toString();
            }
        }

        return sTypes;
    }

    /**
     * Returns the super type at a specific index in the type hierachy.
     *
     * @param session
     *            the session
     * @param strType
     *            type name
     * @param index
     *            the index of the provided type
     * @return the super type for a specific index in the type hierachy
     * @throws DfException
     *             if an error occurs
     */
    private static String getSuperType(IDfSession session, String strType,
            int index) throws DfException {
        // Index 0 is the type itself. Past the top of the hierarchy the result is "".
        if (index == 0) {
            return strType;
        }

        String sTypes = getSuperTypes(session, strType);
        if (sTypes.length() == 0) {
            return "";
        }

        return Item(sTypes, index - 1, index - 1, ",");
    }

    /**
     * Returns the specified items from within the base string. <BR>
     * <BR>
     *
     * @param text
     *            The text to search
     * @param first
     *            The index of the first item
     * @param last
     *            The index of the last item
     * @param delimiters
     *            The delimiter(s) used to divide items in the base string
     * @return text the text
     */
    private static String Item(String text, int first, int last,
            String delimiters) {
        if (text.equals("")) {
            return "";
        }

        int i = 0;
        int startPos = 0;
        int dLen = delimiters.length();
        String result = "";

        // The trailing delimiter lets the last item be found like the others. Example:
        // Item("t2,t3", 1, 1, ",") gives "t3", and index 2 gives "". The delimiter is matched as a
        // whole string, not as a set of characters.
        text = new StringBuffer().append(text).append(delimiters).toString();
        for (int endPos = text.indexOf(delimiters); (endPos >= 0)
                && (i <= last); endPos = text.indexOf(delimiters, startPos), ++i) {
            if ((i >= first) && (i <= last)) {
                result = new StringBuffer().append(result).append(delimiters)
                        .append(text.substring(startPos, endPos)).toString();
            }

            startPos = endPos + dLen;
        }

        if (result.equals("")) {
            return "";
        }

        // Drops the delimiter that each append puts in front of an item.
        return result.substring(dLen);
    }
}
