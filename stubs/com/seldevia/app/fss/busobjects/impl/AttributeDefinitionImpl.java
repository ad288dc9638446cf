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

public class AttributeDefinitionImpl implements IAttributeDefinition {
	public AttributeDefinitionImpl() {}
	public void setName(IAttributeName p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setName");
	}
	public void setId(StringId p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setId");
	}
	public boolean isMandatory() {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.isMandatory");
	}
	public void setValidValues(ValidValueList p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setValidValues");
	}
	public void setRepeating(boolean p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setRepeating");
	}
	public void setConditionalParentAttributes(AttributeNameList p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setConditionalParentAttributes");
	}
	public void setAttributeConstraint(IAttributeConstraint p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setAttributeConstraint");
	}
	public void setDefaultValues(StringList p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setDefaultValues");
	}
	public void setConditionalChildrenAttributes(AttributeNameList p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setConditionalChildrenAttributes");
	}
	public void setObjectType(String p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setObjectType");
	}
	public void setHidden(boolean p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setHidden");
	}
	public void setIgnoreImmutable(boolean p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setIgnoreImmutable");
	}
	public void setInputMask(String p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setInputMask");
	}
	public void setLength(int p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setLength");
	}
	public void setNotNull(boolean p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setNotNull");
	}
	public void setReadOnly(boolean p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setReadOnly");
	}
	public void setRequired(boolean p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setRequired");
	}
	public void setCategory(String p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setCategory");
	}
	public void setDatatype(int p0) {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.setDatatype");
	}
	public IAttributeName getName() {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.getName");
	}
	public StringId getId() {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.getId");
	}
	public int getDatatype() {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.getDatatype");
	}
	public int getLength() {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.getLength");
	}
	public boolean isRepeating() {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.isRepeating");
	}
	public StringList getDefaultValues() {
		throw new UnsupportedOperationException("AttributeDefinitionImpl.getDefaultValues");
	}
}
