package com.zalronia.jsonviewer.utils

import android.content.Context

class LoadingUtils {
    companion object {

        //this is the reference of the currently created full screen loader
        private var fullScreenLoader: FullScreenLoader? = null

        //this method will be called to show the dialog anywhere
        fun showDialog(context: Context?, isCancelable: Boolean) {
            // Any earlier loader is hidden first, so only one is referenced at a time.
            hideDialog()
            try {
                if (context != null) {
                    fullScreenLoader = FullScreenLoader(context)
                    fullScreenLoader?.let {
                        it.setCanceledOnTouchOutside(true)
                        it.setCancelable(isCancelable)
                        it.show()
                    }
                }

            } catch (e: Exception) {
                // Creation or show failures are printed, never thrown to the caller.
                e.printStackTrace()
            }
        }

        //this will be called to hide the dialog
        fun hideDialog() {
            // The reference is cleared only while showing; a loader already dismissed stays
            // referenced until the next show.
            if (fullScreenLoader != null && fullScreenLoader!!.isShowing) {
                try {
                    fullScreenLoader?.let { dialog ->
                        dialog.dismiss()
                    }
                } catch (e: Exception) {

                }
                fullScreenLoader = null
            }
        }
    }

}
