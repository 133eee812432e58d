/*
 * Holds one registry of privileges for the whole process, filled as the class initializes. Each
 * constant is passed through a helper into register, which builds a Privilege and files it under
 * an organization id, first by numeric code and then, if its depth is 1, 2, 4, 8, 16 or 32, under
 * its entity name in the matching per-action map. The constants are all filed under the shared
 * "ALL" key, while dynamicRegister files entries under the current organization's id. The
 * getOf-entity methods turn an entity name and an action into the Privilege to check, falling back
 * to SKIP_PRIVILEGE_CHECK when nothing is found.
 */
package com.velnorel.android.model.privilege;

import com.velnorel.android.activity.WiseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * A static-only holder: the private constructor blocks instances, and all state sits in the static
 * maps below.
 */
public final class Privileges {
	
	private Privileges() { }

	/**
	 * This must stay above the first constant, because static fields initialize in textual order;
	 * if it were still null when the constants register, they would be filed under a null key, and
	 * later lookups by "ALL" would find nothing.
	 */
	private static String ALL_ORGANIZATION_ID = "ALL";

	// Registries must be created before the privilege constants below register into them
	private static Map<String, Map<Integer, Privilege>> _privilegesMapOfAllOrganizations = new HashMap<String, Map<Integer, Privilege>>();
	/**
	 * Together with the code-keyed map above, these six maps are each keyed first by organization
	 * id and then by entity name, one map per action depth; an entity holds at most one privilege
	 * per depth per organization, and a later registration with the same entity and depth replaces
	 * the earlier one.
	 */
	private static Map<String, Map<String, Privilege>> _readPrivilegesForEntityMapOfAllOrganizations = new HashMap<String, Map<String, Privilege>>();
	private static Map<String, Map<String, Privilege>> _createPrivilegesForEntityMapOfAllOrganizations = new HashMap<String, Map<String, Privilege>>();
	private static Map<String, Map<String, Privilege>> _writePrivilegesForEntityMapOfAllOrganizations = new HashMap<String, Map<String, Privilege>>();
	private static Map<String, Map<String, Privilege>> _deletePrivilegesForEntityMapOfAllOrganizations = new HashMap<String, Map<String, Privilege>>();
	private static Map<String, Map<String, Privilege>> _assignPrivilegesForEntityMapOfAllOrganizations = new HashMap<String, Map<String, Privilege>>();
	private static Map<String, Map<String, Privilege>> _sharePrivilegesForEntityMapOfAllOrganizations = new HashMap<String, Map<String, Privilege>>();
	
	// Common privilege
	public final static Privilege SKIP_PRIVILEGE_CHECK = registerAllDepth(0, 
			"NULL", 0,
			"");
	
	/**
	 * Depth 63 is 1+2+4+8+16+32, every action bit at once, but register only indexes exact
	 * single-bit depths, so ADMIN is reachable by code 99999 and never by entity lookup.
	 */
	public final static Privilege ADMIN = registerAllDepth(99999, 
													"ADMINISTRATOR",
													63,
													"SystemSetting");
	
	// Account Privileges
	public final static Privilege CREATE_ACCOUNT = registerAllDepth(
			101, "CREATE_ACCOUNT", 1, "Account");
	public final static Privilege READ_ACCOUNT = registerAllDepth(102,
			"READ_ACCOUNT", 2, "Account");
	public final static Privilege WRITE_ACCOUNT = registerAllDepth(103,
			"WRITE_ACCOUNT", 4, "Account");
	public final static Privilege DELETE_ACCOUNT = registerAllDepth(104,
			"DELETE_ACCOUNT", 8, "Account");
	public final static Privilege SHARE_ACCOUNT = registerAllDepth(105,
			"SHARE_ACCOUNT", 32, "Account");
	public final static Privilege ASSIGN_ACCOUNT = registerAllDepth(106,
			"ASSIGN_ACCOUNT", 16, "Account");
	/**
	 * Registered directly with depth 0 and entity "0", so it lands only in the code map and is
	 * found through getStaticPrivilegeByCode(107), not through any per-entity getter.
	 */
	public final static Privilege IMPORT_ACCOUNT = register(ALL_ORGANIZATION_ID, 107,
			"IMPORT_ACCOUNT", 0, "0", true, false, false, false, true);
	// Activity Privileges
	public final static Privilege CREATE_ACTIVITY = registerAllDepth(
			201, "CREATE_ACTIVITY", 1, "Activity");
	public final static Privilege READ_ACTIVITY = registerAllDepth(202,
			"READ_ACTIVITY", 2, "Activity");
	public final static Privilege WRITE_ACTIVITY = registerAllDepth(203,
			"WRITE_ACTIVITY", 4, "Activity");
	public final static Privilege DELETE_ACTIVITY = registerAllDepth(204,
			"DELETE_ACTIVITY", 8, "Activity");
	public final static Privilege SHARE_ACTIVITY = registerAllDepth(205,
			"SHARE_ACTIVITY", 32, "Activity");
	public final static Privilege ASSIGN_ACTIVITY = registerAllDepth(206,
			"ASSIGN_ACTIVITY", 16, "Activity");

	//Task Privileges
	public final static Privilege CREATE_TASK = registerAllDepth(
			301, "CREATE_TASK", 1, "Task");
	public final static Privilege READ_TASK = registerAllDepth(302,
			"READ_TASK", 2, "Task");
	public final static Privilege WRITE_TASK = registerAllDepth(303,
			"WRITE_TASK", 4, "Task");
	public final static Privilege DELETE_TASK = registerAllDepth(304,
			"DELETE_TASK", 8, "Task");
	public final static Privilege SHARE_TASK = registerAllDepth(305,
			"SHARE_TASK", 32, "Task");
	public final static Privilege ASSIGN_TASK = registerAllDepth(306,
			"ASSIGN_TASK", 16, "Task");
	
	//Feed Privileges
	public final static Privilege CREATE_FEED = registerAllDepth(
			401, "CREATE_FEED", 1, "Feed");
	public final static Privilege READ_FEED = registerAllDepth(402,
			"READ_FEED", 2, "Feed");
	public final static Privilege WRITE_FEED = registerAllDepth(403,
			"WRITE_FEED", 4, "Feed");
	public final static Privilege DELETE_FEED = registerAllDepth(404,
			"DELETE_FEED", 8, "Feed");
	public final static Privilege SHARE_FEED = registerAllDepth(405,
			"SHARE_FEED", 32, "Feed");
	public final static Privilege ASSIGN_FEED = registerAllDepth(406,
			"ASSIGN_FEED", 16, "Feed");
	
	//Comment Privileges
	public final static Privilege ALLOW_COMMENT = register(ALL_ORGANIZATION_ID, 307, "ALLOW_COMMENT", 0, "0",
			true, false, false, false, true);
	
	//Contact Privileges
	public final static Privilege CREATE_CONTACT = registerAllDepth(
			601, "CREATE_CONTACT", 1, "Contact");
	public final static Privilege READ_CONTACT = registerAllDepth(602,
			"READ_CONTACT", 2, "Contact");
	public final static Privilege WRITE_CONTACT = registerAllDepth(603,
			"WRITE_CONTACT", 4, "Contact");
	public final static Privilege DELETE_CONTACT = registerAllDepth(604,
			"DELETE_CONTACT", 8, "Contact");
	public final static Privilege SHARE_CONTACT = registerAllDepth(605,
			"SHARE_CONTACT", 32, "Contact");
	public final static Privilege ASSIGN_CONTACT = registerAllDepth(606,
			"ASSIGN_CONTACT", 16, "Contact");
	
	
	
	// Role Privileges
	public final static Privilege CREATE_ROLE = registerGlobalDepth(1501,
			"CREATE_ROLE", 1, "Role");
	/**
	 * Role, Tag and Folder privileges use registerGlobalDepth, so only the basic-menu and
	 * privilege-setting-menu flags are true for them; grid view, custom form and workflow are
	 * false.
	 */
	public final static Privilege READ_ROLE = registerGlobalDepth(1502,
			"READ_ROLE", 2, "Role");
	public final static Privilege WRITE_ROLE = registerGlobalDepth(1503,
			"WRITE_ROLE", 4, "Role");
	public final static Privilege DELETE_ROLE = registerGlobalDepth(1504,
			"DELETE_ROLE", 8, "Role");
	// User Privileges
	public final static Privilege CREATE_USER = staticRegister(2001,
			"CREATE_USER", 1, "User", true, false, true, true, true);
	/**
	 * Unlike the other User privileges, read passes false for the basic-menu flag; the remaining
	 * four flags match the rest of the group.
	 */
	public final static Privilege READ_USER = staticRegister(2002,
			"READ_USER", 2, "User", false, false, true, true, true);
	public final static Privilege WRITE_USER = staticRegister(2003,
			"WRITE_USER", 4, "User", true, false, true, true, true);
	public final static Privilege DELETE_USER = staticRegister(2004,
			"DELETE_USER", 8, "User", true, false, true, true, true);

	// Business Unit Privileges
	public final static Privilege CREATE_BUSINESS_UNIT = staticRegister(2101,
			"CREATE_BUSINESS_UNIT", 1,
			"BusinessUnit", true, false, false, true, true);
	/**
	 * For Business Unit, create passes false for the custom-form flag, while read, write and
	 * delete pass true; read also has the basic-menu flag off.
	 */
	public final static Privilege READ_BUSINESS_UNIT = staticRegister(2102,
			"READ_BUSINESS_UNIT", 2,
			"BusinessUnit", false, false, true, true, true);
	public final static Privilege WRITE_BUSINESS_UNIT = staticRegister(2103,
			"WRITE_BUSINESS_UNIT", 4,
			"BusinessUnit", true, false, true, true, true);
	public final static Privilege DELETE_BUSINESS_UNIT = staticRegister(2104,
			"DELETE_BUSINESS_UNIT", 8,
			"BusinessUnit", true, false, true, true, true);

	// Label Privileges
	public final static Privilege CREATE_TAG = registerGlobalDepth(4001,
			"CREATE_TAG", 1, "Tag");
	public final static Privilege READ_TAG = registerGlobalDepth(4002,
			"READ_TAG", 2, "Tag");
	public final static Privilege WRITE_TAG = registerGlobalDepth(4003,
			"WRITE_TAG", 4, "Tag");
	public final static Privilege DELETE_TAG = registerGlobalDepth(4004,
			"DELETE_TAG", 8, "Tag");
	
	// Folder Privileges
	public final static Privilege CREATE_FOLDER = registerGlobalDepth(4201,
			"CREATE_FOLDER", 1, "Folder");
	public final static Privilege READ_FOLDER = registerGlobalDepth(4202,
			"READ_FOLDER", 2, "Folder");
	public final static Privilege WRITE_FOLDER = registerGlobalDepth(4203,
			"WRITE_FOLDER", 4, "Folder");
	public final static Privilege DELETE_FOLDER = registerGlobalDepth(4204,
			"DELETE_FOLDER", 8, "Folder");

	
	public final static Privilege CREATE_DOCUMENT = registerAllDepth(4301,
			"CREATE_DOCUMENT", 1, "Document");
	public final static Privilege READ_DOCUMENT = registerAllDepth(4302,
			"READ_DOCUMENT", 2, "Document");
	public final static Privilege WRITE_DOCUMENT = registerAllDepth(4303,
			"WRITE_DOCUMENT", 4, "Document");
	public final static Privilege DELETE_DOCUMENT = registerAllDepth(4304,
			"DELETE_DOCUMENT", 8, "Document");

	public final static Privilege CREATE_APPROVAL = registerAllDepth(4401,
			"CREATE_APPROVAL", 1, "Approval");
	public final static Privilege READ_APPROVAL = registerAllDepth(4402,
			"READ_APPROVAL", 2, "Approval");
	public final static Privilege WRITE_APPROVAL = registerAllDepth(4403,
			"WRITE_APPROVAL", 4, "Approval");
	public final static Privilege DELETE_APPROVAL = registerAllDepth(4404,
			"DELETE_APPROVAL", 8, "Approval");
	public final static Privilege SHARE_APPROVAL = registerAllDepth(4405,
			"SHARE_APPROVAL", 32, "Approval");
	public final static Privilege ASSIGN_APPROVAL = registerAllDepth(4406,
			"ASSIGN_APPROVAL", 16, "Approval");

	
	//Attendance Privileges
	public final static Privilege CREATE_ATTENDANCE = registerAllDepth(
			60901, "CREATE_ATTENDANCE", 1, "Attendance");
	/**
	 * Attendance has no depth-4 entry, so getWritePrivilegeOfEntity("Attendance") finds null in
	 * the "ALL" write map and returns SKIP_PRIVILEGE_CHECK.
	 */
	public final static Privilege READ_ATTENDANCE = registerAllDepth(60902,
			"READ_ATTENDANCE", 2, "Attendance");
	public final static Privilege DELETE_ATTENDANCE = registerAllDepth(60904,
			"DELETE_ATTENDANCE", 8, "Attendance");

	
	// /////////////////////////////////////
	// Recycle Bin Privileges
	// /////////////////////////////////////
	public final static Privilege READ_RECYCLEBIN = registerAllDepth(
			9201, "READ_RECYCLEBIN", 2, "RecycleBin");	
	/**
	 * These three use depth 0, so they are filed only by code;
	 * getDeletePrivilegeOfEntity("RecycleBin") therefore finds no entry and returns
	 * SKIP_PRIVILEGE_CHECK, not DELETE_RECYCLEBIN.
	 */
	public final static Privilege SETTING_RECYCLEBIN = staticRegister(
			9202, "SETTING_RECYCLEBIN", 0, "RecycleBin", true, false, false, false, true);
	public final static Privilege CANCEL_DELETE_RECYCLEBIN = staticRegister(
			9203, "CANCEL_DELETE_RECYCLEBIN", 0, "RecycleBin", true, false, false, false, true);
	public final static Privilege DELETE_RECYCLEBIN = staticRegister(
			9204, "DELETE_RECYCLEBIN", 0, "RecycleBin", true, false, false, false, true);
	
	//GridView Privileges
	public final static Privilege SET_GRIDVIEW = register(ALL_ORGANIZATION_ID, 3301,
			"SET_GRIDVIEW", 0, "0", true, false, false, false, true);
	/**
	 * Like IMPORT_ACCOUNT, these grid and layout privileges have depth 0 and entity "0" and are
	 * reachable only by code.
	 */
	public final static Privilege CUSTOMIZEDFIELD = register(ALL_ORGANIZATION_ID, 3302,
			"CUSTOMIZEDFIELD", 0, "0", true, false, false, false, true);
	public final static Privilege SET_LAYOUT = register(ALL_ORGANIZATION_ID, 3303,
			"SET_LAYOUT", 0, "0", true, false, false, false, true);

	
	// Utility methods
	
	private static Privilege registerAllDepth(int privilegeCode, String privilegeName, int privilegeDepth, String privilegeEntityName) {
		// Sets all five menu and feature flags to true; used for entities whose privileges appear
		// in every setting area.
		return staticRegister(privilegeCode, privilegeName, privilegeDepth, privilegeEntityName, true, true, true, true, true);
	}
	
	private static Privilege registerGlobalDepth(int privilegeCode, String privilegeName, int privilegeDepth, String privilegeEntityName) {
		// Sets only the first and last flags (basic function menu and privilege-setting menu) to
		// true.
		return staticRegister(privilegeCode, privilegeName, privilegeDepth, privilegeEntityName, true, false, false, false, true);
	}
	
	// Methods
	public static Privilege dynamicRegister(int privilegeCode, String privilegeName, int privilegeDepth, String privilegeEntityName, boolean inBasicFunctionMenu, boolean inCustomGridView,  boolean inCustomForm, boolean inWorkFlow, boolean inPrivilegeSettingMenu) {
		// Files the privilege under the current organization instead of "ALL". Once an
		// organization has any entry at a given depth, the getters for that depth read only that
		// organization's map, so an entity registered only under "ALL" then resolves to
		// SKIP_PRIVILEGE_CHECK for that organization.
		return register(currentUserOrganizationId(), privilegeCode, privilegeName, privilegeDepth, privilegeEntityName, inBasicFunctionMenu, inCustomGridView, inCustomForm, inWorkFlow, inPrivilegeSettingMenu);
	}
	
	private static Privilege staticRegister(int privilegeCode, String privilegeName, int privilegeDepth, String privilegeEntityName, boolean inBasicFunctionMenu, boolean inCustomGridView,  boolean inCustomForm, boolean inWorkFlow, boolean inPrivilegeSettingMenu) {
		return register(ALL_ORGANIZATION_ID, privilegeCode, privilegeName, privilegeDepth, privilegeEntityName, inBasicFunctionMenu, inCustomGridView, inCustomForm, inWorkFlow, inPrivilegeSettingMenu);
	}
	
	/**
	 * Shared by every registration path; a repeated code or a repeated entity and depth pair for
	 * the same organization overwrites the earlier mapping without error.
	 */
	private static Privilege register(String organizationId, int privilegeCode, String privilegeName, int privilegeDepth, String privilegeEntityName, boolean inBasicFunctionMenu, boolean inCustomGridView,  boolean inCustomForm, boolean inWorkFlow, boolean inPrivilegeSettingMenu) {
		Privilege privilege = new Privilege(privilegeCode, privilegeName, privilegeDepth, privilegeEntityName,inBasicFunctionMenu, inCustomGridView, inCustomForm, inWorkFlow, inPrivilegeSettingMenu);
		
		// Add privilege for organization
		if (_privilegesMapOfAllOrganizations.get(organizationId) != null) {
			_privilegesMapOfAllOrganizations.get(organizationId).put(privilegeCode, privilege);
		} else {
			Map<Integer, Privilege> prMap = new HashMap<Integer, Privilege>();
			prMap.put(privilegeCode, privilege);
			_privilegesMapOfAllOrganizations.put(organizationId, prMap);
		}
		
		// Index by entity name: 2 = read, 1 = create, 4 = write, 8 = delete, 16 = assign, 32 = share
		if (privilegeDepth == 2) {
			// Only exact single-bit depths are indexed; depth 0 (SKIP_PRIVILEGE_CHECK,
			// IMPORT_ACCOUNT, the recycle-bin settings) and 63 (ADMIN) skip all six blocks.
			if (_readPrivilegesForEntityMapOfAllOrganizations.get(organizationId) != null) {
				_readPrivilegesForEntityMapOfAllOrganizations.get(organizationId).put(privilegeEntityName, privilege);
			} else {
				Map<String, Privilege> prMap = new HashMap<String, Privilege>();
				prMap.put(privilegeEntityName, privilege);
				_readPrivilegesForEntityMapOfAllOrganizations.put(organizationId, prMap);
			}
		}
		
		if (privilegeDepth == 1) {
			if (_createPrivilegesForEntityMapOfAllOrganizations.get(organizationId) != null) {
				_createPrivilegesForEntityMapOfAllOrganizations.get(organizationId).put(privilegeEntityName, privilege);
			} else {
				Map<String, Privilege> prMap = new HashMap<String, Privilege>();
				prMap.put(privilegeEntityName, privilege);
				_createPrivilegesForEntityMapOfAllOrganizations.put(organizationId, prMap);
			}
		}
		
		if (privilegeDepth == 4) {
			if (_writePrivilegesForEntityMapOfAllOrganizations.get(organizationId) != null) {
				_writePrivilegesForEntityMapOfAllOrganizations.get(organizationId).put(privilegeEntityName, privilege);
			} else {
				Map<String, Privilege> prMap = new HashMap<String, Privilege>();
				prMap.put(privilegeEntityName, privilege);
				_writePrivilegesForEntityMapOfAllOrganizations.put(organizationId, prMap);
			}
		}
		
		if (privilegeDepth == 8) {
			if (_deletePrivilegesForEntityMapOfAllOrganizations.get(organizationId) != null) {
				_deletePrivilegesForEntityMapOfAllOrganizations.get(organizationId).put(privilegeEntityName, privilege);
			} else {
				Map<String, Privilege> prMap = new HashMap<String, Privilege>();
				prMap.put(privilegeEntityName, privilege);
				_deletePrivilegesForEntityMapOfAllOrganizations.put(organizationId, prMap);
			}
		}
		
		if (privilegeDepth == 16) {
			if (_assignPrivilegesForEntityMapOfAllOrganizations.get(organizationId) != null) {
				_assignPrivilegesForEntityMapOfAllOrganizations.get(organizationId).put(privilegeEntityName, privilege);
			} else {
				Map<String, Privilege> prMap = new HashMap<String, Privilege>();
				prMap.put(privilegeEntityName, privilege);
				_assignPrivilegesForEntityMapOfAllOrganizations.put(organizationId, prMap);
			}
		}
		
		if (privilegeDepth == 32) {
			if (_sharePrivilegesForEntityMapOfAllOrganizations.get(organizationId) != null) {
				_sharePrivilegesForEntityMapOfAllOrganizations.get(organizationId).put(privilegeEntityName, privilege);
			} else {
				Map<String, Privilege> prMap = new HashMap<String, Privilege>();
				prMap.put(privilegeEntityName, privilege);
				_sharePrivilegesForEntityMapOfAllOrganizations.put(organizationId, prMap);
			}
		}
		
		// The same instance is returned and kept in the maps, so the public constants and map
		// lookups give identical objects.
		return privilege;
	}

	/**
	 * Searches only the "ALL" registry, so privileges added through dynamicRegister are not found
	 * here; returns null for an unknown code.
	 */
	public static Privilege getStaticPrivilegeByCode(int privilegeCode) {
		Map<Integer, Privilege> prMap = _privilegesMapOfAllOrganizations.get(ALL_ORGANIZATION_ID);
		// The null guard covers a lookup made before any constant has registered; after class
		// initialization the "ALL" map always exists.
		return prMap == null ? null : prMap.get(privilegeCode);
	}
	
	public static Privilege getCustomPrivilegeByCode(int privilegeCode) {
		throw new RuntimeException("Not implemented!");
	}
	
	/**
	 * Resolves which privilege governs reading an entity: "Comment" in any letter case is
	 * special-cased, then the current organization's map is preferred over "ALL", then a miss
	 * becomes SKIP_PRIVILEGE_CHECK.
	 */
	public static Privilege getReadPrivilegeOfEntity(String entityName) {
		Privilege privilege;
		// "Comment" has no depth-2 entry of its own, because ALLOW_COMMENT is registered with
		// depth 0, so it is mapped here by name; the create, write and delete getters do the same.
		if("Comment".equalsIgnoreCase(entityName))
		{
			privilege = Privileges.ALLOW_COMMENT;
		}else{
		// The fallback to "ALL" happens only when the organization has no read map at all. If it
		// has one, a missing entity is not looked up in "ALL".
		if (_readPrivilegesForEntityMapOfAllOrganizations.get((currentUserOrganizationId())) == null) {
			privilege = _readPrivilegesForEntityMapOfAllOrganizations.get(ALL_ORGANIZATION_ID).get(entityName);
		} else {
			privilege = _readPrivilegesForEntityMapOfAllOrganizations.get((currentUserOrganizationId())).get(entityName);
		}
			// A null result, which includes a null entityName, becomes SKIP_PRIVILEGE_CHECK. For
			// example, an entity named "Invoice" that was never registered returns code 0 rather
			// than null.
			if(privilege == null)
			{
				privilege = SKIP_PRIVILEGE_CHECK;
			}
		}
		return privilege;
	}
	
	/**
	 * Same resolution order as the read getter, using the depth-1 map; for example, "Account"
	 * resolves to CREATE_ACCOUNT through the "ALL" map.
	 */
	public static Privilege getCreatePrivilegeOfEntity(String entityName) {
		Privilege privilege;
		if("Comment".equalsIgnoreCase(entityName))
		{
			privilege = Privileges.ALLOW_COMMENT;
		}else{
		if (_createPrivilegesForEntityMapOfAllOrganizations.get(currentUserOrganizationId()) == null) {
			privilege = _createPrivilegesForEntityMapOfAllOrganizations.get(ALL_ORGANIZATION_ID).get(entityName);
		} else {
			privilege = _createPrivilegesForEntityMapOfAllOrganizations.get(currentUserOrganizationId()).get(entityName);
		}
			if(privilege == null)
			{
				privilege = SKIP_PRIVILEGE_CHECK;
			}
		}
		return privilege;
	}

	/**
	 * Same resolution order as the read getter, using the depth-4 map.
	 */
	public static Privilege getWritePrivilegeOfEntity(String entityName) {
		Privilege privilege;
		if("Comment".equalsIgnoreCase(entityName))
		{
			privilege = Privileges.ALLOW_COMMENT;
		}else{
		if (_writePrivilegesForEntityMapOfAllOrganizations.get((currentUserOrganizationId())) == null) {
			privilege = _writePrivilegesForEntityMapOfAllOrganizations.get(ALL_ORGANIZATION_ID).get(entityName);
		} else {
			privilege = _writePrivilegesForEntityMapOfAllOrganizations.get((currentUserOrganizationId())).get(entityName);
		}
			if(privilege == null)
			{
				privilege = SKIP_PRIVILEGE_CHECK;
			}
		}
		return privilege;
	}
	
	/**
	 * Same resolution order as the read getter, using the depth-8 map.
	 */
	public static Privilege getDeletePrivilegeOfEntity(String entityName) {
		Privilege privilege;
		
		if("Comment".equalsIgnoreCase(entityName))
		{
			privilege = Privileges.ALLOW_COMMENT;
		}else{
		
		if (_deletePrivilegesForEntityMapOfAllOrganizations.get((currentUserOrganizationId())) == null) {
			privilege = _deletePrivilegesForEntityMapOfAllOrganizations.get(ALL_ORGANIZATION_ID).get(entityName);
		} else {
			privilege = _deletePrivilegesForEntityMapOfAllOrganizations.get((currentUserOrganizationId())).get(entityName);
		}
		if(privilege == null)
		{
			privilege = SKIP_PRIVILEGE_CHECK;
		}
		}
		return privilege;
	}
	
	/**
	 * Unlike the read, create, write and delete getters, there is no "Comment" case here, so
	 * "Comment" follows the normal map lookup and, finding no depth-16 entry, returns
	 * SKIP_PRIVILEGE_CHECK.
	 */
	public static Privilege getAssignPrivilegeOfEntity(String entityName) {
		Privilege privilege;
		if (_assignPrivilegesForEntityMapOfAllOrganizations.get((currentUserOrganizationId())) == null) {
			privilege = _assignPrivilegesForEntityMapOfAllOrganizations.get(ALL_ORGANIZATION_ID).get(entityName);
		} else {
			privilege = _assignPrivilegesForEntityMapOfAllOrganizations.get((currentUserOrganizationId())).get(entityName);
		}
		if(privilege == null)
		{
			privilege = SKIP_PRIVILEGE_CHECK;
		}
		return privilege;
	}
	
	/**
	 * Resolves through the depth-32 map with the same organization-then-"ALL" choice and no
	 * "Comment" case; "Approval", for example, yields SHARE_APPROVAL.
	 */
	public static Privilege getSharePrivilegeOfEntity(String entityName) {
		Privilege privilege;
		if (_sharePrivilegesForEntityMapOfAllOrganizations.get((currentUserOrganizationId())) == null) {
			privilege = _sharePrivilegesForEntityMapOfAllOrganizations.get(ALL_ORGANIZATION_ID).get(entityName);
		} else {
			privilege = _sharePrivilegesForEntityMapOfAllOrganizations.get((currentUserOrganizationId())).get(entityName);
		}
			if(privilege == null)
			{
				privilege = SKIP_PRIVILEGE_CHECK;
			}
		return privilege;
	}
	
	/**
	 * The organization key used by every lookup and by dynamicRegister is whatever
	 * WiseApplication.getOrganizationId returns.
	 */
	private static String currentUserOrganizationId() {
		// Nothing is cached here, so the getters call this twice per lookup and use whatever value
		// it returns at each call.
		return WiseApplication.getOrganizationId();
	}
}
