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

public class DfTime implements IDfTime {
	public DfTime() {}
	public DfTime(String p0, String p1) {}
	public DfTime(Date p0) {}
	public Date getDate() throws DfException {
		throw new UnsupportedOperationException("DfTime.getDate");
	}
	public int compareTo(IDfTime p0) {
		throw new UnsupportedOperationException("DfTime.compareTo");
	}
	public String asString(String p0) throws DfException {
		throw new UnsupportedOperationException("DfTime.asString");
	}
	public int getMonth() {
		throw new UnsupportedOperationException("DfTime.getMonth");
	}
	public int getYear() {
		throw new UnsupportedOperationException("DfTime.getYear");
	}
	public int getDay() {
		throw new UnsupportedOperationException("DfTime.getDay");
	}
}
