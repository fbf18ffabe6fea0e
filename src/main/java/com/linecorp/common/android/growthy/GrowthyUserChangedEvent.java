/*
 * Declares a final GrowthyEvent subtype that adds no members.
 */
package com.linecorp.common.android.growthy;

public final class GrowthyUserChangedEvent extends GrowthyEvent {
	
}
