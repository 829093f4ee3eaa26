/*
 * Holds the app's custom permission name used for JPush message broadcasts.
 */
package com.lorlania.moneypulse;

public final class Manifest
{
  public static final class permission
  {
    public static final String JPUSH_MESSAGE = "com.lorlania.moneypulse.permission.JPUSH_MESSAGE";
  }
}
