// Stand-in for iText 7 (com.itextpdf), whose AGPL licence this project does not take: the members the app
// calls, handing the PDF writing and layout on to OpenPDF (com.github.librepdf:openpdf).
package com.itextpdf.layout.property

import com.lowagie.text.Element

enum class TextAlignment(val element: Int) {
    CENTER(Element.ALIGN_CENTER)
}
