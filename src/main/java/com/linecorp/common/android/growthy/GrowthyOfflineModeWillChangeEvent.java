/*
 * Event sent before the offline mode changes; when the new mode is online, the manager writes
 * pending indexes and queues a flush.
 */
package com.linecorp.common.android.growthy;

public final class GrowthyOfflineModeWillChangeEvent extends GrowthyEvent {

	public boolean mOfflineMode;
	
	public GrowthyOfflineModeWillChangeEvent(boolean offlineMode) {
		
		mOfflineMode = offlineMode;
	}
	
	public boolean getNewOfflineMode() {
		
		return mOfflineMode;
	}	
}
