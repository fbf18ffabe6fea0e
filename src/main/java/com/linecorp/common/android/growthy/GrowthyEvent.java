/*
 * Empty abstract base type extended by the custom and flush-present event classes.
 */
package com.linecorp.common.android.growthy;

public abstract class GrowthyEvent {

}
