/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.syrelio.user.cnc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.syrelio.drv.permission.C2D_MESSAGE";
    }
}
