package com.seldevia.dps.services.epsperformertype;

import com.seldevia.docbase.configuration.DocbaseConfig;
import com.seldevia.dps.busobjects.EPSActivity;
import com.seldevia.dps.busobjects.EPSWorkflowTemplate;
import com.seldevia.dps.services.epsconfig.EPSConfiguration;
import com.seldevia.fc.client.IDfAliasSet;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.impl.components.services.BaseServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * EPSPerformerTypeImpl
 */
public class EPSPerformerTypeImpl extends BaseServiceImpl implements IEPSPerformerType {
  /**
   * Configuration key whose value names the alias set that holds all performer types.
   */
  private static final String ALIAS_SET_CONFIG_ID = "performer.aliasset";

  /**
   * Returns a list of performer types
   * @param theSession
   * @throws DfException 
   */
  public List getPerformerTypeNames(IDfSession theSession) throws DfException {
    List theList = new ArrayList();
    // A missing alias set yields an empty list rather than an error.
    IDfAliasSet theAliasSet = (IDfAliasSet)theSession.getObjectByQualification(getWhereClause());
    if (theAliasSet != null) {
      int theCount = theAliasSet.getAliasCount();
      for (int i = 0; i < theCount; i++) {
        String theAliasName = theAliasSet.getAliasName(i);
        theList.add(theAliasName);
      }
    }
    // Sorted by name so callers get an alphabetical order, whatever order the aliases are stored
    // in.
    Collections.sort(theList);
    return theList;
  }

  /**
   * Returns a map of performer type names to their alias values
   * @param theSession
   * @throws DfException 
   */
  public HashMap getPerformerTypeNamesValues(IDfSession theSession) throws DfException {
    HashMap thePerformerMap = new HashMap();
    // A missing alias set yields an empty map rather than an error.
    IDfAliasSet theAliasSet = (IDfAliasSet)theSession.getObjectByQualification(getWhereClause());
    if (theAliasSet != null) {
      int theCount = theAliasSet.getAliasCount();
      for (int i = 0; i < theCount; i++) {
        String theAliasName = theAliasSet.getAliasName(i);
        String theAliasValue = theAliasSet.getAliasValue(i);
        // A repeated alias name keeps the value of its last occurrence.
        thePerformerMap.put(theAliasName, theAliasValue);
      }
    }
    return thePerformerMap;
  }

  /**
   * Adds a performer type 
   * @param theSession
   * @param theName The performer type name
   * @throws DfException  
   */
  public void addPerformerType(IDfSession theSession, String theName) throws DfException {
    // Every performer type is added with this same category and a null alias value.
    final int thePerformerCategory = 3;
    IDfAliasSet theAliasSet = (IDfAliasSet)theSession.getObjectByQualification(getWhereClause());
    theAliasSet.appendAlias(theName, null, thePerformerCategory, 0, null);
    theAliasSet.save();    
  }
  
  
  /**
   * Removes a performer type 
   * @param theSession
   * @param theName The performer type name
   * @throws DfException  
   */
  public void removePerformerType(IDfSession theSession, String theName) throws DfException {
    // The configured supervisor performer type can never be removed; this is checked before the
    // workflow scan.
    if (theName.equals(EPSConfiguration.getValue("workflow.supervisor"))) {
      throw new DfException(new StringBuffer().append(theName)
                                               .append(" is a special Performer Type that cannot be removed")
                                               .toString());
    }
    // Removal is refused while any workflow template has an activity using the name; the error
    // lists them comma-separated, e.g. "wfA, wfB".
    List theWorkflowsUsingPerformerType = getWorkflowNamesUsingPerformerType(theSession, theName);
    if (theWorkflowsUsingPerformerType.size() > 0) {
      StringBuffer theError = new StringBuffer();
      theError.append(" Performer Type ")
              .append(theName)
              .append(" is used in the following Workflow Template(s): ");
      for (int i = 0; i < theWorkflowsUsingPerformerType.size(); i++) {
        if (i > 0) {
          theError.append(", ");
        }
        theError.append(theWorkflowsUsingPerformerType.get(i));
      }
      throw new DfException(theError.toString());
    }
    IDfAliasSet theAliasSet = (IDfAliasSet)theSession.getObjectByQualification(getWhereClause());
    theAliasSet.removeAlias(theName);
    theAliasSet.save();    
  }
  
  /**
   * @return The name of the alias set
   */
  public String getAliasSetName() {
    return EPSConfiguration.getValue(ALIAS_SET_CONFIG_ID);
  }
  
  /**
   * @return The where clause used to locate the alias set
   */
  private String getWhereClause() {
    // Builds a qualification (type name followed by its where clause) in the form
    // getObjectByQualification expects.
    return new StringBuffer().append("dm_alias_set where object_name = '")
                             .append(getAliasSetName())
                             .append("'")
                             .toString();
  }
  
  /**
   * Gets all of the workflow names that have an activity using the performer type
   * @param theSession 
   * @param thePerformerType The performer type name to match
   * @return A list of workflow names using the performer type
   */
  private List getWorkflowNamesUsingPerformerType(IDfSession theSession, String thePerformerType) {
    List theUsingWorkflows = new ArrayList();
    // A null list is treated as no workflows, so nothing blocks removal.
    List theWorkflows = DocbaseConfig.getWorkflows(theSession);
    if (theWorkflows != null) {
      for (int i = 0; i < theWorkflows.size(); i++) {
        EPSWorkflowTemplate theTemplate = (EPSWorkflowTemplate)theWorkflows.get(i);
        // A template that throws here never blocks removal of the performer type.
        try {
          List theActivities = theTemplate.getActivities();
          if (theActivities != null) {
            for (int j = 0; j < theActivities.size(); j++) {
              EPSActivity theActivity = (EPSActivity)theActivities.get(j);
              if (thePerformerType.equals(theActivity.getPerformerType())) {
                theUsingWorkflows.add(theTemplate.getName());
                // One matching activity is enough, so each template is listed at most once.
                break;
              }
            }
          }
        } catch (DfException ignore) {
          // templates whose activities cannot be read are skipped
        }
      }
    }
    return theUsingWorkflows;
  }
  
}
