/* Stand-in skeleton. */
package com.seldevia.bpm.rtutil;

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
import com.seldevia.com.*;
import com.seldevia.fc.client.*;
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

public class ActivityDefinition {
	public ActivityDefinition() {}
	public void load(ByteArrayInputStream p0) {
		throw new UnsupportedOperationException("ActivityDefinition.load");
	}
	public int getParameterCount() {
		throw new UnsupportedOperationException("ActivityDefinition.getParameterCount");
	}
	public String getParameterId(int p0) {
		throw new UnsupportedOperationException("ActivityDefinition.getParameterId");
	}
	public String getParameterType(int p0) {
		throw new UnsupportedOperationException("ActivityDefinition.getParameterType");
	}
	public String getParameterValue(int p0) {
		throw new UnsupportedOperationException("ActivityDefinition.getParameterValue");
	}
	public void setParameterValue(int p0, String p1) {
		throw new UnsupportedOperationException("ActivityDefinition.setParameterValue");
	}
	public ByteArrayOutputStream save() {
		throw new UnsupportedOperationException("ActivityDefinition.save");
	}
}
