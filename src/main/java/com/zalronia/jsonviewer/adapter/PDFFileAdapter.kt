/*
 * Binds a list of PDF files into RecyclerView rows that show each name without its extension, the
 * formatted size and the modified date. Row actions go to the PDFClickListener. A tap on the row
 * opens the file, while the delete and share buttons both call onItemDelete and are told apart by
 * its boolean. The list is held by reference, so a caller that changes it must notify the adapter.
 */
package com.zalronia.jsonviewer.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalronia.jsonviewer.R
import com.zalronia.jsonviewer.model.PdfFileModel
import com.zalronia.jsonviewer.utils.DateTimeFormatter
import com.zalronia.jsonviewer.utils.FileSizeFormatter
import java.io.File

class PDFFileAdapter(
    val pdfFileList: ArrayList<PdfFileModel>,
    val listener: PDFClickListener
) :
    RecyclerView.Adapter<PDFFileAdapter.PDFViewHolder>() {

    interface PDFClickListener {
        fun onItemClicked(file: File)

        /**
         * isToDeleteFile is true from the delete button and false from the share button.
         */
        fun onItemDelete(file: File, isToDeleteFile: Boolean)
    }

    /**
     * As an inner class, the holder keeps a reference to the adapter, and its child views are
     * looked up once per holder rather than on every bind.
     */
    inner class PDFViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imgIcon: ImageView = itemView.findViewById(R.id.imgFileIcon)
        val tvFileName: TextView = itemView.findViewById(R.id.tvFileName)
        val tvFileSize: TextView = itemView.findViewById(R.id.tvFileSize)
        val tvFileDate: TextView = itemView.findViewById(R.id.tvFileDate)
        val layoutShareFile: LinearLayout = itemView.findViewById(R.id.layoutShareFile)
        val layoutDeleteFile: LinearLayout = itemView.findViewById(R.id.layoutDeleteFile)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PDFViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_pdf_file_row, parent, false)
        return PDFViewHolder(view)
    }

    override fun onBindViewHolder(holder: PDFViewHolder, position: Int) {
        // Listeners are set again on each bind, so a recycled holder acts on the file at its
        // current position.
        val pdfModel = pdfFileList[position]
        val pdfFile = pdfModel.file

        var fileName = pdfFile.name
        // Same stripping as the viewer title: "a.b.pdf" is shown as "a.b".
        if (fileName.contains(".")) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."))
        }
        holder.tvFileName.text = fileName
        // Size and date are read from the file system at bind time, so they reflect the file as it
        // is when the row is shown.
        holder.tvFileSize.text = FileSizeFormatter.size(pdfFile.length())
        holder.tvFileDate.text = DateTimeFormatter.getDate(pdfFile.lastModified())
        holder.imgIcon.setImageResource(R.drawable.ic_pdf)

        holder.itemView.setOnClickListener {
            listener.onItemClicked(pdfFile)
        }
        holder.layoutDeleteFile.setOnClickListener {
            listener.onItemDelete(pdfFile, true)
        }
        holder.layoutShareFile.setOnClickListener {
            listener.onItemDelete(pdfFile, false)
        }
    }

    override fun getItemCount(): Int = pdfFileList.size

}
