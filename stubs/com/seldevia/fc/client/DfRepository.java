/*
 * Stand-in for the content repository server (a host that can't be had here):
 * one in-memory docbase per name for the JVM, holding its object types and
 * objects. Each docbase starts with its built-in types and one owner user
 * named after the docbase. The type catalogue rows (dm_type, dmi_type_info,
 * dmi_dd_type_info, dmi_dd_attr_info) are objects here too, kept in step with
 * the types as they are created, altered and dropped.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DfRepository {

	private static Map ourRepositories = new HashMap();

	/**
	 * Built-in types: "name:super:attribute list", each attribute "name type"
	 * with the type code, R for repeating.
	 */
	private static final String[] BUILT_IN_TYPES = {
			"dm_sysobject::object_name 2,r_object_type 2,title 2,subject 2,owner_name 2,"
					+ "r_creation_date 4,r_modify_date 4,i_chronicle_id 3,i_antecedent_id 3,"
					+ "r_version_label 2R,i_folder_id 3R,r_folder_path 2R,r_lock_owner 2,"
					+ "log_entry 2,a_content_type 2,a_extended_properties 2R,keywords 2R,"
					+ "world_permit 1,r_accessor_name 2R,r_accessor_permit 1R,r_policy_id 3,"
					+ "r_content_size 1,r_page_cnt 1,r_definition_state 1,i_vstamp 1,"
					+ "r_is_virtual_doc 1",
			"dm_document:dm_sysobject:",
			"dm_folder:dm_sysobject:",
			"dm_cabinet:dm_folder:is_private 0",
			"dm_method:dm_sysobject:method_verb 2,method_args 2R,method_type 2,use_method_server 0",
			"dm_policy:dm_sysobject:included_type 2R,include_subtypes 0R",
			"dm_process:dm_sysobject:r_act_name 2R,r_act_def_id 3R,r_act_type 2R,r_act_priority 1R,"
					+ "r_link_name 2R,r_link_src_act 2R,r_link_src_port 2R,r_link_dest_act 2R,"
					+ "r_link_dest_port 2R",
			"dm_activity:dm_sysobject:exec_type 1,exec_method_id 3,exec_err_handling 1,"
					+ "exec_save_results 0,exec_time_out 1,performer_type 1,performer_name 2,"
					+ "performer_flag 1,transition_type 1,transition_max_output_cnt 1,"
					+ "r_port_name 2R,r_port_type 2R,r_package_name 2R,r_package_type 2R,"
					+ "r_package_label 2R,r_package_port 2R",
			"dm_user::user_name 2,user_os_name 2,user_address 2,user_group_name 2,"
					+ "user_privileges 1,r_is_group 0,default_folder 2,description 2",
			"dm_group::group_name 2,users_names 2R,groups_names 2R,is_private 0,description 2,"
					+ "owner_name 2,group_class 2",
			"dm_acl::object_name 2,owner_name 2,description 2",
			"dm_alias_set::object_name 2,object_description 2,owner_name 2,alias_name 2R,"
					+ "alias_value 2R,alias_category 1R,alias_usr_category 1R,alias_description 2R",
			"dm_relation::relation_name 2,parent_id 3,child_id 3,child_label 2,permanent_link 0,"
					+ "order_no 1,description 2",
			"dm_workflow::object_name 2,process_id 3,supervisor_name 2,r_runtime_state 1,"
					+ "r_start_date 4,r_act_name 2R,r_performers 2R",
			"dmi_workitem::r_workflow_id 3,r_act_def_id 3,r_act_name 2,r_runtime_state 1,"
					+ "r_performer_name 2,r_creation_date 4,r_due_date 4,r_output_act 2R",
			"dmi_package::r_workflow_id 3,r_act_name 2,r_package_name 2,r_package_type 2,"
					+ "r_port_name 2,r_component_id 3R,r_package_label 2R,r_note_text 2R",
			"dm_queue::name 2,router_id 3,item_id 3,item_name 2,item_type 2,task_name 2,"
					+ "stamp 1,delete_flag 1,due_date 4,date_sent 4,message 2,sent_by 2",
			"dmr_content::parent_id 3R,page 1R,page_modifier 2R,full_format 2,i_full_format 2,"
					+ "rendition 1,content_size 1,storage_id 3,content_attr_name 2R,"
					+ "content_attr_value 2R,content_attr_num_value 5R,content_attr_date_value 4R,"
					+ "content_attr_data_type 1R",
			"dm_format::name 2,description 2,dos_extension 2,mime_type 2,default_storage 3",
			"dm_filestore::name 2,root 2",
			"dm_expression::expression_text 2",
			"dm_type::name 2,super_name 2,attr_name 2R,attr_type 1R,attr_repeating 0R,attr_length 1R",
			"dmi_type_info::r_type_name 2,r_supertype 2R",
			"dmi_dd_type_info::type_name 2,label_text 2,default_policy_id 3,nls_key 2,"
					+ "business_policy_id 3,life_cycle 1",
			"dmi_dd_attr_info::type_name 2,attr_name 2,label_text 2,read_only 0,is_hidden 0,"
					+ "is_required 0,domain_length 1,ignore_immutable 0,not_null 0,format_pattern 2,"
					+ "map_data_string 2R,map_display_string 2R,category_name 2,business_policy_id 3,"
					+ "nls_key 2,default_value 3R,val_constraint 3R,val_constraint_msg 2R" };

	/** The locale of the data dictionary rows, DM_SESSION_DD_LOCALE in DQL. */
	public static final String DD_LOCALE = "en";

	private String myName;

	private Map myTypes = new LinkedHashMap();

	private Map myObjects = new LinkedHashMap();

	/** content bytes and other host data, by key */
	private Map myContent = new HashMap();

	private long myNextId = 1;

	private Object[] mySnapshot;

	public static synchronized DfRepository getRepository(String theName)
			throws DfException {
		if (theName == null || theName.length() == 0) {
			throw new DfException("No docbase name given");
		}
		DfRepository theRepository = (DfRepository) ourRepositories.get(theName);
		if (theRepository == null) {
			theRepository = new DfRepository(theName);
			ourRepositories.put(theName, theRepository);
		}
		return theRepository;
	}

	private DfRepository(String theName) throws DfException {
		myName = theName;
		for (int i = 0; i < BUILT_IN_TYPES.length; i++) {
			String[] theParts = BUILT_IN_TYPES[i].split(":", -1);
			DfType theType = new DfType(theParts[0], theParts[1].length() == 0 ? null
					: getType(theParts[1]));
			String[] theAttrs = theParts[2].length() == 0 ? new String[0]
					: theParts[2].split(",");
			for (int j = 0; j < theAttrs.length; j++) {
				String[] theAttr = theAttrs[j].split(" ");
				theType.addAttribute(theAttr[0], theAttr[1].charAt(0) - '0',
						theAttr[1].endsWith("R"), 32);
			}
			myTypes.put(theType.getName(), theType);
		}
		for (Iterator it = new ArrayList(myTypes.values()).iterator(); it.hasNext();) {
			refreshCatalogue((DfType) it.next(), null);
		}
		Map theOwner = newValues(getType("dm_user"));
		set(theOwner, "user_name", theName);
		set(theOwner, "user_os_name", theName);
		set(theOwner, "user_privileges", new Integer(16));
		store(theOwner);
	}

	public String getName() {
		return myName;
	}

	public synchronized DfType getType(String theName) {
		return theName == null ? null : (DfType) myTypes.get(theName.toLowerCase());
	}

	public Map getContent() {
		return myContent;
	}

	public synchronized String newId() {
		String theNumber = Long.toHexString(myNextId++);
		String theBase = Integer.toHexString(Math.abs(myName.hashCode()) % 0xffffff);
		return ("000000".substring(theBase.length()) + theBase + "0000000000"
				.substring(theNumber.length()) + theNumber);
	}

	/** The values of a new object of a type: each attribute at its default. */
	public Map newValues(DfType theType) {
		Map theValues = new LinkedHashMap();
		theValues.put("r_object_id", list(newId()));
		List theAttrs = theType.getAllAttributes();
		for (int i = 0; i < theAttrs.size(); i++) {
			String[] theAttr = (String[]) theAttrs.get(i);
			theValues.put(theAttr[0], theAttr[2].equals("T") ? new ArrayList()
					: list(DfType.defaultValue(Integer.parseInt(theAttr[1]))));
		}
		theValues.put("r_object_type", list(theType.getName()));
		return theValues;
	}

	private static List list(Object theValue) {
		List theList = new ArrayList();
		theList.add(theValue);
		return theList;
	}

	private static void set(Map theValues, String theName, Object theValue) {
		theValues.put(theName, list(theValue));
	}

	public static String getId(Map theValues) {
		return (String) ((List) theValues.get("r_object_id")).get(0);
	}

	public static String getTypeName(Map theValues) {
		return (String) ((List) theValues.get("r_object_type")).get(0);
	}

	public synchronized void store(Map theValues) {
		myObjects.put(getId(theValues), DfTypedObject.copy(theValues));
	}

	/** A copy of a stored object's values, or null. */
	public synchronized Map fetch(String theId) {
		Map theValues = (Map) myObjects.get(theId);
		return theValues == null ? null : DfTypedObject.copy(theValues);
	}

	public synchronized void remove(String theId) {
		myObjects.remove(theId);
	}

	/** The stored objects of a type and, unless told otherwise, its subtypes. */
	public synchronized List getObjects(DfType theType, boolean withSubtypes) {
		List theList = new ArrayList();
		for (Iterator it = myObjects.values().iterator(); it.hasNext();) {
			Map theValues = (Map) it.next();
			String theTypeName = getTypeName(theValues);
			DfType theObjectType = getType(theTypeName);
			if (theTypeName.equals(theType.getName()) || withSubtypes
					&& theObjectType != null && theObjectType.isTypeOf(theType.getName())) {
				theList.add(theValues);
			}
		}
		return theList;
	}

	public synchronized void beginTransaction() throws DfException {
		if (mySnapshot != null) {
			throw new DfException("A transaction is already active");
		}
		Map theObjects = new LinkedHashMap();
		for (Iterator it = myObjects.entrySet().iterator(); it.hasNext();) {
			Map.Entry theEntry = (Map.Entry) it.next();
			theObjects.put(theEntry.getKey(), DfTypedObject.copy((Map) theEntry.getValue()));
		}
		mySnapshot = new Object[] { theObjects, new HashMap(myContent) };
	}

	public synchronized void endTransaction(boolean isCommit) throws DfException {
		if (mySnapshot == null) {
			throw new DfException("No transaction is active");
		}
		if (!isCommit) {
			myObjects = (Map) mySnapshot[0];
			myContent = (Map) mySnapshot[1];
		}
		mySnapshot = null;
	}

	// ------------------------------------------------------------ type DDL

	public synchronized DfType createType(String theName, String theSuperName,
			List theAttributes, String theLabel) throws DfException {
		if (getType(theName) != null) {
			throw new DfException("Type " + theName + " already exists");
		}
		DfType theSuper = null;
		if (theSuperName != null) {
			theSuper = getType(theSuperName);
			if (theSuper == null) {
				throw new DfException("Super type " + theSuperName + " does not exist");
			}
		}
		DfType theType = new DfType(theName.toLowerCase(), theSuper);
		for (int i = 0; i < theAttributes.size(); i++) {
			String[] theAttr = (String[]) theAttributes.get(i);
			theType.addAttribute(theAttr[0], Integer.parseInt(theAttr[1]), theAttr[2]
					.equals("T"), Integer.parseInt(theAttr[3]));
		}
		myTypes.put(theType.getName(), theType);
		refreshCatalogue(theType, theLabel);
		return theType;
	}

	public synchronized void addAttribute(DfType theType, String[] theAttr,
			String theLabel) throws DfException {
		if (theType.findAttribute(theAttr[0]) != null) {
			throw new DfException("Attribute " + theAttr[0] + " already exists in "
					+ theType.getName());
		}
		theType.addAttribute(theAttr[0], Integer.parseInt(theAttr[1]), theAttr[2]
				.equals("T"), Integer.parseInt(theAttr[3]));
		for (Iterator it = myObjects.values().iterator(); it.hasNext();) {
			Map theValues = (Map) it.next();
			DfType theObjectType = getType(getTypeName(theValues));
			if (theObjectType != null && theObjectType.isTypeOf(theType.getName())) {
				theValues.put(theAttr[0].toLowerCase(), theAttr[2].equals("T") ? new ArrayList()
						: list(DfType.defaultValue(Integer.parseInt(theAttr[1]))));
			}
		}
		refreshWithSubtypes(theType);
		if (theLabel != null) {
			Map theRow = getAttributeInfo(theType.getName(), theAttr[0]);
			set(theRow, "label_text", theLabel);
		}
	}

	public synchronized void dropAttribute(DfType theType, String theName)
			throws DfException {
		if (!theType.removeAttribute(theName)) {
			throw new DfException("Attribute " + theName + " is not declared by "
					+ theType.getName());
		}
		for (Iterator it = myObjects.values().iterator(); it.hasNext();) {
			Map theValues = (Map) it.next();
			DfType theObjectType = getType(getTypeName(theValues));
			if (theObjectType != null && theObjectType.isTypeOf(theType.getName())) {
				theValues.remove(theName.toLowerCase());
			}
		}
		refreshWithSubtypes(theType);
	}

	public synchronized void dropType(DfType theType) throws DfException {
		for (Iterator it = myTypes.values().iterator(); it.hasNext();) {
			if (((DfType) it.next()).getSuper() == theType) {
				throw new DfException("Type " + theType.getName() + " has subtypes");
			}
		}
		if (!getObjects(theType, false).isEmpty()) {
			throw new DfException("Type " + theType.getName() + " still has objects");
		}
		myTypes.remove(theType.getName());
		for (Iterator it = myObjects.values().iterator(); it.hasNext();) {
			Map theValues = (Map) it.next();
			if (theType.getName().equals(firstString(theValues, "name"))
					|| theType.getName().equals(firstString(theValues, "r_type_name"))
					|| theType.getName().equals(firstString(theValues, "type_name"))) {
				String theRowType = getTypeName(theValues);
				if (theRowType.startsWith("dm_type") || theRowType.startsWith("dmi_")) {
					it.remove();
				}
			}
		}
	}

	private static String firstString(Map theValues, String theName) {
		List theList = (List) theValues.get(theName);
		return theList == null || theList.isEmpty() ? null : String.valueOf(theList.get(0));
	}

	/** The data dictionary row of one attribute of a type, live (not a copy). */
	public synchronized Map getAttributeInfo(String theTypeName, String theAttrName) {
		for (Iterator it = myObjects.values().iterator(); it.hasNext();) {
			Map theValues = (Map) it.next();
			if (getTypeName(theValues).equals("dmi_dd_attr_info")
					&& theTypeName.equalsIgnoreCase(firstString(theValues, "type_name"))
					&& theAttrName.equalsIgnoreCase(firstString(theValues, "attr_name"))) {
				return theValues;
			}
		}
		return null;
	}

	/** The catalogue row of a type in one of the catalogue types, live. */
	public synchronized Map getCatalogueRow(String theRowType, String theKey, String theTypeName) {
		for (Iterator it = myObjects.values().iterator(); it.hasNext();) {
			Map theValues = (Map) it.next();
			if (getTypeName(theValues).equals(theRowType)
					&& theTypeName.equalsIgnoreCase(firstString(theValues, theKey))) {
				return theValues;
			}
		}
		return null;
	}

	private void refreshWithSubtypes(DfType theType) {
		for (Iterator it = new ArrayList(myTypes.values()).iterator(); it.hasNext();) {
			DfType theSub = (DfType) it.next();
			if (theSub.isTypeOf(theType.getName())) {
				refreshCatalogue(theSub, null);
			}
		}
	}

	/** Brings the catalogue rows of a type in step with its definition. */
	private void refreshCatalogue(DfType theType, String theLabel) {
		String theName = theType.getName();
		List theAttrs = theType.getAllAttributes();
		Map theRow = getCatalogueRow("dm_type", "name", theName);
		if (theRow == null) {
			theRow = newValues(getType("dm_type"));
			set(theRow, "name", theName);
			set(theRow, "super_name", theType.getSuperName());
			myObjects.put(getId(theRow), theRow);
		}
		List theNames = new ArrayList();
		List theTypes = new ArrayList();
		List theRepeating = new ArrayList();
		List theLengths = new ArrayList();
		for (int i = 0; i < theAttrs.size(); i++) {
			String[] theAttr = (String[]) theAttrs.get(i);
			theNames.add(theAttr[0]);
			theTypes.add(new Integer(theAttr[1]));
			theRepeating.add(Boolean.valueOf(theAttr[2].equals("T")));
			theLengths.add(new Integer(theAttr[3]));
		}
		theRow.put("attr_name", theNames);
		theRow.put("attr_type", theTypes);
		theRow.put("attr_repeating", theRepeating);
		theRow.put("attr_length", theLengths);

		if (getCatalogueRow("dmi_type_info", "r_type_name", theName) == null) {
			Map theInfo = newValues(getType("dmi_type_info"));
			set(theInfo, "r_type_name", theName);
			List theSupers = new ArrayList();
			for (DfType theSuper = theType; theSuper != null; theSuper = theSuper.getSuper()) {
				theSupers.add(theSuper.getName());
			}
			theInfo.put("r_supertype", theSupers);
			myObjects.put(getId(theInfo), theInfo);
		}
		Map theDd = getCatalogueRow("dmi_dd_type_info", "type_name", theName);
		if (theDd == null) {
			theDd = newValues(getType("dmi_dd_type_info"));
			set(theDd, "type_name", theName);
			set(theDd, "label_text", theName);
			set(theDd, "nls_key", DD_LOCALE);
			myObjects.put(getId(theDd), theDd);
		}
		if (theLabel != null) {
			set(theDd, "label_text", theLabel);
		}
		for (Iterator it = new ArrayList(myObjects.values()).iterator(); it.hasNext();) {
			Map theValues = (Map) it.next();
			if (getTypeName(theValues).equals("dmi_dd_attr_info")
					&& theName.equals(firstString(theValues, "type_name"))
					&& !theNames.contains(firstString(theValues, "attr_name"))) {
				myObjects.remove(getId(theValues));
			}
		}
		for (int i = 0; i < theAttrs.size(); i++) {
			String[] theAttr = (String[]) theAttrs.get(i);
			if (getAttributeInfo(theName, theAttr[0]) == null) {
				Map theInfo = newValues(getType("dmi_dd_attr_info"));
				set(theInfo, "type_name", theName);
				set(theInfo, "attr_name", theAttr[0]);
				set(theInfo, "label_text", theAttr[0]);
				set(theInfo, "domain_length", new Integer(theAttr[3]));
				set(theInfo, "nls_key", DD_LOCALE);
				myObjects.put(getId(theInfo), theInfo);
			}
		}
	}
}
