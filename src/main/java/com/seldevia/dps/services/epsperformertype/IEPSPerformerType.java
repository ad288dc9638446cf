package com.seldevia.dps.services.epsperformertype;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.uc.framework.components.services.IService;

import java.util.HashMap;
import java.util.List;

/**
 * IEPSPerformerType 
 */
public interface IEPSPerformerType extends IService {
  /**
   * Identifier this service is looked up by. Performer types are the aliases of one configured
   * alias set, so adding or removing one changes that set for every caller.
   */
  public static final String SVC_ID = "EPSPerformerTypeService";

  /**
   * Returns a list of performer types
   * @param theSession
   * @throws DfException  
   */
  public List getPerformerTypeNames(IDfSession theSession) throws DfException;


  /**
   * Returns a map of performer type names to their alias values
   * @param theSession
   * @throws DfException 
   */
  public HashMap getPerformerTypeNamesValues(IDfSession theSession) throws DfException;

  /**
   * Adds a performer type 
   * @param theSession
   * @param theName The performer type name
   * @throws DfException  
   */
  public void addPerformerType(IDfSession theSession, String theName) throws DfException;
  
  /**
   * Removes a performer type 
   * @param theSession
   * @param theName The performer type name
   * @throws DfException  
   */
  public void removePerformerType(IDfSession theSession, String theName) throws DfException;

  /**
   * @return The name of the alias set
   */
  public String getAliasSetName(); 
}
