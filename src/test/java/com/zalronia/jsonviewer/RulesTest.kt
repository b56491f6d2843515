/*
 * Checks two helpers on their own: FileSizeFormatter's choice of unit and rounding, and
 * Constants.getFileNameFromUri for content and file URIs.
 */
package com.zalronia.jsonviewer

import android.net.Uri
import android.provider.OpenableColumns
import com.zalronia.jsonviewer.utils.Constants
import com.zalronia.jsonviewer.utils.FileSizeFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun fileSizesTakeTheirLargestUnit() {
        // Zero is shown in KB, while 512 bytes stays in B.
        assertEquals("0 KB", FileSizeFormatter.size(0))
        assertEquals("512 B", FileSizeFormatter.size(512))
        // 1536 / 1024 = 1.5, so the size is shown with one decimal.
        assertEquals("1.5 KB", FileSizeFormatter.size(1536))
        // 2 × 1,048,576 bytes is exactly 2 MB and is shown without a decimal.
        assertEquals("2 MB", FileSizeFormatter.size(2L shl 20))
        assertEquals("3.3 GB", FileSizeFormatter.size((3.3 * (1L shl 30)).toLong()))
        // TB is the largest unit, so 2^50 bytes is shown as 1024 TB, with a grouping comma.
        assertEquals("1,024 TB", FileSizeFormatter.size(1L shl 50))
    }

    @Test
    fun fileNamesComeFromTheDisplayNameOrThePath() {
        val app = RuntimeEnvironment.getApplication()
        val document = Uri.parse("content://com.example.documents/document/42")
        // A content URI gets its name from the resolver's DISPLAY_NAME column, so a cursor with
        // just that column is served for it.
        shadowOf(app.contentResolver).setCursor(document, RoboCursor().apply {
            setColumnNames(listOf(OpenableColumns.DISPLAY_NAME))
            setResults(arrayOf(arrayOf<Any>("people.json")))
        })

        assertEquals("people.json", Constants.getFileNameFromUri(document, app))
        // A file URI, which has no cursor set, gives the last segment of its path.
        assertEquals("report.pdf", Constants.getFileNameFromUri(Uri.parse("file:///sdcard/Documents/report.pdf"), app))
    }
}
