package com.calvoto.swingailib.features.analyzedresult

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calvoto.ai.core.network.model.response.AnalyzedDetailResponse
import com.calvoto.swingailib.components.BetaTag
import com.calvoto.swingailib.theme.textBodyColor
import com.calvoto.swingailib.theme.textSubColor

// Summary block that shows the swing score, the beta notice and the radar chart.
@Composable
fun SwingSummaryAnalysis(
    dateTimeString: String,
    score: Int,
    radarData: AnalyzedDetailResponse.Data.RadarChart
) {
    Column(
        modifier = Modifier.padding(
            horizontal = 16.dp,
            vertical = 24.dp
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Vertical centering keeps the 18sp title and the beta tag aligned despite their different
        // heights.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = "Swing Video Score",
                color = textBodyColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.width(8.dp))
            BetaTag(true)
        }
        Text(
            text = "This is beta version. New features are continually added.",
            color = textSubColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.W400
        )
        // The only gap between the notice and the score.
        Spacer(
            modifier = Modifier.height(8.dp)
        )

        // The score is printed via toString with no clamping or formatting, so any Int, even
        // negative, appears as passed.
        Text(
            text = score.toString(),
            color = textBodyColor,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold
        )

        // dateTimeString is not displayed here; it only reaches the chart, which sits directly
        // under the score with no spacer.
        RadarChartSwing(radarData,dateTimeString)
    }
}
