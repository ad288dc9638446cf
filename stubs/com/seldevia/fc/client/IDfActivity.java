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

public interface IDfActivity extends IDfSysObject {
	int getPortCount() throws DfException;
	String getPortType(int p0) throws DfException;
	String getPortName(int p0) throws DfException;
	String getPackageName(int p0) throws DfException;
	int getExecType() throws DfException;
	String getPerformerName() throws DfException;
	void setPerformerName(String p0) throws DfException;
	ByteArrayInputStream getContent() throws DfException;
	String getFile(Object p0) throws DfException;
	void setPerformerFlag(int p0) throws DfException;
	void setExecType(int p0) throws DfException;
	void setExecMethodId(IDfId p0) throws DfException;
	void setExecErrHandling(int p0) throws DfException;
	void setExecSaveResults(boolean p0) throws DfException;
	void setExecTimeOut(int p0) throws DfException;
	void setContentType(String p0) throws DfException;
	void setTransitionMaxOutputCount(int p0) throws DfException;
	void setTransitionType(int p0) throws DfException;
	void setPerformerType(int p0) throws DfException;
	void addPort(String p0, String p1) throws DfException;
	void addPackageInfo(String p0, String p1, String p2, Object p3, String p4, String p5) throws DfException;
	void setContent(ByteArrayOutputStream p0) throws DfException;
}
