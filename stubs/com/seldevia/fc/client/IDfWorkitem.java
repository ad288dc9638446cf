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

public interface IDfWorkitem extends IDfPersistentObject {
	IDfActivity getActivity() throws DfException;
	IDfId getWorkflowId() throws DfException;
	int getRuntimeState() throws DfException;
	void acquire() throws DfException;
	void complete() throws DfException;
	IDfList getForwardActivities() throws DfException;
	IDfCollection getPackages(String p0) throws DfException;
	void setOutputByActivities(IDfList p0) throws DfException;
	IDfList getRejectActivities() throws DfException;
	void delegateTask(String p0) throws DfException;
}
