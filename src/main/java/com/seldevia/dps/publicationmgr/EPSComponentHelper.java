package com.seldevia.dps.publicationmgr;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionKey;
import com.seldevia.app.fss.components.services.security.authentication.FSSSessionManager;
import com.seldevia.app.fss.components.services.security.authentication.IFSSSession;
import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.docbase.configuration.DocbaseConfig;
import com.seldevia.dps.busobjects.EPSComponent;
import com.seldevia.dps.busobjects.EPSPage;
import com.seldevia.dps.busobjects.EPSRelation;
import com.seldevia.dps.busobjects.EPSSection;
import com.seldevia.dps.publicationconfig.EPSComponentTypeMapping;
import com.seldevia.dps.publicationconfig.EPSComponentTypeMappingService;
import com.seldevia.dps.publicationconfig.EPSWorkflowMapping;
import com.seldevia.dps.publicationconfig.EPSWorkflowMappingService;
import com.seldevia.dps.services.DPSRelationService;
import com.seldevia.dps.services.EPSPageService;
import com.seldevia.dps.services.epsworkflowoperation.IEPSWorkflowOperationsService;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.DfCheckinOperation;
import com.seldevia.operations.DfCheckoutOperation;
import com.seldevia.operations.DfFile;
import com.seldevia.operations.IDfCancelCheckoutOperation;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfFile;
import com.seldevia.services.dam.df.IBatchFileForAddRendition;
import com.seldevia.services.dam.df.IContentAttrValue;
import com.seldevia.services.dam.df.IStoryboardService;
import com.seldevia.uc.impl.components.services.kernel.Kernel;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  Helper class containing static methods for manipulating component business
 *  objects
 *  
 *  @see EPSComponent
 *  
 */

class EPSComponentHelper
{
    /**
     * A single instance is shared by all sessions and all threads.
     */
    private static IStoryboardService ourStoryboardSvc;    
    
    /**
     * These columns are selected by every component query here and are read when each result row
     * is turned into a component. The list is shared by all callers.
     */
    static List ourSelectAttrNames;
    
    static {
        ourSelectAttrNames = new ArrayList();
        ourSelectAttrNames.add("r_object_id");
        ourSelectAttrNames.add("i_chronicle_id");
        ourSelectAttrNames.add("object_name");
        ourSelectAttrNames.add("a_content_type");
        ourSelectAttrNames.add("r_object_type");
        ourSelectAttrNames.add("eps_creation_action");
        ourSelectAttrNames.add("eps_element_type");
        ourSelectAttrNames.add("eps_issue_id");
        ourSelectAttrNames.add("eps_route_to_owners");
        ourSelectAttrNames.add("eps_publication_id");
        ourSelectAttrNames.add("eps_workflow_template_id");
        ourSelectAttrNames.add("eps_workflow_id");
        ourSelectAttrNames.add("eps_section_id");
        ourSelectAttrNames.add("eps_state_name");
    }
        
    /**
     * Fetches a component given its object id
     * @param theKey Session key containing logged in user's credentials
     * @param theComponentId ObjectId of the component to be fetched
     * @return Component as an EPSComponent instance
     */

    public static EPSComponent getComponent(FSSSessionKey theKey, String theComponentId) throws DfException
    {
        EPSComponent theComponent = null;
        // The docbase session is always released in the finally block. The session key is stored
        // on the component it returns; null when no component has this id.
        IFSSSession theFSSSession = FSSSessionManager.getSession(theKey);
        try {
            IDfSession theDbSession = theFSSSession.getDocbaseSession();
            theComponent = getComponent(theDbSession, theComponentId);
            if (theComponent != null)
                theComponent.setSessionKey(theKey);
        }
        finally 
        {
            theFSSSession.releaseDocbaseSession();
        }
        
        return theComponent;
    }

    /**
     * Fetches a component given its object id
     * @param theSession DFC session within which the query is run
     * @param theComponentId ObjectId of the component to be fetched
     * @return Component as an EPSComponent instance
     */

    public static EPSComponent getComponent(IDfSession theSession, String theComponentId) throws DfException
    {
        // createStringValue turns the id into a quoted DQL literal.
        String theWhereClause = new StringBuffer()
                                        .append("r_object_id = ")
                                        .append(DocbaseUtils.createStringValue(theComponentId))
                                        .toString();
        // "(all)" lets any version be found by its object id, not only the current one.
        String theQuery = DocbaseUtils.buildSelectDql( 
                                        ourSelectAttrNames,
                                        new StringBuffer()
                                            .append(EPSComponent.getDefaultObjectType())
                                            .append(" (all) ")
                                            .toString(),
                                        theWhereClause,
                                        null );
        
        IDfCollection theResults = null;
        EPSComponent theComponent = null;
        try {
            // A null session skips the query, and the method returns null.
            if ( theSession != null )
            {
                theResults = DocbaseUtils.executeQuery( theSession, theQuery );
                
                // Only the first row is used.
                if ( theResults.next() )
                {
                    theComponent = EPSPublicationManagerUtils.createComponent( theResults );
                    // Media properties are fetched with a separate call for each component
                    // fetched.
                    theComponent.setMediaProperties(EPSPublicationManagerUtils.getMediaProperties(theSession, theComponent.getId(), theComponent.getContentType()));
                }
            }
        }
        finally
        {
            if ( theResults != null )
            {
                try { theResults.close(); } 
                catch (DfException theError) { Log.logError( "EPSComponentHelper", theError ); }
            }
        }
        
        return theComponent;
    }

    /**
     * Fetches a component given its chronicle id
     * @param theSession DFC session within which the query is run
     * @param theChronId Chronicle id of the component to be fetched
     * @return Component as an EPSComponent instance
     */

    public static EPSComponent getComponentByChronicleId(IDfSession theSession, String theChronId) throws DfException
    {
        // "(all)" makes every version searchable, and the CURRENT label then narrows the result to
        // the current version of the chronicle.
        String theWhereClause = new StringBuffer()
                                        .append("i_chronicle_id = ")
                                        .append(DocbaseUtils.createStringValue(theChronId))
                                        .append(" and any ")
                                        .append("r_version_label")
                                        .append(" = '")
                                        .append("CURRENT")
                                        .append("'")
                                        .toString();
        String theQuery = DocbaseUtils.buildSelectDql( 
                                        ourSelectAttrNames,
                                        new StringBuffer()
                                            .append(EPSComponent.getDefaultObjectType())
                                            .append(" (all) ")
                                            .toString(),
                                        theWhereClause,
                                        null );
        
        IDfCollection theResults = null;
        EPSComponent theComponent = null;
        try {
            if ( theSession != null )
            {
                theResults = DocbaseUtils.executeQuery( theSession, theQuery );
                
                if ( theResults.next() )
                {
                    theComponent = EPSPublicationManagerUtils.createComponent( theResults );
                    theComponent.setMediaProperties(EPSPublicationManagerUtils.getMediaProperties(theSession, theComponent.getId(), theComponent.getContentType()));
                }
            }
        }
        finally
        {
            if ( theResults != null )
            {
                try { theResults.close(); } 
                catch (DfException theError) { Log.logError( "EPSComponentHelper", theError ); }
            }
        }
        
        return theComponent;
    }
    
    /**
     * Fetches a list of components from the repository given a filter criteria
     * @param theKey Session key containing logged in user's credentials
     * @param thePubId ObjectId of the publication whose components are to be fetched
     * @param theIssueId ObjectId of issue. Valid only if pub id is not null
     * @param theSectionId ObjectId of section. Valid only if pub id and issue id are not null
     * @param theStatus Name of the status. Valid only if pub, issue and section ids are not null
     * @return List of EPSComponent instances
     */
    public static List getComponents(FSSSessionKey theKey, String thePubId, 
        String theIssueId, String theSectionId, String theStatus) 
        throws DfException
    {
        List theComponents = null;
        // Each returned component is given the caller's session key. The list is empty, never
        // null, when nothing matches.
        IFSSSession theFSSSession = FSSSessionManager.getSession(theKey);
        try {
            IDfSession theDbSession = theFSSSession.getDocbaseSession();
            theComponents = getComponents(theDbSession, thePubId, theIssueId, theSectionId, theStatus);
            Iterator theIter = theComponents.iterator();
            while (theIter.hasNext())
            {
                EPSComponent theComponent = (EPSComponent)theIter.next();
                theComponent.setSessionKey(theKey);
            }
        }
        finally 
        {
            theFSSSession.releaseDocbaseSession();
        }
        
        return theComponents;
    }

    /**
     * Fetches a list of components from the repository given a filter criteria
     * @param theSession DFC session within which the query is run
     * @param thePubId ObjectId of the publication whose components are to be fetched
     * @return List of EPSComponent instances
     */
    public static List getComponents(IDfSession theSession, String thePubId) throws DfException
    {
        return getComponents(theSession, thePubId, null, null, null);
    }

    /**
     * Fetches a list of components from the repository given a filter criteria
     * @param theSession DFC session within which the query is run
     * @param thePubId ObjectId of the publication whose components are to be fetched
     * @param theIssueId ObjectId of issue
     * @return List of EPSComponent instances
     */
    public static List getComponents(IDfSession theSession, String thePubId, 
        String theIssueId) throws DfException 
    {
        return getComponents(theSession, thePubId, theIssueId, null, null);        
    }

    /**
     * Fetches a list of components from the repository given a filter criteria
     * @param theSession DFC session within which the query is run
     * @param thePubId ObjectId of the publication whose components are to be fetched
     * @param theIssueId ObjectId of issue
     * @param theSectionId ObjectId of section
     * @return List of EPSComponent instances
     */
    public static List getComponents(IDfSession theSession, String thePubId, 
        String theIssueId, String theSectionId) throws DfException 
    {
        return getComponents(theSession, thePubId, theIssueId, theSectionId, null);
    }

    /**
     * Fetches a list of components from the repository given a filter criteria
     * @param theSession DFC session within which the query is run
     * @param thePubId ObjectId of the publication whose components are to be fetched
     * @param theIssueId ObjectId of issue
     * @param theSectionId ObjectId of section
     * @param theStatus Name of state
     * @return List of EPSComponent instances
     */
    public static List getComponents(IDfSession theSession, String thePubId, 
        String theIssueId, String theSectionId, String theStatus) 
        throws DfException
    {
        StringBuffer theWhereClause = new StringBuffer();

        // The filters nest: issue applies only if a publication is given, section only if an issue
        // is also given, and status only if a section is also given. With thePubId null, the where
        // clause is empty.
        if ( thePubId != null )
        {
            theWhereClause.append( 
                new StringBuffer()
                    .append("eps_publication_id")
                    .append(" = ")
                    .append(DocbaseUtils.createStringValue( thePubId ))
                    .toString() );
                                          
            if ( theIssueId != null )
            {
                theWhereClause.append( 
                    new StringBuffer()
                        .append( " and " )
                        .append("eps_issue_id")
                        .append(" = ")
                        .append( DocbaseUtils.createStringValue( theIssueId ))
                        .toString() );

                if ( theSectionId != null )
                {
                    theWhereClause.append( 
                        new StringBuffer()
                            .append( " and " )
                            .append("eps_section_id")
                            .append(" = ")
                            .append(DocbaseUtils.createStringValue( theSectionId ))
                            .toString() );

                    if ( theStatus != null )
                    {
                        theWhereClause.append( 
                            new StringBuffer()
                                .append( " and " )
                                .append("eps_state_name")
                                .append(" = ")
                                .append(DocbaseUtils.createStringValue( theStatus ))
                                .toString() );                                                                                            
                    }
                }
            }
        }

        // Without "(all)" DQL searches only current versions, and results are ordered by
        // object_name. Media properties are not loaded for list results, unlike single fetches.
        String theQuery = DocbaseUtils.buildSelectDql( 
                                        ourSelectAttrNames,
                                        EPSComponent.getDefaultObjectType(),
                                        theWhereClause.toString(),
                                        "object_name" );
        
        List theComponents = new ArrayList();
        IDfCollection theResults = null;
        try {
            if ( theSession != null )
            {
                theResults = DocbaseUtils.executeQuery( theSession, theQuery );
                while ( theResults.next() )
                {
                    EPSComponent theComponent = EPSPublicationManagerUtils.createComponent( theResults );
                    theComponents.add( theComponent );
                }
            }
        }
        finally
        {
            if ( theResults != null )
            {
                try { theResults.close(); } 
                catch (DfException theError) { Log.logError( "EPSComponentHelper", theError ); }
            }
        }
        
        return theComponents;
    }

    /**
     * Converts a sysobject type object to an EPS component positioned in the specified section.
     * If the section ID empty then the component remains unassigned to any section.
     * 
     * @param theSession DFC session within which this operation is to take place
     * @param theSrcObjectId Object ID of the sysobject type object to be converted
     * @param theComponent EPS component attributes that override any attributes on the converted component
     * @return EPS component corresponding to the conversion
     */
    public static EPSComponent convertToComponent(
        IDfSession theSession, 
        String theSrcObjectId, 
        EPSComponent theComponent)
        throws Exception
    {
        return convertToComponent(theSession, theSrcObjectId, theComponent, true);
    }        
    
    /**
     * Converts a sysobject type object to an EPS component positioned in the specified section.
     * If the section ID empty then the component remains unassigned to any section.
     * 
     * @param theSession DFC session within which this operation is to take place
     * @param theSrcObjectId Object ID of the sysobject type object to be converted
     * @param theComponent EPS component attributes such as component name 
     *                     that override any attributes on the converted component
     * @param startWorkflow true if a workflow should be started for the component
     * @return EPS component corresponding to the conversion
     */
    public static EPSComponent convertToComponent(
        IDfSession theSession, 
        String theSrcObjectId,
        EPSComponent theComponent,
        boolean startWorkflow)
        throws Exception
    {
        // The source object's content type is copied before creation, so the new component is
        // created with the same format.
        IDfSysObject theSrcObject = (IDfSysObject)theSession.getObject( new DfId( theSrcObjectId ) );

        theComponent.setContentType( theSrcObject.getContentType() );
        // The section id is passed as the folder id, so the new object is linked into that object
        // when the id is not null. The empty string is used as the log entry.
        theComponent = createComponent( theSession, theComponent, theComponent.getSectionId(), "", startWorkflow );

        IDfSysObject theNewObject = (IDfSysObject)theSession.getObject( new DfId( theComponent.getId() ) );
        int theTargetContentPageNumber = 0;
        int theSrcContentPageNumber = 0;
        // Page 0 of the source content is bound to page 0 of the new object, so the content is
        // shared rather than uploaded again.
        theNewObject.bindFile( theTargetContentPageNumber, new DfId(theSrcObjectId), theSrcContentPageNumber );            

        // Each conversion gets its own temporary file, so concurrent conversions don't share one.
        File theTempThumbnailFile = File.createTempFile("tempthumbnail", ".jpg");
        try 
        {
            // The source's jpeg_th rendition, page 0, is fetched into the temporary file. A
            // DfException here, such as a missing thumbnail, is swallowed so the conversion still
            // goes ahead without one.
            theSrcObject.getFileEx( theTempThumbnailFile.getAbsolutePath(), "jpeg_th", 0, false );
            theComponent.setThumbnailFile( theTempThumbnailFile );

            if ( theTempThumbnailFile != null )
            {
                boolean isAtomic = true;
                String theThumbnailStoreName = getThumbnailStoreName( theSession );                    
                theNewObject.addRenditionEx( 
                    theTempThumbnailFile.getAbsolutePath(), "jpeg_th", 0,
                    theThumbnailStoreName, isAtomic );
            }
        }
        catch ( DfException theError )
        {}
        
        theNewObject.save();
        
        // The object is saved before the workflow operations service is called, so the service
        // works on the stored object.
        if (startWorkflow)
        {
            IEPSWorkflowOperationsService theWorkflowOperationsService = (IEPSWorkflowOperationsService) Kernel.getService("EPSWorkflowOperationsService");
            theWorkflowOperationsService.sendToNext(theSession, theComponent, true);
        }
        
        return theComponent;
    }

    
    /**
     * Saves a component to the repository. Creates or checks in a new copy
     * depending on whether the same version is being saved again or not. Also
     * sets such attributes as issue id, creation action etc on the object
     * @param theSession DFC session within which this operation is to take place
     * @param theComponent Component to be saved. Same instance returned after
     *   the operation is complete.
     * @param theFolderId Object id of the folder where the component object has to be saved
     * @param isSameVersion true if the object is saved as same version
     * @return Saved component instance.
     */
    public static EPSComponent saveComponent( 
        IDfSession theSession, 
        EPSComponent theComponent,
        String theFolderId,
        boolean isSameVersion,
        String theComment)
        throws Exception
    {      
        // A component with an id is treated as existing and is checked in, which requires it to be
        // checked out. A component without an id is created new.
        if ( theComponent.getId() != null )
        {
            theComponent = checkinComponent( theSession, theComponent, isSameVersion, theComment );
        }
        else
        {
            theComponent = createComponent( theSession, theComponent, theFolderId, theComment );
        }        

        // Relations, page details and media properties are each saved in their own try block. A
        // failure in one is only logged: it does not stop the others and does not fail the save,
        // which has already happened.
        try 
        {
            saveRelations(theSession, theComponent);
        }
        catch (Exception theError)
        {
            Log.logError( "EPSComponentHelper", "Unable to save relations" );
            Log.logError( "EPSComponentHelper", theError );
        }

        try 
        {
            EPSPageService.savePageDetails(theSession, theComponent);
        }
        catch (Exception theError)
        {
            Log.logError( "EPSComponentHelper", "Unable to save page details" );
            Log.logError( "EPSComponentHelper", theError );
        }

        try 
        {
            EPSPublicationManagerUtils.setMediaProperties(theSession, theComponent);
        }
        catch (Exception theError)
        {
            Log.logError( "EPSComponentHelper", "Unable to save media properties" );
            Log.logError( "EPSComponentHelper", theError );
        }
        
        return theComponent;
    }

    /**
     * Relations are saved one by one in list order. An exception stops the remaining ones and is
     * propagated.
     */
    protected static void saveRelations(
        IDfSession theSession,
        EPSComponent theComponent) 
        throws DfException
    {
        List theRelations = theComponent.getRelations();
        
        for (int i=0; i<theRelations.size(); i++)
        {
            EPSRelation theRelation = (EPSRelation)theRelations.get(i);
            DPSRelationService.saveRelation(theSession, theRelation);
        }            
    }


    private static EPSComponent checkinComponent(
        IDfSession theSession, 
        EPSComponent theComponent, 
        boolean isSameVersion,
        String theComment)
        throws DfException
    {                
        IDfClientX theClient = new DfClientX();        
        IDfCheckinOperation theOp = theClient.getCheckinOperation();

        IDfId theId = new DfId(theComponent.getId());    
        IDfSysObject theSysObj = (IDfSysObject)theSession.getObject( theId );
        // Check-in is refused unless the object is currently checked out.
        if ( !theSysObj.isCheckedOut() )
            throw new DfException("Object isn't checked out");

        IDfCheckinNode theNode;
        if ( theSysObj.isVirtualDocument() )
        {
            // A virtual document is checked in through its CURRENT version view rather than as a
            // plain sysobject.
            IDfVirtualDocument theVDoc = theSysObj.asVirtualDocument( "CURRENT", false );
            theNode = (IDfCheckinNode) theOp.add(theVDoc);
        }
        else    
            theNode = (IDfCheckinNode) theOp.add(theSysObj);

        if ( isSameVersion )
        {
            // check in as the same version
            theOp.setCheckinVersion(DfCheckinOperation.SAME_VERSION);
        }
        // The component must have a content file; its path becomes the content that is checked in.
        theNode.setFilePath(theComponent.getContentFile().getAbsolutePath());
        
        DocbaseUtils.executeOperation( theOp );
        
        // Check-in produces a new object id, so the component's id and chronicle id are refreshed
        // from the new version.
        String theNewId = theNode.getNewObjectId().toString();
        IDfSysObject theNewObject = (IDfSysObject)theSession.getObject( new DfId(theNewId) );
        theComponent.setId( theNewId );        
        theComponent.setChronicleId(theNewObject.getChronicleId().getId());     

        theNewObject.setObjectName( theComponent.getName() );
        theNewObject.setLogEntry( theComment );
        
        EPSPublicationManagerUtils.setSysObjectAttributes( theNewObject, theComponent );       
        
        File theThumbnail = theComponent.getThumbnailFile();
        if ( theThumbnail != null )
        {
            boolean isAtomic = true;
            String theThumbnailStoreName = getThumbnailStoreName( theSession );                    
            theNewObject.addRenditionEx( 
                theThumbnail.getAbsolutePath(), "jpeg_th", 0,
                theThumbnailStoreName, isAtomic );
        }
        
        // Storyboard failures are logged, and the new version is still saved without them.
        try
        {
            addPageRenditions( theSession, theNewObject, theComponent );
        }
        catch ( Exception theError )
        {
            Log.logError( "EPSComponentHelper", "Error adding storyboard!" );
            Log.logError( "EPSComponentHelper", theError );                
        }

        theNewObject.save();
        return theComponent;
    }

    
    /**
     * Saves a newly created component to the repository. Also sets 
     * such attributes as issue id, creation action etc on the object
     * @param theSession DFC session within which this operation is to take place
     * @param theComponent Component to be saved. Same instance returned after
     *   the operation is complete.
     * @param theFolderId Object id of the folder where the component object has to be saved
     * @return Saved component instance.
     */
    public static EPSComponent createComponent( 
        IDfSession theSession, 
        EPSComponent theComponent,
        String theFolderId,
        String theComment)
        throws Exception
    {
        return createComponent(theSession, theComponent, theFolderId, theComment, true);
    }

    /**
     * Saves a newly created component to the repository. Also sets 
     * such attributes as issue id, creation action etc on the object
     * @param theSession DFC session within which this operation is to take place
     * @param theComponent Component to be saved. Same instance returned after
     *   the operation is complete.
     * @param theFolderId Object id of the folder where the component object 
     *   has to be saved
     * @param startWorkflow Boolean to determine if workflow should be started for 
     *   the object
     * @return Saved component instance.
     */
    public static EPSComponent createComponent( 
        IDfSession theSession, 
        EPSComponent theComponent,
        String theFolderId,
        String theComment,
        boolean startWorkflow)
        throws Exception
    {
        boolean thisMethodStartedTransaction = false;
        IDfSessionManager theMgr = theSession.getSessionManager();
        IDfSession theManagedSession = null;

        // A transaction is started here only if none is active. In that case commit and abort
        // happen below; otherwise the outer caller keeps control of both.
        if ( !theMgr.isTransactionActive() )
        {
            theMgr.beginTransaction();
            thisMethodStartedTransaction = true;
        }

        try 
        {
            if (thisMethodStartedTransaction)
            {
                // Work is switched to a session obtained from the session manager, so that it
                // takes part in the transaction this method opened. That session is released in
                // the finally block.
                theManagedSession = theMgr.getSession( theSession.getDocbaseName() );
                theSession = theManagedSession;
            }
            
            String theType = lookupObjectType(theSession, theComponent);

            IDfSysObject theSavedComponent =  (IDfSysObject)theSession.newObject(theType);

            // The object and chronicle ids exist right after newObject, before any save. The
            // component carries them from this point on.
            theComponent.setId( theSavedComponent.getObjectId().getId() );
            theComponent.setChronicleId( theSavedComponent.getChronicleId().getId() );            
                        
            String theWorkflowTemplateId = null;
            // The template is looked up only when a workflow is requested. A null template, for
            // example when there is no section or no creation action, means no workflow is
            // initiated and the state attributes are left as set.
            if (startWorkflow)
            {
                theWorkflowTemplateId = getWorkflowTemplateId(theSession, theComponent);
                theComponent.setWorkflowTemplateId(theWorkflowTemplateId);
            }
            
            theSavedComponent.setObjectName( theComponent.getName() );
            theSavedComponent.setLogEntry( theComment );
            
            EPSPublicationManagerUtils.setSysObjectAttributes( theSavedComponent, theComponent );        
            if ( theFolderId != null )
                theSavedComponent.link( theFolderId );
            
            saveRenditions( theComponent, theSavedComponent, theSession );
            
            // The first save puts the object in the repository before the workflow is initiated.
            // The second save, at the end, records the workflow id and the INITIAL state.
            theSavedComponent.save();
            
            if (theWorkflowTemplateId != null)
            {
                String theWorkflowId = initiateWorkflow(theSession, theWorkflowTemplateId, theComponent);
                theComponent.setWorkflowId(theWorkflowId);
                theComponent.setStatus("INITIAL");
    
                theSavedComponent.setString("eps_workflow_id",               theWorkflowId);
                theSavedComponent.setString("eps_state_name",                "INITIAL");
            }
            
            theSavedComponent.save();

            if ( thisMethodStartedTransaction )
                theMgr.commitTransaction();        
        }
        catch (Exception theError)
        {
            // The transaction is aborted only when this method began it, and the error is rethrown
            // either way.
            if (thisMethodStartedTransaction)
                theMgr.abortTransaction();
            
            throw theError;
        }
        finally 
        {
            if (theManagedSession != null)
                theMgr.release(theManagedSession);
        }
            
        return theComponent;
    }

    /**
     * The content file and thumbnail are optional. They are attached before the object's first
     * save.
     */
    private static void saveRenditions(
        EPSComponent theComponent, 
        IDfSysObject theSavedComponent, 
        IDfSession theSession)
        throws DfException
    {
        File theContent = theComponent.getContentFile();
        if ( theContent != null )    
        {
            theSavedComponent.setFile( theContent.getAbsolutePath() );
        }
        
        File theThumbnail = theComponent.getThumbnailFile();
        if ( theThumbnail != null )
        {
            // The thumbnail is stored in the filestore configured as the default storage of the
            // jpeg_th format.
            boolean isAtomic = false;
            String theThumbnailStoreName = getThumbnailStoreName( theSession );                    
            theSavedComponent.addRenditionEx( 
                theThumbnail.getAbsolutePath(), "jpeg_th", 0,
                theThumbnailStoreName, isAtomic );
        }
                
        try
        {
            addPageRenditions( theSession, theSavedComponent, theComponent );
        }
        catch ( Exception theError )
        {
            Log.logError( "EPSComponentHelper", "Error adding storyboard!" );
            Log.logError( "EPSComponentHelper", theError );            
        }
    }

    
    public static void checkoutComponent( IDfSession theSession, String theComponentId ) 
        throws DfException
    {        
        IDfSysObject theSysObj = (IDfSysObject)theSession.getObject( new DfId( theComponentId ) );
        
        // if same user is trying to check out this object again, return
        String lockOwner = theSysObj.getLockOwner();
        // The lock owner is translated through the display-name-to-user-name map and then compared
        // with the login name. When the current user already holds the lock, this method does
        // nothing.
        String userName = theSession.getLoginUserName();
        if ( theSysObj.isCheckedOut() && lockOwner != null )
        {
            Map theUsers = DocbaseConfig.getUserDisplayNameToUserNameMap( theSession );
            if ( userName.equals( theUsers.get( lockOwner ) ) )
                return;
        }
        
        IDfCheckoutOperation theOp = new DfCheckoutOperation();
        theOp.add( theSysObj );
        DocbaseUtils.executeOperation( theOp );
    }
    
    
    public static void cancelComponentCheckout(IDfSession theSession, String[] theComponentIds) 
        throws DfException
    {
        IDfClientX clientX = new DfClientX();
        IDfCancelCheckoutOperation cancelCheckoutOperation = clientX.getCancelCheckoutOperation();

        // All ids go into a single cancel-checkout operation. An empty array runs the operation
        // with nothing added.
        for ( int i = 0; i < theComponentIds.length; i++ )
            cancelCheckoutOperation.add( theSession.getObject( new DfId (theComponentIds[i])));
            
        DocbaseUtils.executeOperation( cancelCheckoutOperation );            
    }

    /**
     * Only the name and the component attributes are written. Content and version stay unchanged.
     */
    public static void saveComponentMetadata( IDfSession theSession, EPSComponent theComponent )
        throws DfException
    {
        String theObjectId = theComponent.getId();
        IDfSysObject theSysObject = (IDfSysObject)theSession.getObject( new DfId(theObjectId) );
        theSysObject.setObjectName( theComponent.getName() );
        EPSPublicationManagerUtils.setSysObjectAttributes(theSysObject, theComponent);
        theSysObject.save();        
    }

    
    /**
     * The component's own type string is the default. It is replaced only when the section is
     * found and a mapping exists for publication, issue, section name and component type.
     */
    private static String lookupObjectType(IDfSession theSession, EPSComponent theComponent)
        throws DfException
    {
        String theObjectType = theComponent.getObjectTypeStr();
        String thePubId      = theComponent.getPublicationId();
        String theSectionId  = theComponent.getSectionId();
        String theIssueId    = theComponent.getIssueId();

        if ( theSectionId != null )
        {
            EPSSection theSection = EPSSectionHelper.getSection( theSession, theSectionId );
            if ( theSection != null )
            {
                String theSectionName    = theSection.getName();
                String theComponentType  = theComponent.getComponentType();
                
                EPSComponentTypeMapping theMapping = EPSComponentTypeMappingService.getObjectType(
                                                        theSession, 
                                                        thePubId, theIssueId, 
                                                        theSectionName, theComponentType );
    
                if ( theMapping != null )
                {
                    theObjectType = theMapping.getObjectTypeName();
                }
            }
        }

        return theObjectType;
    }        

    /**
     * Each kind of page rendition starts at page 0. A null batch, meaning the component has no
     * pages, skips that rendition.
     */
    private static void addPageRenditions(
        IDfSession theSession, 
        IDfSysObject theSavedComponent, 
        EPSComponent theComponent)
        throws DfException
    {
        IBatchFileForAddRendition theJpegStoryboardFiles = createThumbBatchFile( theSession, theComponent );
        if ( theJpegStoryboardFiles != null )
        {
            IStoryboardService theSvc = getStoryboardService( theSession );            
            int thePageNumber = 0;
            theSvc.createStoryboardFromBatch( 
                theSession, theSavedComponent.getObjectId(),
                theJpegStoryboardFiles, thePageNumber, false, "jpeg_story" );
        }
        
        IBatchFileForAddRendition theJpegLoResFiles = createPreviewBatchFile( theSession, theComponent );
        if ( theJpegLoResFiles != null )
        {
            IStoryboardService theSvc = getStoryboardService( theSession );                        
            int thePageNumber = 0;
            theSvc.createStoryboardFromBatch( 
                theSession, theSavedComponent.getObjectId(),
                theJpegLoResFiles, thePageNumber, false, "jpeg_lres" );
        }
        
        // This runs after the jpeg_story and jpeg_lres renditions are added and before the pdf
        // one. The property depends only on those two storyboard formats, not on the pdf.
        setStoryboardProperty(theSavedComponent, false);

        IBatchFileForAddRendition thePdfStoryboardFiles = createPdfBatchFile( theSession, theComponent );
        if ( thePdfStoryboardFiles != null )
        {
            IStoryboardService theSvc = getStoryboardService( theSession );
            int thePageNumber = 0;
            theSvc.createStoryboardFromBatch( 
                theSession, theSavedComponent.getObjectId(),
                thePdfStoryboardFiles, thePageNumber, false, "pdf" );
        }
    }
    
	protected static void setStoryboardProperty(IDfSysObject sysObject, boolean bVideoObject) 
	throws DfException
	{

		String strPropertyValue = bVideoObject ? VIDEO_DOCUMENT : STORYBOARD_DOCUMENT;

		int nIndex = getExtendedPropertyIndex(sysObject, strPropertyValue);
		boolean bStoryRegistered = isStoryboardRegistered(sysObject, bVideoObject);

		// The property value is appended only when it is not already present and the required
		// storyboard renditions exist. Calling this again therefore never adds a duplicate entry.
		// saveLock saves the object while keeping its checkout lock.
		if ( nIndex < 0 && bStoryRegistered ) {
			sysObject.appendString(EXTENDTED_PROERTIES, strPropertyValue);
			sysObject.saveLock();
		} 
	}
	
	protected static int getExtendedPropertyIndex(IDfSysObject sysObject, String strPropertyValue) 
	throws DfException
	{
		// -1 means the value is not among the repeating values of the extended properties
		// attribute.
		int nIndex = -1;

		int nAttrCount = sysObject.getValueCount(EXTENDTED_PROERTIES);
		for (int i = 0; i < nAttrCount; i++) {
			if (sysObject.getRepeatingString(EXTENDTED_PROERTIES, i).equals(strPropertyValue)) {
				nIndex = i;
				break;
			}
		}

		return nIndex;
	}
	
	protected static boolean isStoryboardRegistered(IDfSysObject sysObject, boolean bVideoObject) 
	throws DfException
	{
		// A video object needs only the jpeg_story rendition on the first page. Any other object
		// also needs jpeg_lres before it counts as registered.
		boolean bStoryRegistered = isContentRegistered(sysObject, JPEG_STORYBOARD, FIRST_PAGE_MODIFIER);
		if (bStoryRegistered && !bVideoObject) 
		{
			bStoryRegistered = isContentRegistered(sysObject, LRES_STORYBOARD,FIRST_PAGE_MODIFIER);
		}

		return bStoryRegistered;
	}



	/**
	 * Checks if the content has been registered
	 * 
	 * @param sysObject
	 * @param strFullFormat
	 * @param strPageModifier
	 * @return boolean
	 * @throws DfException
	 */
	protected static boolean isContentRegistered( IDfSysObject sysObject,
	        String strFullFormat,
	        String strPageModifier ) throws DfException
	{
	    boolean bRegistered = false;
	    IDfSession session = sysObject.getSession();
	    Object[] args = { sysObject.getObjectId().getId(), strFullFormat, strPageModifier };
	    IDfQuery query = new DfQuery();
	    IDfCollection coll = null;
	    IDfId idRendition = null;
	    String strQuery;

	    // In MessageFormat a doubled single quote yields one literal quote, so each argument lands
	    // inside DQL quotes; for example, parent id X gives parent_id = 'X'. With a null modifier,
	    // content whose page_modifier is null or a null string counts as a match.
	    if (strPageModifier == null)
		    strQuery = MessageFormat.format(
			    "SELECT r_object_id FROM dmr_content WHERE ANY parent_id = ''{0}'' AND full_format = ''{1}'' AND (ANY page_modifier is null OR ANY page_modifier is nullstring)",
			    args);
	    else
	    strQuery = MessageFormat.format(
			    "SELECT r_object_id FROM dmr_content WHERE ANY parent_id = ''{0}'' AND full_format = ''{1}'' AND ANY page_modifier = ''{2}''",
			    args);

	    try {
		    query.setDQL(strQuery);

		    // read query
		    coll = query.execute(session, IDfQuery.DF_READ_QUERY);

		    // Only the first row is examined. Any content object with a non-null id for this
		    // parent, format and modifier counts as registered.
		    if (coll.next()) {
			    idRendition = coll.getId("r_object_id");
			    if (idRendition != null && !idRendition.isNull()) {
				    bRegistered = true;
			    }
		    }
	    } finally {
		    if (coll != null)
			    coll.close();
	    }

	    return bRegistered;
	}


    /**
     * Returns null when the component has no pages. Otherwise every page must have a thumbnail
     * file, and pages are added in list order.
     */
    protected static IBatchFileForAddRendition createThumbBatchFile(IDfSession theSession, EPSComponent theComponent) 
    	throws DfException
    {
        IBatchFileForAddRendition theBatchFile=null;
        
        List thePages = theComponent.getPageDetails();
        if ( thePages.size() > 0)
        {
            IStoryboardService theSvc = getStoryboardService( theSession );
            theBatchFile = theSvc.createEmptyBatchFile();

            int theCount = thePages.size();
            for (int i=0; i < theCount; i++)
            {
                EPSPage thePage = (EPSPage) thePages.get(i);
                File theThumbnail = thePage.getThumbnail();
                
                IDfFile theDfFile = new DfFile( theThumbnail.getAbsolutePath() );
                IContentAttrValue[] theProps = new IContentAttrValue[0];
                
                theBatchFile.addFile(theDfFile, null, theProps);
            }
        }
        return theBatchFile;
    }    

    /**
     * Returns null when the component has no pages. Otherwise every page must have a preview file,
     * added in page order.
     */
    protected static IBatchFileForAddRendition createPreviewBatchFile(IDfSession theSession, EPSComponent theComponent) 
        throws DfException
    {
        IBatchFileForAddRendition theBatchFile=null;
        
        List thePages = theComponent.getPageDetails();
        if ( thePages.size() > 0)
        {
            IStoryboardService theSvc = getStoryboardService( theSession );
            theBatchFile = theSvc.createEmptyBatchFile();

            int theCount = thePages.size();
            for (int i=0; i < theCount; i++)
            {
                EPSPage thePage = (EPSPage) thePages.get(i);
                File theThumbnail = thePage.getPreview();

                IDfFile theDfFile = new DfFile( theThumbnail.getAbsolutePath() );
                IContentAttrValue[] theProps = new IContentAttrValue[0];

                theBatchFile.addFile(theDfFile, null, theProps);
            }
        }
        return theBatchFile;
    }
    
    /**
     * Returns null when the component has no pages. Otherwise every page must have an output file,
     * added in page order.
     */
    protected static IBatchFileForAddRendition createPdfBatchFile(IDfSession theSession, EPSComponent theComponent) 
        throws DfException
    {
        IBatchFileForAddRendition theBatchFile=null;
        
        List thePages = theComponent.getPageDetails();
        if ( thePages.size() > 0)
        {
            IStoryboardService theSvc = getStoryboardService( theSession );
            theBatchFile = theSvc.createEmptyBatchFile();

            int theCount = thePages.size();
            for (int i=0; i < theCount; i++)
            {
                EPSPage thePage = (EPSPage) thePages.get(i);
                File thePdfPreview = thePage.getOutput();

                IDfFile theDfFile = new DfFile( thePdfPreview.getAbsolutePath() );
                IContentAttrValue[] theProps = new IContentAttrValue[0];

                theBatchFile.addFile(theDfFile, null, theProps);
            }
        }
        return theBatchFile;
    }
    
    /**
     * The filestore name is that of the jpeg_th format's default storage. It is null when no row
     * is returned.
     */
    private static String getThumbnailStoreName(IDfSession theSession) throws DfException
    {
        IDfCollection theResults = null;
        String theName = null;
        try {
            String theQueryStr = 
                "select name from dm_filestore where r_object_id = ( " +
                "select default_storage from dm_format where name = 'jpeg_th' )";
            theResults = DocbaseUtils.executeQuery(theSession, theQueryStr);
            if (theResults.next())
            {
                theName = theResults.getString("name");
            }
        }
        finally {
            if (theResults != null)
            {
                theResults.close();
            }
        }
        
        return theName;
    }
    
    private static IStoryboardService getStoryboardService(IDfSession theSession) throws DfException
    {
        // The service is created once, from the session manager of the first caller's session, and
        // kept in a static field. Every later call gets that same instance back, whatever session
        // it passes.
        if (ourStoryboardSvc == null)
        {
            IDfClient client = DfClient.getLocalClient();
            IDfSessionManager theMgr = theSession.getSessionManager();
            // Only the interface's name is passed on, to request the storyboard service from the
            // local client.
            String theClassName = IStoryboardService.class.getName();
            ourStoryboardSvc = (IStoryboardService) client.newService( theClassName, theMgr );
        }
        return ourStoryboardSvc;
    }
    
    /**
     * Returns null when the section is not found or the creation action is null or empty.
     * Otherwise the mapping for publication, issue, section name, component type and action
     * supplies the template id.
     */
    private static String getWorkflowTemplateId(IDfSession theSession, EPSComponent theComponent)
        throws DfException
    {
        String thePubId       = theComponent.getPublicationId();
        String theSectionId   = theComponent.getSectionId();
        String theIssueId     = theComponent.getIssueId();
        
        EPSSection theSection = EPSPublicationManager.getSection(theSession, theSectionId);
        if (theSection == null)
            return null;
        
        String theSectionName     = theSection.getName();
        String theComponentType   = theComponent.getComponentType();
        String theDPSAction       = theComponent.getCreationAction();
        
        if ((theDPSAction == null) || (theDPSAction.length() == 0))
            return null;
        
        EPSWorkflowMapping theMapping = 
            EPSWorkflowMappingService.getWorkflow(theSession, thePubId, theIssueId, 
                                                  theSectionName, theComponentType, theDPSAction);
        return theMapping.getWorkflowId();
    }

    /**
     * The workflow operations service is looked up from the Kernel on every call.
     */
    private static String initiateWorkflow(IDfSession theSession, String theWorkflowTemplateId, EPSComponent theComponent)
        throws DfException
    {
        IDfId theDfId = new DfId(theWorkflowTemplateId); 
        IEPSWorkflowOperationsService theWorkflowOperationsService = (IEPSWorkflowOperationsService) Kernel.getService("EPSWorkflowOperationsService");
        return theWorkflowOperationsService.initiateWorkflow(theSession, theComponent, theDfId, "Initiated by Publication Manager", false);
    }

    
    protected static final String EXTENDTED_PROERTIES = "a_extended_properties";

	protected static final String VIDEO_DOCUMENT = "video_document";
	protected static final String STORYBOARD_DOCUMENT = "storyboard_document";

	protected static final String JPEG_STORYBOARD = "jpeg_story";

	protected static final String LRES_STORYBOARD = "jpeg_lres";

	/**
	 * The page_modifier value that isContentRegistered matches for the first page's renditions.
	 */
	protected static final String FIRST_PAGE_MODIFIER = "000000000";
}
