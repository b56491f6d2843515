/*
 * Turns a byte count into text using the largest 1024-based unit it reaches, printing at most one
 * decimal.
 */
package com.zalronia.jsonviewer.utils

import java.text.DecimalFormat

object FileSizeFormatter {
    fun size(value: Long): String {
        val kb: Long = 1024
        val mb = kb * 1024
        val gb = mb * 1024
        val tb = gb * 1024
        val sizeMap = longArrayOf(tb, gb, mb, kb, 1)
        val units = arrayOf("TB", "GB", "MB", "KB", "B")
        if (value > 0) {
            for (i in sizeMap.indices) {
                // Units run largest first, so the first match wins: 1536 matches KB and prints as
                // 1.5 KB.
                if (value >= sizeMap[i]) {
                    return format(value, sizeMap[i], units[i])
                }
            }
        } else {
            // Zero and negative counts both give 0 KB.
            return "0 KB"
        }
        throw NullPointerException()
    }

    private fun format(value: Long, divider: Long, unit: String): String {
        var result = value.toDouble()
        result = if (divider > 1) result / divider else result
        return DecimalFormat("#,##0.#").format(result) + " " + unit
    }
}
