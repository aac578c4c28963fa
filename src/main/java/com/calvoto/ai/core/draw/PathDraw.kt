/*
 * Draws a club-head path onto an overlay canvas, scaling video coordinates into view space and
 * coloring each segment. convertDrawPathItemColor builds a color per flat coordinate index from
 * the path frames and the max-speed range. drawFrame stores a callback on the overlay that runs
 * drawPath with those colors and the canvas, then requests a redraw.
 */
package com.calvoto.ai.core.draw

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Log

import com.calvoto.ai.core.network.model.response.SwingAnalysisVideoResponse
import com.calvoto.ai.core.view.OverlayView

object PathDraw {

    /**
     * Shared by all calls: drawPath overwrites its color before each segment, so this red is never
     * what a line is drawn with.
     */
    val pathPaint = Paint().apply {
        color = Color.RED
        strokeWidth = 10f
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
    }

    /** 경로 표시  */
    fun drawFrame(
        videoWidth: Int,
        videoHeight: Int,
        pathFrame: SwingAnalysisVideoResponse.Data.ClubPathDraw.PathFrame,
        overlayView: OverlayView,
        frameColors: Array<String>
    ) {

        overlayView.isDrawCallBack = true
        overlayView.callback = {
            drawPath(videoWidth, videoHeight, pathFrame, frameColors, it)
        }
        overlayView.postInvalidate()
    }

    fun drawPath(
        videoWidth: Int,
        videoHeight: Int,
        pathFrame: SwingAnalysisVideoResponse.Data.ClubPathDraw.PathFrame,
        frameColors: Array<String>,
        canvas: Canvas
    ) {
        val viewWidth = canvas.width
        val viewHeight = canvas.height

        val scaleX: Float
        val scaleY: Float
        val offsetX: Float
        // Landscape video stretches each axis to the view separately; portrait keeps its aspect by
        // fitting view height and centering horizontally, e.g. a 720x1280 video in a 1000x800 view
        // gives scale 0.625, width 450, offsetX 275.
        if (videoWidth >= videoHeight) {
            scaleX = viewWidth / videoWidth.toFloat()
            scaleY =  viewHeight / videoHeight.toFloat()
            offsetX = 0f
        } else {
            scaleX = viewHeight / videoHeight.toFloat()
            scaleY = scaleX
            offsetX =  (viewWidth - videoWidth * scaleX) / 2f
        }

        // -1 means no start point yet, so n coordinate pairs draw n-1 lines.
        var startX = -1f
        var startY = -1f
        for (i in 0..<pathFrame.xyClubhead.size / 2) {
            if (startX == -1f && startY == -1f) {
                startX = offsetX + pathFrame.xyClubhead[i * 2] * scaleX
                startY = pathFrame.xyClubhead[i * 2 + 1] * scaleY
                continue
            }
            val stopX = offsetX + pathFrame.xyClubhead[i * 2] * scaleX
            val stopY = pathFrame.xyClubhead[i * 2 + 1] * scaleY

            // Pair i takes the color at its x index, matching the flat indexing of
            // convertDrawPathItemColor.
            val pathColor = frameColors[i * 2]
            pathPaint.color = Color.parseColor(pathColor)
            canvas.drawLine(startX, startY, stopX, stopY, pathPaint)

            // 끝점을 시작점으로 변경
            startX = stopX
            startY = stopY
        }
        Log.e("pjg", "LineCount = ${pathFrame.xyClubhead.size / 2}")
    }

    /**
     * 클럽 경로 아이템별 컬러 설정
     */
    fun convertDrawPathItemColor(clubPathDraw: SwingAnalysisVideoResponse.Data.ClubPathDraw): Array<String> {
        if (clubPathDraw.pathFrames.isEmpty()) {
            return emptyArray()
        }
        val pathFrames = clubPathDraw.pathFrames
        val pathLineCount = pathFrames[pathFrames.size - 1].xyClubhead.size
        val frameColors = Array(pathLineCount) { "" }
        var pos = 0
        for (frame in pathFrames) {
            // Each frame colors indices from the previous frame's size up to its own, e.g. sizes 4
            // then 10 give indices 0-3 and 4-9.
            for (j in pos..<frame.xyClubhead.size) {
                frameColors[j] = frame.color
            }
            pos = frame.xyClubhead.size
        }

        // 최대 속도 구간 컬러 설정
        val maxSpeedRange = clubPathDraw.clubSpeedInfo.maxSpeedIndex
        val start = maxSpeedRange[0]
        val end = maxSpeedRange[1]
        // Inclusive range, so both end indices get maxColor.
        for (i in start..end) {
            frameColors[i] = clubPathDraw.clubSpeedInfo.maxColor
        }

        return frameColors
    }
}
