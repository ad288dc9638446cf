/* Stand-in skeleton. */
package com.seldevia.app.fss.busobjects.collections;

import java.io.*;
import java.util.*;
import com.seldevia.app.common.busobjects.*;
import com.seldevia.app.common.util.*;
import com.seldevia.app.common.util.logging.*;
import com.seldevia.app.dbtask.*;
import com.seldevia.app.fss.busobjects.*;
import com.seldevia.app.fss.busobjects.impl.*;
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

public class AttributeDefinitionList {
	public AttributeDefinitionList() {}
	public void add(IAttributeDefinition p0) {
		throw new UnsupportedOperationException("AttributeDefinitionList.add");
	}
	public void setHasMandatoryAttributes(boolean p0) {
		throw new UnsupportedOperationException("AttributeDefinitionList.setHasMandatoryAttributes");
	}
	public IAttributeDefinition getByName(IAttributeName p0) {
		throw new UnsupportedOperationException("AttributeDefinitionList.getByName");
	}
	public int getSize() {
		throw new UnsupportedOperationException("AttributeDefinitionList.getSize");
	}
	public IAttributeDefinition get(int p0) {
		throw new UnsupportedOperationException("AttributeDefinitionList.get");
	}
	public void setObjectType(String p0) {
		throw new UnsupportedOperationException("AttributeDefinitionList.setObjectType");
	}
	public void setSuperObjectType(String p0) {
		throw new UnsupportedOperationException("AttributeDefinitionList.setSuperObjectType");
	}
}
