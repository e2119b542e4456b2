/*
 * Declares one permission name string as a constant, nested under a permission class.
 */
package com.syvinix.quanxiaworld;

public final class Manifest {
    public final static class permission {
        public final static String JPUSH_MESSAGE = "com.syvinix.quanxiaworld.permission.JPUSH_MESSAGE";
    }
}
