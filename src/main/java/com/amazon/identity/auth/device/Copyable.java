/*
 * Lets an implementing type return a copy typed as itself.
 */
package com.amazon.identity.auth.device;

public interface Copyable<T extends Copyable<T>> extends Cloneable
{
	T copy();
}
