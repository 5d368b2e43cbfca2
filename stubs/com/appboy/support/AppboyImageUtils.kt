// Stand-in for the Braze (formerly Appboy) SDK's image helpers, which no registry serves: converts
// density-independent pixels to pixels for the given screen density (dots per inch).
package com.appboy.support

import android.util.DisplayMetrics

object AppboyImageUtils {
    @JvmStatic
    fun getPixelsFromDensityAndDp(dpi: Int, dp: Int): Int = dp * dpi / DisplayMetrics.DENSITY_DEFAULT
}
