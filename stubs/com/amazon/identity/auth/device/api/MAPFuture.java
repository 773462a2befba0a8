/*
 * Stand-in for the Amazon sign-in (MAP) SDK's MAPFuture, which no registry serves (see the README,
 * "Stand-ins"). Only the members the app calls.
 */
package com.amazon.identity.auth.device.api;

import java.util.concurrent.ExecutionException;

/** The pending result of a MAP call. */
public interface MAPFuture<T> {
    /** Waits for the result; a refused call throws with the error bundle's message. */
    T get() throws ExecutionException;
}
