/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.pelronex.tdapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.pelronex.tdapp.permission.C2D_MESSAGE";
  }
}
