/*
 * Shows a PDF whose Uri was stored earlier in Constants.pdfFileUri, and lets the user print it.
 * onCreate streams the Uri straight into the PDFView for display. A File obtained through
 * Constants.getFile is what gets printed, through PDFDocumentAdapter. The title drops the last
 * extension, and the progress bar hides on load or on any error. The shared Uri must be set before
 * this activity starts, and it is cleared once the activity finishes for good.
 */
package com.zalronia.jsonviewer.activities

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zalronia.jsonviewer.R
import com.zalronia.jsonviewer.adapter.PDFDocumentAdapter
import com.zalronia.jsonviewer.utils.AdaptiveBanner
import com.zalronia.jsonviewer.utils.Constants
import java.io.File

class PdfViewerActivity : AppCompatActivity() {

    private var pdfFile: File? = null
    private var fileName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)

        // The not-null assertion throws if the Uri was never set, or was already cleared by a
        // finished instance.
        val pdfFileUri: Uri = Constants.pdfFileUri!!

        val tvPdfFileTitle: TextView = findViewById(R.id.tvPdfFileTitle)
        val pdfView: PDFView = findViewById(R.id.pdfView)
        val fabPrinter: FloatingActionButton = findViewById(R.id.fabPrinter)
        val layoutAdContainer: FrameLayout = findViewById(R.id.layoutAdContainer)
        val progressBar: ProgressBar = findViewById(R.id.progressBar)

        AdaptiveBanner.show(this,layoutAdContainer)

        // Kept in a field so the print click can reach it; while it is null, the print button does
        // nothing.
        pdfFile = Constants.getFile(this, pdfFileUri, "pdf")

        fileName = Constants.getFileNameFromUri(pdfFileUri, this)!!
        // Cuts at the last dot, so "report.v2.pdf" becomes "report.v2"; a name without a dot stays
        // as it is.
        if (fileName.contains("."))
            fileName = fileName.substring(0, fileName.lastIndexOf("."))
        tvPdfFileTitle.text = fileName
        pdfView
            .fromStream(contentResolver.openInputStream(pdfFileUri))
            .enableAntialiasing(true)
            .spacing(0)
            .autoSpacing(false)
            .pageFitPolicy(FitPolicy.WIDTH)
            .fitEachPage(false)
            .onLoad { progressBar.visibility = View.GONE }
            .onError {
                // Load errors and single-page errors are handled the same way: the progress bar
                // hides and the throwable's message is shown and logged.
                progressBar.visibility = View.GONE
                Toast.makeText(this, "Error: " + it.message, Toast.LENGTH_LONG).show()
                Log.d("dev_tag", "Page Error= " + it.message)
            }
            .onPageError { _, t ->
                progressBar.visibility = View.GONE
                Toast.makeText(this, "Error: " + t.message, Toast.LENGTH_LONG).show()
                Log.d("dev_tag", "Page Error= " + t.message)
            }
            .load()

        fabPrinter.setOnClickListener {
            // PDFDocumentAdapter reads from a File rather than the Uri, so printing depends on
            // getFile having produced one.
            pdfFile?.let { file ->
                val pm = getSystemService(Context.PRINT_SERVICE) as PrintManager
                val printAdapter = PDFDocumentAdapter(file, fileName)
                val printAttr = PrintAttributes.Builder().build()
                pm.print("Document", printAdapter, printAttr)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The Uri is cleared only when finishing, so a recreation such as a rotation still finds
        // it in onCreate.
        if (isFinishing) Constants.pdfFileUri = null
    }
}
