/*
 * Contract for types that supply an int from f(), an action string and a name.
 */
package com.facebook.internal;

public interface h_2 {
  int f();

  String getAction();

  String name();
}
