/*
 * Rejects a null argument with an IllegalArgumentException naming it, as in "token cannot be
 * null".
 */
package com.amazon.identity.auth.device;

public final class Preconditions
{
    public static void checkNotNull(Object obj, String str) {
        if (obj == null) {
            throw new IllegalArgumentException(String.format("%s cannot be null", str));
        }
    }
}
