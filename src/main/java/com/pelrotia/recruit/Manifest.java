package com.pelrotia.recruit;

public final class Manifest {
    /**
     * The permission string joins the Getui service name with this app's package name.
     */
    public static final class permission {
        /** permission for recruit getui service
        */
        public static final String recruit="getui.permission.GetuiService.com.pelrotia.recruit";
    }
}
