/*
 * Replacement for MPAndroidChart's RadarChart (not served here): a View that draws the web (spokes
 * and rings between the y axis' minimum and maximum), the x axis' category labels at the spokes
 * and each data set as a filled, outlined polygon, from what the app sets on it.
 */
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.RadarData
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * This stub has no touch handling, so isRotationEnabled changes nothing, unlike MPAndroidChart,
 * where dragging rotates the web. The legend and description are kept but never drawn, though
 * MPAndroidChart draws both.
 */
class RadarChart(context: Context) : View(context) {
    val xAxis = XAxis()
    val yAxis = YAxis()
    val legend = Legend()
    val description = Description()
    var webLineWidth = 2.5f
    var webLineWidthInner = 1.5f
    var webAlpha = 150
    var webColor = 0xFF7A7A7A.toInt()
    var webColorInner = 0xFF7A7A7A.toInt()
    var isRotationEnabled = true
    var data: RadarData? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density get() = resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val dataSets = data?.dataSets.orEmpty()
        // With no data this stub draws nothing, unlike MPAndroidChart, which shows its no-data
        // text.
        val count = dataSets.maxOfOrNull { it.entries.size } ?: return
        if (count < 3) return
        val cx = width / 2f
        val cy = height / 2f
        val textPx = xAxis.textSize * density
        paint.textSize = textPx
        val labels = (0 until count).map { xAxis.valueFormatter?.getFormattedValue(it.toFloat()) ?: it.toString() }
        val labelsShown = xAxis.isEnabled && xAxis.drawLabels
        // room for the labels around the web
        val margin = if (labelsShown) textPx * 1.5f else 0f
        val halfLabel = if (labelsShown) labels.maxOf { paint.measureText(it) } / 2 else 0f
        val radius = min(width / 2f - margin - halfLabel, height / 2f - margin - textPx)
        if (radius <= 0) return
        fun point(i: Int, r: Float): Pair<Float, Float> {
            val angle = Math.PI * 2 * i / count - Math.PI / 2
            return cx + r * cos(angle).toFloat() to cy + r * sin(angle).toFloat()
        }
        paint.style = Paint.Style.STROKE
        paint.color = webColor
        paint.alpha = webAlpha
        paint.strokeWidth = webLineWidth * density
        for (i in 0 until count) point(i, radius).let { canvas.drawLine(cx, cy, it.first, it.second, paint) }
        paint.color = webColorInner
        paint.alpha = webAlpha
        paint.strokeWidth = webLineWidthInner * density
        for (ring in 1 until yAxis.labelCount) {
            val r = radius * ring / (yAxis.labelCount - 1)
            for (i in 0 until count) {
                val (x1, y1) = point(i, r)
                val (x2, y2) = point(i + 1, r)
                canvas.drawLine(x1, y1, x2, y2, paint)
            }
        }
        val range = (yAxis.axisMaximum - yAxis.axisMinimum).takeIf { it > 0 } ?: 1f
        for (set in dataSets) {
            val path = Path()
            set.entries.forEachIndexed { i, entry ->
                val r = radius * ((entry.value - yAxis.axisMinimum) / range).coerceIn(0f, 1f)
                val (x, y) = point(i, r)
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            path.close()
            if (set.drawFilled) {
                paint.style = Paint.Style.FILL
                paint.color = set.fillColor
                paint.alpha = 85
                canvas.drawPath(path, paint)
            }
            if (set.lineWidth > 0) {
                paint.style = Paint.Style.STROKE
                paint.color = set.color
                paint.strokeWidth = set.lineWidth * density
                canvas.drawPath(path, paint)
            }
        }
        if (labelsShown) {
            paint.style = Paint.Style.FILL
            paint.color = xAxis.textColor
            paint.textAlign = Paint.Align.CENTER
            labels.forEachIndexed { i, label ->
                val (x, y) = point(i, radius + margin)
                canvas.drawText(label, x, y + textPx / 2, paint)
            }
        }
    }
}
