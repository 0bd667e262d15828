/*
 * Stand-in for the HiPermission library's PermissionItem (me.weyye.hipermission), which no
 * registry here serves: one permission to check. Its display name and icon were for the
 * library's explanation dialog, which the stand-in leaves out.
 */
package me.weyye.hipermission;

public class PermissionItem {

    final String permission;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        this.permission = permission;
    }
}
