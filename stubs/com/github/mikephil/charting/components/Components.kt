/*
 * Replacement for MPAndroidChart's radar chart (not served here): the settings the app makes on a
 * chart's axes, legend and description, read back by RadarChart when it draws.
 */
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

open class ComponentBase {
    var isEnabled = true
    var textColor = 0xFF000000.toInt()
    /** In dp, as MPAndroidChart takes it. */
    var textSize = 10f
}

open class AxisBase : ComponentBase() {
    var gridColor = 0xFFC0C0C0.toInt()
    var axisMinimum = 0f
    var axisMaximum = 100f
    var valueFormatter: IndexAxisValueFormatter? = null
    internal var drawLabels = true
    internal var drawAxisLine = true
    internal var drawGridLines = true
    internal var labelCount = 6

    fun setDrawLabels(enabled: Boolean) { drawLabels = enabled }

    fun setDrawAxisLine(enabled: Boolean) { drawAxisLine = enabled }

    fun setDrawGridLines(enabled: Boolean) { drawGridLines = enabled }

    fun setLabelCount(count: Int, force: Boolean) { labelCount = count }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    var position = XAxisPosition.TOP
}

class YAxis : AxisBase()

class Legend : ComponentBase()

class Description : ComponentBase()
