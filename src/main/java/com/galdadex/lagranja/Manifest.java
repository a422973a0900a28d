/*
 * Holds the app's custom permission names as string constants, each prefixed with the package
 * name.
 */
package com.galdadex.lagranja;

public final class Manifest {
     public static final class permission {
         public static final String MAPS_RECEIVE="com.galdadex.lagranja.permission.MAPS_RECEIVE";
         public static final String C2D_MESSAGE="com.galdadex.lagranja.permission.C2D_MESSAGE";
     }
}
