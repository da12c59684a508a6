/*
 * Declares the app's own C2D_MESSAGE permission name as a constant for code.
 */
package ru.cytatec.myrunner;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="ru.cytatec.myrunner.permission.C2D_MESSAGE";
  }
}
