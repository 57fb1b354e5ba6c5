/*
 * Maps a permission string to its enum constant, falling back to unknow when nothing matches.
 */
package com.pelrotia.common.api;

public enum Permissions {
    system, hr, notice, approve,user,admin,recruit,finance,investigation, unknow;

    /**
     * Compares the input with each constant's name, case-sensitively. For example, "hr" returns
     * hr, while "HR" or null returns unknow.
     */
    public static Permissions getPermissions(String permission) {
        for (Permissions permissions : Permissions.values()) {
            if (permissions.toString().equals(permission))
                return permissions;
        }
        return unknow;
    }

}
