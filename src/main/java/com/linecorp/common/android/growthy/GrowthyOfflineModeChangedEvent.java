/*
 * Event carrying the offline mode after a change; the manager starts its serialization timer when
 * the new mode is offline.
 */
package com.linecorp.common.android.growthy;

public final class GrowthyOfflineModeChangedEvent extends GrowthyEvent {

	public boolean mOfflineMode;
	
	public GrowthyOfflineModeChangedEvent(boolean offlineMode) {
		
		mOfflineMode = offlineMode;
	}
	
	public boolean getNewOfflineMode() {
		
		return mOfflineMode;
	}
}
