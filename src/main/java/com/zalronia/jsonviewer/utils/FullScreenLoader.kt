/*
 * Covers the screen with a translucent, untitled dialog whose only content is a default
 * ProgressBar spinner.
 */
package com.zalronia.jsonviewer.utils

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class FullScreenLoader(context: Context) :
    Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

    init {
        setContentView(ProgressBar(context))
    }
}
