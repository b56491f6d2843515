/*
 * Tests the list of converted PDFs, its row actions and the PDF viewer. Fake files are written
 * into Documents/JSON Viewer under the app's external files folder. The list activity is then
 * started and the looper idled so its rows appear, and rows are found among the RecyclerView's
 * children. The chosen PDF reaches the viewer through the shared Constants.pdfFileUri, so the
 * tests read and set that field directly. Printing is checked on PDFDocumentAdapter itself.
 */
package com.zalronia.jsonviewer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.CancellationSignal
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalronia.jsonviewer.activities.ConvertedPdfFileActivity
import com.zalronia.jsonviewer.activities.PdfViewerActivity
import com.zalronia.jsonviewer.adapter.PDFDocumentAdapter
import com.zalronia.jsonviewer.utils.Constants
import com.zalronia.jsonviewer.utils.DateTimeFormatter
import com.zalronia.jsonviewer.utils.FileSizeFormatter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PdfFilesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so the path is worked out from the current application
     * on each use.
     */
    private val folder get() = File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "JSON Viewer")

    @Before
    fun setUp() = forgetFileProviderRoots()

    /**
     * Writes size bytes in a repeating pattern, not a real PDF, because the tests compare only
     * bytes, sizes and names. The folder is made first, so the first file written in a test
     * creates it.
     */
    private fun pdf(name: String, size: Int = 2048) =
        File(folder.apply { mkdirs() }, name).apply { writeBytes(ByteArray(size) { (it % 251).toByte() }) }

    private fun startList(): ConvertedPdfFileActivity {
        val list = Robolectric.buildActivity(ConvertedPdfFileActivity::class.java).setup().get()
        // Lets the list's loading finish before any rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return list
    }

    /**
     * Only laid-out rows are children; the few files in these tests all fit on screen.
     */
    private fun ConvertedPdfFileActivity.rows() = findViewById<RecyclerView>(R.id.recyclerViewPDFFile).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listsTheConvertedPdfsOrSaysThereAreNone() {
        val empty = startList()
        // With no folder yet, the list shows its empty-state text.
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.tvNoRecentCSVFile).visibility)

        val report = pdf("report.pdf", 1536)
        pdf("people.pdf")
        // The .txt file must not be listed, so only two rows come back.
        pdf("notes.txt")
        val rows = startList().rows()

        // Names lose their .pdf extension. The list is sorted here because the test does not check
        // the display order.
        assertEquals(listOf("people", "report"), rows.map { it.text(R.id.tvFileName) }.sorted())
        val row = rows.single { it.text(R.id.tvFileName) == "report" }
        // Size and date are compared against the app's own formatters, so this checks which values
        // are shown, not how they are formatted.
        assertEquals(FileSizeFormatter.size(1536), row.text(R.id.tvFileSize))
        assertEquals(DateTimeFormatter.getDate(report.lastModified()), row.text(R.id.tvFileDate))
    }

    @Test
    fun deletingTheLastPdfRemovesItsFileAndRow() {
        val report = pdf("report.pdf")
        val list = startList()

        // single() also checks that the one file gives exactly one row.
        list.rows().single().findViewById<View>(R.id.layoutDeleteFile).performClick()
        // The deletion may post its update, so idling lets the adapter and the empty-state view
        // catch up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertFalse(report.exists())
        assertEquals(0, list.findViewById<RecyclerView>(R.id.recyclerViewPDFFile).adapter!!.itemCount)
        // Removing the last row brings the empty-state text back.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tvNoRecentCSVFile).visibility)
    }

    @Test
    fun sharesAPdfThroughTheFileProvider() {
        val report = pdf("report.pdf")
        val list = startList()

        list.rows().single().findViewById<View>(R.id.layoutShareFile).performClick()

        val uri = sharedThroughChooser(list)
        assertEquals("content://com.zalronia.jsonviewer.provider", "${uri.scheme}://${uri.authority}")
        // Reading through the content resolver shows that the provider serves the same bytes as
        // the file.
        assertArrayEquals(report.readBytes(), app.contentResolver.openInputStream(uri)!!.readBytes())
    }

    @Test
    fun thePickerAndARowOpenThePdfViewer() {
        val report = pdf("report.pdf")
        val list = startList()

        list.findViewById<View>(R.id.btnPickPDFFile).performClick()
        // The pick button asks for a result, which receiveResult below answers with a file URI.
        val picker = shadowOf(list).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        assertEquals("application/pdf", picker.type)
        val picked = Uri.fromFile(pdf("picked.pdf"))
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(PdfViewerActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
        // The picked URI reaches the viewer through the static Constants.pdfFileUri, not through
        // the intent's data.
        assertEquals(picked, Constants.pdfFileUri)

        list.rows().single { it.text(R.id.tvFileName) == "report" }.performClick()
        assertEquals(PdfViewerActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
        // Tapping a row does the same with that row's file.
        assertEquals(Uri.fromFile(report), Constants.pdfFileUri)
    }

    @Test
    fun viewsAndPrintsAPdf() {
        val report = pdf("report.pdf")
        // Must be set before the viewer is built, because the viewer reads it during setup.
        Constants.pdfFileUri = Uri.fromFile(report)
        // recreate() rebuilds the activity as a screen rotation would, and the title must survive
        // it.
        val viewer = Robolectric.buildActivity(PdfViewerActivity::class.java).setup().recreate().get()

        assertEquals("report, also once the screen is turned", "report", viewer.findViewById<TextView>(R.id.tvPdfFileTitle).text)
        // The viewer keeps a copy of the PDF as temp.pdf in filesDir, which must equal the source
        // byte for byte.
        val temp = File(app.filesDir, "temp.pdf")
        assertArrayEquals(report.readBytes(), temp.readBytes())
        viewer.findViewById<View>(R.id.fabPrinter).performClick()

        // Robolectric has no print spooler: the adapter is driven as the print system drives it.
        val adapter = PDFDocumentAdapter(temp, "report")
        var info: PrintDocumentInfo? = null
        var cancelled = false
        val layout = object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(documentInfo: PrintDocumentInfo, changed: Boolean) { info = documentInfo }
            override fun onLayoutCancelled() { cancelled = true }
        }
        // Layout with no previous attributes and no extras must still finish, naming the document
        // after the title given to the adapter.
        adapter.onLayout(null, PrintAttributes.Builder().build(), CancellationSignal(), layout, null)
        assertEquals("report", info?.name)

        val out = File(app.cacheDir, "printed.pdf")
        // Stands in for the descriptor the print system would pass, pointing at a file the test
        // can read back.
        val destination = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_WRITE_ONLY)
        var written: Array<out PageRange>? = null
        adapter.onWrite(arrayOf(PageRange.ALL_PAGES), destination, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
            override fun onWriteFinished(pages: Array<out PageRange>) { written = pages }
        })
        // The adapter must report all pages and copy the file's bytes to the destination
        // unchanged.
        assertArrayEquals(arrayOf(PageRange.ALL_PAGES), written)
        assertArrayEquals(report.readBytes(), out.readBytes())

        // A signal cancelled before the call must end the layout through onLayoutCancelled, even
        // with null attributes.
        adapter.onLayout(null, null, CancellationSignal().apply { cancel() }, layout, null)
        assertTrue(cancelled)
    }
}
