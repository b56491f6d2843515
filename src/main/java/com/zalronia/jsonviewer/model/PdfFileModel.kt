/*
 * Wraps one File in a data class, so equality follows that File.
 */
package com.zalronia.jsonviewer.model

import java.io.File

data class PdfFileModel(val file: File)
