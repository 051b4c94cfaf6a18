/*
 * Converts dp to pixels by the display density, rounded: 5 dp at density 2.625 gives 13.
 */
package base.app.ads.alert

import android.content.Context

object Utils {

    /** Density-independent pixels to pixels on this display. */
    @JvmStatic
    fun dpToPx(dp: Int, context: Context) = Math.round(dp * context.resources.displayMetrics.density)
}
