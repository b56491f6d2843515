package com.zalronia.jsonviewer.utils

import android.os.Build

object VersionChecker {
    // Check if the current Android version is Android 10 (Q) or above
    fun isAndroidQOrAbove(): Boolean {
        // Q is API level 29; devices on level 29 and above pass.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }
}
