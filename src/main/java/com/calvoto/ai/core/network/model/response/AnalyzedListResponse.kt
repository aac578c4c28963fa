/*
 * Models a paged list of analysis results decoded with kotlinx.serialization, where each item
 * carries posture images, a video URL, capture parameters and a registration timestamp. A display
 * date is derived from each item's timestamp whenever it is read, and the companion object
 * supplies a placeholder item with blank or zero fields.
 */
package com.calvoto.ai.core.network.model.response

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class AnalyzedListResponse(
    val apiCode: String,
    val code: String,
    val codeMessage: String,
    val data: List<AnalyzedListItem>,
    val page: Int,
    val size: Int,
    val totalCount: Int,
    val totalPages: Int,
) {
    @Serializable
    data class AnalyzedListItem(
        val analysisId: String,
        val images: List<Image>,
        val isBest: Boolean,
        var isFavorite: Boolean,
        val registDate: Long,
        val score: Int,
        val videoUrl: String,
        val param: Param,
    ) {
        @Serializable
        data class Image(
            val imageUrl: String,
            val posture: Int,
        )

        /**
         * Has no backing field, so it is recomputed on each read and is neither serialized nor
         * part of data-class equality.
         */
        val registDateString: String
            get() {
                val date = Date(registDate)
                // Only the Korean locale gets year-first order; every other locale gets
                // month-first.
                val pattern = if (Locale.getDefault() == Locale.KOREA) "yyyy/MM/dd" else "MM/dd/yyyy"
                // Formats in the device's default time zone, so the same timestamp can show
                // different days on different devices.
                val dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
                return dateFormat.format(date)
            }

        @Serializable
        data class Param(
            val direction: String,
            val clubType: String,
            val width: Int,
            val height: Int,
            val fps: Float,
        )
    }

    companion object {
        /**
         * Placeholder whose registDate of -1 still formats, as a date just before the epoch.
         */
        val analyzedListItemEmpty = AnalyzedListItem(
            analysisId = "",
            images = listOf(),
            isBest = false,
            isFavorite = false,
            registDate = -1,
            score = 0,
            videoUrl = "",
            param = AnalyzedListItem.Param(
                direction = "",
                clubType = "",
                width = 0,
                height = 0,
                fps = 0f
            ),
        )
    }
}
