package com.seldevia.docbase;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.uc.impl.util.DataPair;

import java.util.ArrayList;
import java.util.List;

/**
 * This class offers useful docbase actions such as executing operations and
 * queries, and building DQL for common business objects. The creation of DQL
 * strings does not check for invalid syntax or names, it assumes that the
 * incoming data for the DQL is correct (no error checking is done). The
 * buildCreateDql and buildUpdateDql methods assume that values are
 * pre-formatted strings. For example, a string value should be sent as:
 * 'string value' and a message string should be sent as:
 * dm_message((any expression)) Use the createStringValue method in this class
 * to format string data.
 */
public class DocbaseUtils {

	/**
	 * This method executes the passed operation with the operation object's
	 * current setting. If there are errors in the execution, they are combined
	 * into one error message, logged and thrown.
	 * 
	 * @param operation -
	 *            an IDfOperation object to run
	 * @throws DfException
	 */
	public static void executeOperation(IDfOperation operation)
			throws DfException {
		//
		// Run the operation
		//
		boolean executeFlag = operation.execute();
		//
		// If operation had no errors, then we are finished ...
		//
		if (executeFlag == false) {
			//
			// There were errors ... combine them into one message
			// and throw an exception with it
			//
			IDfList errorList = operation.getErrors();
			String message = "";
			IDfOperationError error = null;
			for (int i = 0; i < errorList.getCount(); i++) {
				error = (IDfOperationError) errorList.get(i);
				// Messages are joined with no separator, so two errors "A." and "B." become
				// "A.B.". If execute reports failure but the list is empty, the logged and thrown
				// message is the empty string.
				message = message + error.getMessage();
			}
			//
			// Write errors to log file
			//
			Log.logError("Errors:");
			Log.logError(message);
			//
			// Throw exception to the caller
			//
			throw new DfException(message);
		}
	}

	/**
	 * This method creates a query object and executes the query on the passed
	 * session.
	 * 
	 * @param theSession -
	 *            an active IDfSession object
	 * @param theQueryStr -
	 *            a valid DQL query string
	 * @return - IDfCollection containing the results of the query
	 */
	public static IDfCollection executeQuery(IDfSession theSession,
			String theQueryStr) throws DfException {
		//
		// Create a query object
		//
		IDfQuery theQuery = new DfQuery();
		theQuery.setDQL(theQueryStr);
		// The collection is returned open and is not closed here, so closing it is left to the
		// caller.
		return theQuery.execute(theSession, IDfQuery.DF_EXECREAD_QUERY);
	}

	/**
	 * This method builds a select DQL statement using the list of attribute
	 * names passed. The WHERE clause and orderby are assumed to be valid DQL.
	 * 
	 * @param theAttrNames -
	 *            the list of attribute names to include in the select
	 * @param theObjectType -
	 *            the object type to select from
	 * @param theWhereClause -
	 *            any where clause parameters (null indicates none)
	 * @param theOrderByAttrName -
	 *            any attribute name to order the returned collection by (null
	 *            indicates no order by)
	 * @return - a valid select DQL statement
	 */
	public static String buildSelectDql(List theAttrNames,
			String theObjectType, String theWhereClause,
			String theOrderByAttrName) {
		StringBuffer theDql = new StringBuffer();
		//
		// Start building the DQL
		//
		theDql.append("select");
		// The first name is preceded by a space and the rest by ", ", so [a, b] on type t gives
		// "select a, b from t". An empty list gives "select from t", and names are not checked.
		String theSeparator = " ";
		//
		// Loop through and add all attribute names
		//
		for (int i = 0; i < theAttrNames.size(); i++) {
			theDql.append(theSeparator);
			theDql.append(theAttrNames.get(i));
			theSeparator = ", ";
		}
		//
		// Add from clause
		//
		theDql.append(" from ");
		// The type name is appended as given, with no quoting or validation.
		theDql.append(theObjectType);
		//
		// Add any where clause parameters, if necessary
		//
		if (theWhereClause != null && theWhereClause.length() > 0) {
			theDql.append(" where ");
			theDql.append(theWhereClause);
		}
		//
		// Add any order by parameters, if necessary
		//
		if (theOrderByAttrName != null && theOrderByAttrName.length() > 0) {
			theDql.append(" order by ");
			theDql.append(theOrderByAttrName);
		}
		return theDql.toString();
	}

	/**
	 * This method builds a delete DQL statement using the object type and where
	 * clause passed.
	 * 
	 * @param theObjectType -
	 *            the object type to delete
	 * @param theWhereClause -
	 *            any where clause parameters (null indicates none)
	 * @return - the delete DQL statement
	 */
	public static String buildDeleteDql(String theObjectType,
			String theWhereClause) {
		StringBuffer theDql = new StringBuffer();
		theDql.append("delete ");
		theDql.append(theObjectType);
		theDql.append(" object");
		//
		// Add any where clause parameters, if necessary
		//
		if (theWhereClause != null && theWhereClause.length() > 0) {
			// Without a where clause, the statement has no filter and targets every object of the
			// type.
			theDql.append(" where ");
			theDql.append(theWhereClause);
		}
		return theDql.toString();
	}

	/**
	 * This method builds a create DQL statement using the object type and list
	 * of attribute-value pairs passed.
	 * 
	 * @param theAttrs -
	 *            A list of name-value pairs (DataPair objects) that contain the
	 *            attribute names and values. String constants must be passed as
	 *            'string const' (use the createStringValue method in this
	 *            class), dm_message objects must be passed as dm_message(expr).
	 * @param theObjectType -
	 *            the object type to create
	 * @return - the create DQL statement
	 */
	public static String buildCreateDql(List theAttrs, String theObjectType) {
		StringBuffer theDql = new StringBuffer();
		theDql.append("create ");
		theDql.append(theObjectType);
		theDql.append(" object");
		// The first separator is a space because " object" has no trailing space. Each later pair
		// adds ", set", so a=1 and b=2 give "create t object set a=1, set b=2".
		String theSeparator = " ";
		for (int i = 0; i < theAttrs.size(); i++) {
			DataPair thePair = (DataPair) theAttrs.get(i);
			theDql.append(theSeparator);
			theDql.append("set ");
			theDql.append(thePair.getName());
			theDql.append("=");
			theDql.append(thePair.getValue());
			theSeparator = ", ";
		}
		return theDql.toString();
	}

	/**
	 * This method builds an update DQL statement using the object type, the
	 * list of attribute-value pairs and the where clause passed. The values
	 * may be constants or DQL expressions.
	 * 
	 * @param theAttrs -
	 *            A list of name-value pairs (DataPair objects) that contain the
	 *            attribute names and values or expressions. String constants
	 *            must be passed as 'string const', other values must be
	 *            formatted in valid DQL
	 * @param theObjectType -
	 *            the object type to alter
	 * @param theWhereClause -
	 *            a valid where clause of the DQL (null indicates none)
	 * @return - the update DQL statement
	 */
	public static String buildUpdateDql(List theAttrs, String theObjectType,
			String theWhereClause) {
		StringBuffer theDql = new StringBuffer();
		theDql.append("update ");
		theDql.append(theObjectType);
		theDql.append(" object ");
		// The empty start is right because " object " already ends in a space. For example, a=1
		// and b=2 with where clause x give "update t object set a=1, set b=2 where x".
		String theSeparator = "";
		for (int i = 0; i < theAttrs.size(); i++) {
			DataPair thePair = (DataPair) theAttrs.get(i);
			theDql.append(theSeparator);
			theDql.append("set ");
			theDql.append(thePair.getName());
			theDql.append("=");
			theDql.append(thePair.getValue());
			theSeparator = ", ";
		}
		//
		// Add any where clause parameters, if necessary
		//
		if (theWhereClause != null && theWhereClause.length() > 0) {
			theDql.append(" where ");
			theDql.append(theWhereClause);
		}
		return theDql.toString();
	}

	/**
	 * This function is used internally for testing.
	 * 
	 * @param args -
	 *            an array of strings
	 */
	public static void main(String[] args) {
		//
		// Declare the objects used to test the methods in this class
		//
		String theObjectType = "dps_page";
		List theAttrList = new ArrayList();
		theAttrList.add("attr1");
		theAttrList.add("attr2");
		List thePairList = new ArrayList();
		DataPair thePair = new DataPair();
		thePair.setName((String) theAttrList.get(0));
		// The values are already quoted, as the create and update builders expect.
		thePair.setValue("'Attr1Value'");
		thePairList.add(thePair);
		thePair = new DataPair();
		thePair.setName((String) theAttrList.get(1));
		thePair.setValue("'Attr2Value'");
		thePairList.add(thePair);
		String theWhereClause = "blah";
		//
		// Test the methods
		//
		String theDql;
		// Each call covers one combination of null, empty and non-empty where clause and order by,
		// so the printed output shows that null and empty give the same DQL.
		theDql = buildSelectDql(theAttrList, theObjectType, null, null);
		System.out.println(theDql);
		theDql = buildSelectDql(theAttrList, theObjectType, "", null);
		System.out.println(theDql);
		theDql = buildSelectDql(theAttrList, theObjectType, theWhereClause,
				null);
		System.out.println(theDql);
		theDql = buildSelectDql(theAttrList, theObjectType, null, "");
		System.out.println(theDql);
		theDql = buildSelectDql(theAttrList, theObjectType, "", "");
		System.out.println(theDql);
		theDql = buildSelectDql(theAttrList, theObjectType, theWhereClause, "");
		System.out.println(theDql);
		theDql = buildSelectDql(theAttrList, theObjectType, null, "attrname");
		System.out.println(theDql);
		theDql = buildSelectDql(theAttrList, theObjectType, "", "attrname");
		System.out.println(theDql);
		theDql = buildSelectDql(theAttrList, theObjectType, theWhereClause,
				"attrname");
		System.out.println(theDql);
		theDql = buildDeleteDql(theObjectType, null);
		System.out.println(theDql);
		theDql = buildDeleteDql(theObjectType, "");
		System.out.println(theDql);
		theDql = buildDeleteDql(theObjectType, theWhereClause);
		System.out.println(theDql);
		theDql = buildCreateDql(thePairList, theObjectType);
		System.out.println(theDql);
		theDql = buildUpdateDql(thePairList, theObjectType, null);
		System.out.println(theDql);
		theDql = buildUpdateDql(thePairList, theObjectType, "");
		System.out.println(theDql);
		theDql = buildUpdateDql(thePairList, theObjectType, theWhereClause);
		System.out.println(theDql);
		System.out.println("Done");
	}

	/**
	 * This method encloses an attribute's string value in single quotes,
	 * doubling any single quotes inside the value
	 * 
	 * @param theValue -
	 *            the string value
	 * @return - a fully delimited value
	 */
	public static String createStringValue(String theValue) {
		// Doubling each single quote keeps it inside the literal, so O'Neil becomes 'O''Neil'. A
		// null value is not rejected: string concatenation then yields the text null in quotes.
		String theEscaped = theValue == null ? null : theValue.replace("'", "''");
		return "'" + theEscaped + "'";
	}
}
