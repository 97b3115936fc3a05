/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.evrerel;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE = "com.evrerel.permission.C2D_MESSAGE";
    }
}
