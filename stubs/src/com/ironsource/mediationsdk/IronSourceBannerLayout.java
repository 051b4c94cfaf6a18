// Stand-in for the IronSource ad SDK's banner view (see IronSource.java).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public final class IronSourceBannerLayout extends FrameLayout {
    /**
     * The real class takes its listener through setBannerListener, not a public field.
     */
    public BannerListener bannerListener;

    public IronSourceBannerLayout(Activity activity) {
        super(activity);
    }
}
