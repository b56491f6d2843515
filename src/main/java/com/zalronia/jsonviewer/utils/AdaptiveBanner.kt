/*
 * Puts an AdMob banner into a given container and sizes it as an anchored adaptive banner for the
 * current orientation. show must be called first, since it builds the AdView into the shared
 * adView field that loadBanner then configures and loads. Each call to show replaces that field
 * with a new view. The width comes from the container, or from the screen while the container is
 * not yet laid out, converted from pixels to density-independent units.
 */
package com.zalronia.jsonviewer.utils

import android.app.Activity
import android.util.DisplayMetrics
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.zalronia.jsonviewer.R

object AdaptiveBanner {
    private lateinit var adView: AdView

    fun show(activity: Activity, layoutAdContainer: FrameLayout) {
        adView = AdView(activity)
        layoutAdContainer.addView(adView)
        loadBanner(activity, layoutAdContainer)
    }

    private fun loadBanner(activity: Activity, layoutAdContainer: FrameLayout) {
        adView.adUnitId = activity.getString(R.string.banner_ad)
        adView.adSize = getAdSize(activity, layoutAdContainer)
        val request = AdRequest.Builder().build()
        adView.loadAd(request)
    }

    private fun getAdSize(activity: Activity, layoutAdContainer: FrameLayout): AdSize {
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        // Fall back to the screen width while the container has not been laid out yet.
        var adWidthPixels = layoutAdContainer.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        // Example: 1080 px at density 2.75 gives 392.7, which toInt truncates to 392 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }
}
