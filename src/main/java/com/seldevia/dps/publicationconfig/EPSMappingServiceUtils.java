/*
 * Builds the pieces of DQL for mapping rows that are keyed by publication id, issue id and section
 * name. The where clause and the attribute list treat null inputs differently: the where clause
 * always names all three columns, while the attribute list skips any that are null.
 */
package com.seldevia.dps.publicationconfig;

import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.uc.impl.util.DataPair;

import java.util.ArrayList;
import java.util.List;

public class EPSMappingServiceUtils
{
	/**
	 * Placeholder id compared in where clauses whenever a publication or issue id is null.
	 */
	public static final String NULL_ID = "0000000000000000";

	/**
	 * Always returns three conditions joined by "and"; the buffer is new on every call, so callers
	 * append further conditions to it.
	 */
	public static StringBuffer createWhereClause(String thePubId, String theIssueId, String theSectionName)
	{
		StringBuffer theWhereClause = new StringBuffer();
		theWhereClause.append("eps_publication_id");
		theWhereClause.append("=");
		if(thePubId == null)
		{
			theWhereClause.append(DocbaseUtils.createStringValue(NULL_ID));			
		}
		else
		{
			theWhereClause.append(DocbaseUtils.createStringValue(thePubId));
		}
		theWhereClause.append(" and ");
		
		theWhereClause.append("eps_issue_id");
		if(theIssueId == null)
		{
			theWhereClause.append(" = ");
			theWhereClause.append(DocbaseUtils.createStringValue(NULL_ID));
		}
		else
		{
			theWhereClause.append(" = ");	
			theWhereClause.append(DocbaseUtils.createStringValue(theIssueId));			
		}
		theWhereClause.append(" and ");

		theWhereClause.append("eps_section_name");
		
		if(theSectionName == null)
		{
			// A null section is matched with the DQL NULLSTRING test rather than an equality test.
			theWhereClause.append(" is NULLSTRING");
		}
		else
		{
			theWhereClause.append(" = ");	
			theWhereClause.append(DocbaseUtils.createStringValue(theSectionName));
		}

		return theWhereClause;
	}
	
	/**
	 * Returns a mutable ArrayList of name/value pairs for an insert; callers such as setMapping
	 * append more pairs to it.
	 */
	public static List createAttrsList(String thePubId, String theIssueId, String theSectionName)
	{
		List theAttrs = new ArrayList();
		if (thePubId != null)
		{			
			DataPair theAttr = new DataPair();
			theAttr.setName("eps_publication_id");
			theAttr.setValue(DocbaseUtils.createStringValue(thePubId));
			theAttrs.add(theAttr);			
		}
		if(theIssueId != null)
		{
			DataPair theAttr = new DataPair();
			theAttr.setName("eps_issue_id");
			theAttr.setValue(DocbaseUtils.createStringValue(theIssueId));
			theAttrs.add(theAttr);			
		}
		if(theSectionName != null)
		{
			DataPair theAttr = new DataPair();
			theAttr.setName("eps_section_name");
			theAttr.setValue(DocbaseUtils.createStringValue(theSectionName));
			theAttrs.add(theAttr);			
		}
		return theAttrs;
	}
}
