/*
 * Polls a condition while draining the paused main looper, so work posted from background threads
 * reaches views between checks. It never fails on timeout, so callers assert afterwards.
 */
package com.elnovel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** The tests' wait for the app's background work, which reaches the screens on the main looper. */
public final class MainLooper {

  private MainLooper() {
  }

  /** Runs the main looper every 25 ms until the condition holds or the rounds run out, then once more. */
  public static void await(BooleanSupplier condition, int rounds) throws InterruptedException {
    for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(25);
    }
    // Runs whatever was posted after the last check.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
