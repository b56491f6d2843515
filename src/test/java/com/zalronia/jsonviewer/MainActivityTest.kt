/*
 * Checks the main screen's two entries by the intents they start. The code-editor entry must open
 * the system document picker for JSON, and the PDF-files entry must start
 * ConvertedPdfFileActivity.
 */
package com.zalronia.jsonviewer

import android.content.Intent
import android.widget.LinearLayout
import com.zalronia.jsonviewer.activities.ConvertedPdfFileActivity
import com.zalronia.jsonviewer.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsWithItsEntriesLeadingToThePickerAndThePdfList() {
        // setup() takes the activity through create, start and resume, so its click listeners are
        // in place before the clicks.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        activity.findViewById<LinearLayout>(R.id.layoutCodeEditor).performClick()
        val picker = shadowOf(activity).nextStartedActivity
        // The picker is asked for documents of MIME type application/json.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        assertEquals("application/json", picker.type)

        activity.findViewById<LinearLayout>(R.id.layoutPdfFiles).performClick()
        assertEquals(
            ConvertedPdfFileActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component?.className
        )
    }
}
