/*
 * Shows a JSON document, opened by the content URI passed in the launching intent, as a tree in a
 * JsonRecyclerView, and offers export to PDF, copy to clipboard and share. onCreate opens the
 * input stream at once, then a main-thread coroutine reads the text on the IO dispatcher and binds
 * it to the tree. jsonString stays empty until that read succeeds, and both the copy and PDF
 * actions check it first. PDF export runs in GlobalScope off the UI thread and relies on
 * showProgressDialog having created loadingDialog before the job starts. onDestroy clears the text
 * and dismisses the dialog if one was ever built.
 */
package com.zalronia.jsonviewer.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.itextpdf.kernel.font.PdfFontFactory
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.property.TextAlignment
import com.zalronia.jsonviewer.R
import com.zalronia.jsonviewer.utils.AdaptiveBanner
import com.zalronia.jsonviewer.utils.Constants
import com.zalronia.jsonviewer.utils.VersionChecker
import com.zalronia.jsonviewer.utils.toast
import com.yuyh.jsonviewer.library.JsonRecyclerView

import java.io.File
import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import org.json.JSONException

class CodeViewerActivity : AppCompatActivity() {

    /**
     * Holds the full document text. An empty value means nothing was read, or the activity was
     * destroyed, and the copy and PDF listeners treat that as not loaded.
     */
    private var jsonString = ""
    private var documentUri: Uri? = null
    /**
     * Assigned only in showProgressDialog, so generatePDFFromJson calls that before launching its
     * job, and onDestroy checks isInitialized before dismissing.
     */
    private lateinit var loadingDialog: AlertDialog
    private lateinit var layoutError: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_viewer)

        // Get references to views
        val tvToolBarTitle = findViewById<TextView>(R.id.tvToolBarTitle)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        layoutError = findViewById(R.id.layoutError)
        val tvErrorMsg = findViewById<TextView>(R.id.tvErrorMsg)
        // Set toolbar title to the file name
        tvToolBarTitle.text = Constants.strFileName

        // Retrieve document URI from intent
        documentUri = Uri.parse(intent?.getStringExtra("documentUri"))

        val layoutConvertToPdf = findViewById<LinearLayout>(R.id.layoutConvertToPdf)
        val layoutCopyJsonData = findViewById<LinearLayout>(R.id.layoutCopyJsonData)
        val layoutShareContent = findViewById<LinearLayout>(R.id.layoutShareContent)
        val rvJson = findViewById<JsonRecyclerView>(R.id.rv_json)

        // This try covers only opening the stream and launching the coroutine. Failures inside the
        // coroutine happen after this block returns and are handled by the coroutine's own catch.
        try {

            // Either !! turns a missing URI or a null stream into a NullPointerException, which
            // the generic Exception branch below reports.
            val inputCodeStream = contentResolver?.openInputStream(documentUri!!)!!

            // getCodeString switches to IO for the read and resumes here on Main, so bindJson and
            // the view changes run on the UI thread. The progress bar is hidden whether the read
            // and bind succeed or fail.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    jsonString = getCodeString(inputCodeStream)
                    rvJson.bindJson(jsonString)
                } catch (e: Exception) {
                    layoutError.visibility = View.VISIBLE
                    tvErrorMsg.text = e.message
                }
                progressBar.visibility = View.GONE
            }
        } catch (e: IOException) {
            // Handle I/O exception
            progressBar.visibility = View.GONE
            layoutError.visibility = View.VISIBLE
            tvErrorMsg.text = e.message
        } catch (e: JSONException) {
            // Handle JSON parsing exception
            progressBar.visibility = View.GONE
            layoutError.visibility = View.VISIBLE
            tvErrorMsg.text = e.message
        } catch (e: Exception) {
            // Handle any other exceptions
            progressBar.visibility = View.GONE
            layoutError.visibility = View.VISIBLE
            tvErrorMsg.text = e.message
        }

        // Set OnClickListener for the  convert to pdf option
        layoutConvertToPdf.setOnClickListener {
            // Handle the convert to pdf option
            if (jsonString.isNotEmpty()) {
                generatePDFFromJson(jsonString)
            } else {
                toast(
                    this@CodeViewerActivity,
                    getString(R.string.str_json_file_not_loaded)
                )
            }
        }

        // Set OnClickListener for the copy option
        layoutCopyJsonData.setOnClickListener {

            // Handle the copy to copy json to clipboard
            if (jsonString.isNotEmpty()) {
                copyJsonStringToClipBoard(jsonString)
            } else {
                toast(this@CodeViewerActivity, getString(R.string.str_json_file_not_loaded))
            }
        }

        // Set OnClickListener for the share option
        layoutShareContent.setOnClickListener {
            // Handle the share
            if (documentUri != null) {
                // Create a sharing intent
                val sharingIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "application/json"
                    // Assigning flags replaces any existing flags instead of adding to them.
                    flags =
                        Intent.FLAG_GRANT_READ_URI_PERMISSION // Grant temporary read permission to the content URI
                    putExtra(Intent.EXTRA_STREAM, documentUri)
                }

                startActivity(
                    Intent.createChooser(
                        sharingIntent,
                        getString(R.string.str_share_via)
                    )
                )
            } else {
                toast(this@CodeViewerActivity, getString(R.string.str_json_file_not_loaded))
            }
        }

        val layoutAdContainer = findViewById<FrameLayout>(R.id.layoutAdContainer)

        AdaptiveBanner.show(this, layoutAdContainer)
    }

    /**
     * Puts the text on the clipboard as a plain clip labeled "Copied Text". Any exception from the
     * clipboard service is reported as the content being too big, whatever the actual cause.
     */
    private fun copyJsonStringToClipBoard(jsonString: String) {
        try {
            val clipboard =
                this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Copied Text", jsonString)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "Json data is copied to clipboard", Toast.LENGTH_SHORT)
                .show()
        } catch (e: Exception) {
            Toast.makeText(
                this,
                "Content is too big, clipboard is unable to copy it",
                Toast.LENGTH_SHORT
            )
                .show()
        }

    }


    /**
     * coroutineScope does not return until its async child finishes, so the read is already
     * complete and await only hands back the text. use closes the reader and the stream even if
     * readText throws. The whole document is held in memory as one String.
     */
    private suspend fun getCodeString(inputStream: InputStream): String {
        val deferred = coroutineScope {
            async(Dispatchers.IO) {
                inputStream.bufferedReader().use { reader ->
                    reader.readText()
                }
            }
        }
        return deferred.await()
    }


    /**
     * Builds a PDF with a centered bold title followed by the raw JSON text as a single padded
     * paragraph.
     */
    private fun generatePDFFromJson(jsonString: String) {
        showProgressDialog(getString(R.string.str_converting_json_to_pdf))
        GlobalScope.launch {
            try {
                // On Android Q and above the folder sits in the app-specific external Documents
                // directory; on older versions it sits in the public Documents directory. In both
                // cases it is a subfolder named after the app.
                val directory: File = if (VersionChecker.isAndroidQOrAbove()) {
                    File(
                        getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString(),
                        getString(R.string.app_name)
                    )
                } else {
                    File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                        getString(R.string.app_name)
                    )
                }
                // The result of mkdirs is not checked. If the folder cannot be created, the
                // failure shows up when PdfWriter opens the file and lands in the catch.
                if (!directory.exists())
                    directory.mkdirs()
                // The name comes from Constants.strFileName. For example, "config" gives
                // config.pdf in that folder, and a later export of the same name overwrites it.
                val file = File(directory, "${Constants.strFileName}.pdf")
                val pdfDocument = PdfDocument(PdfWriter(file.absolutePath))
                val document = Document(pdfDocument)

                val title = Paragraph("Created by: Json Viewer")
                    .setFont(PdfFontFactory.createFont("Helvetica-Bold"))
                    .setFontSize(22f)
                    .setTextAlignment(TextAlignment.CENTER)
                    .setMarginTop(10f)
                    .setMarginBottom(22f)

                document.add(title)
                document.add(Paragraph(jsonString).setPaddingLeft(10F).setPaddingRight(10F))

                // Closing the document is what writes the finished PDF to the file.
                document.close()
                // The job runs on a background dispatcher, so the dialog and toast are handled
                // through runOnUiThread.
                runOnUiThread {
                    loadingDialog.dismiss()
                    Toast.makeText(
                        this@CodeViewerActivity,
                        "Json data is successfully converted into pdf",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(this@CodeViewerActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                    loadingDialog.dismiss()
                }
            }
        }
    }

    /**
     * Inflates layout_dialog with the message as its title and shows it as a non-cancelable
     * dialog. The dialog is stored in loadingDialog, replacing any earlier reference.
     */
    private fun showProgressDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogView: View = inflater.inflate(R.layout.layout_dialog, null)

        val tvDialogTitle = dialogView.findViewById<TextView>(R.id.tvDialogTitle)
        tvDialogTitle.text = message

        loadingDialog = builder.create()
        loadingDialog.setView(dialogView)
        loadingDialog.setCancelable(false)
        loadingDialog.show()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clearing the text makes the copy and PDF guards see the file as not loaded; the dialog
        // is dismissed only if it was ever created.
        jsonString = ""
        if (::loadingDialog.isInitialized) loadingDialog.dismiss()
    }
}
