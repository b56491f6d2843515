/*
 * Helpers for toasts, debug logs and clearing bottom navigation selection.
 */
package com.zalronia.jsonviewer.utils

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.google.android.material.bottomnavigation.BottomNavigationView

fun toast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

fun Context.showLog(message: String) {
    Log.d("debuglog", message)
}

fun BottomNavigationView.uncheckAllItems() {
    // An exclusive group keeps one item checked, so group 0 is made non-exclusive while clearing.
    menu.setGroupCheckable(0, true, false)
    for (i in 0 until menu.size()) {
        menu.getItem(i)?.isChecked = false
    }
    menu.setGroupCheckable(0, true, true)
}
