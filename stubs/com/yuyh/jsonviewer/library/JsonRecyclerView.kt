// Stand-in for com.yuyh.jsonviewer.library (JsonRecyclerView), a JSON tree view that no registry here
// serves. It parses the text with org.json and lists the JSON indented, a row a line.
package com.yuyh.jsonviewer.library

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class JsonRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    init {
        layoutManager = LinearLayoutManager(context)
    }

    fun bindJson(json: String) {
        val lines = when (val value = JSONTokener(json).nextValue()) {
            is JSONObject -> value.toString(2)
            is JSONArray -> value.toString(2)
            else -> throw JSONException("Value $value is not a JSON object or array")
        }.lines()
        adapter = object : Adapter<ViewHolder>() {
            override fun getItemCount() = lines.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : ViewHolder(TextView(parent.context)) {}

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                (holder.itemView as TextView).text = lines[position]
            }
        }
    }
}
