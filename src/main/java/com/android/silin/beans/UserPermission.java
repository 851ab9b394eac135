/*
 * Serializable permission set that maps a permission name to its type string and then to an int
 * code. getType chains getPermissionType and getPermissionTypeInt: a stored entry ("door",
 * "ACCESS") gives 2 for getType("door"), while an unknown name gives null and then -1.
 */
package com.android.silin.beans;

import java.io.Serializable;
import java.util.Arrays;

public class UserPermission implements Serializable{


    public Permission[] permissions;

    public boolean authentication;



    public static class Permission implements Serializable{
        public String permission;
        public String permissionType;

        public String getPermission() {
            return permission;
        }

        public String getPermissionType() {
            return permissionType;
        }

        @Override
        public String toString() {
            return "Permission{" +
                    "permission='" + permission + '\'' +
                    ", permissionType='" + permissionType + '\'' +
                    '}';
        }
    }


    public int getType(String permission) {
        return getPermissionTypeInt(getPermissionType(permission));
    }


    /**
     * Linear scan that skips null entries and returns the first match, so a later duplicate name
     * is never reached; a null array or a null argument yields null.
     */
    public String getPermissionType(String permission) {
        if (permissions != null) {
            for (Permission p : permissions) {

                if (p != null && p.permission != null && p.permission.equals(permission)) {
                    return p.permissionType;
                }

            }
        }

        return null;
    }


    // ICON -> 0, QUERY -> 1, ACCESS -> 2, otherwise -1
    public int getPermissionTypeInt(String permissionType) {
        int res = -1;
        // Matching is case-sensitive, so "access" maps to -1.
        if (permissionType != null) {
            if (permissionType.equals("ICON")) {
                res = 0;
            }else if (permissionType.equals("QUERY")) {
                res = 1;
            }else if (permissionType.equals("ACCESS")) {
                res = 2;
            }
        }
        return res;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for a null array and uses each Permission's toString for the
        // entries.
        return "UserPermission{" +
                "permissions=" + Arrays.toString(permissions) +
                ", authentication=" + authentication +
                '}';
    }
}
