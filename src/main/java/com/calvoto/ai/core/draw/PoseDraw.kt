/*
 * Draws a detected person's pose over a canvas: a head ring at the ear midpoint, joint-to-joint
 * lines colored by group, accent lines for named joint groups, keypoint dots, and dots at the
 * shoulder and hip centers. The paint fields start with defaults and may be swapped by
 * setPreViewPaint and then recolored by setPaintColor before drawing. Each draw call computes the
 * scale factors and writes the horizontal offset into the shared left field, which the helper
 * methods read afterwards, so those helpers only place points correctly after a draw on the same
 * canvas size. Keypoint indices are resolved through BodyPart.getPosition with the keypoint count,
 * so 17-point and other layouts share this code. The companion functions scale model-input
 * coordinates up to a bitmap's size.
 */
package com.calvoto.ai.core.draw

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log
import com.calvoto.ai.core.analysis.model.AIPerson
import com.calvoto.ai.core.analysis.model.BodyPart
import com.calvoto.ai.core.analysis.model.DrawColor
import com.calvoto.ai.core.analysis.model.PoseConstants
import com.calvoto.ai.core.analysis.model.Position

class PoseDraw {
    /**
     * Radius of every keypoint dot and of the shoulder and hip center dots; setPreViewPaint resets
     * it to DOT_RADIUS.
     */
    var anchorRadius = DOT_RADIUS
    /**
     * Horizontal canvas offset added to every x coordinate; each draw call overwrites it, with 0
     * for landscape or square sources.
     */
    var left = 0f
    /**
     * Sets the head ring size: radius = objectRectWidth * 0.125 * widthRatio, so 400 at ratio 1.5
     * gives 75 px; while it stays 0 the ring has zero radius.
     */
    var objectRectWidth = 0
    /**
     * Source size recorded by the latest draw call and used as the divisor for the scale factors.
     */
    var previewReaderHeight = 0
    var previewReaderWidth = 0
    private val paint = Paint()

    /**
     * Paint keeps its default fill style here, so keypoint and center dots are drawn solid.
     */
    var keypointPaint = Paint().apply {
        strokeWidth = STROKE_WIDTH
        color = Color.parseColor("#66FFFFFF")
    }
    var leftPaint = Paint().apply {
        strokeWidth = STROKE_WIDTH
        color = Color.GREEN
    }
    var rightPaint = Paint().apply {
        strokeWidth = STROKE_WIDTH
        color = Color.YELLOW
    }
    /**
     * Stroke style makes the head a ring rather than a filled disc.
     */
    var headPaint = Paint().apply {
        strokeWidth = HEAD_STROKE_WIDTH
        color = Color.parseColor("#66FFFFFF")
        style = Paint.Style.STROKE
    }
    /**
     * Used for joint segments 0, 1, 3 and 4 in draw; the round cap smooths line ends.
     */
    var armPaint = Paint().apply {
        strokeWidth = STROKE_WIDTH
        color = Color.parseColor("#66FFFFFF")
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    var upperBodyPaint = Paint().apply {
        strokeWidth = STROKE_WIDTH
        color = Color.parseColor("#66FFFFFF")
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    var lowerBodyPaint = Paint().apply {
        strokeWidth = STROKE_WIDTH
        color = Color.parseColor("#66FFFFFF")
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    /**
     * Shared by every accent line; overlapToAccentKeypoint recolors it in place, so the last
     * accent color persists into later calls that pass no color.
     */
    private var accentPaint = Paint().apply {
        strokeWidth = STROKE_WIDTH
        color = Color.parseColor("#b756ff90")
        style = Paint.Style.STROKE
    }

    var shaftPaint = Paint().apply {
        strokeWidth = STROKE_WIDTH
        color = Color.parseColor("#FFFF0505")
        style = Paint.Style.STROKE
    }

    /**
     * Replaces each paint with a new instance, so colors set earlier through setPaintColor are
     * lost; call setPaintColor after this. The arm and body paints built here have no round cap.
     */
    fun setPreViewPaint() {
        anchorRadius = DOT_RADIUS

        keypointPaint = Paint().apply {
            strokeWidth = STROKE_WIDTH
            color = Color.parseColor("#e5cdff00")
        }
        leftPaint = Paint().apply {
            strokeWidth = STROKE_WIDTH
            color = Color.GREEN
        }
        rightPaint = Paint().apply {
            strokeWidth = STROKE_WIDTH
            color = Color.YELLOW
        }
        headPaint = Paint().apply {
            strokeWidth = HEAD_STROKE_WIDTH
            color = Color.parseColor("#e5cdff00")
            style = Paint.Style.STROKE
        }
        armPaint = Paint().apply {
            strokeWidth = STROKE_WIDTH
            color = Color.parseColor("#b756ff90")
            style = Paint.Style.STROKE
        }
        upperBodyPaint = Paint().apply {
            strokeWidth = STROKE_WIDTH
            color = Color.parseColor("#b756ff90")
            style = Paint.Style.STROKE
        }
        lowerBodyPaint = Paint().apply {
            strokeWidth = STROKE_WIDTH
            color = Color.parseColor("#b7a9ff00")
            style = Paint.Style.STROKE
        }
        accentPaint = Paint().apply {
            strokeWidth = STROKE_WIDTH
            color = Color.parseColor("#b756ff90")
            style = Paint.Style.STROKE
        }
    }

    private fun setPaint() {
        paint.color = Color.RED
        paint.textSize = 35.0f
        paint.strokeWidth = 10.0f
    }

    /**
     * Only non-null arguments change a paint; Color.parseColor throws IllegalArgumentException for
     * a string it cannot parse, leaving earlier paints already changed.
     */
    fun setPaintColor(
        anchorColor: String? = null,
        headColor: String? = null,
        armColor: String? = null,
        upperBodyColor: String? = null,
        lowerBodyColor: String? = null
    ) {
        if (anchorColor != null) keypointPaint.color = Color.parseColor(anchorColor)
        if (headColor != null) headPaint.color = Color.parseColor(headColor)
        if (armColor != null) armPaint.color = Color.parseColor(armColor)
        if (upperBodyColor != null) upperBodyPaint.color = Color.parseColor(upperBodyColor)
        if (lowerBodyColor != null) lowerBodyPaint.color = Color.parseColor(lowerBodyColor)
    }

    /**
     * Convenience overload that only takes the bitmap's width and height; the bitmap's pixels are
     * not drawn.
     */
    fun draw(
        canvas: Canvas,
        person: AIPerson,
        source: Bitmap,
        ignoreConfidence: Boolean = false,
        accentKeyPoint: List<List<String>> = emptyList(),
        accentColor: DrawColor? = null
    ) {
        draw(canvas, person, source.width, source.height, ignoreConfidence, accentKeyPoint, accentColor)
    }

    /**
     * Draw order sets layering: head ring, confident segments, shoulder-to-hip line, accent lines
     * over them, keypoint dots, then center dots on top.
     */
    fun draw(
        canvas: Canvas,
        person: AIPerson,
        sourceWidth: Int,
        sourceHeight: Int,
        ignoreConfidence: Boolean = false,
        accentKeyPoint: List<List<String>> = emptyList(),
        accentColor: DrawColor? = null
    ) {
        val widthPixels = canvas.width
        val heightPixels = canvas.height

        // Stored before the ratios are computed because the ratios below divide by these fields; a
        // zero size yields infinite ratios.
        previewReaderWidth = sourceWidth
        previewReaderHeight = sourceHeight

        setPaint()

        val widthRatio: Float
        val heightRatio: Float

        // Landscape or square sources are stretched on each axis to fill the canvas. Portrait
        // sources get one scale taken from the height and are centered horizontally. Example: a
        // 720x1280 source on a 1440x1920 canvas gives ratio 1.5 and left = (1440 - 720*1.5)/2 =
        // 180. Landscape sources start at the left edge.
        if (sourceWidth >= sourceHeight) {
            widthRatio = widthPixels.toFloat() / previewReaderWidth
            heightRatio = heightPixels.toFloat() / previewReaderHeight
            left = 0f
        } else {
            widthRatio = heightPixels.toFloat() / previewReaderHeight
            heightRatio = widthRatio
            left = (widthPixels - sourceWidth * widthRatio) / 2f
        }

        // draw a circle from average ear's point of the head
        val leftEar = person.keyPoints[BodyPart.LEFT_EAR.getPosition(person.keyPoints.size)]
        val rightEar = person.keyPoints[BodyPart.RIGHT_EAR.getPosition(person.keyPoints.size)]
        // Midpoint in source coordinates, e.g. ears at (100, 50) and (140, 60) give (120, 55); ear
        // confidence is not checked.
        val headCenter = Position((leftEar.position.x + rightEar.position.x) / 2, (leftEar.position.y + rightEar.position.y) / 2)
        // Saved so an accent color applied for this frame can be undone after the ring is drawn.
        val oldColor = headPaint.color
        var accentColorExist = false
        // The head takes the accent color if any accent group contains "HEAD" and accentColor is
        // non-null. That color is written into headPaint itself until the head is drawn.
        accentKeyPoint.forEach {
            if (it.contains("HEAD") && accentColor != null) {
                headPaint.color = Color.parseColor(accentColor.rgb)
                // Alpha is a fraction scaled to 0..255 and truncated, so 0.5 gives 127; it
                // overrides any alpha in the rgb string.
                headPaint.alpha = (accentColor.alpha * 0xFF).toInt()
                accentColorExist = true
            }
        }

        if (!accentColorExist) headPaint.color = oldColor

        // Only x gets the left offset; the radius depends on objectRectWidth, not on the ear
        // distance.
        canvas.drawCircle(
            headCenter.x * widthRatio + left,
            headCenter.y * heightRatio,
            objectRectWidth * 0.125f * widthRatio,
            headPaint
        )
        // Restores the saved color so the accent does not carry into the next draw call.
        headPaint.color = oldColor

        // draw lines of body
        for ((partIdx, pair) in PoseConstants.getBodyJoints(person.keyPoints.size).withIndex()) {
            // Indices of the segment's endpoints within keyPoints for this layout.
            val from = pair.first.getPosition(person.keyPoints.size)
            val to = pair.second.getPosition(person.keyPoints.size)
            // Both endpoints need a score strictly above 0.1, so a score of exactly 0.1 drops the
            // segment unless ignoreConfidence is set.
            if ((person.keyPoints[from].score > minConfidence && person.keyPoints[to].score > minConfidence) || ignoreConfidence) {
                // Chooses the paint by the segment's position in the joint list; any index past 11
                // also falls to lowerBodyPaint.
                val paint = when (partIdx) {
                    0,
                    1,
                    3,
                    4 -> armPaint
                    2,
                    5,
                    6,
                    7 -> upperBodyPaint
                    8,
                    9,
                    10,
                    11 -> lowerBodyPaint
                    else -> lowerBodyPaint
                }

                val fromPoint = person.keyPoints[from].position
                val toPoint = person.keyPoints[to].position

                canvas.drawLine(
                    fromPoint.x * widthRatio + left,
                    fromPoint.y * heightRatio,
                    toPoint.x * widthRatio + left,
                    toPoint.y * heightRatio,
                    paint
                )
            } else {
                // Logs once per rejected segment on every frame.
                Log.e("PoseDraw","low confidence ${person.keyPoints[from].score} ${person.keyPoints[to].score}" )
            }
        }

        // This line has no confidence check, so it is drawn even when shoulders or hips scored
        // low.
        drawCenterBody(person, canvas, widthRatio, heightRatio)

        // Drawn after the regular segments so accented segments cover them.
        overlapToAccentKeypoint(person, canvas, widthRatio, heightRatio, accentKeyPoint, accentColor)

        // With 17 keypoints this covers indices 5 through 16; with any other count it covers 3
        // through 14, so the leading indices never get a dot.
        for (i in (if (person.keyPoints.size == 17) 5 else 3) until if (person.keyPoints.size == 17) person.keyPoints.size else 15) {
            val keypoint = person.keyPoints[i]
            if (keypoint.score > minConfidence || ignoreConfidence) {
                val position = keypoint.position
                canvas.drawCircle(
                    position.x * widthRatio + left,
                    position.y * heightRatio,
                    anchorRadius,
                    keypointPaint
                )
            }
        }

        // Drawn last and without confidence checks, so these dots stay on top.
        drawCenterShoulder(person, canvas, widthRatio, heightRatio)
        drawCenterHip(person, canvas, widthRatio, heightRatio)
    }

    /**
     * Relies on the left field set by the latest draw call; the ratios come from the caller.
     */
    fun drawCenterBody(convertAIPerson: AIPerson, canvas: Canvas, widthRatio: Float, heightRatio: Float) {
        // draw a line from the center of two shoulders to the center of two hips
        val leftShoulder = convertAIPerson.keyPoints[BodyPart.LEFT_SHOULDER.getPosition(convertAIPerson.keyPoints.size)]
        val rightShoulder = convertAIPerson.keyPoints[BodyPart.RIGHT_SHOULDER.getPosition(convertAIPerson.keyPoints.size)]
        val centerShoulder = Position((leftShoulder.position.x + rightShoulder.position.x) / 2, (leftShoulder.position.y + rightShoulder.position.y) / 2)

        val leftHip = convertAIPerson.keyPoints[BodyPart.LEFT_HIP.getPosition(convertAIPerson.keyPoints.size)]
        val rightHip = convertAIPerson.keyPoints[BodyPart.RIGHT_HIP.getPosition(convertAIPerson.keyPoints.size)]
        val centerHip = Position((leftHip.position.x + rightHip.position.x) / 2, (leftHip.position.y + rightHip.position.y) / 2)

        canvas.drawLine(
            centerShoulder.x * widthRatio + left,
            centerShoulder.y * heightRatio,
            centerHip.x * widthRatio + left,
            centerHip.y * heightRatio,
            upperBodyPaint
        )

    }

    /**
     * Places a keypoint-colored dot at the shoulder midpoint, e.g. (80, 200) and (160, 210) give
     * (120, 205) before scaling.
     */
    fun drawCenterShoulder(convertAIPerson: AIPerson, canvas: Canvas, widthRatio: Float, heightRatio: Float) {
        val leftShoulder = convertAIPerson.keyPoints[BodyPart.LEFT_SHOULDER.getPosition(convertAIPerson.keyPoints.size)]
        val rightShoulder = convertAIPerson.keyPoints[BodyPart.RIGHT_SHOULDER.getPosition(convertAIPerson.keyPoints.size)]
        val centerShoulder = Position((leftShoulder.position.x + rightShoulder.position.x) / 2, (leftShoulder.position.y + rightShoulder.position.y) / 2)

        canvas.drawCircle(
            centerShoulder.x * widthRatio + left,
            centerShoulder.y * heightRatio,
            anchorRadius,
            keypointPaint
        )
    }

    // draws the point between the two hips
    fun drawCenterHip(convertAIPerson: AIPerson, canvas: Canvas, widthRatio: Float, heightRatio: Float) {
        // Hip midpoint computed the same way as the shoulder midpoint, with no confidence check.
        val leftHip = convertAIPerson.keyPoints[BodyPart.LEFT_HIP.getPosition(convertAIPerson.keyPoints.size)]
        val rightHip = convertAIPerson.keyPoints[BodyPart.RIGHT_HIP.getPosition(convertAIPerson.keyPoints.size)]
        val centerHip = Position((leftHip.position.x + rightHip.position.x) / 2, (leftHip.position.y + rightHip.position.y) / 2)

        canvas.drawCircle(
            centerHip.x * widthRatio + left,
            centerHip.y * heightRatio,
            anchorRadius,
            keypointPaint
        )
    }

    /**
     * Walks the same joint list as draw; a segment is accented only when checkAccentKeyPoint
     * matches it, and with a null accentColor it uses accentPaint's current color.
     */
    fun overlapToAccentKeypoint(
        convertAIPerson: AIPerson,
        canvas: Canvas,
        widthRatio: Float,
        heightRatio: Float,
        accentKeyPoint: List<List<String>> = emptyList(),
        accentColor: DrawColor? = null
    ) {
        // Scores are not checked here, so accented segments show even at low confidence.
        PoseConstants.getBodyJoints(convertAIPerson.keyPoints.size).forEach { part ->
            if (checkAccentKeyPoint(part, accentKeyPoint)) {
                if (accentColor != null) {
                    accentPaint.color = Color.parseColor(accentColor.rgb)
                    accentPaint.alpha = (accentColor.alpha * 0xFF).toInt()
                }

                val fromPoint = convertAIPerson.keyPoints[part.first.getPosition(convertAIPerson.keyPoints.size)].position
                val toPoint = convertAIPerson.keyPoints[part.second.getPosition(convertAIPerson.keyPoints.size)].position
                canvas.drawLine(
                    fromPoint.x * widthRatio + left,
                    fromPoint.y * heightRatio,
                    toPoint.x * widthRatio + left,
                    toPoint.y * heightRatio,
                    accentPaint
                )
            }
        }
    }

    /**
     * Matches by enum name, and both endpoint names must sit in the same inner list:
     * ["LEFT_SHOULDER", "LEFT_ELBOW"] accents that segment, but the two names in separate lists do
     * not. An empty list returns false.
     */
    fun checkAccentKeyPoint(bodyPart: Pair<BodyPart, BodyPart>, accentKeyPoint: List<List<String>>): Boolean {
        accentKeyPoint.forEach {
            if (it.contains(bodyPart.first.name) && it.contains(bodyPart.second.name)) return true
        }
        return false
    }

    companion object {
        /**
         * Converted once when the companion loads, using the system display density.
         */
        val DOT_RADIUS = 3.0f.dpToPx()
        private val STROKE_WIDTH = 6.0f.dpToPx()
        private val HEAD_STROKE_WIDTH = 6.0f.dpToPx()
        private val POSE_CLASSIFICATION_TEXT_SIZE = 60.0f
        /**
         * Score threshold shared by segment and dot filtering; the comparison is strict.
         */
        private const val minConfidence = 0.1f

        /**
         * Scales by the longer side over MODEL_INPUT_SIZE on both axes, then subtracts half the
         * side difference. For a 1280x720 bitmap left = 280 and top = 0, so y = position.y * ratio
         * - 280 and x has no offset; results are truncated to Int.
         */
        fun convertPosition(position: Position, source: Bitmap): Position {
            val widthRatio: Float
            val heightRatio: Float

            if (source.width > source.height) {
                widthRatio = source.width.toFloat() / Position.MODEL_INPUT_SIZE
                heightRatio = widthRatio
            } else {
                heightRatio = source.height.toFloat() / Position.MODEL_INPUT_SIZE
                widthRatio = heightRatio
            }

            val left: Int = when {
                // Integer division floors odd differences, e.g. 1281x720 gives 280.
                source.width > source.height -> (source.width - source.height) / 2
                else -> 0
            }
            val top: Int = when {
                source.height > source.width -> (source.height - source.width) / 2
                else -> 0
            }

            val convertedPosition = Position()

            // x takes the vertical padding and y the horizontal padding; since both ratios are
            // equal, only the offsets differ per axis.
            convertedPosition.x = (position.x * heightRatio - top).toInt()
            convertedPosition.y = (position.y * widthRatio - left).toInt()

            return convertedPosition
        }

        /**
         * Applies the same scale and offsets as convertPosition to each rectangle edge, keeping
         * float precision instead of truncating.
         */
        fun convertRecognitionRect(location: RectF, source: Bitmap): RectF {
            val widthRatio: Float
            val heightRatio: Float

            if (source.width > source.height) {
                widthRatio = source.width.toFloat() / Position.MODEL_INPUT_SIZE
                heightRatio = widthRatio
            } else {
                heightRatio = source.height.toFloat() / Position.MODEL_INPUT_SIZE
                widthRatio = heightRatio
            }

            val left: Int = when {
                source.width > source.height -> (source.width - source.height) / 2
                else -> 0
            }
            val top: Int = when {
                source.height > source.width -> (source.height - source.width) / 2
                else -> 0
            }

            val convertedRect = RectF()

            // Left and right use top as their offset while top and bottom use left, matching
            // convertPosition.
            convertedRect.left = location.left * heightRatio - top
            convertedRect.top = location.top * widthRatio - left
            convertedRect.right = location.right * heightRatio - top
            convertedRect.bottom = location.bottom * widthRatio - left

            return convertedRect
        }
    }
}

/**
 * Uses the system resources' density rather than a Context's, so 3 dp at density 2.75 gives 8.25
 * px.
 */
fun Float.dpToPx(): Float {
    return this * Resources.getSystem().displayMetrics.density
}
