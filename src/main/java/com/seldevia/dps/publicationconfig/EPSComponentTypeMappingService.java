/*
 * Stores, deletes and looks up mappings from a component type to a repository object type name.
 * Each mapping is scoped by publication, issue and section. Every operation builds DQL through
 * DocbaseUtils and EPSMappingServiceUtils and runs it on a session the caller supplies. setMapping
 * deletes the matching row through removeMapping before it inserts, and it also stamps the config
 * cache. The public getObjectType runs one select per scope level, from most specific to system
 * level, and records which level answered in the mapping it returns. main logs in and seeds three
 * system-level defaults.
 */
package com.seldevia.dps.publicationconfig;

import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.dps.services.epsconfigcache.IEPSConfigCache;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.components.services.kernel.Kernel;
import com.seldevia.uc.impl.util.DataPair;

import java.util.ArrayList;
import java.util.List;

public class EPSComponentTypeMappingService
{
	/**
	 * Replaces the mapping for the key (publication, issue, section, component type) with a row
	 * that carries theMapping's object type name; the collection from the create query is only
	 * closed, not read.
	 */
	public static void setMapping(IDfSession theSession, EPSComponentTypeMapping theMapping) throws DfException
	{
		String thePubId = theMapping.getPublicationId();
		String theIssueId = theMapping.getIssueId();
		String theSectionName = theMapping.getSectionName();
		String theComponentType = theMapping.getComponentType();
		String theObjectTypeName = theMapping.getObjectTypeName();
		
		// mark the new EPSComponentTypeMappingDefs are created at this time
		IEPSConfigCache theConfigCacheService = (IEPSConfigCache)Kernel.getService("EPSConfigCache");
		// Runs before any validation or query, so the cache timestamp is recorded even when this
		// call later throws or the insert fails.
		theConfigCacheService.addTimeStamp(theSession, EPSComponentTypeMapping.getObjectType());

		if (theObjectTypeName == null) throw new IllegalArgumentException("NULL object type name not allowed");
		// A null component type already fails here, because removeMapping throws
		// IllegalArgumentException for it, so the component type check inside the try is not
		// reached in that case.
		removeMapping(theSession, thePubId, theIssueId, theSectionName, theComponentType);
		
		IDfCollection theResults = null;
		String theQueryStr = null;
		try
		{
			// Only non-null publication, issue and section values become attributes, unlike the
			// where clause used for deletes and lookups, which compares null ids with NULL_ID and
			// a null section with NULLSTRING.
			List theAttrs = EPSMappingServiceUtils.createAttrsList(thePubId, theIssueId, theSectionName);
			if (theComponentType == null) throw new IllegalArgumentException("NULL component type not allowed");
			DataPair theAttr = new DataPair();
			theAttr.setName("eps_element_type");
			theAttr.setValue(DocbaseUtils.createStringValue(theComponentType));
			theAttrs.add(theAttr);
			
			if (theObjectTypeName == null) throw new IllegalArgumentException("NULL object type not allowed");
			DataPair theObjectTypeAttr = new DataPair();
			theObjectTypeAttr.setName("eps_object_type_name");
			theObjectTypeAttr.setValue(DocbaseUtils.createStringValue(theObjectTypeName));
			theAttrs.add(theObjectTypeAttr);
			
			// The create statement targets the configured mapping object type and sets the
			// collected name/value pairs.
			theQueryStr = DocbaseUtils.buildCreateDql(theAttrs, EPSComponentTypeMapping.getObjectType());

			IDfQuery theQuery  = new DfQuery();
			theQuery.setDQL(theQueryStr.toString());
			theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);			
		}
		finally
		{
			if (theResults != null) theResults.close();
		}
	}
	
	/**
	 * Deletes only rows that match all four keys exactly; a null publication or issue matches
	 * NULL_ID and a null section matches a null string, not every value.
	 */
	public static void removeMapping(IDfSession theSession, String thePubId, String theIssueId, String theSectionName, String theComponentType) throws DfException
	{		
		IDfCollection theResults = null;
		try
		{
			StringBuffer theWhereClause = EPSMappingServiceUtils.createWhereClause(thePubId, theIssueId, theSectionName);
			// The where clause is already built, but the guard throws before any query runs, so no
			// delete is issued without a component type.
			if (theComponentType == null) throw new IllegalArgumentException("Can't remove mappings for all component types");
			theWhereClause.append(" and ");
			theWhereClause.append("eps_element_type");
			theWhereClause.append(" = ");
			theWhereClause.append(DocbaseUtils.createStringValue(theComponentType));
			String theQueryStr = DocbaseUtils.buildDeleteDql(EPSComponentTypeMapping.getObjectType(), theWhereClause.toString());
			IDfQuery theQuery  = new DfQuery();
			theQuery.setDQL(theQueryStr.toString());
			theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);			
		}
		finally
		{
			if (theResults != null) theResults.close();
		}
	}
	
	/**
	 * Tries up to five scopes in order and stops at the first one whose query yields a row:
	 * section within issue, issue default, section within publication, publication default, then
	 * system default. Example: with issue null, section "news" and type "Article", the first two
	 * steps are skipped, and the first query looks for publication + NULL_ID issue + "news".
	 */
	public static EPSComponentTypeMapping getObjectType(IDfSession theSession, String thePubId, String theIssueId, String theSectionName, String theComponentType) throws DfException
	{
		String theObjectType = null;
		boolean isSectionSpecific = false;
		boolean isPubDefault = false;
		boolean isSystemDefault = false;
		boolean isIssueDefault = false;
		
		//First try to get object type from most specific mapping
		if (theSectionName != null && theIssueId != null)
		{
			String theQuery = createQuery(thePubId, theIssueId, theSectionName, theComponentType);
			theObjectType = getObjectType(theSession, theQuery);
		}
		
		//Try to get object type from Issue Default if possible
		if (theObjectType == null && theIssueId != null)
		{
			String theQuery = createQuery(thePubId, theIssueId, null, theComponentType);
			theObjectType = getObjectType(theSession, theQuery);
			// At most one scope flag ends up true; a hit at the section-within-issue step sets
			// none of them.
			if (theObjectType != null) isIssueDefault = true;
		}
		
		//Try to get object type from section in given pub if possible
		if (theObjectType == null && theSectionName != null)
		{
			String theQuery = createQuery(thePubId, null, theSectionName, theComponentType);
			theObjectType = getObjectType(theSession, theQuery);
			if (theObjectType != null) isSectionSpecific = true;
		}
	
		//Try to get object type from this pub's default if possible
		if (theObjectType == null && thePubId != null)
		{
			String theQuery = createQuery(thePubId, null, null, theComponentType);
			theObjectType = getObjectType(theSession, theQuery);
			if (theObjectType != null) isPubDefault = true;
		}
		
		//Try to get object type from system level default if possible
		if (theObjectType == null)
		{
			String theQuery = createQuery(null, null, null, theComponentType);
			theObjectType = getObjectType(theSession, theQuery);			
			// Set whenever the system-level query runs, including when it finds nothing and the
			// component default below is used.
			isSystemDefault = true;
			
			//Just punt and return component.  Ultimate fall back.
			if (theObjectType == null) theObjectType = EPSComponent.getDefaultObjectType();
		}
		
		// The returned mapping echoes the caller's arguments rather than the keys of the stored
		// row, plus the resolved type and the scope flags.
		EPSComponentTypeMapping theMapping = new EPSComponentTypeMapping();
		theMapping.setComponentType(theComponentType);
		theMapping.setPublicationId(thePubId);
		theMapping.setIssueId(theIssueId);
		theMapping.setSectionName(theSectionName);
		theMapping.setObjectTypeName(theObjectType);
		theMapping.setIsPubDefaultMapping(isPubDefault);
		theMapping.setIsSystemDefaultMapping(isSystemDefault);
		theMapping.setIsSectionMapping(isSectionSpecific);
		theMapping.setIsIssueDefaultMapping(isIssueDefault);
		
		return theMapping;
	}
	
	/**
	 * Returns eps_object_type_name from the first row only, or null when the query yields no row;
	 * the collection is closed on every path.
	 */
	private static String getObjectType(IDfSession theSession, String theQuery) throws DfException
	{
		String theObjectType = null;
		IDfCollection theResults = null;
		try
		{
			theResults = DocbaseUtils.executeQuery(theSession, theQuery);
			if (theResults.next()) theObjectType = theResults.getString("eps_object_type_name");			
		}
		finally
		{
			if (theResults != null) theResults.close();
		}
		return theObjectType;
	}
	
	/**
	 * Builds a select of eps_object_type_name for one scope level; null arguments turn into exact
	 * NULL_ID or NULLSTRING conditions, not wildcards.
	 */
	private static String createQuery(String thePubId, String theIssueId, String theSectionName, String theComponentType)
	{
		List theSelectAttrs = new ArrayList();
		theSelectAttrs.add("eps_object_type_name");
		
		StringBuffer theWhereClause = new StringBuffer();
		theWhereClause.append("eps_element_type");
		theWhereClause.append("=");
		theWhereClause.append(DocbaseUtils.createStringValue(theComponentType));
		theWhereClause.append(" and ");
		theWhereClause.append(EPSMappingServiceUtils.createWhereClause(thePubId, theIssueId, theSectionName));

		return DocbaseUtils.buildSelectDql(theSelectAttrs, EPSComponentTypeMapping.getObjectType(), theWhereClause.toString(), null);
	}
	/**
	 * Errors are printed rather than rethrown, so the method ends normally even when login or
	 * seeding fails.
	 */
	public static void main(String[] args)
	{
		try
		{
			IDfSession theSession = EPSPublicationManager.login();
			addDefaults(theSession);
			System.out.println("Done");
		}
		catch(Exception theError)
		{
			System.out.println(theError);
		}
	}

	/**
	 * Reuses one mapping object for all three defaults; only the fields set here change between
	 * the calls, and publication id null makes each row system level.
	 */
	private static void addDefaults(IDfSession theSession) throws DfException
	{
		EPSComponentTypeMapping theMapping = new EPSComponentTypeMapping();
		theMapping.setPublicationId(null);
		theMapping.setSectionName("");
		theMapping.setComponentType("Publication");
		theMapping.setObjectTypeName("dps_publication");
		setMapping(theSession, theMapping);

		theMapping.setPublicationId(null);
		theMapping.setSectionName("");
		theMapping.setComponentType("Issue");
		theMapping.setObjectTypeName("dps_issue");
		setMapping(theSession, theMapping);
		
		theMapping.setPublicationId(null);
		theMapping.setSectionName("");
		theMapping.setComponentType("Section");
		theMapping.setObjectTypeName("dps_section");
		setMapping(theSession, theMapping);		
	}

	private static void testSets(IDfSession theSession) throws DfException
	{
		EPSComponentTypeMapping theMapping = new EPSComponentTypeMapping();
		String thePubId = "0b00303980004c4c";
		theMapping.setPublicationId(thePubId);
		theMapping.setSectionName("news");
		theMapping.setComponentType("Image");
		theMapping.setObjectTypeName("pub1_news_article_component");
		setMapping(theSession, theMapping);
	}

	private static void testRemoves(IDfSession theSession) throws DfException
	{
		String thePubId = "0b00303980004c4c";
		String theSectionName = "news";
		String theComponentType = "Image";
		removeMapping(theSession, thePubId, null, theSectionName, theComponentType);		
	}

	/**
	 * Every call passes a null issue, so each lookup starts at the section-within-publication
	 * step.
	 */
	private static void testGets(IDfSession theSession) throws DfException
	{
		String thePubId = "0b00303980004c4c";
		EPSComponentTypeMapping theMapping = EPSComponentTypeMappingService.getObjectType(theSession, thePubId, null, "news", "Article");
		System.out.println(new StringBuffer().append("Object Type for (").append(thePubId).append(", news, Article ) = ").append(theMapping.getObjectTypeName()).toString());
		System.out.println(new StringBuffer().append("Mapping is of type ").append(theMapping.getMappingType()).toString());
		
		theMapping = EPSComponentTypeMappingService.getObjectType(theSession, thePubId, null, "sport", "Article");
		System.out.println(new StringBuffer().append("Object Type for (").append(thePubId).append(", sport, Article ) = ").append(theMapping.getObjectTypeName()).toString());
		System.out.println(new StringBuffer().append("Mapping is of type ").append(theMapping.getMappingType()).toString());

		theMapping = EPSComponentTypeMappingService.getObjectType(theSession, thePubId, null, null, "Article");
		System.out.println(new StringBuffer().append("Object Type for (").append(thePubId).append(", Article ) = ").append(theMapping.getObjectTypeName()).toString());
		System.out.println(new StringBuffer().append("Mapping is of type ").append(theMapping.getMappingType()).toString());

		theMapping = EPSComponentTypeMappingService.getObjectType(theSession, thePubId, null, "sport", "Image");
		System.out.println(new StringBuffer().append("Object Type for (").append(thePubId).append(", sport, Image ) = ").append(theMapping.getObjectTypeName()).toString());
		System.out.println(new StringBuffer().append("Mapping is of type ").append(theMapping.getMappingType()).toString());

		theMapping = EPSComponentTypeMappingService.getObjectType(theSession, thePubId, null, "news", "Image");
		System.out.println(new StringBuffer().append("Object Type for (").append(thePubId).append(", news, Image ) = ").append(theMapping.getObjectTypeName()).toString());
		System.out.println(new StringBuffer().append("Mapping is of type ").append(theMapping.getMappingType()).toString());
	}
}
