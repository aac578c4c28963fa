package com.calvoto.swingailib.features.analyzedresult

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.calvoto.swingailib.R
import com.calvoto.swingailib.theme.Gray30

// Lays out an analyzed image with its title, value, unit and description,
// and wires the image and info icon to their callbacks.

@Composable
internal fun AnalyzedImageRow(
    modifier: Modifier = Modifier,
    image: String,
    title: String = "",
    value: String = "",
    valueUnit: String = "mph",
    description: String = "",
    onImageClicked: () -> Unit,
    onShowBottomSheetInfo: () -> Unit,
    valueComposable: (@Composable () -> Unit)? = null
) {
    Column(
        modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Clip precedes background and clickable, so the gray fill and the ripple follow the 15dp
        // corners. The 150dp minimum keeps the area visible before the image loads or when it
        // fails.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(15.dp))
                .background(Gray30)
                .defaultMinSize(
                    minHeight = 150.dp
                )
                .fillMaxWidth()
                .clickable(onClick = onImageClicked),
            contentAlignment = Alignment.Center
        ) {
            // Crop fills the box and trims the overflow instead of leaving empty bands.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(image)
                    .build(),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Box draws later children on top, so the play icon sits centered over the image.
            Image(
                painterResource(id = R.drawable.ic_video_play),
                contentDescription = null
            )
        }

        Spacer(modifier = Modifier.height(16.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = title,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.width(4.dp))
            // Clip comes before clickable so the ripple is circular. Padding after clickable grows
            // the touch area by 4dp on each side.
            Image(
                painterResource(id = R.drawable.ic_info_circle),
                contentDescription = null,
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable(onClick = onShowBottomSheetInfo)
                    .padding(4.dp)
            )
            // Weight takes all remaining width, pushing the value block to the end edge.
            Spacer(
                modifier = Modifier
                    .weight(1f)
                    .defaultMinSize(
                        minWidth = 12.dp
                    )
            )
            // When valueComposable is given, it replaces the value and unit, and valueUnit and
            // value are ignored.
            if (valueComposable != null) valueComposable() else Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom
            ) {
                Text(
                    text = value,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                // The offset lifts the unit 2dp without changing its measured size, so the Bottom
                // alignment of the row is unaffected.
                Text(
                    text = valueUnit,
                    modifier = Modifier.offset(0.dp, (-2).dp),
                    fontSize = 14.sp
                )
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = description,
            fontSize = 16.sp
        )
    }
}
