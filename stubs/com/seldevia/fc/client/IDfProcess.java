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

public interface IDfProcess extends IDfSysObject {
	int getActivityCount() throws DfException;
	IDfId getActivityDefId(int p0) throws DfException;
	String getLinkSrcActivity(int p0) throws DfException;
	String getLinkDestActivity(int p0) throws DfException;
	void validateProcessAndActivities() throws DfException;
	void install(boolean p0, boolean p1) throws DfException;
	void checkout() throws DfException;
	IDfId checkin(boolean p0, String p1) throws DfException;
	int getDefinitionState() throws DfException;
	void uninstall() throws DfException;
	void invalidate() throws DfException;
	void removeLink(String p0) throws DfException;
	void removeActivity(String p0) throws DfException;
	String getLinkDestPort(int p0) throws DfException;
	String getActivityName(int p0) throws DfException;
	void addLink(String p0, String p1, String p2, String p3, String p4) throws DfException;
	void addActivity(String p0, IDfId p1, String p2, int p3) throws DfException;
}
