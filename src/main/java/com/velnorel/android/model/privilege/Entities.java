/*
 * Lists entity names as string constants that code can share instead of repeating literals.
 */
package com.velnorel.android.model.privilege;

/**
 * Final class of 31 String constants; it holds no state or behavior.
 */
public final class Entities {

    /**
     * Each constant's value is spelled exactly like its own identifier, for example Account holds
     * "Account"; String comparisons are case-sensitive, so values must match that spelling, and
     * new entries follow the same pattern.
     */
    public static final String Attachment      = "Attachment";
    public static final String Account         = "Account";
    public static final String Activity        = "Activity";
    public static final String Approval        = "Approval";
    public static final String ApprovalHistory = "ApprovalHistory";
    public static final String Attendance      = "Attendance";
    public static final String BusinessUnit    = "BusinessUnit";
    /**
     * BusinessUnit and BusinessUnitMap are distinct values, as are Role, RolePrivileges and
     * UserRoles; a prefix match would mix them up, so compare whole strings.
     */
    public static final String BusinessUnitMap = "BusinessUnitMap";
    public static final String Comment         = "Comment";
    public static final String Contact         = "Contact";
    public static final String Document        = "Document";
    public static final String ExpenseItem     = "ExpenseItem";
    public static final String Feed            = "Feed";
    public static final String FieldMapping    = "FieldMapping";
    public static final String Folder          = "Folder";
    public static final String GridFilter      = "GridFilter";
    public static final String GridView        = "GridView";
    public static final String MetaEntity      = "MetaEntity";
    public static final String MetaField       = "MetaField";
    public static final String MyLike          = "MyLike";
    public static final String OptionMap       = "OptionMap";
    public static final String PickListMap     = "PickListMap";
    public static final String RecycleBin      = "RecycleBin";
    public static final String Role            = "Role";
    public static final String RolePrivileges  = "RolePrivileges";
    public static final String SystemSetting   = "SystemSetting";
    public static final String Tag             = "Tag";
    public static final String Task            = "Task";
    public static final String TriggerRule     = "TriggerRule";
    public static final String User            = "User";
    public static final String UserRoles       = "UserRoles";
}
