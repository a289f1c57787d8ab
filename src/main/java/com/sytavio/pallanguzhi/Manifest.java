/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.sytavio.pallanguzhi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sytavio.pallanguzhi.permission.C2D_MESSAGE";
    }
}
