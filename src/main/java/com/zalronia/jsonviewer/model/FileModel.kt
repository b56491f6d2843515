/*
 * Holds one file's details as display strings; only fileName can be reassigned.
 */
package com.zalronia.jsonviewer.model

data class FileModel(
    var fileName: String,
    val fileSize: String,
    val filePath: String,
    val lastModified: String,
    val extension: String
)
