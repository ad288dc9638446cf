/*
 * Lists the object types that derive from the cabinet, folder, document or component base types,
 * and creates, relabels and removes types with DQL statements. Each public getter passes a query
 * template and a base type to getObjectTypes. That method reloads through loadObjectTypes on every
 * call and returns the list just stored in a static map keyed by docbase name and base type. Each
 * result row becomes an ObjectTypeImpl with its id, name, label and a default lifecycle found
 * through LifecycleService. The write methods pass type names through checkTypeName and double any
 * quotes in labels before building the statement.
 */
package com.seldevia.docbase.configuration;

import com.seldevia.app.common.busobjects.StringId;
import com.seldevia.app.common.util.logging.Log;
import com.seldevia.app.fss.busobjects.ILifecycle;
import com.seldevia.app.fss.busobjects.IObjectType;
import com.seldevia.app.fss.busobjects.collections.LifecycleList;
import com.seldevia.app.fss.busobjects.collections.ObjectTypeList;
import com.seldevia.app.fss.busobjects.impl.ObjectTypeImpl;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Provides services to acquire information from Documentum about the object
 * types
 *
 */
public class ObjectTypeService {

	/**
	 * These column names match the select lists of the three query templates and are what
	 * loadObjectTypes reads from each row.
	 */
	public static final String ID_COL = "r_object_id";
	public static final String TYPE_NAME_COL = "type_name";
	public static final String LABEL_TEXT_COL = "label_text";
	public static final String LIFECYCLE_ID_COL = "default_policy_id";

	/**
	 * Keyed by "<docbase>.<base type>", for example "repo1.dm_document". Access is shared across
	 * threads through getObjectTypes and loadObjectTypes, which are synchronized.
	 */
	private static Map myObjectTypeMap = new HashMap();
	/**
	 * The templates are MessageFormat patterns: {0} is replaced by the base type, and each doubled
	 * quote becomes one quote. They select types whose supertype list contains the base type and
	 * join them to their data-dictionary info in the session locale, ordered by label and then by
	 * name.
	 */
	private static String myCabinetQuery = null;
	private static String myFolderQuery = null;
	private static String myDocumentQuery = null;

	/**
	 * Static constructor
	 */
	static {
		myCabinetQuery = "select b.type_name, b.label_text, a.r_object_id, "
				+ "b.default_policy_id "
				+ "from dmi_type_info a, dmi_dd_type_info b "
				+ "where (any a.r_supertype=''{0}'') "
				+ "and (a.r_type_name = b.type_name) "
				+ "and (b.nls_key = DM_SESSION_DD_LOCALE) "
				+ "and (b.business_policy_id = ''0000000000000000'') "
				+ "and not (b.life_cycle = 3) order by 2,1";

		// Leaves out dm_cabinet itself and every type with dm_cabinet in its supertype list.
		myFolderQuery = "select b.type_name, b.label_text, a.r_object_id, "
				+ "b.default_policy_id " + "from dmi_type_info a, "
				+ "dmi_dd_type_info b "
				+ "where (any a.r_supertype=''{0}'') "
				+ "and (not any a.r_supertype = ''dm_cabinet'') "
				+ "and (a.r_type_name != ''dm_cabinet'') "
				+ "and (a.r_type_name = b.type_name) "
				+ "and (b.nls_key = DM_SESSION_DD_LOCALE) "
				+ "and (b.business_policy_id = ''0000000000000000'') "
				+ "and not (b.life_cycle = 3) order by 2,1";

		// Leaves out any type with dm_folder in its supertype list.
		myDocumentQuery = "select b.type_name, b.label_text, a.r_object_id, "
				+ "b.default_policy_id "
				+ "from dmi_type_info a, dmi_dd_type_info b "
				+ "where (any a.r_supertype=''{0}'' and not any r_supertype=''dm_folder'') "
				+ "and (a.r_type_name = b.type_name) "
				+ "and (b.nls_key = DM_SESSION_DD_LOCALE) "
				+ "and (b.business_policy_id = ''0000000000000000'') "
				+ "and not (b.life_cycle = 3) order by 2,1";
	}

	public ObjectTypeService() {
	}

	public static ObjectTypeList getCabinetObjectTypes(IDfSession theSession)
			throws DfException {
		return getObjectTypes(theSession, myCabinetQuery,
				"dm_cabinet");
	}

	public static ObjectTypeList getFolderObjectTypes(IDfSession theSession)
			throws DfException {
		return getObjectTypes(theSession, myFolderQuery,
				"dm_folder");
	}

	public static ObjectTypeList getDocumentObjectTypes(IDfSession theSession)
			throws DfException {
		return getObjectTypes(theSession, myDocumentQuery,
				"dm_document");
	}

	/**
	 * Returns all object types based from Component.
	 */
	public static ObjectTypeList getDpsComponentObjectTypes(
			IDfSession theSession) throws DfException {
		// Uses the document template with the component default type as base, so it lists that
		// type's subtypes that are not folder types.
		return getObjectTypes(theSession, myDocumentQuery, EPSComponent
				.getDefaultObjectType());
	}

	/**
	 * Synchronized on the class, like loadObjectTypes, which it calls while holding the same lock.
	 * If the reload throws, the exception reaches the caller.
	 */
	private static synchronized ObjectTypeList getObjectTypes(IDfSession theSession,
			String theQueryStr, String theBaseObjectType) throws DfException {
		String theDocbaseName = theSession.getDocbaseName();
		String theMapKey = theDocbaseName + "." + theBaseObjectType;

		ObjectTypeList theObjectTypeList = (ObjectTypeList) myObjectTypeMap
				.get(theMapKey);
		// always reload so that all registered object types are listed
		loadObjectTypes(theSession, theDocbaseName, theQueryStr,
				theBaseObjectType);
		theObjectTypeList = (ObjectTypeList) myObjectTypeMap.get(theMapKey);
		return theObjectTypeList;
	}

	/**
	 * Given an Object Type name return an IObjectType
	 */
	public static IObjectType getObjectType(IDfSession theSession, String theName)
			throws DfException {
		// Searches document types first, then folder types, then cabinet types, stopping at the
		// first match. Each step reloads its list, so up to three queries run. Returns null when
		// no list has the name.
		ObjectTypeList theDocList = getDocumentObjectTypes(theSession);
		IObjectType theType = theDocList.getByName(theName);

		if (theType == null) {
			ObjectTypeList theFolderList = getFolderObjectTypes(theSession);
			theType = theFolderList.getByName(theName);

			if (theType == null) {
				ObjectTypeList theCabinetList = getCabinetObjectTypes(theSession);
				theType = theCabinetList.getByName(theName);
			}
		}

		return theType;
	}

	/**
	 * Given the docbase name which is synchronized and the query string load
	 * the appropriate info into the internal map
	 */
	private static synchronized void loadObjectTypes(IDfSession theSession,
			String theDocbaseName, String theQueryStr, String theBaseObjectType)
			throws DfException {
		// The new list is filled completely before it goes into the map. If the query fails, the
		// earlier entry for the key stays in place.
		ObjectTypeList theObjectTypeList = new ObjectTypeList();

		theObjectTypeList.setBaseObjectType(theBaseObjectType);
		String theMapKey = theDocbaseName + "." + theBaseObjectType;

		Object[] theArgs = { theBaseObjectType };
		// With base type dm_folder, the fragment ''{0}'' in the template becomes 'dm_folder'.
		String theQueryString = MessageFormat.format(theQueryStr, theArgs);

		IDfQuery theQuery = new DfQuery();
		theQuery.setDQL(theQueryString);
		IDfCollection theCollection = null;

		try {
			theCollection = theQuery.execute(theSession,
					IDfQuery.DF_EXECREAD_QUERY);

			while (theCollection.next()) {
				String theObjectTypeName = theCollection
						.getString(ObjectTypeService.TYPE_NAME_COL);
				ObjectTypeImpl theObjectType = new ObjectTypeImpl();
				theObjectType.setId(new StringId(theCollection
						.getString(ObjectTypeService.ID_COL)));
				theObjectType.setName(theObjectTypeName);
				theObjectType.setDescription(theCollection
						.getString(ObjectTypeService.LABEL_TEXT_COL));

				// See if we need to add a Lifecycle
				StringId theLifecycleId = new StringId(theCollection
						.getString(ObjectTypeService.LIFECYCLE_ID_COL));
				ILifecycle theLifecycle = getDefaultLifecycle(theSession,
						theObjectTypeName, theLifecycleId);
				theObjectType.setDefaultLifecycle(theLifecycle);

				theObjectTypeList.add(theObjectType);
			}

			// Replaces any earlier list for the same docbase and base type.
			myObjectTypeMap.put(theMapKey, theObjectTypeList);
		} finally {
			if (theCollection != null) {
				try {
					theCollection.close();
				} catch (DfException theError) {
					// A failure to close is logged rather than thrown, so a load that already
					// stored its list still counts as successful.
					Log.logError("ObjectTypeService", theError);
				}
			}
		}
	}

	/**
	 * Get the default lifecycle for the object
	 */
	private static ILifecycle getDefaultLifecycle(IDfSession theSession,
			String theObjectType, StringId theLifecycleId) throws DfException {
		ILifecycle theReturnedLifecycle = null;

		// Returns the first lifecycle for the type whose id equals the given one. It returns null
		// when the id is null or nothing matches.
		if (theLifecycleId.isNull() == false) {
			LifecycleList theLifecycles = LifecycleService.getLifecycles(
					theSession, theObjectType);

			for (int i = 0; i < theLifecycles.getSize(); i++) {
				ILifecycle theLifecycle = theLifecycles.get(i);

				if (theLifecycle.getId().equals(theLifecycleId)) {
					theReturnedLifecycle = theLifecycle;

					break;
				}
			}
		}

		return theReturnedLifecycle;
	}

	/**
	 * Builds ALTER TYPE with the checked type name and sets label_text, followed by PUBLISH. A
	 * label of Client's file becomes 'Client''s file', and a null label becomes the text null.
	 */
	public static void UpdateObjectType(IDfSession theSession,
			String theObjectType, String theLabel) throws DfException {
		if (theObjectType == null) {
			throw new IllegalArgumentException("NULL theObjectType not allowed");
		}

		IDfCollection theResults = null;

		try {
			StringBuffer theQueryStr = new StringBuffer();

			IDfQuery theQuery = null;
			theQueryStr.append(new StringBuffer("ALTER TYPE  ").append(checkTypeName(theObjectType)));
			theQueryStr.append(new StringBuffer(" SET \"label_text\"= '").append(
					String.valueOf(theLabel).replace("'", "''") + "'  PUBLISH"));
			theQuery = new DfQuery();
			theQuery.setDQL(theQueryStr.toString());
			theResults = theQuery.execute(theSession,
					IDfQuery.DF_EXEC_QUERY);
		} finally {
			if (theResults != null) {
				theResults.close();
			}
		}
	}
	/**
	 * Builds a create statement with the checked type and supertype names, the label and PUBLISH.
	 * A null supertype passes checkTypeName and is written as the text null.
	 */
	public static void addObjectType(IDfSession theSession,
			String theObjectType, String theLabel, String theSuperType) throws DfException {
		if (theObjectType == null) {
			throw new IllegalArgumentException("NULL theObjectType not allowed");
		}

		IDfCollection theResults = null;

		try {
			StringBuffer theQueryStr = new StringBuffer();

			IDfQuery theQuery = null;
			theQueryStr.append(new StringBuffer("create TYPE  ").append(checkTypeName(theObjectType)));
			theQueryStr.append(new StringBuffer(" WITH SUPERTYPE ").append(checkTypeName(theSuperType)));
			theQueryStr.append(new StringBuffer(" SET \"label_text\"= '").append(
					String.valueOf(theLabel).replace("'", "''") + "'  PUBLISH"));
			theQuery = new DfQuery();
			theQuery.setDQL(theQueryStr.toString());
			theResults = theQuery.execute(theSession,
					IDfQuery.DF_EXEC_QUERY);
		} finally {
			if (theResults != null) {
				theResults.close();
			}
		}
	}

	/**
	 * Deletes the objects of the type first and then drops the type. If the delete throws, the
	 * drop is never attempted.
	 */
	public static void removeObjectType(IDfSession theSession,
			String theObjectType) throws DfException {
		if (theObjectType == null) {
			throw new IllegalArgumentException(
					"NULL theObjectType not allowed in remove operation");
		}

		IDfCollection theResults = null;

		try {
			StringBuffer theQueryStr = new StringBuffer();

			IDfQuery theQuery = null;
			theQueryStr.append(new StringBuffer("delete ").append(checkTypeName(theObjectType))
					.append(" object"));
			theQuery = new DfQuery();
			theQuery.setDQL(theQueryStr.toString());
			theResults = theQuery.execute(theSession,
					IDfQuery.DF_EXEC_QUERY);
			// The first collection is closed here because theResults is reassigned below, and the
			// finally only closes the last one.
			if (theResults != null) {
				theResults.close();
			}
			theQueryStr = new StringBuffer();
			theQueryStr.append(new StringBuffer("drop type ").append(checkTypeName(theObjectType)));
			theQuery = new DfQuery();
			theQuery.setDQL(theQueryStr.toString());
			theResults = theQuery.execute(theSession,
					IDfQuery.DF_EXEC_QUERY);
		} finally {
			if (theResults != null) {
				theResults.close();
			}
		}
	}

	/**
	 * Ensures a type name used in a DQL statement is a plain identifier
	 */
	private static String checkTypeName(String theName) {
		// Accepts only letters, digits, underscore and dollar, checked by Character so letters
		// outside ASCII also pass. my_type$1 passes, and my type or a name with a quote throws.
		// Null is returned unchanged.
		if (theName != null) {
			for (int i = 0; i < theName.length(); i++) {
				char c = theName.charAt(i);
				if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
					throw new IllegalArgumentException("Invalid type name: "
							+ theName);
				}
			}
		}
		return theName;
	}
} // END - ObjectTypeService class
