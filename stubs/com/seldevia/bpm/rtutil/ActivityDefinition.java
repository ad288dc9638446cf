/*
 * Stand-in for the workflow runtime's activity definition: the parameter list (id, type, value)
 * that an activity keeps as its content. load() reads and save() writes the same XML form:
 * <activity><parameter id="eps_state_name" type="string" value="Draft"/></activity>
 * A parameter without a value attribute has a null value.
 */
package com.seldevia.bpm.rtutil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityDefinition {
	private static final String ourParameterTag = "parameter";

	// Each entry is {id, type, value}
	private List myParameters = new ArrayList();

	public ActivityDefinition() {
	}

	public void load(ByteArrayInputStream theContent) {
		myParameters.clear();
		try {
			Document theDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(theContent);
			NodeList theNodes = theDocument.getElementsByTagName(ourParameterTag);
			for (int i = 0; i < theNodes.getLength(); i++) {
				Element theParameter = (Element) theNodes.item(i);
				String theValue = theParameter.hasAttribute("value") ? theParameter.getAttribute("value") : null;
				myParameters.add(new String[] {theParameter.getAttribute("id"), theParameter.getAttribute("type"), theValue});
			}
		} catch (Exception theError) {
			throw new IllegalArgumentException("Activity content is not readable: " + theError.getMessage(), theError);
		}
	}

	public int getParameterCount() {
		return myParameters.size();
	}

	public String getParameterId(int theIndex) {
		return getParameter(theIndex)[0];
	}

	public String getParameterType(int theIndex) {
		return getParameter(theIndex)[1];
	}

	public String getParameterValue(int theIndex) {
		return getParameter(theIndex)[2];
	}

	public void setParameterValue(int theIndex, String theValue) {
		getParameter(theIndex)[2] = theValue;
	}

	public ByteArrayOutputStream save() {
		ByteArrayOutputStream theContent = new ByteArrayOutputStream();
		try {
			Document theDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element theRoot = theDocument.createElement("activity");
			theDocument.appendChild(theRoot);
			for (int i = 0; i < myParameters.size(); i++) {
				Element theParameter = theDocument.createElement(ourParameterTag);
				theParameter.setAttribute("id", getParameterId(i));
				theParameter.setAttribute("type", getParameterType(i));
				if (getParameterValue(i) != null) {
					theParameter.setAttribute("value", getParameterValue(i));
				}
				theRoot.appendChild(theParameter);
			}
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(theDocument), new StreamResult(theContent));
		} catch (Exception theError) {
			throw new IllegalStateException("Activity content cannot be written: " + theError.getMessage(), theError);
		}
		return theContent;
	}

	private String[] getParameter(int theIndex) {
		return (String[]) myParameters.get(theIndex);
	}
}
