/* Stand-in skeleton. */
package com.seldevia.fc.client;

import java.io.*;
import java.util.*;
import com.seldevia.app.common.busobjects.*;
import com.seldevia.app.common.util.*;
import com.seldevia.app.common.util.logging.*;
import com.seldevia.app.dbtask.*;
import com.seldevia.app.fss.busobjects.*;
import com.seldevia.app.fss.busobjects.collections.*;
import com.seldevia.app.fss.busobjects.impl.*;
import com.seldevia.app.fss.components.services.security.authentication.*;
import com.seldevia.bpm.rtutil.*;
import com.seldevia.com.*;
import com.seldevia.fc.common.*;
import com.seldevia.mthdservlet.*;
import com.seldevia.operations.*;
import com.seldevia.services.dam.df.*;
import com.seldevia.uc.framework.components.services.*;
import com.seldevia.uc.framework.config.*;
import com.seldevia.uc.impl.*;
import com.seldevia.uc.impl.components.services.*;
import com.seldevia.uc.impl.components.services.kernel.*;
import com.seldevia.uc.impl.util.*;
import com.seldevia.web.formext.session.*;

public interface IDfSession {
	String getDocbaseName() throws DfException;
	IDfType getType(String p0) throws DfException;
	IDfPersistentObject getObject(IDfId p0) throws DfException;
	IDfPersistentObject getObjectByQualification(String p0) throws DfException;
	IDfPersistentObject newObject(String p0) throws DfException;
	IDfUser getUser(String p0) throws DfException;
	void disconnect() throws DfException;
	IDfWorkflowBuilder newWorkflowBuilder(IDfId p0) throws DfException;
	IDfCollection getTasks(String p0, int p1, String p2, String p3) throws DfException;
	IDfSessionManager getSessionManager() throws DfException;
	IDfUser getUserByOSName(String p0, Object p1) throws DfException;
	IDfFolder getFolderByPath(String p0) throws DfException;
	boolean isConnected() throws DfException;
	String getLoginUserName() throws DfException;
	IDfCollection apply(String p0, String p1, IDfList p2, IDfList p3, IDfList p4) throws DfException;
	IDfTypedObject getTypeDescription(String p0, String p1, Object p2, Object p3) throws DfException;
}
