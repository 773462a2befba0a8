/*
 * Creates threads named with a fixed prefix and a counter, so threads from one factory are named
 * "prefix#1", "prefix#2" and so on.
 */
package com.amazon.identity.auth.device;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory
{
	private final AtomicInteger threadCount;
	private final String mName;

	NamedThreadFactory(String str)
	{
		this.threadCount = new AtomicInteger(1);
		this.mName = str;
	}

	public Thread newThread(Runnable runnable)
	{
		 Object[] objArr = new Object[2];
	        objArr[0] = this.mName;
	        // getAndIncrement keeps the numbers distinct when threads are created concurrently.
	        objArr[1] = Integer.valueOf(this.threadCount.getAndIncrement());
	        return new Thread(runnable, String.format("%s#%d", objArr));
	}
}
