/*
 * Home screen that, on start, asks Google's User Messaging Platform for ad consent and shows a
 * banner ad, then offers two entries: opening a JSON file and browsing converted PDFs. Opening
 * JSON uses the system document picker from Android Q on, and below Q a storage-permission check
 * followed by ChooserDialog. Both routes derive a display name into Constants.strFileName and
 * converge in getUriFromPath, which sends the URI string to CodeViewerActivity as the documentUri
 * extra. The PDF entry needs the same storage permissions only below Q before it starts
 * ConvertedPdfFileActivity.
 */
package com.zalronia.jsonviewer.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.obsez.android.lib.filechooser.ChooserDialog
import com.zalronia.jsonviewer.R
import com.zalronia.jsonviewer.utils.AdaptiveBanner
import com.zalronia.jsonviewer.utils.Constants
import com.zalronia.jsonviewer.utils.VersionChecker
import java.io.File

class MainActivity : AppCompatActivity() {

    /**
     * Filled in setConsentForm and read inside loadForm's callbacks, so setConsentForm must run
     * before any form load.
     */
    private lateinit var consentInformation: ConsentInformation
    /**
     * Assigned only when a form loads successfully, and read only inside that same callback.
     */
    private lateinit var consentForm: ConsentForm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The consent request is asynchronous, so onCreate goes on to bind views and show the
        // banner without waiting for it.
        setConsentForm()
        val layoutCodeEditor: LinearLayout = findViewById(R.id.layoutCodeEditor)
        val layoutPdfFiles: LinearLayout = findViewById(R.id.layoutPdfFiles)
        layoutCodeEditor.setOnClickListener {
            getFileFromDeviceStorage()
        }
        layoutPdfFiles.setOnClickListener {
            if (VersionChecker.isAndroidQOrAbove()) {
                pdfFileActivityWithAds()
            } else {
                val permissions = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                // Only onGranted is overridden, so the PDF list opens only after both permissions
                // are granted.
                Permissions.check(this, permissions, null, null, object : PermissionHandler() {
                    override fun onGranted() {
                        pdfFileActivityWithAds()
                    }
                })
            }
        }

        // Ad code
        val adContainer = findViewById<FrameLayout>(R.id.layoutAdContainer)
        AdaptiveBanner.show(this, adContainer) // Banner Ads
    }

    /**
     * On Q and above no storage permission is requested, because the document picker grants access
     * to the chosen file; below Q both storage permissions must be granted before the file chooser
     * appears.
     */
    private fun getFileFromDeviceStorage() {
        if (VersionChecker.isAndroidQOrAbove()) {
            val intentOpenJsonFile = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intentOpenJsonFile.type = "application/json"
            intentOpenJsonFile.addCategory(Intent.CATEGORY_OPENABLE)
            intentOpenJsonFile.flags = intentOpenJsonFile.flags or Intent.FLAG_GRANT_READ_URI_PERMISSION
            launchActivityForResult.launch(intentOpenJsonFile)
        } else {
            val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            Permissions.check(this, permissions, null, null, object : PermissionHandler() {
                override fun onGranted() {
                    showFilePicker()
                }
            })
        }
    }

    /**
     * Only delegates to goToConvertedPdfFileActivity.
     */
    fun pdfFileActivityWithAds() {
        goToConvertedPdfFileActivity()
    }

    private fun goToConvertedPdfFileActivity() {
        val intent = Intent(this, ConvertedPdfFileActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun showFilePicker() {
        ChooserDialog(this)
            .withStartFile(Environment.getExternalStorageDirectory().absolutePath)
            .withStartFile(Environment.getExternalStorageState() + "/")
            .withFilter(false, false, "json")
            .titleFollowsDir(true)
            .displayPath(true)
            .customizePathView { path: TextView ->
                path.gravity = Gravity.END
            }
            .withChosenListener { path, pathFile ->
                if (path.contains(".")) {
                    // Example: /sdcard/data/config.v2.json gives the file name config.v2.json and,
                    // after splitting at the first dot, config; a path with no dot anywhere falls
                    // back to JSON Viewer.
                    val strFileName = path.substring(path.lastIndexOf("/") + 1)
                    Constants.strFileName = strFileName.split(".")[0]
                } else {
                    Constants.strFileName = "JSON Viewer"
                }
                // Only this chooser route sets Constants.codeFilePath; the document-picker route
                // leaves it unchanged.
                Constants.codeFilePath = path
                getUriFromPath(path)
            }
            .build().show()
    }

    /**
     * On Q and above the path is already a content URI string from the picker and is only parsed;
     * below Q it is a file-system path, which is wrapped as a FileProvider content URI under the
     * packageName plus .provider authority.
     */
    private fun getUriFromPath(path: String) {
        val uri =
            if (VersionChecker.isAndroidQOrAbove()) Uri.parse(path) else FileProvider.getUriForFile(
                this,
                packageName + ".provider",
                File(path)
            )
        goToCodeViewerActivity(uri.toString())
    }

    private fun goToCodeViewerActivity(documentUri: String) {
        val codeViewerIntent = Intent(this, CodeViewerActivity::class.java)
        codeViewerIntent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        // CodeViewerActivity receives the URI as a string under the documentUri key, unlike the
        // PDF flow, which hands its URI over through Constants.
        codeViewerIntent.putExtra("documentUri", documentUri)
        startActivity(codeViewerIntent)
    }

    /**
     * Declared below the methods that use it, but as a property initializer it is registered when
     * the activity is constructed, before it starts, as the Activity Result API requires.
     */
    private val launchActivityForResult =
        this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result != null) {
                val uri = result.data?.data
                uri?.let {
                    val strFileName = Constants.getFileNameFromUri(it, this)!!
                    // Here the name is cut at the last dot, so config.v2.json gives config.v2,
                    // while the chooser route cuts at the first dot and gives config; a name
                    // without a dot becomes JSON Viewer.
                    if (strFileName.contains(".")) {
                        Constants.strFileName = strFileName.substring(
                            0,
                            strFileName.lastIndexOf(".")
                        )
                    } else {
                        Constants.strFileName = "JSON Viewer"
                    }
                    // The content URI string goes through getUriFromPath, where on Q and above it
                    // is only parsed back into a Uri.
                    getUriFromPath(uri.toString())
                }
            }
        }


    // Show consent form here
    private fun setConsentForm() {
        // Set tag for under age of consent. false means users are not under
// age.
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        // The success callback loads a form only when one is available. The error callback does
        // nothing, so on failure the app goes on without showing a consent form.
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                // The consent information state was updated.
                // You are now ready to check if a form is available.
                if (consentInformation.isConsentFormAvailable) {
                    loadForm()
                }
            },
            {
                // Errors are ignored.
            })
    }

    /**
     * Shows the loaded form only while the status is REQUIRED; on dismissal it loads again. The
     * cycle ends once the status is no longer REQUIRED, because the next load then skips show.
     */
    private fun loadForm() {
        // Loads a consent form.
        UserMessagingPlatform.loadConsentForm(
            this,
            {
                this.consentForm = it
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    consentForm.show(
                        this
                    ) {
                        // Handle dismissal by reloading form.
                        consentInformation.consentStatus
                        loadForm()
                    }
                }
            },
            {
                // Errors are ignored.
            }
        )
    }
}
