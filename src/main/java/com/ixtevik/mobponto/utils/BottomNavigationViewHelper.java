/*
 * Declares only a companion instance with a private constructor; neither class has fields or
 * methods.
 */
package com.ixtevik.mobponto.utils;

public final class BottomNavigationViewHelper {

    public static final BottomNavigationViewHelper.BottomNavigationViewHelperCompanion companion = new BottomNavigationViewHelper.BottomNavigationViewHelperCompanion();

    public static final class BottomNavigationViewHelperCompanion {
        private BottomNavigationViewHelperCompanion() {
        }

    }
}
