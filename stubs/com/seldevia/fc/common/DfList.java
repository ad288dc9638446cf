/* Stand-in skeleton. */
package com.seldevia.fc.common;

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
import com.seldevia.fc.client.*;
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

public class DfList implements IDfList {
	public DfList() {}
	public int getCount() throws DfException {
		throw new UnsupportedOperationException("DfList.getCount");
	}
	public Object get(int p0) throws DfException {
		throw new UnsupportedOperationException("DfList.get");
	}
	public String getString(int p0) throws DfException {
		throw new UnsupportedOperationException("DfList.getString");
	}
	public int getElementType() throws DfException {
		throw new UnsupportedOperationException("DfList.getElementType");
	}
	public IDfTime getTime(int p0) throws DfException {
		throw new UnsupportedOperationException("DfList.getTime");
	}
	public IDfId getId(int p0) throws DfException {
		throw new UnsupportedOperationException("DfList.getId");
	}
	public void append(Object p0) throws DfException {
		throw new UnsupportedOperationException("DfList.append");
	}
	public void appendString(String p0) throws DfException {
		throw new UnsupportedOperationException("DfList.appendString");
	}
}
