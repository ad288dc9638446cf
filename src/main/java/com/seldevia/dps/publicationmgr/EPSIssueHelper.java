/*
 * Reads issue objects from the docbase and creates new issues together with their sections. Each
 * lookup taking an FSSSessionKey gets a docbase session from the FSS session, delegates to the
 * matching IDfSession overload, stamps the key on the returned issues and releases the docbase
 * session in a finally block. The IDfSession overloads build a DQL select over ourSelectAttrNames,
 * turn each result row into an EPSIssue through EPSPublicationManagerUtils.createIssue and close
 * the collection afterwards. createIssue saves the issue object and then adds one section per
 * section name of its publication, all inside one session-manager transaction.
 */
package com.seldevia.dps.publicationmgr;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionKey;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionManager;
import com.seldevia.app.fss.components.services.security.authentication.IFSSSession;
import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSIssue;
import com.seldevia.dps.busobjects.EPSPublication;
import com.seldevia.dps.busobjects.EPSSection;
import com.seldevia.dps.publicationconfig.EPSComponentTypeMapping;
import com.seldevia.dps.publicationconfig.EPSComponentTypeMappingService;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class EPSIssueHelper
{
   /**
    * Attributes selected by the issue queries here; each row must carry them for
    * EPSPublicationManagerUtils.createIssue to build an issue. The list is filled once, when the
    * class loads.
    */
   static List ourSelectAttrNames = new ArrayList();
   static
   {
      ourSelectAttrNames.add( "r_object_id" );
      ourSelectAttrNames.add( "object_name" );
      ourSelectAttrNames.add( "r_object_type" );
      ourSelectAttrNames.add( "eps_publication_id" );
      ourSelectAttrNames.add( "eps_archived" );
   }

   /**
    * Because the release sits in finally, the docbase session is given back even if the query
    * throws. Every issue returned is bound to theKey.
    */
   public static List getIssues( FSSSessionKey theKey, String thePubId )
      throws DfException
   {
      List theIssues = null;

      IFSSSession theFSSSession = FSSSessionManager.getSession( theKey );

      try
      {
         IDfSession theDbSession = theFSSSession.getDocbaseSession();

         theIssues = getIssues( theDbSession, thePubId );

         Iterator theIter = theIssues.iterator();
         while ( theIter.hasNext() )
         {
            EPSIssue theIssue = (EPSIssue)theIter.next();
            theIssue.setSessionKey( theKey );
         }
      }
      finally
      {
         theFSSSession.releaseDocbaseSession();
      }

      return theIssues;
   }

   /**
    * Matches issues whose folder ids include thePubId, so an issue linked to several folders is
    * found if any one of them is the publication. Results are ordered by object_name. A null
    * session yields an empty list, not null.
    */
   public static List getIssues( IDfSession theSession, String thePubId )
      throws DfException
   {
      List theIssues = new ArrayList();
      IDfCollection theResults = null;

      try
      {
         if ( theSession != null )
         {
            String theWhereClause = "any i_folder_id = " + DocbaseUtils.createStringValue( thePubId );
            String theQueryStr = DocbaseUtils.buildSelectDql( ourSelectAttrNames, EPSIssue.getDefaultObjectType(), theWhereClause, "object_name" );

            theResults = DocbaseUtils.executeQuery( theSession, theQueryStr );

            while ( theResults.next() )
            {
               EPSIssue theIssue = EPSPublicationManagerUtils.createIssue( theResults );
               theIssues.add( theIssue );
            }
         }
      }
      finally
      {
         // A close failure is logged rather than thrown, so it cannot hide an exception from the
         // query or discard the issues already read.
         if ( theResults != null )
         {
            try
            {
               theResults.close();
            }
            catch( DfException theError )
            {
               Log.logError( "EPSIssueHelper", theError );
            }
         }
      }

      return theIssues;
   }

   /**
    * Returns null when no issue has that id; the key is set only on a found issue.
    */
   public static EPSIssue getIssue( FSSSessionKey theKey, String theIssueId )
      throws DfException
   {
      EPSIssue theIssue = null;

      IFSSSession theFSSSession = FSSSessionManager.getSession( theKey );

      try
      {
         IDfSession theDbSession = theFSSSession.getDocbaseSession();

         theIssue = getIssue( theDbSession, theIssueId );
         if ( theIssue != null )
            theIssue.setSessionKey( theKey );
      }
      finally
      {
         theFSSSession.releaseDocbaseSession();
      }

      return theIssue;
   }

   /**
    * Only the first row is read, since r_object_id identifies at most one object. A null session
    * or no match returns null.
    */
   public static EPSIssue getIssue( IDfSession theSession, String theIssueId )
      throws DfException
   {
      IDfCollection theResults = null;
      EPSIssue theIssue = null;

      try
      {
         if ( theSession != null )
         {
            String theWhereClause = "r_object_id = " + DocbaseUtils.createStringValue(theIssueId);
            String theQueryStr = DocbaseUtils.buildSelectDql( ourSelectAttrNames, EPSIssue.getDefaultObjectType(), theWhereClause, "object_name" );

            theResults = DocbaseUtils.executeQuery( theSession, theQueryStr );

            if ( theResults.next() )
               theIssue = EPSPublicationManagerUtils.createIssue( theResults );
         }
      }
      finally
      {
         if ( theResults != null )
         {
            try
            {
               theResults.close();
            }
            catch( DfException theError )
            {
               Log.logError( "EPSIssueHelper", theError );
            }
         }
      }


      return theIssue;
   }

   /**
    * Scans the publication's issues in object_name order and returns the first whose name equals
    * theIssueName exactly (case-sensitive), or null if none does.
    */
   public static EPSIssue getIssueByName( IDfSession theSession, String thePubId, String theIssueName )
      throws DfException
   {
      EPSIssue theIssue = null;

      List theIssues = getIssues( theSession, thePubId );

      for( int i = 0; i < theIssues.size(); i++ )
      {
         EPSIssue theNextIssue = (EPSIssue)theIssues.get( i );

         if ( theIssueName.equals( theNextIssue.getName() ) )
         {
            theIssue = theNextIssue;
            break;
         }
      }

      return theIssue;
   }

   /**
    * On success theIssue is returned with its new object id set. Any exception aborts the
    * transaction and is rethrown, so the issue object and its sections are committed together or
    * not at all.
    */
   public static EPSIssue createIssue( IDfSession theSession, EPSIssue theIssue, String theFolderId )
      throws Exception
   {
      IDfSessionManager theMgr = theSession.getSessionManager();
      IDfSession theManagedSession = null;
      theMgr.beginTransaction();

      try
      {
         // The session is fetched again from the manager after the transaction begins, so the
         // following work runs inside that transaction. It is released in the finally block.
         theManagedSession = theMgr.getSession( theSession.getDocbaseName() );
         theSession = theManagedSession;

         // The stored type may differ from the issue's own type string when a component type
         // mapping is configured.
         String theIssueObjectType = lookupIssueObjectType( theSession, theIssue );

         IDfSysObject theSavedIssue = (IDfSysObject)theSession.newObject( theIssueObjectType );
         theSavedIssue.setObjectName( theIssue.getName() );

         EPSPublicationManagerUtils.setSysObjectAttributes( theSavedIssue, theIssue );

         // With a null folder id the object is saved without being linked to any folder.
         if ( theFolderId != null )
            theSavedIssue.link( theFolderId );

         theSavedIssue.save();

         // The id must be set before the sections are built, because each section records it as
         // its issue id.
         theIssue.setId( theSavedIssue.getObjectId().getId() );

         // create sections from publication configuration
         EPSPublication thePub = EPSPublicationManager.getPublication( theSession, theIssue.getPublicationId() );

         List theSectionNames = thePub.getSectionNames();
         Iterator theIter = theSectionNames.iterator();
         while( theIter.hasNext() )
         {
            String theSectionName = (String)theIter.next();
            EPSSection theSection = new EPSSection();
            theSection.setName( theSectionName );
            theSection.setIssueId( theIssue.getId() );
            theSection.setPublicationId( theIssue.getPublicationId() );

            // Sections are created through the managed session, so they belong to the same
            // transaction as the issue.
            theSection = EPSPublicationManager.createSection( theSession, theSection, theIssue.getId() );
         }

         theMgr.commitTransaction();
      }
      catch( Exception theError )
      {
         theMgr.abortTransaction();
         throw theError;
      }
      finally
      {
         // Releases the managed session whether the transaction was committed or aborted.
         if ( theManagedSession != null )
            theMgr.release( theManagedSession );
      }

      return theIssue;
   }

  /**
   * Starts from the issue's own object type string and replaces it with the type name of a mapping
   * of kind "Issue", scoped to the issue's publication and id, when the mapping service returns
   * one.
   */
  private static String lookupIssueObjectType( IDfSession theSession, EPSIssue theIssue )
      throws DfException
   {
      String theObjectType = theIssue.getObjectTypeStr();

      // get any configuration maps
      EPSComponentTypeMapping theMapping = EPSComponentTypeMappingService
            .getObjectType( theSession, theIssue.getPublicationId(), theIssue.getId(), null, "Issue" );

      if ( theMapping != null )
         theObjectType = theMapping.getObjectTypeName();


      return theObjectType;
   }

}
