/*
 * Holds a volatile string b returned by a(); b() is false when b is null, else whether b starts
 * with "Unity.".
 */
package com.facebook.internal;

public final class O_2 {
  public static final O_2 a = new O_2();

  private static volatile String b;

  private O_2() {
  }

  public static final String a() {
    return b;
  }

  public static final boolean b() {
    String str = b;
    return str != null && str.startsWith("Unity.");
  }
}
