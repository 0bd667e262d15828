/*
 * Stand-in for the HiPermission library's PermissionCallback (me.weyye.hipermission), which no
 * registry here serves: the outcome of HiPermission.checkMutiPermission.
 */
package me.weyye.hipermission;

public interface PermissionCallback {

    /** The user closed the permission request without an answer. */
    void onClose();

    /** Every permission of the list is granted. */
    void onFinish();

    /** The permission at this list position is not granted. */
    void onDeny(String permission, int position);

    /** The permission at this list position is granted. */
    void onGuarantee(String permission, int position);
}
