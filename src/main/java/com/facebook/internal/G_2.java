/*
 * Two constants, each carrying a lowercase string key that h() returns.
 */
package com.facebook.internal;

public enum G_2 {
  ContextChoose("context_choose"),
  JoinTournament("join_tournament");

  private final String b;

  G_2(String b) {
    this.b = b;
  }

  public final String h() {
    return b;
  }
}
