/* Replacement for MPAndroidChart's index formatter (not served here): spoke i is labelled values[i]. */
package com.github.mikephil.charting.formatter

class IndexAxisValueFormatter(private val values: Collection<String>) {
    fun getFormattedValue(value: Float): String = values.elementAtOrNull(value.toInt()) ?: ""
}
