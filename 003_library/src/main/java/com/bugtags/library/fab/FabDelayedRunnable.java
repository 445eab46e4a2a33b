/*
 * Runnable that calls buildPublishMenu on the given fab when it runs.
 */
package com.bugtags.library.fab;

class FabDelayedRunnable implements Runnable{
	
	final FabView fab;

	FabDelayedRunnable(FabView fab) {
		this.fab = fab;
	}

	@Override
	public void run() {
		fab.buildPublishMenu();
	}

}
