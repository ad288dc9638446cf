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

public interface IDfSysObject extends IDfPersistentObject {
	String getObjectName() throws DfException;
	void setObjectName(String p0) throws DfException;
	void link(String p0) throws DfException;
	void grant(String p0, int p1, Object p2) throws DfException;
	boolean isCheckedOut() throws DfException;
	int getPermit() throws DfException;
	void getFileEx(String p0, String p1, int p2, boolean p3) throws DfException;
	String getContentType() throws DfException;
	IDfCollection getVersions(Object p0) throws DfException;
	IDfId getChronicleId() throws DfException;
	void saveLock() throws DfException;
	void fetch(Object p0) throws DfException;
	String getImplicitVersionLabel() throws DfException;
	void setWorldPermit(int p0) throws DfException;
	void bindFile(int p0, IDfId p1, int p2) throws DfException;
	void addRenditionEx(String p0, String p1, int p2, String p3, boolean p4) throws DfException;
	boolean isVirtualDocument() throws DfException;
	IDfVirtualDocument asVirtualDocument(String p0, boolean p1) throws DfException;
	void setLogEntry(String p0) throws DfException;
	void setFile(String p0) throws DfException;
	String getLockOwner() throws DfException;
	IDfSession getSession() throws DfException;
}
