// Stand-in for the IronSource ad SDK's error (see IronSource.java).
package com.ironsource.mediationsdk.logger;

/**
 * Empty here; the real class carries an error code and message.
 */
public final class IronSourceError {
}
