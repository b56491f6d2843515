/*
 * Lists the PDF files found in this app's Documents subfolder and lets the user open, share or
 * delete them, or pick another PDF from storage. onCreate binds the views, shows a banner ad and
 * fills pdfFileList once through getAllPDFFileList, which builds the adapter with this activity as
 * its PDFClickListener. Every route to viewing a PDF (list tap, document picker or file chooser)
 * ends in goToPDFViewerActivity, which hands the URI over through Constants.pdfFileUri.
 * hideAndVisibleView must run after each change to pdfFileList so the list and the empty-state
 * text stay in step.
 */
package com.zalronia.jsonviewer.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsez.android.lib.filechooser.ChooserDialog
import com.zalronia.jsonviewer.R
import com.zalronia.jsonviewer.adapter.PDFFileAdapter
import com.zalronia.jsonviewer.model.PdfFileModel
import com.zalronia.jsonviewer.utils.AdaptiveBanner
import com.zalronia.jsonviewer.utils.Constants
import com.zalronia.jsonviewer.utils.VersionChecker
import java.io.File

class ConvertedPdfFileActivity : AppCompatActivity(), PDFFileAdapter.PDFClickListener {
    private lateinit var recyclerViewPDFFile: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvNoRecentCSVFile: TextView
    /**
     * Entries are appended in getAllPDFFileList and removed in onItemDelete, which then notifies
     * the adapter.
     */
    private val pdfFileList = ArrayList<PdfFileModel>()
    private lateinit var adapter: PDFFileAdapter

    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the Activity Result API requires; a cancelled pick or a result without a URI does nothing.
     */
    private val launchPdfActivityResult =
        this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result != null) {
                val uri = result.data?.data
                uri?.let {
                    // Persist access permissions
                    val takeFlags: Int = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    // Keeps read access to the picked document across process restarts; only the
                    // read flag is taken, matching the flag set on the picker intent.
                    contentResolver.takePersistableUriPermission(uri, takeFlags)
                    goToPDFViewerActivity(uri)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_converted_pdf_file)
        changeStatusBarColor()
        recyclerViewPDFFile = findViewById(R.id.recyclerViewPDFFile)
        tvNoRecentCSVFile = findViewById(R.id.tvNoRecentCSVFile)
        progressBar = findViewById(R.id.progressBar)
        val btnPickPDFFile = findViewById<Button>(R.id.btnPickPDFFile)
        val adContainer = findViewById<FrameLayout>(R.id.layoutAdContainer)
        recyclerViewPDFFile.setHasFixedSize(true)
        recyclerViewPDFFile.layoutManager = LinearLayoutManager(this)
        AdaptiveBanner.show(this, adContainer) // Banner Ads
        getAllPDFFileList()

        btnPickPDFFile.setOnClickListener {
            // From Android Q on, the system document picker filtered to application/pdf is used;
            // older versions browse the file system with ChooserDialog and build a file URI from
            // the chosen path.
            if (VersionChecker.isAndroidQOrAbove()) {
                val intentOpenPDFFile = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intentOpenPDFFile.type = "application/pdf"
                intentOpenPDFFile.addCategory(Intent.CATEGORY_OPENABLE)
                intentOpenPDFFile.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                launchPdfActivityResult.launch(intentOpenPDFFile)
            } else {
                ChooserDialog(this)
                    .withStartFile(Environment.getExternalStorageDirectory().absolutePath)
                    .withStartFile(Environment.getExternalStorageState() + "/")
                    .withFilter(false, true, "pdf")
                    .titleFollowsDir(true)
                    .displayPath(true)
                    .customizePathView { path: TextView ->
                        path.gravity = Gravity.END
                    }
                    .withChosenListener { path, pathFile ->
                        val uri = Uri.fromFile(File(path))
                        goToPDFViewerActivity(uri)
                    }
                    .build().show()
            }
        }
    }

    private fun changeStatusBarColor() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.purple_500)
    }

    /**
     * Picks the folder by Android version: on Q and above it is the app-specific Documents
     * directory plus an app-name subfolder, and below Q the public Documents directory plus the
     * same subfolder. Any exception is only printed, which leaves the progress bar visible and no
     * adapter set.
     */
    private fun getAllPDFFileList() {
        try {
            progressBar.visibility = View.VISIBLE
            val pdfFileFolder: File
            if (VersionChecker.isAndroidQOrAbove()) {
                val strPDFPath =
                    getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString()
                pdfFileFolder = File(strPDFPath, getString(R.string.app_name))
            } else {
                val exPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString()
                val strPDFPath = "$exPath/${getString(R.string.app_name)}"
                pdfFileFolder = File(strPDFPath)
            }

            // listFiles returns null when the folder does not exist, which leaves the list empty
            // and shows the empty-state text.
            val files = pdfFileFolder.listFiles()
            if (files!=null){
                for (pdfFile in files) {
                    // The extension match is exact and case-sensitive, so report.pdf is listed but
                    // report.PDF is not; subfolders are not searched.
                    if (pdfFile.extension == "pdf") {
                        val pdfFileModel =  PdfFileModel(pdfFile)
                        pdfFileList.add(pdfFileModel)
                    }
                }
            }
            hideAndVisibleView()
            adapter = PDFFileAdapter(pdfFileList, this)
            recyclerViewPDFFile.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the RecyclerView when pdfFileList has entries and the empty-state text otherwise, and
     * hides the progress bar in both cases.
     */
    private fun hideAndVisibleView() {
        if (pdfFileList.isNotEmpty()) {
            recyclerViewPDFFile.visibility = View.VISIBLE
            tvNoRecentCSVFile.visibility = View.GONE
        } else {
            recyclerViewPDFFile.visibility = View.GONE
            tvNoRecentCSVFile.visibility = View.VISIBLE
        }
        progressBar.visibility = View.GONE
    }

    /**
     * The isToDeleteFile flag selects the action: true deletes the file from disk and from the
     * list, and false shares it instead. A file that no longer exists is left alone and the list
     * is not updated.
     */
    override fun onItemDelete(file: File, isToDeleteFile: Boolean) {
        if (isToDeleteFile) {
            if (file.exists()) {
                file.delete()
                // Removal matches a newly built PdfFileModel against the list, so it only takes
                // effect if PdfFileModel compares equal for the same file.
                pdfFileList.remove(PdfFileModel(file))
                adapter.notifyDataSetChanged()
                hideAndVisibleView()
            }
        } else {
            sharePDFFile(file)
        }
    }

    override fun onItemClicked(file: File) {
        val pdfFileUri = Uri.fromFile(file)
        goToPDFViewerActivity(pdfFileUri)
    }

    private fun sharePDFFile(pdfFile: File) {
        // The authority packageName plus .provider must match a FileProvider declared for this
        // app, and the file must lie in one of its configured paths, or getUriForFile throws.
        val pdfFileUri: Uri = FileProvider.getUriForFile(
            this,
            packageName + ".provider",
            pdfFile
        )
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "application/pdf"
        sendIntent.putExtra(Intent.EXTRA_STREAM, pdfFileUri)
        // Lets the app chosen from the share sheet read the content URI without holding storage
        // permission.
        sendIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivity(Intent.createChooser(sendIntent, "Share PDF File via..."))
    }

    private fun goToPDFViewerActivity(uri: Uri) {
        // The viewer's URI travels through this shared field rather than an intent extra, so it
        // must be set before the activity starts.
        Constants.pdfFileUri = uri
        val pdfViewerIntent = Intent(this, PdfViewerActivity::class.java)
        // CLEAR_TOP closes any activities above an existing PdfViewerActivity in the task instead
        // of stacking another one on top.
        pdfViewerIntent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(pdfViewerIntent)
    }
}
