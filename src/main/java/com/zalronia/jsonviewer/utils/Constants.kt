/*
 * Gathers app-wide helpers: shared mutable state about the file being viewed, a store rating link,
 * share intents, keyboard hiding, file name lookup from a Uri, readable byte sizes, copying a
 * Uri's content into a private temp file, and a connectivity check. The stateful fields are plain
 * globals with no synchronization, read and written directly by callers. rateUs depends on
 * isNetworkConnected, size formats through format, and getFile writes through
 * createFileFromStream.
 */
package com.zalronia.jsonviewer.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.zalronia.jsonviewer.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormat

object Constants {

    var pdfFileUri: Uri? = null
    var codeFilePath: String? = null
    var languageExtension: String = ""
    var CODE_VIEWER_FOLDER = "JSON Edited Files"
    var sourceCode: String? = null
    var strFileName: String? = null

    /**
     * Opens this app's own store page through a market URI. With no network only a toast is shown,
     * and if no installed app handles the URI the ActivityNotFoundException is caught and reported
     * by toast.
     */
    fun rateUs(context: Context) {
        if (!isNetworkConnected(context)) {
            Toast.makeText(
                context,
                "No internet connection found, Please Connect to the internet",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            try {
                val str = "market://details?id=" + context.packageName
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(str)
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                toast(context, "No app is able to perform this action")
            }
        }
    }

    /**
     * Offers the uri through a system chooser with any MIME type; the read-grant flag lets the
     * receiving app open a content uri it could not otherwise read.
     */
    fun shareCodeFile(context: Context, uri: Uri) {
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.type = "*/*"

        share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        share.putExtra(Intent.EXTRA_STREAM, uri)
        try {
            context.startActivity(
                Intent.createChooser(
                    share,
                    context.getString(R.string.str_share_file_via)
                )
            )
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No app is able to perform this action", Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Behaves like shareCodeFile except that the chooser title is a fixed string rather than a
     * string resource.
     */
    fun shareFile(context: Context, uri: Uri) {
        var share: Intent = Intent()
        share.action = Intent.ACTION_SEND
        share.type = "*/*"

        share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        share.putExtra(Intent.EXTRA_STREAM, uri)
        try {
            context.startActivity(Intent.createChooser(share, "Share XML File Using..."))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No app is able to perform this action", Toast.LENGTH_LONG)
                .show()
        }
    }

    fun hideKeyboard(activity: Activity) {
        val imm: InputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view: View? = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * For content uris, reads the display name column of the first row returned by the provider.
     * For other schemes, or when no row is found, falls back to the text after the last slash of
     * the path, so a path ending in /docs/a.json gives a.json.
     */
    @SuppressLint("Range")
    fun getFileNameFromUri(uri: Uri, context: Context): String? {
        var result: String? = null
        if (uri.scheme.equals("content")) {
            val cursor: Cursor? =
                context.contentResolver?.query(uri, null, null, null, null)
            cursor!!.use {
                if (it.moveToFirst()) {
                    result = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
                it.close()
            }
        }
        if (result == null) {
            result = uri.path
            val cut: Int = result!!.lastIndexOf('/')
            result?.let {
                if (cut != -1) {
                    result = it.substring(cut + 1)
                }
            }
        }
        return result
    }

    /**
     * Checks units from TB down to B and formats with the first one the size reaches; for example
     * 1536 is at least 1024 but below a megabyte, giving 1.5 KB. Zero or negative sizes give 0 KB.
     */
    fun size(size: Long): String {
        val fileByte = longArrayOf(
            1024L * 1024L * 1024L * 1024L,
            1024L * 1024L * 1024L,
            1024 * 1024,
            1024,
            1
        )
        val fileByteName = arrayOf("TB", "GB", "MB", "KB", "B")

        if (size <= 0) return "0 KB"
        for (i in fileByte.indices) {
            if (size >= fileByte[i]) return format(size, fileByte[i], fileByteName[i])
        }
        return ""
    }

    /**
     * Divides by the unit size and keeps at most one decimal with grouping separators, so
     * 1,572,864 bytes over 1024 * 1024 gives 1.5 MB and 1,000 bytes over 1 gives 1,000 B.
     */
    private fun format(number: Long, divider: Long, unitName: String): String {
        var result: Double = number.toDouble()
        if (divider > 1)
            result /= divider
        return DecimalFormat("#,##0.#").format(result) + " " + unitName
    }

    /**
     * Copies the uri's content into the app's files directory as temp plus the extension and
     * returns that File. Each call with the same extension reuses the same name, so a later copy
     * overwrites an earlier one. On IOException the File is still returned, possibly partial, and
     * if no stream opens nothing is written to it.
     */
    fun getFile(context: Context, uri: Uri, extension: String): File {
        val file: File =
            File(context.filesDir.path + File.separatorChar + "temp." + extension)
        try {
            val inputStream: InputStream? = context.contentResolver.openInputStream(uri)
            inputStream?.use {
                createFileFromStream(it, file)
            }
        } catch (e: IOException) {
            Log.d("corvin", e.message!!)
            e.printStackTrace()
        }
        return file
    }

    private fun createFileFromStream(ins: InputStream, destination: File) {
        try {
            FileOutputStream(destination).use { os ->
                val buffer = ByteArray(4 * 1024)
                var length = 0
                // The also block records the byte count only when it is positive, and the loop
                // ends at the first read returning zero or -1.
                while (ins.read(buffer).also { if (it > 0) length = it } > 0) {
                    os.write(buffer, 0, length)
                    Log.d("corvin", "length= $length")
                }
                os.flush()
            }
        } catch (e: IOException) {
            Log.d("corvin", e.message!!)
            e.printStackTrace()
        }
    }

    /**
     * On Android 10 and later, the active network counts as connected only if it uses cellular,
     * Wi-Fi or VPN transport, and no active network gives false. Earlier versions ask the older
     * activeNetworkInfo, with false when none exists.
     */
    private fun isNetworkConnected(context: Context): Boolean {
        val conManager: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            val nwInfo: NetworkCapabilities? =
                conManager.getNetworkCapabilities(conManager.activeNetwork)

            if (nwInfo != null) {
                when {
                    nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> return true

                    nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> return true

                    nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> return true
                    else -> return false
                }
            }
        } else {
            return conManager.activeNetworkInfo?.isConnected ?: false
        }

        return false
    }
}
