/*
 * Exposes the app's own C2D_MESSAGE permission name as a constant.
 */
package de.daltatra.alhambra;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="de.daltatra.alhambra.permission.C2D_MESSAGE";
    }
}
