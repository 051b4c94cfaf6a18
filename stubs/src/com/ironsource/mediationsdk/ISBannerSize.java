// Stand-in for the IronSource ad SDK's banner size (see IronSource.java).
package com.ironsource.mediationsdk;

/**
 * Only SMART here; the real class offers other sizes too.
 */
public final class ISBannerSize {
    public static final ISBannerSize SMART = new ISBannerSize();
}
