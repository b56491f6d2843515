/*
 * Shows one custom-layout message dialog at a time; the shared field lets show call hide first, so
 * a new dialog replaces any open one.
 */
package com.zalronia.jsonviewer.utils

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.zalronia.jsonviewer.R

class MyAlertDialog {
    companion object {
        private var alertDialog: AlertDialog? = null

        fun show(context: Context, title: String?, message: String?) {
            hide()

            // The builder only creates the dialog; title and message go into the inflated layout
            // set as its view.
            alertDialog = AlertDialog.Builder(context).create()
            val dialogView = LayoutInflater.from(context).inflate(R.layout.layout_alert_dialog, null)

            val titleView = dialogView.findViewById<TextView>(R.id.tvDialogTitle)
            val messageView = dialogView.findViewById<TextView>(R.id.tvDialogMessage)

            title?.let {
                titleView.text = it
            } ?: run {
                titleView.visibility = View.GONE // Hides title if null
            }

            // A null message leaves the layout's own text showing.
            message?.let {
                messageView.text = it
            }


            alertDialog?.setView(dialogView)
            // Outside taps do not close it; hide or the back key must.
            alertDialog?.setCanceledOnTouchOutside(false)
            alertDialog?.show()
        }

        fun hide() {
            if (alertDialog != null && alertDialog!!.isShowing) {
                try {
                    alertDialog?.dismiss()
                } catch (e: Exception) {
                }
            }
            alertDialog = null
        }
    }
}
