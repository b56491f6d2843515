// Stand-in for iText 7 (com.itextpdf), whose AGPL licence this project does not take: the members the app
// calls, handing the PDF writing and layout on to OpenPDF (com.github.librepdf:openpdf).
package com.itextpdf.layout

import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.layout.element.Paragraph
import com.lowagie.text.pdf.PdfWriter
import java.io.FileOutputStream

class Document(pdfDocument: PdfDocument) {
    private val document = com.lowagie.text.Document()

    init {
        PdfWriter.getInstance(document, FileOutputStream(pdfDocument.writer.filename))
        document.open()
    }

    fun add(paragraph: Paragraph) = apply { document.add(paragraph.toOpenPdf()) }

    fun close() = document.close()
}
