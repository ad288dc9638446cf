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

public interface IDfPersistentObject extends IDfTypedObject {
	IDfId getObjectId() throws DfException;
	void save() throws DfException;
	IDfValidator getValidator() throws DfException;
	void setString(String p0, String p1) throws DfException;
	void appendString(String p0, String p1) throws DfException;
	void removeAll(String p0) throws DfException;
	void setBoolean(String p0, Boolean p1) throws DfException;
	void setDouble(String p0, Double p1) throws DfException;
	void setId(String p0, IDfId p1) throws DfException;
	void setInt(String p0, Integer p1) throws DfException;
	void setTime(String p0, IDfTime p1) throws DfException;
	void setRepeatingString(String p0, int p1, String p2) throws DfException;
	void setRepeatingDouble(String p0, int p1, Double p2) throws DfException;
	void setRepeatingId(String p0, int p1, IDfId p2) throws DfException;
	void setRepeatingInt(String p0, int p1, Integer p2) throws DfException;
	void setRepeatingTime(String p0, int p1, IDfTime p2) throws DfException;
	void setRepeatingBoolean(String p0, int p1, Boolean p2) throws DfException;
}
