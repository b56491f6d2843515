// Stand-in for iText 7 (com.itextpdf), whose AGPL licence this project does not take: the members the app
// calls, handing the PDF writing and layout on to OpenPDF (com.github.librepdf:openpdf).
package com.itextpdf.kernel.pdf

class PdfWriter(val filename: String)

class PdfDocument(val writer: PdfWriter)
