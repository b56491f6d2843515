/*
 * Robolectric tests that drive the JSON viewer along the app's own path. A file is written under
 * the app's external files folder and exposed through the FileProvider. Its URI is fed to the main
 * screen's picker result, and the viewer is built from the intent MainActivity then sends. Once
 * the viewer has read the file, the tests check the title and rows, the parser error view, the
 * clipboard copy, sharing through a chooser, and PDF export, including a failed write and an empty
 * file. The viewer's background work is waited for by polling the main looper.
 */
package com.zalronia.jsonviewer

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import com.zalronia.jsonviewer.activities.CodeViewerActivity
import com.zalronia.jsonviewer.activities.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CodeViewerActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val json = """{"name": "Ada", "langs": ["Kotlin", "JSON"]}"""
    /**
     * Set by each call to open; the share test compares the shared stream with it, so it is only
     * valid after open.
     */
    private lateinit var uri: Uri

    /**
     * Runs before each test; without it, a URI could resolve against the folders of an earlier
     * test.
     */
    @Before
    fun setUp() = forgetFileProviderRoots()

    /** Opens [text] as the file [name] the way a user does: the code-editor entry, the picker, the viewer. */
    private fun open(name: String, text: String): CodeViewerActivity {
        // The file goes under getExternalFilesDir(null) so the provider can serve it;
        // getUriForFile throws IllegalArgumentException for a file under no configured root.
        val file = File(app.getExternalFilesDir(null), name).apply { writeText(text) }
        uri = FileProvider.getUriForFile(app, "com.zalronia.jsonviewer.provider", file)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.layoutCodeEditor).performClick()
        // The code-editor entry starts a picker for a result. receiveResult answers it with the
        // file's URI as if the user had chosen it, and that is what makes MainActivity start the
        // viewer.
        val picker = shadowOf(main).nextStartedActivityForResult.intent
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        val viewerIntent = shadowOf(main).nextStartedActivity
        // Robolectric records started activities without running them, so the viewer is built here
        // from the very intent MainActivity sent.
        val viewer = Robolectric.buildActivity(CodeViewerActivity::class.java, viewerIntent).setup().get()
        // Moves the looper clock on by a second so the viewer's delayed posts run before the
        // polling below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val progressBar = viewer.findViewById<View>(R.id.progressBar)
        // The file is read off the main thread; waiting for the spinner to go keeps the assertions
        // from seeing a half-loaded screen.
        idleUntil { progressBar.visibility == View.GONE }
        assertEquals("the spinner goes once the file is read", View.GONE, progressBar.visibility)
        return viewer
    }

    /** Runs the main looper until [done], while the app's background work goes on. */
    private fun idleUntil(done: () -> Boolean) {
        // Gives up after 20 seconds without failing. Each caller asserts its condition afterwards,
        // so a timeout shows up as that assertion's message.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // The sleep lets background threads make progress; idle then runs what they posted to
            // the main thread, such as toasts and view updates.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun CodeViewerActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * The expected export path: Documents/JSON Viewer/<name>.pdf under the app's external files
     * folder, for example people.pdf for people.json.
     */
    private fun pdfOf(name: String) =
        File(File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "JSON Viewer"), "$name.pdf")

    @Test
    fun opensAJsonFileAsTitleAndIndentedRows() {
        val viewer = open("people.json", json)

        // The title is the file name without its .json extension.
        assertEquals("people", viewer.findViewById<TextView>(R.id.tvToolBarTitle).text)
        val rv = viewer.findViewById<View>(R.id.rv_json) as androidx.recyclerview.widget.RecyclerView
        // Only rows the RecyclerView has laid out are children, and this short sample fits. trim
        // drops the indentation so that rows compare by content.
        val rows = (0 until rv.childCount).map { (rv.getChildAt(it) as TextView).text.trim() }
        assertTrue(rows.toString(), rows.contains("\"name\": \"Ada\","))
        assertTrue(rows.toString(), rows.contains("\"Kotlin\","))
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.layoutError).visibility)
    }

    @Test
    fun badJsonShowsTheParsersMessage() {
        val bad = """{"name": }"""
        val viewer = open("bad.json", bad)

        assertEquals(View.VISIBLE, viewer.findViewById<View>(R.id.layoutError).visibility)
        // The expected text comes from org.json parsing the same input, so the test follows the
        // parser's wording instead of hard-coding it.
        val message = runCatching { JSONObject(bad) }.exceptionOrNull()!!.message
        assertEquals(message, viewer.findViewById<TextView>(R.id.tvErrorMsg).text.toString())
    }

    @Test
    fun copiesTheJsonToTheClipboard() {
        open("people.json", json).click(R.id.layoutCopyJsonData)

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(json, clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun sharesTheDocumentThroughAChooser() {
        val viewer = open("people.json", json)
        viewer.click(R.id.layoutShareContent)

        // The chooser must carry the very URI the file was opened with.
        assertEquals(uri, sharedThroughChooser(viewer))
    }

    @Test
    fun convertsTheJsonToAPdf() {
        open("people.json", json).click(R.id.layoutConvertToPdf)

        val done = "Json data is successfully converted into pdf"
        // The export runs in the background, and success shows only as this toast.
        idleUntil { ShadowToast.getTextOfLatestToast() == done }
        assertEquals(done, ShadowToast.getTextOfLatestToast())
        // The progress dialog must be closed once the export ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Reads page 1 back with OpenPDF to check that the "Created by" line and the JSON content
        // were both written.
        val text = PdfTextExtractor(PdfReader(pdfOf("people").path)).getTextFromPage(1)
        assertTrue(text, text.contains("Created by: Json Viewer") && text.contains("\"Ada\""))
    }

    @Test
    fun aPdfThatCannotBeWrittenIsReportedAndTheDialogCloses() {
        val viewer = open("people.json", json)
        // Creates Documents, then writes a plain file at the JSON Viewer folder's path, so the
        // folder cannot be made and writing the PDF fails.
        pdfOf("people").parentFile!!.apply { parentFile!!.mkdirs() }.writeText("a file where the folder goes")
        viewer.click(R.id.layoutConvertToPdf)

        // Any toast starting with "Error: " counts; the exception's own text is not checked.
        val reported = { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("Error: ") }
        idleUntil(reported)
        assertTrue(ShadowToast.getTextOfLatestToast(), reported())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun withNothingLoadedCopyAndConvertSayNotLoaded() {
        // An empty file leaves nothing loaded, the case in which copy and convert must refuse.
        val viewer = open("empty.json", "")
        val notLoaded = app.getString(R.string.str_json_file_not_loaded)

        viewer.click(R.id.layoutCopyJsonData)
        assertEquals(notLoaded, ShadowToast.getTextOfLatestToast())
        viewer.click(R.id.layoutConvertToPdf)
        // Exactly two toasts since the test began, one for each click.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(notLoaded, ShadowToast.getTextOfLatestToast())

        // Neither refused action may leave a side effect: there is no clip and no PDF.
        assertNull((app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip)
        assertFalse(pdfOf("empty").exists())
    }
}

/** FileProvider keeps the roots it first resolved in a static map, while each test has new folders. */
fun forgetFileProviderRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/** The stream that [activity] last sent through a chooser over ACTION_SEND. */
fun sharedThroughChooser(activity: Activity): Uri {
    // nextStartedActivity removes the intent it returns, so a second call sees the next start
    // instead.
    val chooser = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and that intent's stream is
    // the shared file.
    val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    assertEquals(Intent.ACTION_SEND, send.action)
    return send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
}
