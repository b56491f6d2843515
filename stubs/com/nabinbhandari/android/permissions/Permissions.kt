// Stand-in for com.nabinbhandari.android.permissions, a runtime-permission helper that no registry here
// serves: the handler runs when every permission asked for is granted, else they are asked for.
package com.nabinbhandari.android.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

abstract class PermissionHandler {
    abstract fun onGranted()
}

object Permissions {
    class Options

    @JvmStatic
    fun check(
        context: Context,
        permissions: Array<String>,
        rationale: String?,
        options: Options?,
        handler: PermissionHandler
    ) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            handler.onGranted()
        } else if (context is Activity) {
            ActivityCompat.requestPermissions(context, missing.toTypedArray(), 1)
        }
    }
}
