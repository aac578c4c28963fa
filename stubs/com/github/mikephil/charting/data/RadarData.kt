/* Replacement for MPAndroidChart's radar data (not served here): the values the chart draws. */
package com.github.mikephil.charting.data

class RadarEntry(value: Number) {
    val value = value.toFloat()
}

class RadarDataSet(val entries: List<RadarEntry>, val label: String) {
    var color = 0xFF000000.toInt()
    var fillColor = 0xFF000000.toInt()
    var lineWidth = 2.5f
    var valueTextColor = 0xFF000000.toInt()
    internal var drawFilled = false

    fun setDrawFilled(filled: Boolean) { drawFilled = filled }
}

class RadarData {
    val dataSets = mutableListOf<RadarDataSet>()
    /**
     * Nothing reads this while drawing, so values are never drawn here, unlike MPAndroidChart.
     */
    internal var drawValues = true

    fun addDataSet(dataSet: RadarDataSet) { dataSets += dataSet }

    fun setDrawValues(enabled: Boolean) { drawValues = enabled }
}
