/* Stand-in skeleton. */
package com.seldevia.app.fss.busobjects.impl;

import java.io.*;
import java.util.*;
import com.seldevia.app.common.busobjects.*;
import com.seldevia.app.common.util.*;
import com.seldevia.app.common.util.logging.*;
import com.seldevia.app.dbtask.*;
import com.seldevia.app.fss.busobjects.*;
import com.seldevia.app.fss.busobjects.collections.*;
import com.seldevia.app.fss.components.services.security.authentication.*;
import com.seldevia.bpm.rtutil.*;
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

public class AttributeImpl implements IAttribute {
	public AttributeImpl() {}
	public void setName(IAttributeName p0) {
		throw new UnsupportedOperationException("AttributeImpl.setName");
	}
	public void setValues(ValidValueList p0) {
		throw new UnsupportedOperationException("AttributeImpl.setValues");
	}
	public void setValue(IValidValue p0) {
		throw new UnsupportedOperationException("AttributeImpl.setValue");
	}
	public void setRepeating(boolean p0) {
		throw new UnsupportedOperationException("AttributeImpl.setRepeating");
	}
	public void setType(int p0) {
		throw new UnsupportedOperationException("AttributeImpl.setType");
	}
	public IAttributeName getName() {
		throw new UnsupportedOperationException("AttributeImpl.getName");
	}
	public IValidValue getValue() {
		throw new UnsupportedOperationException("AttributeImpl.getValue");
	}
	public ValidValueList getValues() {
		throw new UnsupportedOperationException("AttributeImpl.getValues");
	}
	public boolean isRepeating() {
		throw new UnsupportedOperationException("AttributeImpl.isRepeating");
	}
	public int getType() {
		throw new UnsupportedOperationException("AttributeImpl.getType");
	}
}
