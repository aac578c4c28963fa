package com.calvoto.swingailib.features.analyzedresult

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.calvoto.ai.core.network.model.response.AnalyzedDetailResponse
import com.calvoto.swingailib.R
import com.calvoto.swingailib.theme.blue
import com.calvoto.swingailib.theme.textSubColor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun RadarChartSwing(
    radarData: AnalyzedDetailResponse.Data.RadarChart,
    dateTimeString: String,
) {
    val radarChartFactory: (Context) -> RadarChart = { context ->
        RadarChart(context).apply {
            description.isEnabled = false

            xAxis.apply {
                position = XAxis.XAxisPosition.TOP
                setDrawLabels(true)
                setDrawAxisLine(false)
                setDrawGridLines(true)
                textSize = 12f
                textColor = Color.Black.toArgb()
                gridColor = Color.LightGray.toArgb()
            }

            yAxis.apply {
                setDrawLabels(true)
                setLabelCount(5, true)
                setDrawLabels(false)
                setDrawAxisLine(false)
                setDrawGridLines(true)
                axisMinimum = 0f
                axisMaximum = 100f
                textColor = Color.White.toArgb()
                gridColor = Color.LightGray.toArgb()
            }

            legend.apply {
                isEnabled = true
                textColor = Color.White.toArgb()
            }

            webLineWidth = 1f
            webLineWidthInner = 1f
            webAlpha = 100
            webColor = Color.White.toArgb()
            webColorInner = Color.White.toArgb()
        }
    }

    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp

    // The height is 90% of the screen width, so a 400dp-wide screen gives a 360dp-tall chart area.
    Box(
        modifier = Modifier
            .size(
                width = screenWidth.dp,
                height = (screenWidth * 0.9).dp
            )
    ) {
        // Shifted up 16dp within the box, which sits above the timestamp badge aligned at the
        // bottom.
        AndroidView(
            factory = radarChartFactory,
            modifier = Modifier
                .matchParentSize()
                .offset(y = (-16).dp),
            update = { chart ->
                setData(chart, radarData)
            }
        )

        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .background(
                    color = Color(0xFFF9F9FA),
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            Text(
                text = stringResource(id = R.string.analysis_time_format, dateTimeString),
                color = textSubColor,
                fontSize = 14.sp
            )
        }
    }
}

/**
 * Runs from the AndroidView update block, so it executes again on every recomposition and replaces
 * the chart data each time, while the factory runs only once.
 */
fun setData(chart: RadarChart, radarData: AnalyzedDetailResponse.Data.RadarChart) {
    // Entry order must match the categories list below. IndexAxisValueFormatter labels spoke i
    // with categories[i], so reordering one list without the other mislabels the scores.
    val entries = mutableListOf<RadarEntry>().apply {
        add(RadarEntry(radarData.topSpeedRange))
        add(RadarEntry(radarData.sequence))
        add(RadarEntry(radarData.posture))
        add(RadarEntry(radarData.rhythm))
        add(RadarEntry(radarData.swingPath))
    }

    val dataSet = RadarDataSet(entries, "").apply {
        color = blue.toArgb()
        fillColor = blue.toArgb()
        setDrawFilled(true)
        // A zero line width leaves only the filled area as the score shape.
        lineWidth = 0f
        valueTextColor = Color.Black.toArgb()
    }

    val categories = mutableListOf(
        "Clubhead Speed",
        "Kinematic Sequence",
        "Swing Posture",
        "Tempo Rhythm",
        "Swing Path"
    )

    chart.xAxis.apply {
        valueFormatter = IndexAxisValueFormatter(categories)
        textSize = 12f
    }

    // Fixed 0–100 scale, so the web does not rescale to each swing's values. With forced count 5,
    // the rings fall at 0, 25, 50, 75 and 100.
    chart.yAxis.apply {
        setLabelCount(5, true)
        setDrawLabels(false)
        axisMinimum = 0f
        axisMaximum = 100f
    }

    chart.data = RadarData().apply {
        addDataSet(dataSet)
        // Hides the numbers at each point, so only the shape and labels show.
        setDrawValues(false)
    }

    chart.setOnTouchListener(null)
    // Redraws the view after the data and axes have been replaced.
    chart.invalidate()
}

// Formats the timestamp once and remembers it; an empty string if formatting fails.
@Composable
private fun getDateTime(timestamp: Long): String = remember {
    try {
        SimpleDateFormat("MM/dd/yyyy, HH:mm:ss", Locale.getDefault()).format(Date(timestamp))
    } catch (e: Exception) {
        ""
    }
}
