package com.seldevia.dps.publicationconfig;

import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSActivity;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.util.DataPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class performs the mapping between an
 * object and an activity. This is a static
 * class.
 *
 */
public class EPSActivityMappingService

{

	/**
	 * Stores the given mapping, replacing any existing mapping for the
	 * same pub/issue/section/component/action/activity name.
	 *
	 * @param theSession The session used to set.
	 * @param theMapping The mapping object used to create the
	 * 1 to 1 mapping.
	 */
	public static void setMapping(IDfSession theSession , EPSActivityMapping theMapping )
			throws DfException
	{
		String thePubId = theMapping.getPublicationId();
		String theIssueId = theMapping.getIssueId();
		String theSectionName = theMapping.getSectionName();
		String theComponentType = theMapping.getComponentType();
		String theDPSAction = theMapping.getDPSAction();

		// The activity and its colour are checked before the delete, so a mapping that can't be
		// created leaves the existing one in place. A null action, component type or activity name
		// makes removeMapping throw before anything is deleted.
		EPSActivity theActivity = theMapping.getActivity();
		if(theActivity == null)
			{
			throw new IllegalArgumentException("NULL Activity information not allowed");
			}
		String theActivityName = theActivity.getActivityName();
		String theColor = theActivity.getColor();
		if(theColor == null)
			{
				throw new IllegalArgumentException("NULL color not allowed");
			}

		//Delete any existing mappings for this pub/section/comp/action/actname.
		removeMapping(theSession, thePubId,  theIssueId, theSectionName , theComponentType , theDPSAction ,
				theActivityName);

		//Create a new one
		IDfCollection theResults = null;
		try
		{
			//Build the attributes.
			List theAttrs = EPSMappingServiceUtils.createAttrsList(thePubId, theIssueId, theSectionName);

			if(theComponentType == null)
				{
				throw new IllegalArgumentException("NULL component type not allowed");
				}
			DataPair theAttr = new DataPair();
			theAttr.setName(EPSActivityMapping.ELEMENT_TYPE_ATTR_NAME);
			theAttr.setValue(DocbaseUtils.createStringValue(theComponentType));
			theAttrs.add(theAttr);

			if(theDPSAction == null)
				{
				throw new IllegalArgumentException("NULL dps action not allowed");
				}
			DataPair theActionAttr = new DataPair();
			theActionAttr.setName(EPSActivityMapping.ELEMENT_ACTION_ATTR_NAME);
			theActionAttr.setValue( DocbaseUtils.createStringValue(theDPSAction));
			theAttrs.add(theActionAttr);

			if(theActivityName == null)
				{
					throw new IllegalArgumentException("NULL Activity name not allowed");
				}
				DataPair theActivityNameAttr = new DataPair();
				theActivityNameAttr.setName(EPSActivityMapping.ACTIVITY_NAME_ATTR_NAME);
				theActivityNameAttr.setValue( DocbaseUtils.createStringValue(theActivityName));
				theAttrs.add(theActivityNameAttr);

			DataPair theColorAttr = new DataPair();
			theColorAttr.setName(EPSActivityMapping.COLOR_ATTR_NAME);
			theColorAttr.setValue(DocbaseUtils.createStringValue(theColor));
			theAttrs.add(theColorAttr);

			//Set the activity producing pdf flag.

			DataPair theActivityAttr = new DataPair();
			theActivityAttr.setName(EPSActivityMapping.PRODUCING_PDF_FLAG_ATTR_NAME);
			// This value is not passed through createStringValue like the string columns are. For
			// example, true is written as "TRUE".
			theActivityAttr.setValue( String.valueOf(theActivity.isActivityProducingPdf()).toUpperCase() );
			theAttrs.add(theActivityAttr);

			//Set the expected state duration.
			theActivityAttr = new DataPair();
			theActivityAttr.setName(EPSActivityMapping.STATE_DURATION);
			// A new DataPair is assigned to the reused variable, so the flag pair already in the
			// list is kept. The duration is written as plain decimal text, e.g. 5 becomes "5", and
			// is read back with getInt.
			theActivityAttr.setValue(String.valueOf(theActivity.getExpectedDuration()));
			theAttrs.add(theActivityAttr);

			//Build the create string.
			String theQueryStr = DocbaseUtils.buildCreateDql(theAttrs,
			   EPSActivityMapping.getObjectType());

			//Execute the create.
			IDfQuery theQuery = new DfQuery();
			theQuery.setDQL(theQueryStr.toString());
			// The delete above and this create run as two separate statements on the session. The
			// finally block closes the results even if building or running the create throws.
			theResults = theQuery.execute(theSession , IDfQuery.DF_EXEC_QUERY);
		} finally
		{
			if(theResults != null) theResults.close();
		}
	}




	/**
	 * Removes the 1 to 1 activity mapping for the composite key (related
	 * through the parent).
	 */
	public static void removeMapping(IDfSession theSession,
			String thePubId , String theIssueId ,
			String theSectionName ,
			String theComponentType ,
			String theDPSAction ,
			String theActivityName)
			throws DfException
			{
		IDfCollection theResults = null;
		try
		{
			//Build the attributes.
			StringBuffer theWhereClause = EPSMappingServiceUtils.createWhereClause(thePubId , theIssueId,  theSectionName);

			// Action, component type and activity name are all required. Any null throws
			// IllegalArgumentException before a query runs, so one call can never delete mappings
			// across all actions, types or names.
			if(theDPSAction != null)
				{
				theWhereClause.append(" and ");
				theWhereClause.append(EPSActivityMapping.ELEMENT_ACTION_ATTR_NAME);
				theWhereClause.append(" = ");
				theWhereClause.append( DocbaseUtils.createStringValue(theDPSAction));
				}
			else
				{
					throw new IllegalArgumentException("Can't remove mappings for " +
													   "all action/component types");
				}


			if(theComponentType != null)
				{
					theWhereClause.append(" and ");
					theWhereClause.append(EPSActivityMapping.ELEMENT_TYPE_ATTR_NAME);
					theWhereClause.append(" = ");
					theWhereClause.append(DocbaseUtils.createStringValue(theComponentType));
				}
				else
					{
						throw new IllegalArgumentException("Can't remove mappings for " +
													   "all action/component types");
					}

			if(theActivityName != null)
				{
					theWhereClause.append(" and ");
					theWhereClause.append(EPSActivityMapping.ACTIVITY_NAME_ATTR_NAME);
					theWhereClause.append(" = ");
					theWhereClause.append(DocbaseUtils.createStringValue(theActivityName));
				}
				else
					{
						throw new IllegalArgumentException("Can't remove mappings for " +
													   "all action/component types");
					}



			//Build the delete string.
			String theQueryStr = DocbaseUtils.buildDeleteDql(EPSActivityMapping.getObjectType(),
										   theWhereClause.toString());

			//Execute the delete.
			IDfQuery theQuery = new DfQuery();
			theQuery.setDQL(theQueryStr);
			theResults = theQuery.execute(theSession , IDfQuery.DF_EXEC_QUERY);
		}finally
		{
			if(theResults != null) theResults.close();
		}

			}

	/**
	 * Obtains the set of issue IDs for which an Activity mapping exists.
	 * The set holds plain IDs, not objects; the null ID is left out.
	 */
	public static Set getMappedIssueIds(IDfSession theSession )
			throws DfException
			{

				Set theSet = new HashSet();
				// Distinct issue IDs over every activity mapping, whatever its publication.
				String theQuery = "select distinct eps_issue_id" +
								" from " + EPSActivityMapping.getObjectType();

				IDfCollection theResults = null;
				try
				{
					theResults = DocbaseUtils.executeQuery(theSession, theQuery);
					while(theResults.next())
					{
						String theIssueId = theResults.getString("eps_issue_id");
						if(theIssueId != null && !theIssueId.equals(EPSMappingServiceUtils.NULL_ID))
						{
							theSet.add(theIssueId);
						}
					}
				}finally{
					if(theResults != null) theResults.close();
				}

				return theSet;
			}


	/**
	 * Returns activity mapping by looking for a mapping starting
	 * with the most specific mapping to the least specific, always matching
	 * component type, DPS action and activity name:
	 * issue AND section (when both are given), then issue, then section,
	 * then pub, then the system default.
	 *
	 * The activity of the returned mapping is null if no matching mapping exists.
	 *
	 * @param theSession The current session.
	 * @param thePubId The publication ID.
	 * @param theIssueId The issue ID.
	 * @param theSectionName The section name.
	 * @param theComponentType The component type.
	 * @param theDPSAction The DPS action (i.e. create, edit).
	 * @param theActivityName The activity name.
	 * @return Activity mapping object.
	 */

	public static EPSActivityMapping getActivity(IDfSession theSession ,
			String thePubId,
			String theIssueId ,
			String theSectionName ,
			String theComponentType ,
			String theDPSAction,
			String theActivityName )
			throws DfException
	{
		//Try and search the more specific mapping first.
		EPSActivity theActivity = null;
		// These flags record which level matched. A match at the issue-and-section level sets none
		// of them.
		boolean isSectionSpecific = false;
		boolean isPubDefault = false;
		boolean isSystemDefault = false;
		boolean isIssueDefault = false;

		//Look for section info.
		if (theSectionName != null && theIssueId != null){
			String theQuery = createQuery(thePubId , theIssueId , theSectionName , theComponentType , theDPSAction ,
										  theActivityName);
			theActivity = getActivity(theSession , theQuery);
		}

		//Look for issue info.
		if(theActivity == null && theIssueId != null){
			String theQuery = createQuery(thePubId, theIssueId , null,
					theComponentType , theDPSAction , theActivityName);

			theActivity = getActivity(theSession, theQuery);

			if(theActivity != null){
				isIssueDefault = true;
			}
		}

		//Look for section specific
		if(theActivity == null && theSectionName != null){
			// Issue is passed as null here, but the pub ID still narrows the section lookup.
			String theQuery = createQuery(thePubId, null , theSectionName ,
					theComponentType , theDPSAction , theActivityName);

			theActivity = getActivity(theSession, theQuery);

			if(theActivity != null){
				isSectionSpecific = true;
			}
		}

		if(theActivity == null && thePubId != null){
			//Next look for any pub specific component mappings
			String theQuery = createQuery(thePubId , null , null ,
					theComponentType , theDPSAction , theActivityName);

			theActivity = getActivity( theSession , theQuery);

			if(theActivity != null){
				isPubDefault = true;
			}
		}

		if(theActivity == null){
			//Now try the general case
			String theQuery = createQuery(null, null, null,
					theComponentType , theDPSAction , theActivityName);

			theActivity = getActivity(theSession, theQuery);
			// This is set whenever every earlier level found nothing, even if this query also
			// finds nothing. The returned mapping's activity is then null, so callers must check
			// it.
			isSystemDefault = true;
		}

		EPSActivityMapping theMapping = new EPSActivityMapping();
		theMapping.setComponentType(theComponentType);
		theMapping.setPublicationId(thePubId);
		theMapping.setIssueId(theIssueId);
		theMapping.setSectionName(theSectionName);
		theMapping.setDPSAction(theDPSAction);
		theMapping.setActivity(theActivity);
		theMapping.setIsPubDefaultMapping(isPubDefault);
		theMapping.setIsSystemDefaultMapping(isSystemDefault);
		theMapping.setIsSectionMapping(isSectionSpecific);
		theMapping.setIsIssueDefaultMapping(isIssueDefault);
		return theMapping;
	}




	/**
	 * Queries for a given activity Info based on the input query string.
	 *
	 * If no matching activity is found a null is returned.
	 *
	 * @param theSession The current session.
	 * @param theQuery The query string.
	 * @return EPSActivity The first matching EPSActivity object if found, null otherwise.
	 */

	private static EPSActivity getActivity(IDfSession theSession , String theQuery )
		throws DfException{

		EPSActivity theActivity = null;
		IDfCollection theResults = null;
		try
		{
			theResults = DocbaseUtils.executeQuery(theSession, theQuery);
			// Only the first row is read, and any further matching rows are ignored.
			if(theResults.next()){

				String theActivityName = theResults.getString(EPSActivityMapping.ACTIVITY_NAME_ATTR_NAME);
				String theColor = theResults.getString(EPSActivityMapping.COLOR_ATTR_NAME);
				boolean isProducingPDF = theResults.getBoolean(EPSActivityMapping.PRODUCING_PDF_FLAG_ATTR_NAME);
				int theStateDuration = theResults.getInt(EPSActivityMapping.STATE_DURATION);

				theActivity = new EPSActivity();
				theActivity.setColor(theColor);
				theActivity.setActivityProducingPdf(isProducingPDF);
				theActivity.setActivityName(theActivityName);
				theActivity.setExpectedDuration(theStateDuration);
			}
		}finally{
			if(theResults != null) theResults.close();
		}
		return theActivity;
	}



	/**
	 * A utility method for creating a query given component type,
	 * action type and pub id, and a section name. Nulls indicate
	 * not applicable.
	 */
	private static String createQuery(String thePubId ,
			String theIssueId ,
			String theSectionName,
			String theComponentType ,
			String theDPSAction , String theActivityName)


	{
		// This select list has to include every column the lookup reads by name from the result
		// row.
		List theSelectAttrs = new ArrayList();
		theSelectAttrs.add(EPSActivityMapping.COLOR_ATTR_NAME);
		theSelectAttrs.add(EPSActivityMapping.PRODUCING_PDF_FLAG_ATTR_NAME);
		theSelectAttrs.add(EPSActivityMapping.ACTIVITY_NAME_ATTR_NAME);
		theSelectAttrs.add(EPSActivityMapping.STATE_DURATION);



		StringBuffer theWhereClause = new StringBuffer();

		// Component type, action and activity name are always compared, even when null. Pub, issue
		// and section are left to createWhereClause, whose output must be a condition because the
		// clause so far ends in " and ".
		theWhereClause.append(EPSActivityMapping.ELEMENT_TYPE_ATTR_NAME );
		theWhereClause.append("=");
		theWhereClause.append( DocbaseUtils.createStringValue(theComponentType));
		theWhereClause.append(" and ");

		theWhereClause.append(EPSActivityMapping.ELEMENT_ACTION_ATTR_NAME);
		theWhereClause.append(" = ");
		theWhereClause.append(DocbaseUtils.createStringValue(theDPSAction));
		theWhereClause.append(" and ");

		theWhereClause.append(EPSActivityMapping.ACTIVITY_NAME_ATTR_NAME);
		theWhereClause.append(" = ");
		theWhereClause.append(DocbaseUtils.createStringValue(theActivityName));
		theWhereClause.append(" and ");

		theWhereClause.append(EPSMappingServiceUtils.createWhereClause(thePubId , theIssueId, theSectionName));

		return DocbaseUtils.buildSelectDql(theSelectAttrs,
													  EPSActivityMapping.getObjectType(),
													  theWhereClause.toString(),
													  null);
	}

	/**
	 * Manual driver against a live docbase: it stores a mapping, reads it, removes it and reads it
	 * again. Any error is printed, not rethrown.
	 */
	public static void main(String[] args)
	{
		try
		{
			IDfSession theSession = EPSPublicationManager.login();


			testSets(theSession);

			testGets(theSession);

			testRemoves(theSession);
			testGets(theSession);
			System.out.println("Done");
		}catch(Exception theError){
			System.out.println(theError);
		}

	}

        /**
         * Sets a section specific test mapping for a publication.
         *
         */
        private static void testSets(IDfSession theSession)
        	throws DfException
        {
        	// No issue ID is set, so this stores a section mapping under the publication. The
        	// expected duration is left at the activity's default.
        	EPSActivityMapping theMapping = new EPSActivityMapping();
            String thePubId = "0b00303980004c4c";

        	theMapping.setPublicationId(thePubId);
        	theMapping.setSectionName("news");
        	theMapping.setComponentType("Image");

        	EPSActivity theActivity = new EPSActivity();
        	theActivity.setActivityName("Draft");
        	theActivity.setColor("blue");
        	theActivity.setActivityProducingPdf(true);
        	theMapping.setActivity(theActivity);

        	theMapping.setDPSAction("create");

        	setMapping(theSession, theMapping);

        }


	private static void testRemoves(IDfSession theSession)
		throws DfException
	{
		String thePubId = "0b00303980004c4c";
		String theSectionName = "news";
		String theComponentType = "Image";
		String theAction = "create";
		String theActivityName = "Draft";
		// Same pub, section, component, action and activity name as testSets, so this deletes that
		// mapping.
		removeMapping(theSession,thePubId, null, theSectionName , theComponentType , theAction , theActivityName);
	}

	private static void testGets(IDfSession theSession)
		throws DfException
	{
		String thePubId = "0b00303980004c4c";

		String theSectionName = "news";
		String theComponentType = "Image";
		String theAction = "create";
		String theActivityName=  "Draft";
		// The issue ID is null, so the lookup starts at the section level.
		EPSActivityMapping theMapping  = getActivity(theSession ,
									thePubId, null , theSectionName , theComponentType , theAction,
									theActivityName);

		System.out.println("Activity Details for (" + thePubId + ", " + theSectionName + "," + theComponentType + "," + theAction + "," + theActivityName +
							") = " + theMapping.getActivity());

		System.out.println("Mapping is of type " + theMapping.getMappingType());
	}


}
