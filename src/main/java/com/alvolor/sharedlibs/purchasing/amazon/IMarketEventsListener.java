/*
 * Declares two no-argument callbacks that report whether the market opened or failed to open.
 */
package com.alvolor.sharedlibs.purchasing.amazon;

public interface IMarketEventsListener {
	public void marketFailedToOpen();
	public void marketSuccessfullyOpened();
}
