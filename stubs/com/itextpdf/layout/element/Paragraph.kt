// Stand-in for iText 7 (com.itextpdf), whose AGPL licence this project does not take: the members the app
// calls, handing the PDF writing and layout on to OpenPDF (com.github.librepdf:openpdf).
package com.itextpdf.layout.element

import com.itextpdf.kernel.font.PdfFont
import com.itextpdf.layout.property.TextAlignment
import com.lowagie.text.FontFactory
import com.lowagie.text.pdf.BaseFont

class Paragraph(private val text: String) {
    private var font: PdfFont? = null
    private var fontSize = 12f
    private var alignment: TextAlignment? = null
    private var marginTop = 0f
    private var marginBottom = 0f
    private var paddingLeft = 0f
    private var paddingRight = 0f

    fun setFont(font: PdfFont) = apply { this.font = font }

    fun setFontSize(fontSize: Float) = apply { this.fontSize = fontSize }

    fun setTextAlignment(alignment: TextAlignment) = apply { this.alignment = alignment }

    fun setMarginTop(margin: Float) = apply { marginTop = margin }

    fun setMarginBottom(margin: Float) = apply { marginBottom = margin }

    fun setPaddingLeft(padding: Float) = apply { paddingLeft = padding }

    fun setPaddingRight(padding: Float) = apply { paddingRight = padding }

    internal fun toOpenPdf() =
        com.lowagie.text.Paragraph(text, FontFactory.getFont(font?.fontName ?: BaseFont.HELVETICA, fontSize)).also {
            alignment?.let { alignment -> it.alignment = alignment.element }
            it.spacingBefore = marginTop
            it.spacingAfter = marginBottom
            // Padding becomes OpenPDF indentation and the margins become spacing before and after,
            // so the space around the text can differ from iText, which lays these out itself.
            it.indentationLeft = paddingLeft
            it.indentationRight = paddingRight
        }
}
