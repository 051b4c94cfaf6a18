// Stand-in for the IronSource ad SDK's reward placement (see IronSource.java).
package com.ironsource.mediationsdk.model;

/**
 * Empty here; the real class carries the reward name and amount.
 */
public final class Placement {
}
