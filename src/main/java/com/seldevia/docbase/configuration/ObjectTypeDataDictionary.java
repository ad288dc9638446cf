/*
 * Answers data-dictionary questions about one object type: whether an attribute has value
 * assistance, its pick-list values (optionally filtered by the values of the attributes it depends
 * on), its dependencies, its constraint and its default values. Each public method takes a
 * session, but the validator is obtained once, through the first session that needs it, and cached
 * in myValidator for all later calls. Most methods catch any exception, log it and return a
 * default (true, false or null), so callers must expect null lists and constraints.
 * getValidValues, hasConditional and getConditionalAttributes each start with isValueAssisted and
 * then read the validator's dependency properties for the attribute.
 */
package com.seldevia.docbase.configuration;

import com.seldevia.app.common.util.logging.Log;
import com.seldevia.app.fss.busobjects.IAttribute;
import com.seldevia.app.fss.busobjects.IAttributeConstraint;
import com.seldevia.app.fss.busobjects.IAttributeName;
import com.seldevia.app.fss.busobjects.IObjectType;
import com.seldevia.app.fss.busobjects.IValidValue;
import com.seldevia.app.fss.busobjects.collections.AttributeList;
import com.seldevia.app.fss.busobjects.collections.AttributeNameList;
import com.seldevia.app.fss.busobjects.collections.StringList;
import com.seldevia.app.fss.busobjects.collections.ValidValueList;
import com.seldevia.app.fss.busobjects.impl.AttributeConstraintImpl;
import com.seldevia.app.fss.busobjects.impl.AttributeNameImpl;
import com.seldevia.app.fss.busobjects.impl.ValidValueImpl;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.fc.common.IDfTime;

/**
 *
 * Provides data dictionary information for an IObjectType
 *
 */
public class ObjectTypeDataDictionary {

	/**
	 * Default constructor requires IObjectType
	 */
	public ObjectTypeDataDictionary(IObjectType theObjectType) {
		// The type's name is read on every lookup, by getValidator, getAttributeConstraint and
		// getDefaultValues.
		myObjectType = theObjectType;
	}

	/**
	 * Is the attribute value assisted
	 * 
	 * @param theName
	 *            IAttributeName
	 * @throws DfException
	 * @return boolean
	 */
	public boolean isValueAssisted(IDfSession theSession,
			IAttributeName theName) throws DfException {
		// The validator is fetched outside the try, so a DfException while creating it reaches the
		// caller. A failure inside hasValueAssistance is only logged and leaves the default.
		IDfValidator theValidator = getValidator(theSession);
		// Because the default is true, a failed check makes the callers in this class treat the
		// attribute as assisted and go on to ask for its values.
		boolean isAssisted = true;// defaulted to true

		try {
			isAssisted = theValidator.hasValueAssistance(theName.getActualString());
		} catch (Exception e) {
			Log.logError("Error: " + e.getMessage());
		}

		return isAssisted;
	}

	/**
	 * Get the valid values for an attribute
	 * 
	 * @param theAttrName
	 *            IAttributeName
	 * @throws DfException
	 * @return ValidValueList
	 */
	public ValidValueList getValidValues(IDfSession theSession,
			IAttributeName theAttrName) throws DfException {
		// Passing null conditions means the dependency properties go to getValueAssistance without
		// any appended values.
		return getValidValues(theSession, theAttrName, null);
	}

	/**
	 * Returns null when the attribute is not assisted or the assistance check throws. A failure
	 * after the list is created returns the list as filled up to that point.
	 */
	public ValidValueList getValidValues(IDfSession theSession,
			IAttributeName theAttrName, AttributeList theCondAttrs)
			throws DfException {
		ValidValueList theList = null;

		try {
			if (isValueAssisted(theSession, theAttrName) == true) {
				theList = new ValidValueList();

				IDfValidator theValidator = getValidator(theSession);
				IDfProperties theCondProps = theValidator
						.getValueAssistanceDependencies(theAttrName
								.getActualString());

				// add conditional values if provided
				if (theCondProps != null && theCondAttrs != null) {
					// For each dependency name, every attribute in theCondAttrs with the same
					// actual name appends its values to the IDfList held under that name. The
					// getValueAssistance call below then sees those values. For example, a
					// dependency "region" and a single-valued attribute region = "north" add
					// "north" to the list for "region".
					IDfList theCondPropNames = theCondProps.getProperties();

					int theCount = theCondPropNames.getCount();
					for (int i = 0; i < theCount; i++) {
						String theName = theCondPropNames.getString(i);
						IDfList theValue = theCondProps.getList(theName);

						// add values
						for (int j = 0; j < theCondAttrs.getSize(); j++) {
							IAttribute theAttr = theCondAttrs.get(j);

							// Names are compared with String.equals, so case must match. Several
							// attributes with the same name each contribute their values.
							if (theName
									.equals(theAttr.getName().getActualString()) == true) {
								// A repeating attribute adds each non-null value in order. A
								// single-valued one adds its value only when getValue is not null.
								if (theAttr.isRepeating() == true) {
									ValidValueList theAttrValues = theAttr
											.getValues();

									for (int k = 0; k < theAttrValues.getSize(); k++) {
										IValidValue theValidValue = theAttrValues
												.get(k);

										if (theValidValue != null) {
											theValue.appendString(theValidValue
													.getActualString());
										}
									}
								} else {
									if (theAttr.getValue() != null) {
										theValue.appendString(theAttr
												.getValue().getActualString());
									}
								}
							}
						}
					}
				}

				// get valid value list
				IDfValueAssistance theValidValues = theValidator
						.getValueAssistance(theAttrName.getActualString(),
								theCondProps);
				// The completeness flag is copied from the validator's result onto the returned
				// list.
				theList.setListComplete(theValidValues.isListComplete());

				IDfList theValues = theValidValues.getActualValues();
				int theListCount = theValues.getCount();

				String theActualValue;
				String theDisplayValue;

				for (int i = 0; i < theListCount; i++) {
					theActualValue = theValues.getString(i);
					// The display value is looked up with the original string form, before any
					// time conversion below.
					theDisplayValue = theValidValues
							.getDisplayValue(theActualValue);
					ValidValueImpl theValidValue = new ValidValueImpl();
					theValidValue.setDisplayString(theDisplayValue);

					// check if date type
					if (theValues.getElementType() == 4) {
						IDfTime theTime = theValues.getTime(i);
						theActualValue = String.valueOf(theTime.getDate()
								.getTime());
					}

					theValidValue.setActual(theActualValue);
					theList.add(theValidValue);
				}
			}
		} catch (Exception e) {
			Log.logError("Error: " + e.getMessage());
		}

		return theList;
	}

	/**
	 * Does this attribute contain conditional values?
	 * 
	 * @param theAttrName
	 *            IAttributeName
	 * @throws DfException
	 * @return boolean
	 */
	public boolean hasConditional(IDfSession theSession,
			IAttributeName theAttrName) throws DfException {
		// True as soon as the validator returns any dependency properties, even if they name no
		// attributes. An unassisted attribute or any failure gives false.
		boolean hasConditional = false;

		try {
			if (isValueAssisted(theSession, theAttrName) == true) {
				IDfValidator theValidator = getValidator(theSession);
				IDfProperties theCondProps = theValidator
						.getValueAssistanceDependencies(theAttrName
								.getActualString());

				if (theCondProps != null) {
					hasConditional = true;
				}
			}
		} catch (Exception e) {
			Log.logError("Error: " + e.getMessage());
		}

		return hasConditional;
	}

	/**
	 * Get the attributes conditional to allow for dependent pick lists
	 * 
	 * @param theAttrName
	 *            IAttributeName
	 * @throws DfException
	 * @return AttributeNameList
	 */
	public AttributeNameList getConditionalAttributes(IDfSession theSession,
			IAttributeName theAttrName) throws DfException {
		// Null when the attribute is not assisted, has no dependency properties, or a step throws.
		// Otherwise it holds one name per dependency, in the order the validator lists them, and
		// it may be empty.
		AttributeNameList theAttrNameList = null;

		try {
			if (isValueAssisted(theSession, theAttrName) == true) {
				IDfValidator theValidator = getValidator(theSession);
				IDfProperties theCondProps = theValidator
						.getValueAssistanceDependencies(theAttrName
								.getActualString());

				if (theCondProps != null) {
					theAttrNameList = new AttributeNameList("parent");

					IDfList theCondPropNames = theCondProps.getProperties();

					int theCount = theCondPropNames.getCount();
					for (int i = 0; i < theCount; i++) {
						String theName = theCondPropNames.getString(i);

						// add attribute name to list
						AttributeNameImpl theCondAttrName = new AttributeNameImpl();
						theCondAttrName.setActual(theName);
						theAttrNameList.add(theCondAttrName);
					}
				}
			}
		} catch (Exception e) {
			Log.logError("Error: " + e.getMessage());
		}

		return theAttrNameList;
	}

	/**
	 * Get attribute constraint
	 */
	public IAttributeConstraint getAttributeConstraint(IDfSession theSession,
			IAttributeName theAttrName) throws DfException {
		AttributeConstraintImpl theAttrConstraint = null;

		try {
			// The type description for this type and attribute carries the constraint's id and
			// message. A null id means no constraint, and the method returns null.
			IDfTypedObject theAttrs = theSession.getTypeDescription(
					myObjectType.getName(), theAttrName.getActualString(),
					null, null);
			IDfId theExprId = theAttrs.getId("val_constraint");

			if (theExprId.isNull() == false) {
				theAttrConstraint = new AttributeConstraintImpl();
				theAttrConstraint.setViolationMessage(theAttrs
						.getString("val_constraint_msg"));

				// The expression text lives on the separate object the constraint id points to, so
				// it takes a second fetch.
				IDfPersistentObject theExprObj = theSession.getObject(theExprId);
				theAttrConstraint.setExpression(theExprObj
						.getString("expression_text"));
			}
		} catch (Exception e) {
			Log.logError("Error: " + e.getMessage());
		}

		return theAttrConstraint;
	}

	/**
	 * Get attribute default values.
	 */
	public StringList getDefaultValues(IDfSession theSession,
			IAttributeName theAttrName) throws DfException {
		// Looks up the data-dictionary row by type name and by the attribute's display label in
		// the session locale, not by its actual name. Only the first matching row is read. Null is
		// returned when no row matches, when the row has no default values, or on failure.
		StringList theList = null;
		IDfCollection theResults = null;

		try {
			StringBuffer theQueryStr = new StringBuffer();

			IDfQuery theQuery = null;

			theQueryStr
					.append(
							"select *,default_value FROM dmi_dd_attr_info WHERE type_name = '")
					.append(myObjectType.getName()).append(
							"' AND business_policy_id = '"
									+ "0000000000000000"
									+ "' AND nls_key = DM_SESSION_DD_LOCALE"
									+ " and label_text='")
					.append(String.valueOf(theAttrName.getDisplayString())
							.replace("'", "''") + "'");

			theQuery = new DfQuery();
			theQuery.setDQL(theQueryStr.toString());

			theResults = theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY);

			if (theResults != null) {
				if (theResults.next()) {
					// number of default values
					int theDefValueCount = theResults
							.getValueCount("default_value");

					// The list is created only when the count is positive, which is the only case
					// in which the loop runs. Null ids are skipped, so the list can hold fewer
					// entries than the count.
					if (theDefValueCount > 0) {
						theList = new StringList("defaultvalueslist");
					}

					for (int i = 0; i < theDefValueCount; i++) {
						IDfId theDefValueId = theResults.getRepeatingId(
								"default_value", i);

						if (theDefValueId.isNull() == false) {
							IDfPersistentObject theExprObj = theSession
									.getObject(theDefValueId);

							theList.add(theExprObj.getString("expression_text"));
						}
					}
				}
			}
		} catch (Exception e) {
			Log.logError("Error: " + e.getMessage());

		} finally {
			// The collection is closed even after a failure. A DfException from close itself is
			// not caught here and reaches the caller.
			if (theResults != null) {
				theResults.close();
			}
		}

		return theList;
	}

	/**
	 * Get the IDfValidator for the IObjectType
	 */
	private IDfValidator getValidator(IDfSession theSession) throws DfException {
		// The validator is built once per instance, from the first session that asks. A new object
		// of the type is created only to obtain it, and later calls reuse it whatever session they
		// pass.
		if (myValidator == null) {
			IDfPersistentObject theObject = theSession.newObject(myObjectType
					.getName());
			myValidator = theObject.getValidator();
		}

		return myValidator;
	}

	private IObjectType myObjectType;
	private IDfValidator myValidator;
} // END - ObjectTypeDataDictionary class
