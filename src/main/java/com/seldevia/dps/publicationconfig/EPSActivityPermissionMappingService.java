/*
 * Stores, deletes and looks up activity-permission mappings in the docbase by building DQL from
 * attribute pairs and where clauses. setMapping first calls removeMapping with the same key and
 * then runs a create query, so writing a key again replaces its row instead of adding a second
 * one. The public getPermission walks from the most specific scope to the system default. At each
 * level createQuery builds a select, and the private getPermission reads the first row it returns.
 * Each query collection is closed in a finally block, and main is a debug driver that sets, gets,
 * removes and gets again.
 */
package com.seldevia.dps.publicationconfig;

import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSPermission;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.util.DataPair;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides method to get and set EPSActivityPermissionMapping in docbase.
 */

public class EPSActivityPermissionMappingService {

	/**
	 * Sets the EPSActivityPermissionMapping for a given (publicationId, sectionName, issueId, componentType, DPSAction, ActivityName, Performer Name).
	 * dps action is required attribute. Set it to null would throw and IllegalArgumentException.
	 */
	public static void setMapping(IDfSession theSession, EPSActivityPermissionMapping theMapping) throws DfException {

		String thePubId = theMapping.getPublicationId();
		String theSectionName = theMapping.getSectionName();
		String theIssueId = theMapping.getIssueId();
		String theComponentType = theMapping.getComponentType();
		String theDPSAction = theMapping.getDPSAction();
		String theActivityName = theMapping.getActivityName();
		EPSPermission thePermission = theMapping.getPermission();

		// The permission must be checked before anything else, because the performer name that
		// forms part of the key is read from it on the next step.
		if (thePermission == null) {
			throw new IllegalArgumentException("NULL permission not allowed");
		}

		String thePerformerType = thePermission.getPerformer();

		// Runs before any attribute is built, so a null component type, action, activity name or
		// performer is rejected here with removeMapping's message, before anything is deleted. The
		// later null checks in this method are only reached once these values are already known to
		// be non-null.
		removeMapping(theSession, thePubId, theIssueId, theSectionName, theComponentType, theDPSAction, theActivityName, thePerformerType);

		IDfCollection theResults = null;

		try {
			// The attribute list starts with the scope pairs for publication, issue and section
			// from EPSMappingServiceUtils; the key and permission pairs are appended after them.
			List theAttrs = EPSMappingServiceUtils.createAttrsList(thePubId, theIssueId, theSectionName);

			if (theComponentType == null) {
				throw new IllegalArgumentException("NULL component type not allowed");
			} else {
				DataPair theAttr = new DataPair();
				theAttr.setName("eps_element_type");
				theAttr.setValue(DocbaseUtils.createStringValue(theComponentType));
				theAttrs.add(theAttr);

			}

			if (theDPSAction == null) {
				throw new IllegalArgumentException("NULL dps action not allowed");
			} else {
				DataPair theAttr = new DataPair();
				theAttr.setName("eps_creation_action");
				theAttr.setValue(DocbaseUtils.createStringValue(theDPSAction));
				theAttrs.add(theAttr);
			}

			if (theActivityName == null) {
				throw new IllegalArgumentException("NULL Activity name not allowed");
			} else {
				DataPair theAttr = new DataPair();
				theAttr.setName("eps_state_name");
				theAttr.setValue(DocbaseUtils.createStringValue(theActivityName));
				theAttrs.add(theAttr);
			}

			if (thePerformerType == null) {
				throw new IllegalArgumentException("NULL performer name type not allowed");
			} else {
				DataPair theAttr = new DataPair();
				theAttr.setName("eps_performer");
				theAttr.setValue(DocbaseUtils.createStringValue(thePerformerType));
				theAttrs.add(theAttr);

			}

			// The permission is an int written with String.valueOf rather than createStringValue,
			// unlike the other pairs. For example, a permission of 5 is stored as the value 5.
			int thePermissionValue = thePermission.getPermission();
			DataPair theAttr = new DataPair();
			theAttr.setName("eps_performer_permission");
			theAttr.setValue(String.valueOf(thePermissionValue));
			theAttrs.add(theAttr);

			// The create query is built from every collected pair against the docbase type
			// returned by EPSActivityPermissionMapping.getObjectType().
			String theQueryStr = DocbaseUtils.buildCreateDql(theAttrs, EPSActivityPermissionMapping.getObjectType());

			IDfQuery theQuery = new DfQuery();
			theQuery.setDQL(theQueryStr.toString());

			// Results are kept only so the finally block can close the collection; nothing is read
			// from them.
			theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
		}

		finally{
			if (theResults != null) {
				theResults.close();
			}
		}

	}


	/**
	 * This method removes the EPSActivityPermissionMapping for a given (publicationId, sectionName, issueId, componentType, DPSAction, ActivityName, Performer Name).
	 */
	public static void removeMapping(IDfSession theSession, String thePubId, String theIssueId, String theSectionName,  String theComponentType, String theDPSAction, String theActivityName, String thePerformerType) throws DfException {

		IDfCollection theResults = null;

		try {


			// Starts from the scope condition for publication, issue and section; each key
			// attribute below adds an " and " clause to it.
			StringBuffer theWhereClause = EPSMappingServiceUtils.createWhereClause (thePubId, theIssueId, theSectionName);

			// Each null key part throws before any query runs, so a call can never widen the
			// delete to every value of that attribute.
			if (theDPSAction == null) {
				throw new IllegalArgumentException ("Can't remove mappings for all action/component types");
			}else {
				theWhereClause.append (" and ");
				theWhereClause.append ("eps_creation_action");
				theWhereClause.append (" = ");
				theWhereClause.append (DocbaseUtils.createStringValue(theDPSAction));
			}



			if (theComponentType == null) {
				throw new IllegalArgumentException ("Can't remove mappings for all action/component types");
			}

			else {
				theWhereClause.append (" and ");
				theWhereClause.append ("eps_element_type");
				theWhereClause.append (" = ");
				theWhereClause.append (DocbaseUtils.createStringValue(theComponentType));
			}

			if (theActivityName == null) {
				throw new IllegalArgumentException ("Can't remove mappings for all action/component types");
			}

			else {
				theWhereClause.append (" and ");
				theWhereClause.append ("eps_state_name");
				theWhereClause.append (" = ");
				theWhereClause.append (DocbaseUtils.createStringValue(theActivityName));
			}

			if (thePerformerType == null) {
				throw new IllegalArgumentException ("Can't remove mappings for all action/component types");
			}
			else {
				theWhereClause.append (" and ");
				theWhereClause.append ("eps_performer");
				theWhereClause.append (" = ");
				theWhereClause.append (DocbaseUtils.createStringValue(thePerformerType));
			}

			// Deletes every row of the mapping type that matches the full where clause, which may
			// be more than one.
			String theQueryStr = DocbaseUtils.buildDeleteDql(EPSActivityPermissionMapping.getObjectType(), theWhereClause.toString());
			IDfQuery theQuery = new DfQuery();
			theQuery.setDQL(theQueryStr.toString());

			theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);


		}

		finally{
			if (theResults != null) {
				theResults.close();
			}
		}



	}

	/**
	 * Retrieves an EPSActivityPermissionMapping using the specified pubId, sectionName, issueId,
	 * component type, DPS action, activity name and performer name and sets the mapping type
	 * correctly.
	 *
	 * The lookup tries, in order: the issue and section specific mapping, the issue default,
	 * the section mapping, the publication default and finally the system default mapping.
	 * The flag of the level that matched is set on the returned mapping; if nothing else
	 * matched, the mapping is flagged as system default.
	 */
	public static EPSActivityPermissionMapping getPermission(IDfSession theSession, String thePubId, String theIssueId, String theSectionName, String theComponentType, String theDPSAction, String theActivityName, String thePerformerTypeName) throws DfException {

		// At most one of the four flags ends up true, depending on which level first returned a
		// row.
		EPSPermission thePermission = null;

		boolean isSectionSpecific = false;
		boolean isPubDefault = false;
		boolean isSystemDefault = false;
		boolean isIssueDefault = false;


        // pub / issue / section / component -> activity -> creation action -> performer name -> performer permission
        if (theSectionName!=null && theIssueId!=null) {
            // A match at this exact issue-and-section level sets no flag, so the returned mapping
            // then has all four flags false.
            String theQuery = createQuery (thePubId, theIssueId, theSectionName, theComponentType, theDPSAction, theActivityName, thePerformerTypeName);
            thePermission = getPermission(theSession, theQuery);
        }

        // pub / issue / <> / component -> activity -> creation action -> performer name -> performer permission
        if (thePermission == null && theIssueId != null) {
        	// Issue default level, queried with the section left null; it is tried before the
        	// section level, so an issue default outranks a section mapping.
        	String theQuery = createQuery (thePubId, theIssueId, null, theComponentType, theDPSAction, theActivityName, thePerformerTypeName);
        	thePermission = getPermission(theSession, theQuery);

        	if (thePermission != null) {
        		isIssueDefault = true;
        	}
        }

        // pub / <> / section / component -> activity -> creation action -> performer name -> performer permission

        if (thePermission == null && theSectionName != null) {
            // Section level without an issue. For example, testGets passes a null issue and the
            // section "news", so the first two levels are skipped and lookup starts here.
            String theQuery = createQuery (thePubId, null, theSectionName, theComponentType, theDPSAction, theActivityName, thePerformerTypeName);
            thePermission = getPermission(theSession, theQuery);

            if (thePermission != null) {
                isSectionSpecific = true;
            }
        }

        // pub / <>  / <>  / component -> activity -> creation action -> performer name -> performer permission

        if (thePermission == null && thePubId != null) {
            // Publication default level, with both issue and section null.
            String theQuery = createQuery (thePubId, null, null, theComponentType, theDPSAction, theActivityName, thePerformerTypeName);
            thePermission = getPermission(theSession, theQuery);

            if (thePermission != null) {
                isPubDefault = true;
            }
        }


        // <> pub / <>  / <>  / component -> activity -> creation action -> performer name -> performer permission
        // which is system default mapping

        if (thePermission == null) {
            // The last resort passes null for publication, issue and section.
            String theQuery = createQuery (null, null, null, theComponentType, theDPSAction, theActivityName, thePerformerTypeName);
            thePermission = getPermission(theSession, theQuery);

            // The flag is set even when this query finds no row, so a mapping can be flagged as
            // system default while its permission is null.
            isSystemDefault = true;
        }

		// create activity mapping and return
		EPSActivityPermissionMapping theMapping = new EPSActivityPermissionMapping ();
		// The result echoes the caller's inputs rather than the matched row's scope; the performer
		// name is carried only inside the permission, which may be null.
		theMapping.setComponentType (theComponentType);
		theMapping.setPublicationId (thePubId);
		theMapping.setSectionName (theSectionName);
		theMapping.setIssueId (theIssueId);
		theMapping.setDPSAction (theDPSAction);
		theMapping.setActivityName (theActivityName);
		theMapping.setPermission (thePermission);

		theMapping.setIsPubDefaultMapping (isPubDefault);
        theMapping.setIsSystemDefaultMapping (isSystemDefault);
        theMapping.setIsSectionMapping (isSectionSpecific);
        theMapping.setIsIssueDefaultMapping (isIssueDefault);

		return theMapping;

	}

	// Following methods - private
	// getPermission ()
	// createQuery ()

	private static EPSPermission getPermission (IDfSession theSession, String theQuery) throws DfException {
		EPSPermission thePermission = null;
    	IDfCollection theResults = null;
		try
		{
		// The query string comes from createQuery, so it selects only eps_performer and
		// eps_performer_permission.
		theResults = DocbaseUtils.executeQuery (theSession, theQuery);

        // Only the first row is read; any further matching rows are ignored.
        if (theResults.next())
        {
			int thePermissionValue = theResults.getInt("eps_performer_permission");
			String thePerformerTypeName = theResults.getString("eps_performer");
			thePermission = new EPSPermission ();

			thePermission.setPermission (thePermissionValue);
			thePermission.setPerformer (thePerformerTypeName);
		}
	}
		finally{
		if (theResults != null) {
				theResults.close();
		}
	}

	// Returns null when no row matched, which tells the public getPermission to fall through to
	// the next broader level.
	return thePermission;

	}


      private static String createQuery (String thePubId, String theIssueId, String theSectionName,
        String theComponentType, String theDPSAction, String theActivityName, String thePerformerTypeName ) {


		// These two select columns are exactly the attributes the private getPermission reads
		// back.
		List theSelectAttrs = new ArrayList ();

		theSelectAttrs.add ("eps_performer");
		theSelectAttrs.add ("eps_performer_permission");

		StringBuffer theWhereClause = new StringBuffer ();

		// The key conditions come first and do not depend on scope, so every lookup level matches
		// the same component, action, activity and performer.
		theWhereClause.append ("eps_element_type");
		theWhereClause.append ("=");
		theWhereClause.append (DocbaseUtils.createStringValue(theComponentType));

		theWhereClause.append (" and ");
		theWhereClause.append ("eps_creation_action");
		theWhereClause.append (" = ");
		theWhereClause.append (DocbaseUtils.createStringValue(theDPSAction));

		theWhereClause.append (" and ");
		theWhereClause.append ("eps_state_name");
		theWhereClause.append (" = ");
		theWhereClause.append (DocbaseUtils.createStringValue(theActivityName));

		theWhereClause.append (" and ");
		theWhereClause.append ("eps_performer");
		theWhereClause.append (" = ");
		theWhereClause.append (DocbaseUtils.createStringValue(thePerformerTypeName));


		theWhereClause.append (" and ");
		// The scope condition is appended last. The broader lookup levels reach it by passing null
		// for issue, section or publication.
		theWhereClause.append (EPSMappingServiceUtils.createWhereClause (thePubId, theIssueId, theSectionName));


		// The fourth argument of buildSelectDql is passed as null.
		return DocbaseUtils.buildSelectDql (theSelectAttrs, EPSActivityPermissionMapping.getObjectType(), theWhereClause.toString(), null);
	}


	/**
	 * The method just for debugging purposes.
	 */
	public static void main (String [] args) {

		// The order matters: the second testGets shows which level each performer resolves to
		// after testRemoves has deleted the "PERFORMER" row.
		try {

		    IDfSession theSession = EPSPublicationManager.login ();


		 	 testSets (theSession);

			 testGets (theSession);

			 testRemoves (theSession);

			testGets (theSession);

			System.out.println ("Done");
			}

			 catch (Exception theError) {

				// Any failure, including IllegalArgumentException from a null key part, is only
				// printed.
				System.out.println (theError);
			}
	}


	private static void testSets (IDfSession theSession)  throws DfException{

            // The same mapping object is reused for both writes; its issue id is never set in this
            // method.
            EPSActivityPermissionMapping theMapping = new EPSActivityPermissionMapping ();


			String thePubId = "0b00303980004c4c";
			theMapping.setPublicationId (thePubId);
			theMapping.setSectionName ("news");
			theMapping.setComponentType ("Image");

			theMapping.setActivityName ("Draft");
			theMapping.setDPSAction ("create");

			EPSPermission thePermission = new EPSPermission ();
			thePermission.setPerformer ("Copy Editor");
			thePermission.setPermission (5);

			theMapping.setPermission (thePermission);

			setMapping (theSession, theMapping);


			 // Same key as the first write except for the performer, so both rows are kept:
			 // removeMapping's key includes the performer.
			 thePubId = "0b00303980004c4c";
			theMapping.setPublicationId (thePubId);
			theMapping.setSectionName ("news");
			theMapping.setComponentType ("Image");

			theMapping.setActivityName ("Draft");
			theMapping.setDPSAction ("create");

			 thePermission = new EPSPermission ();
			thePermission.setPerformer ("PERFORMER");
			thePermission.setPermission (6);

			theMapping.setPermission (thePermission);


			setMapping (theSession, theMapping);
		}


	/**
	 * Removes only the "PERFORMER" row for section "news" with a null issue, leaving the "Copy
	 * Editor" row in place.
	 */
	private static void testRemoves (IDfSession theSession)  throws DfException{

			String thePubId = "0b00303980004c4c";
			String theSectionName = "news";
			String theComponentType = "Image";
			String theAction = "create";
			String theActivityName = "Draft";
			String thePerformerTypeName = "PERFORMER";

			removeMapping (theSession,  thePubId, null, theSectionName, theComponentType, theAction, theActivityName, thePerformerTypeName);

		}


		private static void testGets (IDfSession theSession)  throws DfException{

			String thePubId = "0b00303980004c4c";
			String theSectionName = "news";
			String theComponentType = "Image";
			String theAction = "create";
			String theActivityName = "Draft";
			String thePerformerTypeName = "PERFORMER";

			// A null issue makes the lookup start at the section level.
			EPSActivityPermissionMapping theMapping = getPermission (theSession,  thePubId, null, theSectionName, theComponentType, theAction, theActivityName, thePerformerTypeName)	;

		    System.out.println("Activity Permission Details for (" + thePubId + ", " + theSectionName + "," + theComponentType + "," + theAction + "," + theActivityName + "," + thePerformerTypeName + ") = " + theMapping.getPermission());

		    System.out.println("Mapping is of type " + theMapping.getMappingType());

			// Repeats the lookup for the other performer written by testSets, whose row
			// testRemoves does not delete.
			thePerformerTypeName = "Copy Editor";

			 theMapping = getPermission (theSession,  thePubId, null, theSectionName, theComponentType, theAction, theActivityName, thePerformerTypeName)	;

		   System.out.println("Activity Permission Details for (" + thePubId + ", " + theSectionName + "," + theComponentType + "," + theAction + "," + theActivityName + "," + thePerformerTypeName + ") = " + theMapping.getPermission());

		    System.out.println("Mapping is of type " + theMapping.getMappingType());

		}

}
