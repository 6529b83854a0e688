/*
 * Declares two no-argument callbacks that mark the start and end of consuming.
 */
package com.alvolor.sharedlibs.purchasing.amazon;

public interface IConsumeCompletion {
	public void onStarted();
	public void onCompleted();
}
