package com.elnovel.reader;

/**
 * Declares four constants with no fields or methods.
 */
enum PageTransition {
  LEFT, CENTER, RIGHT, TRANSITION,
}
