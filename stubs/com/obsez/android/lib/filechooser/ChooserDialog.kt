// Stand-in for com.obsez.android.lib.filechooser (ChooserDialog), a file chooser that no registry here
// serves. A dialog over the start folder lists its folders and the files with the given suffixes; a tap
// on a folder opens it, a tap on a file hands its path and File to the chosen listener.
package com.obsez.android.lib.filechooser

import android.app.AlertDialog
import android.content.Context
import android.os.Environment
import android.widget.TextView
import java.io.File

class ChooserDialog(private val context: Context) {
    private var dir: File = Environment.getExternalStorageDirectory()
    private var dirOnly = false
    private var allowHidden = false
    private var suffixes = emptyList<String>()
    private var titleFollowsDir = false
    private var displayPath = false
    private var pathViewCustomizer: (TextView) -> Unit = {}
    private var chosenListener: (String, File) -> Unit = { _, _ -> }
    private var dialog: AlertDialog? = null

    fun withStartFile(startFile: String) = apply {
        dir = File(startFile).takeIf { it.isDirectory } ?: Environment.getExternalStorageDirectory()
    }

    fun withFilter(dirOnly: Boolean, allowHidden: Boolean, vararg suffixes: String) = apply {
        this.dirOnly = dirOnly
        this.allowHidden = allowHidden
        this.suffixes = suffixes.toList()
    }

    fun titleFollowsDir(followsDir: Boolean) = apply { titleFollowsDir = followsDir }

    fun displayPath(display: Boolean) = apply { displayPath = display }

    fun customizePathView(customizer: (TextView) -> Unit) = apply { pathViewCustomizer = customizer }

    fun withChosenListener(listener: (String, File) -> Unit) = apply { chosenListener = listener }

    fun build() = apply {
        val files = (dir.listFiles() ?: emptyArray()).filter { file ->
            (allowHidden || !file.isHidden) && (file.isDirectory || !dirOnly &&
                (suffixes.isEmpty() || suffixes.any { file.extension.equals(it, ignoreCase = true) }))
        }.sortedWith(compareBy({ !it.isDirectory }, { it.name }))
        val entries = listOfNotNull(dir.parentFile) + files
        val names = entries.map { if (it == dir.parentFile) ".." else it.name }
        val builder = AlertDialog.Builder(context)
            .setTitle(if (titleFollowsDir) dir.name else "Choose a file")
            .setItems(names.toTypedArray()) { _, which -> open(entries[which]) }
            .setNegativeButton(android.R.string.cancel, null)
        if (displayPath) {
            builder.setView(TextView(context).apply {
                text = dir.absolutePath
                pathViewCustomizer(this)
            })
        }
        dialog = builder.create()
    }

    fun show() = apply { dialog?.show() }

    /**
     * This stub always opens a tapped folder and hands only files to the listener, so with dirOnly
     * set nothing can ever be chosen. The library itself lets the user choose a folder in that
     * mode.
     */
    private fun open(file: File) {
        if (file.isDirectory) {
            dir = file
            build().show()
        } else {
            chosenListener(file.absolutePath, file)
        }
    }
}
