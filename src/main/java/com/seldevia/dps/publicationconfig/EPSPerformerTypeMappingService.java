package com.seldevia.dps.publicationconfig;

import com.seldevia.docbase.DocbaseUtils;
import com.seldevia.dps.busobjects.EPSPerformer;
import com.seldevia.dps.busobjects.EPSUser;
import com.seldevia.dps.busobjects.EPSUserGroup;
import com.seldevia.dps.publicationmgr.EPSPublicationManager;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.util.DataPair;

import java.util.ArrayList;
import java.util.List;

/**
 * Persists, removes and looks up EPSPerformerTypeMapping objects, which map a performer type name to an
 * EPSPerformer and the repository user group that holds its users and groups.<br>
 * <br>
 */
@SuppressWarnings("unchecked")
public class EPSPerformerTypeMappingService
{

    /**
     * Persists the mapping in the repository.
     * @param theSession session
     * @param theMapping mapping
     * @throws DfException DfException
     */
    public static void setMapping(IDfSession  theSession, EPSPerformerTypeMapping theMapping) throws DfException {
        // determine the scope of the mapping.
        String thePubId = theMapping.getPublicationId();
        String theIssueId = theMapping.getIssueId();
        String theSectionName = theMapping.getSectionName();
        String thePerformerType = theMapping.getPerformerTypeName();
        EPSPerformer thePerformer = theMapping.getPerformer();

        // Checked before removeMapping so that a mapping without a performer is refused without
        // deleting the mapping already stored for this scope and type.
        if(thePerformer==null) {
            // no performer specified, this mapping is not valid.
            throw new IllegalArgumentException("NULL performer information not allowed");
        }

        // first remove any existing mappings.
        removeMapping(theSession, thePubId, theIssueId, theSectionName, thePerformerType);

        IDfCollection theResults = null;
        try {
            // assemble the attribute values for the insert.
            List theAttrs = EPSMappingServiceUtils.createAttrsList(thePubId, theIssueId, theSectionName);

            // now do the attribute that's specific to this mapping.
            // set performer name
            DataPair theAttr = null;
            if(thePerformerType!=null) {
                theAttr = new DataPair();
                theAttr.setName("eps_performer_name");
                theAttr.setValue(DocbaseUtils.createStringValue(thePerformerType));
                theAttrs.add(theAttr);
            } else {
                throw new IllegalArgumentException("NULL performer type not allowed");
            }

            //create user group if necessary and add to repository.
            String thePerformerGroupName = thePerformer.getPerformerGroup();
            // The group name read from the performer is not used. createGroup returns a name
            // generated from the mapping, and that name is the one stored.
            thePerformerGroupName = createGroup(thePerformerGroupName, theMapping, theSession, thePerformer);
            if(thePerformerGroupName!=null) {
                theAttr = new DataPair();
                theAttr.setName("eps_performer_group_name");
                theAttr.setValue(DocbaseUtils.createStringValue(thePerformerGroupName));
                theAttrs.add(theAttr);
            }

            theAttr = new DataPair();
            theAttr.setName("eps_performer_can_revert");
            // Not passed through createStringValue, so it goes into the DQL as the bare literal
            // TRUE or FALSE. For example, true gives "TRUE", which the lookup reads back with
            // getBoolean.
            theAttr.setValue(String.valueOf(thePerformer.canOverrideNextStatus()).toUpperCase());
            theAttrs.add(theAttr);

            // assemble the dql.
            String theQueryStr = DocbaseUtils.buildCreateDql(theAttrs, EPSPerformerTypeMapping.getObjectType());

            // we are not going to do anything with the results, we just close them.
            IDfQuery theQuery = new DfQuery();
            theQuery.setDQL(theQueryStr.toString());
            theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
        }
        finally {
            if(theResults!=null) {
                theResults.close();
            }
        }
    }

    /**
     * Finds or creates the public dm_group named by generateSystemGroupName, replaces its members
     * with the performer's users and groups, saves it and returns its name. The group is saved
     * before setMapping runs its create query, so it stays in the repository if that query fails.
     */
    private static String createGroup(String thePerformerGroupName, EPSPerformerTypeMapping theMapping, IDfSession theSession, EPSPerformer thePerformer) throws DfException {
        IDfGroup theDfGroup = null;
        // The incoming name is overwritten, so the same scope flags, ids and performer type always
        // lead back to the same dm_group.
        thePerformerGroupName = generateSystemGroupName(theMapping);
        // Quotes are doubled so that a name containing ' still forms a valid qualification.
        theDfGroup = (IDfGroup)theSession.getObjectByQualification("dm_group where group_name = '"
                + escapeQuotes(thePerformerGroupName) + "'");
        if (theDfGroup == null) {
            // create new group
            theDfGroup = (IDfGroup) theSession.newObject("dm_group");
            theDfGroup.setGroupName(thePerformerGroupName);
            theDfGroup.setPrivate(false);
        }
        // remove all groups and users and add selected one.
        theDfGroup.removeAllGroups();
        theDfGroup.removeAllUsers();
        List theUsers = thePerformer.getUsers();
        // A null list adds no members of that kind, and the group is still saved.
        if (theUsers != null) {
            for (int i = 0; i < theUsers.size(); i++) {
                EPSUser theUser = (EPSUser) theUsers.get(i);
                // Users are added by display name. The lookup fills the display name from the
                // group's users_names, so a looked-up performer can be passed back unchanged.
                theDfGroup.addUser(theUser.getDisplayName());
            }
        }

        List theGroups = thePerformer.getGroups();
        if (theGroups != null) {
            for (int i = 0; i < theGroups.size(); i++) {
                EPSUserGroup theGroup = (EPSUserGroup) theGroups.get(i);
                theDfGroup.addGroup(theGroup.getGroupName());
            }
        }
        theDfGroup.save();
        return thePerformerGroupName;
    }

    /**
     * Doubles single quotes so a value can be placed inside a quoted DQL literal.
     * @param theValue the value, null gives "null"
     * @return the escaped value
     */
    private static String escapeQuotes(String theValue) {
        // For example, O'Neil becomes O''Neil.
        return String.valueOf(theValue).replace("'", "''");
    }

    /**
     * generates a group name for a groups of users that map to a specific publication and with/or section mapping and a specific performer name.
     * @param theMapping mapping information.
     * @return a string representing the name of the group
     */
    private static String generateSystemGroupName(EPSPerformerTypeMapping theMapping) {
        // Builds "eps", then the scope id suffix, then the section and type names, lowercased and
        // capped at 32 characters. The scope flags pick the branch, not which ids are set. A
        // mapping with all flags false takes the section branch and needs a non-null section name
        // and performer type name.
        String prefix = "eps";
        // Parts that would push the name past this length are replaced by String.hashCode values,
        // which can be negative and then add a '-'.
        int maxLength = 32;
        StringBuffer theName = new StringBuffer();
        String thePerformerName = theMapping.getPerformerTypeName();
        if(theMapping.isSystemMapping()) {
            theName.append(prefix);
            // Type names up to 28 characters fit whole. For example, "Copy Editor" gives "epscopy
            // editor".
            if(theName.length() + thePerformerName.length() < maxLength) {
                theName.append(thePerformerName);
            } else {
                // The hash takes at most 11 characters, so the name is at most 14 long here. The
                // substring below therefore stays inside the type name, which has at least 29
                // characters in this branch.
                theName.append(thePerformerName.hashCode());
                if(theName.length() < maxLength) {
                    theName.append(thePerformerName.substring(0,maxLength-theName.length()));
                }
            }
        } else {
            // The issue id wins over the publication id. With neither set this throws
            // NullPointerException, so only system mappings may lack both.
            String theId = theMapping.getPublicationId();
            if(theMapping.getIssueId()!=null) {
                theId = theMapping.getIssueId();
            }
            // Keeps everything after the first 8 characters: "0b00303980004c4c" gives "80004c4c".
            // An id shorter than 8 characters throws StringIndexOutOfBoundsException.
            theId = theId.substring(8);
            if(theMapping.isPublicationMapping() || theMapping.isIssueDefaultMapping()) {
                theName.append(prefix);
                theName.append(theId);
                // With an 8-character suffix, type names up to 20 characters fit whole.
                if(theName.length() + thePerformerName.length() < maxLength) {
                    theName.append(thePerformerName);
                } else {
                    theName.append(thePerformerName.hashCode());
                    if(theName.length() < maxLength) {
                        theName.append(thePerformerName.substring(0,maxLength-theName.length()));
                    }
                }
            } else {
                theName.append(prefix);
                theName.append(theId);
                // For example, "eps" + "80004c4c" + "news" + "copy editor" is 26 characters, so it
                // fits and gives "eps80004c4cnewscopy editor".
                if(theName.length() + theMapping.getSectionName().length() + thePerformerName.length()  < maxLength) {
                    theName.append(theMapping.getSectionName());
                    theName.append(thePerformerName);
                } else {
                    // The '-' keeps section "ab" with type "c" apart from section "a" with type
                    // "bc" in the combined hash.
                    String theCombinedString = theMapping.getSectionName() + "-" + thePerformerName;
                    theName.append(theCombinedString.hashCode());
                    if(theName.length() < maxLength) {
                        theName.append(theMapping.getSectionName().hashCode() + "");
                        theName.append(thePerformerName.hashCode() + "");
                    }
                }
            }
        }
        // Because of the lowercasing, type or section names that differ only in case share one
        // group.
        String theResult = theName.toString().toLowerCase();
        // Cuts any overflow, including from the hashed section branch, where the prefix plus three
        // hashes can reach 44 characters.
        if(theResult.length() > maxLength) {
            return theResult.substring(0,maxLength);
        }

        return theResult;
    }

    /**
     * Removes the persisted performer mapping from the repository.
     * @param theSession session
     * @param thePubId the publication id
     * @param theIssueId the issue id
     * @param theSectionName the section name
     * @param thePerformerTypeName the performer type name, cannot be null.
     * @throws  IllegalArgumentException for null performer type
     * @throws DfException DfException
     */
    public static void removeMapping(IDfSession theSession,
                                     String thePubId,
                                     String theIssueId,
                                     String theSectionName,
                                     String thePerformerTypeName) throws DfException
    {
        IDfCollection theResults = null;
        try
        {
            // assemble type to remove
            StringBuffer theWhereClause = EPSMappingServiceUtils.createWhereClause(thePubId, theIssueId, theSectionName);
            // A null type is refused so that one call can never delete the mappings of every
            // performer type in a scope.
            if(thePerformerTypeName!=null) {
                theWhereClause.append(" and " );
                theWhereClause.append("eps_performer_name");
                theWhereClause.append(" = ");
                theWhereClause.append(DocbaseUtils.createStringValue(thePerformerTypeName));
            } else {
                throw new IllegalArgumentException("Can't remove mappings for all performer types");
            }

            // Only the mapping object is deleted. Its dm_group stays and is reused by name on the
            // next setMapping for the same scope and type.
            String theQueryStr = DocbaseUtils.buildDeleteDql(EPSPerformerTypeMapping.getObjectType(), theWhereClause.toString());

            // we are not going to do anything with the results, we just close them.
            IDfQuery theQuery = new DfQuery();
            theQuery.setDQL(theQueryStr.toString());
            theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);
        }
        finally
        {
            if (theResults != null) theResults.close();
        }
    }

    /**
     * Gets the performer identified by the performer type name and the scope specified.
     * The search for the performer ranks the most specific mapping first, and the more general mappings later.
     * We first look for the mapping of the publication, issue and section, if that's not found
     * we look for a default issue mapping (publication, issue, no section), if that is not found
     * we look for a mapping that is specific for that section (publication, no issue, section), if that is not found
     * we look for a mapping that is specific for that publication (publication, no issue, no section), and finally for the
     * system default mapping (no publication, no issue, no section), always for the given performer type.
     * @param theSession  session
     * @param thePubId publication Id, can be null
     * @param theIssueId issue Id, can be null
     * @param theSectionName section name, can be null
     * @param thePerformerType performer type name
     * @return returns the EPSPerformer mapping
     * @throws DfException DfException
     */
    public static @SuppressWarnings("unchecked")
    EPSPerformerTypeMapping getPerformer(IDfSession   theSession, String thePubId, String theIssueId, String theSectionName, String thePerformerType ) throws DfException  {
        EPSPerformer thePerformer = null;

        boolean isSectionSpecific = false;
        boolean isPubDefault = false;
        boolean isSystemDefault = false;
        boolean isIssueDefault = false;

        // find the most specific first.
        if(theSectionName != null && theIssueId!=null) {
            String theQuery = createQuery(thePubId,theIssueId, theSectionName, thePerformerType);
            thePerformer = getPerformer(theSession, theQuery);
        }

        if(thePerformer==null && theIssueId!=null) {
            String theQuery = createQuery(thePubId,theIssueId, null, thePerformerType);
            thePerformer = getPerformer(theSession, theQuery);
            if(thePerformer!=null) {
                isIssueDefault = true;
            }
        }

        if(thePerformer==null && theSectionName !=null) {
            String theQuery = createQuery(thePubId,null, theSectionName, thePerformerType);
            thePerformer = getPerformer(theSession, theQuery);
            if(thePerformer!=null) {
                isSectionSpecific = true;
            }
        }
        if(thePerformer==null && theIssueId!=null) {
            String theQuery = createQuery(thePubId,theIssueId, null, thePerformerType);
            thePerformer = getPerformer(theSession, theQuery);
            if(thePerformer!=null) {
                isIssueDefault = true;
            }
        }
        if(thePerformer == null && thePubId !=null ) {
            String theQuery = createQuery(thePubId,null, null, thePerformerType);
            thePerformer = getPerformer(theSession, theQuery);
            if(thePerformer!=null) {
                isPubDefault = true;
            }
        }
        // get the system default mapping.
        if(thePerformer==null) {
            String theQuery = createQuery(null,null, null, thePerformerType);
            thePerformer = getPerformer(theSession, theQuery);
            isSystemDefault = true;
        }


        // Always returns a mapping, even with a null performer. It carries the requested ids, not
        // those of the level where the performer was found; the flags tell that level.
        EPSPerformerTypeMapping theMapping = new EPSPerformerTypeMapping();
        theMapping.setPerformer(thePerformer);
        theMapping.setPublicationId(thePubId);
        theMapping.setIssueId(theIssueId);
        theMapping.setSectionName(theSectionName);
        theMapping.setPerformerTypeName(thePerformerType);
        theMapping.setIsPubDefaultMapping(isPubDefault);
        theMapping.setIsSystemDefaultMapping(isSystemDefault);
        theMapping.setIsSectionMapping(isSectionSpecific);
        theMapping.setIsIssueDefaultMapping(isIssueDefault);
        return theMapping ;
    }

    /**
     * Runs the query and builds a performer from the first row only, with users and groups read
     * from the dm_group named on that row. Returns null when there is no row.
     */
    private static EPSPerformer getPerformer(IDfSession   theSession, String theQuery) throws DfException  {
        EPSPerformer thePerformer = null;
        IDfCollection theResults = null;
        IDfCollection theUsers = null;
        IDfCollection theGroups = null;
        try
        {
            // execute and process dql for getting mapping information.
            theResults = DocbaseUtils.executeQuery(theSession, theQuery );
            if (theResults.next())
            {
                String thePerformerTypeName = theResults.getString("eps_performer_name");
                String theGroupName = theResults.getString("eps_performer_group_name");
                // setMapping stores this value as TRUE or FALSE.
                boolean canOverride = theResults.getBoolean("eps_performer_can_revert");

                // create performer.
                thePerformer = new EPSPerformer();
                thePerformer.setPerformerGroup(theGroupName);
                thePerformer.setPerformerCanOverrideNextStatus(canOverride);
                thePerformer.setPerformerType(thePerformerTypeName);

                // set users.
                IDfGroup theGroup = (IDfGroup)theSession.getObjectByQualification("dm_group where group_name = '" + escapeQuotes(theGroupName)+ "'");
                theUsers = theGroup.getUsersNames();
                List theUserList = new ArrayList();
                while(theUsers.next()) {
                    String theName = theUsers.getString("users_names");
                    IDfUser theDFCUser =(IDfUser)theSession.getObjectByQualification("dm_user where user_name = '" + escapeQuotes(theName)+ "'");
                    // Members with no matching dm_user are skipped rather than failing the lookup.
                    if(theDFCUser!=null) {
                        EPSUser theUser = new EPSUser();
                        theUser.setId(theDFCUser.getObjectId().getId());
                        // The display name is the repository user_name, which createGroup passes
                        // back to addUser. The username holds the OS name.
                        theUser.setDisplayName(theName );
                        theUser.setUsername(theDFCUser.getUserOSName());
                        theUserList.add(theUser);
                    }
                }
                thePerformer.setUsers(theUserList);

                // set user groups
                theGroups = theGroup.getGroupsNames();
                List theGroupList = new ArrayList();
                while (theGroups.next()) {
                    String theName = theGroups.getString("groups_names");
                    IDfGroup theDFCGroup = (IDfGroup) theSession.getObjectByQualification("dm_group where group_name = '"
                            + escapeQuotes(theName) + "'");
                    // Member groups with no matching dm_group are skipped.
                    if (theDFCGroup != null) {
                        EPSUserGroup theUserGroup = new EPSUserGroup();
                        theUserGroup.setId(theDFCGroup.getObjectId().getId());
                        theUserGroup.setGroupName(theName);
                        theGroupList.add(theUserGroup);

                    }
                }
                thePerformer.setGroups(theGroupList);
            }
        }
        finally
        {
            // All three collections are closed here, also when a loop above throws.
            if (theResults != null) theResults.close();
            if (theUsers != null) theUsers.close();
            if (theGroups != null) theGroups.close();
        }

        return thePerformer;

    }

    /**
     * Selects the three columns that the private getPerformer reads by name, so a rename here must
     * be made there too. The type filter always comes first and is joined to the scope clause with
     * "and".
     */
    private static String createQuery(String thePubId, String theIssueId, String theSectionName, String thePerformerType) {
        List theSelectAttrs = new ArrayList();
        theSelectAttrs.add("eps_performer_can_revert");
        theSelectAttrs.add("eps_performer_name");
        theSelectAttrs.add("eps_performer_group_name");


        // assemble type to search for
        StringBuffer theWhereClause = new StringBuffer();

        theWhereClause.append("eps_performer_name");
        theWhereClause.append("=");
        theWhereClause.append(DocbaseUtils.createStringValue(thePerformerType));

        theWhereClause.append(" and ");
        theWhereClause.append(EPSMappingServiceUtils.createWhereClause(thePubId, theIssueId, theSectionName));

        return DocbaseUtils.buildSelectDql(theSelectAttrs,
                EPSPerformerTypeMapping.getObjectType(),
                theWhereClause.toString(),
                null);
    }

    /**
     * Manual run against the repository: set, look up, remove, then look up again. Errors are
     * printed, not rethrown.
     */
    public static void main(String args[]) {
        try
        {
            IDfSession  theSession = EPSPublicationManager.login();
            testSets(theSession);
            testGets(theSession);
            testRemoves(theSession);
            testGets(theSession);
            System.out.println("Done");
        }
        catch (Exception theError)
        {
            System.out.println(theError);
        }


    }

    /**
     * Reuses one mapping object, so the second mapping keeps the first one's publication id. No
     * scope flags are set, so both group names come from the section branch, for example
     * "eps80004c4csportauthors".
     */
    private static void testSets(IDfSession   theSession ) throws DfException {
        EPSPerformerTypeMapping theMapping = new EPSPerformerTypeMapping();
        String thePerformerTypeName = "Copy Editor";
        EPSPerformer thePerformer = new EPSPerformer();
        thePerformer.setPerformerType(thePerformerTypeName);
        List theGroups = new ArrayList();
        EPSUserGroup theGroup = new EPSUserGroup();
        theGroup.setGroupName("test_group2");
        theGroups.add(theGroup);
        thePerformer.setGroups(theGroups);
        String thePubId = "0b00303980004c4c";
        theMapping.setPublicationId(thePubId);
        theMapping.setSectionName("news");
        theMapping.setPerformer(thePerformer);
        theMapping.setPerformerTypeName(thePerformerTypeName);
        setMapping(theSession, theMapping);

        thePerformerTypeName = "Authors";
        thePerformer = new EPSPerformer();
        thePerformer.setPerformerType(thePerformerTypeName);
        List theUsers = new ArrayList();
        EPSUser theUser = new EPSUser();
        theUser.setDisplayName("testuser1");
        theUsers.add(theUser);
        theUser = new EPSUser();
        theUser.setDisplayName("testuser2");
        theUsers.add(theUser);
        thePerformer.setUsers(theUsers);
        thePubId = "0b00303980004c4c";
        theMapping.setPublicationId(thePubId);
        theMapping.setSectionName("sport");
        theMapping.setPerformer(thePerformer);
        theMapping.setPerformerTypeName(thePerformerTypeName);
        setMapping(theSession, theMapping);
    }

    private static void testRemoves(IDfSession   theSession ) throws DfException {
        String thePubId = "0b00303980004c4c";
        String theSectionName = "news";
        String thePerformerType = "Copy Editor";
        removeMapping(theSession, thePubId, null, theSectionName, thePerformerType);
    }

    /**
     * Called before and after testRemoves, so the second run shows which level (news, Copy Editor)
     * falls back to once its section mapping is gone.
     */
    private static void testGets(IDfSession   theSession ) throws DfException  {
        String thePubId = "0b00303980004c4c";
        EPSPerformerTypeMapping theMapping = getPerformer(theSession,
                thePubId,
                null,
                "news",
                "Copy Editor");
        if(theMapping.getPerformer()==null) {
            System.out.println("Performer Group for ("+thePubId+", news, Copy Editor )  Not set " );
        } else {
            System.out.println("Performer Group for ("+thePubId+", news, Copy Editor ) = " + theMapping.getPerformer().getPerformerGroup());
        }
        System.out.println("Mapping is of type "+theMapping.getMappingType());

        theMapping= getPerformer(theSession,
                thePubId,
                null,
                "sport",
                "Copy Editor");
        if(theMapping.getPerformer()==null) {
            System.out.println("Performer Group for ("+thePubId+", sport, Copy Editor )  Not set " );
        } else {
            System.out.println("Performer Group for ("+thePubId+", sport, Copy Editor ) = " + theMapping.getPerformer().getPerformerGroup());
        }
        System.out.println("Mapping is of type "+theMapping.getMappingType());

        theMapping= getPerformer(theSession,
                thePubId,
                null,
                null,
                "Copy Editor");
        if(theMapping.getPerformer()==null) {
            System.out.println("Performer Group for ("+thePubId+", null, Copy Editor )  Not set " );
        } else {
            System.out.println("Performer Group for ("+thePubId+", null, Copy Editor ) = " + theMapping.getPerformer().getPerformerGroup());
        }
        System.out.println("Mapping is of type "+theMapping.getMappingType());


        theMapping= getPerformer(theSession, thePubId,
                null,
                "sport",
                "Authors");
        if(theMapping.getPerformer()==null) {
            System.out.println("Performer Group for ("+thePubId+", sport, Authors )  Not set " );
        } else {
            System.out.println("Performer Group for ("+thePubId+", sport, Authors ) = " + theMapping.getPerformer().getPerformerGroup());
        }
        System.out.println("Mapping is of type "+theMapping.getMappingType());


        theMapping= getPerformer(theSession,
                thePubId,
                null,
                "news",
                "Authors");
        if(theMapping.getPerformer()==null) {
            System.out.println("Performer Group for ("+thePubId+", news, Authors )  Not set " );
        } else {
            System.out.println("Performer Group for ("+thePubId+", news, Authors ) = " + theMapping.getPerformer().getPerformerGroup());
        }
        System.out.println("Mapping is of type "+theMapping.getMappingType());

    }

}
