/*
 * Builds a RadarChart for the given Context with touch rotation, the legend and the description
 * label all turned off.
 */
package com.calvoto.swingailib.features.analyzedresult

import android.content.Context
import com.github.mikephil.charting.charts.RadarChart

internal object RadarChartFactory : (Context) -> RadarChart {
    override fun invoke(context: Context): RadarChart {
        return RadarChart(context).apply {
            isRotationEnabled = false
            legend.isEnabled = false
            description.isEnabled = false
        }
    }
}
