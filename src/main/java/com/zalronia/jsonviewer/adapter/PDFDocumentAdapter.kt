/*
 * Feeds an existing PDF file to the Android print framework. onLayout reports a document named
 * after fileName, with an unknown page count. onWrite then copies the file's bytes unchanged into
 * the print destination. Every successful write reports all pages, whatever ranges were requested.
 */
package com.zalronia.jsonviewer.adapter

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class PDFDocumentAdapter(private val file: File, private val fileName: String) :
    PrintDocumentAdapter() {
    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes?,
        cancellationSignal: CancellationSignal,
        callback: LayoutResultCallback,
        extras: Bundle?
    ) {
        // A layout cancelled before it starts is reported through the callback rather than
        // dropped.
        if (cancellationSignal.isCanceled) {
            callback.onLayoutCancelled()
            return
        }
        val pdi: PrintDocumentInfo = PrintDocumentInfo.Builder(fileName)
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
            .build()
        // The flag tells the framework whether the layout changed; it is true whenever the
        // attributes differ, including the first layout when the old ones are null.
        callback.onLayoutFinished(pdi, oldAttributes != newAttributes)
    }


    override fun onWrite(
        pages: Array<out PageRange>,
        destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal,
        callback: WriteResultCallback
    ) {
        var input: InputStream? = null
        var output: OutputStream? = null
        try {
            input = FileInputStream(file)
            output = FileOutputStream(destination.fileDescriptor)
            // The whole file is copied; the requested pages are not consulted.
            input.copyTo(output)
            // Cancellation is checked only after the copy, so a cancelled job has already had its
            // bytes written.
            if (cancellationSignal.isCanceled) {
                callback.onWriteCancelled()
            } else {
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            }
        } catch (e: Exception) {
            // Any exception, including a failure to open the file, is reported with its message,
            // which may be null.
            callback.onWriteFailed(e.message)
            Log.e("PDFDocumentAdapter", "Could not write: ${e.localizedMessage}")
        } finally {
            // The finally block closes whichever streams were opened on every path; a null stream
            // was never opened.
            input?.close()
            output?.close()
        }
    }
}
