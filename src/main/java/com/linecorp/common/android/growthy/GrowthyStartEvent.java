/*
 * An empty GrowthyEvent subclass: only its class sets it apart from the other events.
 */
package com.linecorp.common.android.growthy;


public final class GrowthyStartEvent extends GrowthyEvent {

}
