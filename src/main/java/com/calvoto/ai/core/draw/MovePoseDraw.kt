/*
 * Renders one detected body pose onto an Android Canvas. Each draw call maps keypoint coordinates
 * from the source image's pixel space into canvas space using a scale plus a horizontal offset. It
 * then paints, in order, a head circle, the joint segments from PoseConstants, a shoulder-to-hip
 * line, accent overlays, keypoint dots and the shoulder and hip midpoint dots, so later layers
 * cover earlier ones. The Paint fields are shared state set by init, setPreViewPaint and
 * setPaintColor, and draw uses whatever they hold at call time. The companion functions rescale
 * positions and rectangles from the model's square input back into source bitmap pixels.
 */
package com.calvoto.ai.core.draw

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

/**
 * State persists across draw calls. left, previewReaderWidth and previewReaderHeight are
 * overwritten per call, and colors applied by setPaintColor stay on the paints.
 */
class MovePoseDraw {

    /**
     * Source dimensions from the latest draw call; draw divides the canvas size by them, so a zero
     * source size gives infinite or NaN float ratios.
     */
    var previewReaderWidth: Int = 0
    var previewReaderHeight: Int = 0
    /**
     * Horizontal offset added to every scaled x coordinate; draw sets it, and the public helper
     * methods read it, so they line up only with the offset from the latest draw.
     */
    var left: Float = 0f
    private var paint = Paint()
    /**
     * The head circle radius is objectRectWidth * 0.125 * ratioWidth, so with the default 0 the
     * head circle has zero radius.
     */
    var objectRectWidth : Int = 0
    /**
     * Radius of every keypoint dot, including the shoulder and hip midpoint dots; setPreViewPaint
     * resets it to DOT_RADIUS.
     */
    var anchorRadius = DOT_RADIUS

    /**
     * All these paints are assigned in init, so they are set before any method runs;
     * setPreViewPaint swaps in new Paint objects, so a reference a caller took earlier no longer
     * affects drawing.
     */
    lateinit var keypointPaint: Paint
    lateinit var leftPaint: Paint
    lateinit var rightPaint: Paint
    lateinit var headPaint : Paint
    lateinit var armPaint : Paint
    lateinit var upperBodyPaint : Paint
    lateinit var lowerBodyPaint : Paint
    /**
     * Used only by overlapToAccentKeypoint; its color changes only when an accent color is passed
     * and otherwise keeps the last one set.
     */
    private lateinit var accentPaint : Paint
    lateinit var shaftPaint : Paint

    /**
     * The keypoint, head, arm, upper-body and lower-body paints share one color string; only the
     * arm and body paints get round caps, and keypointPaint keeps the default fill style, so dots
     * are solid while the head is an outline.
     */
    init {
        keypointPaint = Paint()
        keypointPaint.strokeWidth = STROKE_WIDTH
        keypointPaint.color = Color.parseColor("#66FFFFFF")
        leftPaint = Paint()
        leftPaint.strokeWidth = STROKE_WIDTH
        leftPaint.color = Color.GREEN
        rightPaint = Paint()
        rightPaint.strokeWidth = STROKE_WIDTH
        rightPaint.color = Color.YELLOW

        headPaint = Paint()
        headPaint.strokeWidth = HEAD_STROKE_WIDTH
        headPaint.color = Color.parseColor("#66FFFFFF")
        headPaint.style = Paint.Style.STROKE

        armPaint = Paint()
        armPaint.strokeWidth = STROKE_WIDTH
        armPaint.color = Color.parseColor("#66FFFFFF")
        armPaint.style = Paint.Style.STROKE
        armPaint.strokeCap = Paint.Cap.ROUND

        upperBodyPaint = Paint()
        upperBodyPaint.strokeWidth = STROKE_WIDTH
        upperBodyPaint.color = Color.parseColor("#66FFFFFF")
        upperBodyPaint.style = Paint.Style.STROKE
        upperBodyPaint.strokeCap = Paint.Cap.ROUND

        lowerBodyPaint = Paint()
        lowerBodyPaint.strokeWidth = STROKE_WIDTH
        lowerBodyPaint.color = Color.parseColor("#66FFFFFF")
        lowerBodyPaint.style = Paint.Style.STROKE
        lowerBodyPaint.strokeCap = Paint.Cap.ROUND

        accentPaint = Paint()
        accentPaint.strokeWidth = STROKE_WIDTH
        accentPaint.color = Color.parseColor("#b756ff90")
        accentPaint.style = Paint.Style.STROKE

        shaftPaint = Paint()
        shaftPaint.strokeWidth = STROKE_WIDTH
        shaftPaint.color = Color.parseColor("#FFFF0505")
        shaftPaint.style = Paint.Style.STROKE
    }

    /**
     * Replaces each pose paint except shaftPaint with a fresh Paint, which discards colors applied
     * by setPaintColor; unlike init, it sets no round caps on the arm and body paints.
     */
    fun setPreViewPaint() {
        anchorRadius = DOT_RADIUS
        keypointPaint = Paint()
        keypointPaint.strokeWidth = STROKE_WIDTH
        keypointPaint.color = Color.parseColor("#e5cdff00")
        leftPaint = Paint()
        leftPaint.strokeWidth = STROKE_WIDTH
        leftPaint.color = Color.GREEN
        rightPaint = Paint()
        rightPaint.strokeWidth = STROKE_WIDTH
        rightPaint.color = Color.YELLOW

        headPaint = Paint()
        headPaint.strokeWidth = HEAD_STROKE_WIDTH
        headPaint.color = Color.parseColor("#e5cdff00")
        headPaint.style = Paint.Style.STROKE

        armPaint = Paint()
        armPaint.strokeWidth = STROKE_WIDTH
        armPaint.color = Color.parseColor("#b756ff90")
        armPaint.style = Paint.Style.STROKE

        upperBodyPaint = Paint()
        upperBodyPaint.strokeWidth = STROKE_WIDTH
        upperBodyPaint.color = Color.parseColor("#b756ff90")
        upperBodyPaint.style = Paint.Style.STROKE

        lowerBodyPaint = Paint()
        lowerBodyPaint.strokeWidth = STROKE_WIDTH
        lowerBodyPaint.color = Color.parseColor("#b7a9ff00")
        lowerBodyPaint.style = Paint.Style.STROKE

        accentPaint = Paint()
        accentPaint.strokeWidth = STROKE_WIDTH
        accentPaint.color = Color.parseColor("#b756ff90")
        accentPaint.style = Paint.Style.STROKE
    }

    private fun setPaint() {
        paint.color = Color.RED
        paint.textSize = 35f
        paint.strokeWidth = 10.0f
    }

    /**
     * Each non-null argument is parsed with Color.parseColor and replaces that paint's color, and
     * a null argument leaves it unchanged; parseColor throws IllegalArgumentException on an
     * unrecognised string, and any colors set before that argument stay applied.
     */
    fun setPaintColor(anchorColor : String? = null,
                          headColor: String? = null,
                          armColor: String? = null,
                          upperBodyColor : String? = null,
                          lowerBodyColor : String? = null ){
        anchorColor?.let { keypointPaint.color = Color.parseColor(it) }
        headColor?.let { headPaint.color = Color.parseColor(it) }
        armColor?.let{ armPaint.color = Color.parseColor(it) }
        upperBodyColor?.let{ upperBodyPaint.color = Color.parseColor(it) }
        lowerBodyColor?.let{ lowerBodyPaint.color = Color.parseColor(it) }
    }

    /**
     * Takes the source size from the bitmap, so keypoint positions are treated as pixels of that
     * bitmap.
     */
    fun draw(canvas: Canvas, person: AIPerson,
        source: Bitmap,
        ignoreConfidence: Boolean = false,
        accentKeyPoint: List<List<String>> = emptyList(),
        accentColor: DrawColor? = null) {
        draw(canvas, person, source.width, source.height, ignoreConfidence, accentKeyPoint, accentColor)
    }

    /**
     * accentKeyPoint holds groups of BodyPart names: a joint is overlaid when both of its end
     * names are in one group, and the head is accented when any group holds the literal HEAD.
     */
    fun draw(canvas: Canvas, person: AIPerson,
        sourceWidth : Int,
        sourceHeight : Int,
        ignoreConfidence: Boolean = false,
        accentKeyPoint: List<List<String>> = emptyList(),
        accentColor: DrawColor? = null) {
        val screenWidth: Int = canvas.width
        val screenHeight: Int = canvas.height

        previewReaderWidth = sourceWidth
        previewReaderHeight = sourceHeight
        setPaint()
        var ratioWidth = 0.0f
        var ratioHeight = 0.0f
        // A portrait source is scaled uniformly by height and centred horizontally through left.
        // For example, a 720x1280 source on a 1920x1080 canvas gives a ratio of 1080/1280 =
        // 0.84375 and left = (1920 - 607.5) / 2 = 656.25. Otherwise width and height are scaled
        // independently, so the aspect ratio can change, and drawing starts at the left edge.
        if (sourceWidth >= sourceHeight) {
            ratioWidth = screenWidth.toFloat() / previewReaderWidth
            ratioHeight = screenHeight.toFloat() / previewReaderHeight
            left = 0f
        } else {
            ratioWidth = screenHeight.toFloat() / previewReaderHeight
            ratioHeight = ratioWidth
            left = (screenWidth - sourceWidth * ratioHeight) / 2
        }

        // The head circle centre is the midpoint of the two ear keypoints and is drawn regardless
        // of their scores or of ignoreConfidence.
        run {
            val leftEarPoint =
                person.keyPoints[BodyPart.LEFT_EAR.getPosition(person.keyPoints.size)]
            val rightEarPoint =
                person.keyPoints[BodyPart.RIGHT_EAR.getPosition(person.keyPoints.size)]
            val headCenter = Position(
                x = (leftEarPoint.position.x + rightEarPoint.position.x) / 2,
                y = (leftEarPoint.position.y + rightEarPoint.position.y) / 2
            )
            // headPaint keeps its current color unless some accent group contains "HEAD". In that
            // case it takes the accent color for this head, and the fractional alpha is scaled to
            // 0..255, so 0.5 becomes 127.
            val backupColor = headPaint.color
            var isAccent = false
            accentKeyPoint.forEach { keyPoints ->
                if (keyPoints.contains("HEAD") && accentColor != null) {
                    headPaint.color = Color.parseColor(accentColor.rgb)
                    headPaint.alpha = (255 * accentColor.alpha).toInt()
                    isAccent = true
                }
            }
            if (!isAccent) {
                headPaint.color = backupColor
            }
            canvas.drawCircle(
                headCenter.x * ratioWidth + left,
                headCenter.y * ratioHeight,
                objectRectWidth * 0.125f * ratioWidth,
                headPaint
            )
            // Restoring here keeps an accent color from carrying over to the head in the next
            // call.
            headPaint.color = backupColor
        }

        // The joint list depends on the keypoint count, and the index-to-paint mapping below
        // relies on its order; any index past 11 also gets lowerBodyPaint.
        val keyPointPairs= PoseConstants.getBodyJoints(person.keyPoints.size)
        run {
            keyPointPairs.forEachIndexed { index, pair ->
                val startPosition = pair.first.getPosition(person.keyPoints.size)
                val endPosition = pair.second.getPosition(person.keyPoints.size)

                // Both ends must pass the threshold, so one weak end drops the whole segment and
                // logs both scores; ignoreConfidence draws every segment.
                if (!(person.keyPoints[startPosition].score > minConfidence && person.keyPoints[endPosition].score > minConfidence) && !ignoreConfidence) {
                    Log.e(
                        "pjg",
                        "low confidence ${person.keyPoints[startPosition].score} ${person.keyPoints[endPosition].score}"
                    )
                    return@forEachIndexed
                }

                // the joint's index in the list decides which body part paint is used
                val paint = when (index) {
                    0 -> armPaint
                    1 -> armPaint
                    2 -> upperBodyPaint
                    3 -> armPaint
                    4 -> armPaint
                    5 -> upperBodyPaint
                    6 -> upperBodyPaint
                    7 -> upperBodyPaint
                    8 -> lowerBodyPaint
                    9 -> lowerBodyPaint
                    10 -> lowerBodyPaint
                    11 -> lowerBodyPaint
                    else -> lowerBodyPaint

                }

                val startCoordinate = person.keyPoints[startPosition].position
                val endCoordinate = person.keyPoints[endPosition].position

                canvas.drawLine(
                    startCoordinate.x * ratioWidth + left,
                    startCoordinate.y * ratioHeight,
                    endCoordinate.x * ratioWidth + left,
                    endCoordinate.y * ratioHeight,
                    paint
                )
            }

            // The centre line ignores scores and is drawn before the accent overlay and dots, so
            // those paint over it.
            drawCenterBody(person, canvas, ratioWidth, ratioHeight)
            // Accent lines come after the normal segments so they cover them, and they are drawn
            // regardless of scores.
            overlapToAccentKeypoint(
                person,
                canvas,
                ratioWidth,
                ratioHeight,
                accentKeyPoint,
                accentColor
            )

            // With 17 keypoints, dots cover indices 5 to 16 and skip the first five; any other
            // count draws indices 3 to 14, which needs at least 15 keypoints or the lookup throws
            // an index exception.
            val initNumber = if (person.keyPoints.size == 17) 5 else 3
            val lastNumber = if (person.keyPoints.size == 17) person.keyPoints.size  else 15
            for (i in initNumber until lastNumber) {
                // Uses the same test as the segments: a score strictly above minConfidence, or
                // ignoreConfidence.
                if ((person.keyPoints[i].score > minConfidence) or ignoreConfidence) {
                    canvas.drawCircle(
                        person.keyPoints[i].position.x * ratioWidth + left,
                        person.keyPoints[i].position.y * ratioHeight,
                        anchorRadius,
                        keypointPaint
                    )
                }
            }

            // The midpoint dots go on last, on top of everything, with no score check.
            drawCenterShoulder(person, canvas, ratioWidth, ratioHeight)
            drawCenterHip(person, canvas, ratioWidth, ratioHeight)
        }
    }

    /**
     * Draws one line from the shoulder midpoint to the hip midpoint with upperBodyPaint, shifted
     * by the left field.
     */
    fun drawCenterBody(
        convertPerson: AIPerson,
        canvas: Canvas,
        widthRatio: Float,
        heightRatio: Float,
    ) {
        val leftShoulderPoint =
            convertPerson.keyPoints[BodyPart.LEFT_SHOULDER.getPosition(convertPerson.keyPoints.size)]
        val rightShoulderPoint =
            convertPerson.keyPoints[BodyPart.RIGHT_SHOULDER.getPosition(convertPerson.keyPoints.size)]

        val shoulderCenter = Position(
            x = (leftShoulderPoint.position.x + rightShoulderPoint.position.x) / 2,
            y = (leftShoulderPoint.position.y + rightShoulderPoint.position.y) / 2
        )

        val leftHipPoint =
            convertPerson.keyPoints[BodyPart.LEFT_HIP.getPosition(convertPerson.keyPoints.size)]
        val rightHipPoint =
            convertPerson.keyPoints[BodyPart.RIGHT_HIP.getPosition(convertPerson.keyPoints.size)]
        val hipCenter = Position(
            x = (leftHipPoint.position.x + rightHipPoint.position.x) / 2,
            y = (leftHipPoint.position.y + rightHipPoint.position.y) / 2
        )
        canvas.drawLine(
            shoulderCenter.x * widthRatio + left,
            shoulderCenter.y * heightRatio,
            hipCenter.x * widthRatio + left,
            hipCenter.y * heightRatio,
            upperBodyPaint
        )
    }

    /**
     * Draws an anchorRadius dot with keypointPaint at the shoulder midpoint; shoulders at (100,
     * 200) and (300, 220) give a centre of (200, 210) before scaling and the left shift.
     */
    fun drawCenterShoulder(
        convertPerson: AIPerson,
        canvas: Canvas,
        widthRatio: Float,
        heightRatio: Float,
    ) {
        val leftShoulderPoint =
            convertPerson.keyPoints[BodyPart.LEFT_SHOULDER.getPosition(convertPerson.keyPoints.size)]
        val rightShoulderPoint =
            convertPerson.keyPoints[BodyPart.RIGHT_SHOULDER.getPosition(convertPerson.keyPoints.size)]

        val shoulderCenter = Position(
            x = (leftShoulderPoint.position.x + rightShoulderPoint.position.x) / 2,
            y = (leftShoulderPoint.position.y + rightShoulderPoint.position.y) / 2
        )

        canvas.drawCircle(
            shoulderCenter.x * widthRatio + left,
            shoulderCenter.y * heightRatio,
            anchorRadius,
            keypointPaint
        )
    }

    /**
     * Works like drawCenterShoulder, using the two hip keypoints as the ends.
     */
    fun drawCenterHip(
        convertPerson: AIPerson,
        canvas: Canvas,
        widthRatio: Float,
        heightRatio: Float,
    ) {
        val leftHipPoint =
            convertPerson.keyPoints[BodyPart.LEFT_HIP.getPosition(convertPerson.keyPoints.size)]
        val rightHipPoint =
            convertPerson.keyPoints[BodyPart.RIGHT_HIP.getPosition(convertPerson.keyPoints.size)]

        val hipCenter = Position(
            x = (leftHipPoint.position.x + rightHipPoint.position.x) / 2,
            y = (leftHipPoint.position.y + rightHipPoint.position.y) / 2
        )

        canvas.drawCircle(
            hipCenter.x * widthRatio + left,
            hipCenter.y * heightRatio,
            anchorRadius,
            keypointPaint
        )
    }

    /**
     * Redraws with accentPaint each joint whose two ends are named in a single accent group; a
     * non-null accentColor sets the paint's color and alpha, while null keeps whatever accentPaint
     * last held.
     */
    fun overlapToAccentKeypoint(
        convertPerson: AIPerson,
        canvas: Canvas,
        widthRatio: Float,
        heightRatio: Float,
        accentKeyPoint: List<List<String>> = emptyList(),
        accentColor: DrawColor? = null
    ) {
        val bodyJoints = PoseConstants.getBodyJoints(convertPerson.keyPoints.size)
        bodyJoints.forEach {
            if( checkAccentKeyPoint(it, accentKeyPoint)) {
                if(accentColor != null){
                    accentPaint.color = Color.parseColor(accentColor.rgb)
                    accentPaint.alpha = (255 * accentColor.alpha).toInt()
                }
                val startPosition = it.first.getPosition(convertPerson.keyPoints.size)
                val endPosition = it.second.getPosition(convertPerson.keyPoints.size)

                val startCoordinate = convertPerson.keyPoints[startPosition].position
                val endCoordinate = convertPerson.keyPoints[endPosition].position
                canvas.drawLine(
                    startCoordinate.x * widthRatio + left,
                    startCoordinate.y * heightRatio,
                    endCoordinate.x * widthRatio + left,
                    endCoordinate.y * heightRatio,
                    accentPaint
                )
            }
        }
    }

    /**
     * Returns true as soon as one group contains both ends' enum names; order within the group
     * does not matter, and names split across two groups do not match. For example, a group
     * listing LEFT_SHOULDER and RIGHT_SHOULDER matches the pair of those two parts.
     */
    fun checkAccentKeyPoint(bodyPart: Pair<BodyPart, BodyPart>, accentKeyPoint: List<List<String>>): Boolean{
        accentKeyPoint.forEach {
            if( it.contains(bodyPart.first.name) && it.contains(bodyPart.second.name)) {
                return true
            }
        }
        return false
    }


    companion object {
        /**
         * These sizes are computed once, when the companion object is first initialised.
         */
        val DOT_RADIUS: Float = 3.0f.dpToPx()
        private val STROKE_WIDTH: Float = 6.0f.dpToPx()
        private val HEAD_STROKE_WIDTH: Float = 6.0f.dpToPx()
        private val POSE_CLASSIFICATION_TEXT_SIZE: Float = 60.0f
        /**
         * A score must be strictly greater than this for a segment or dot to be drawn, so 0.1
         * itself fails.
         */
        private val minConfidence = 0.1f

        /**
         * Corrects the position according to screen resolution and actual image size
         */
        fun convertPosition(position: Position, source: Bitmap): Position {
            // The model input side is mapped onto the longer source side, so the scale is longer
            // side / MODEL_INPUT_SIZE on both axes.
            val resizeRatio = if(source.width > source.height){
                source.width.toFloat() / Position.MODEL_INPUT_SIZE
            } else {
                source.height.toFloat() / Position.MODEL_INPUT_SIZE
            }

            // The shorter axis is padded equally on both sides, so half the difference is removed
            // after scaling; for a 1280x720 bitmap y loses (1280 - 720) / 2 = 280 and x loses 0,
            // and a square bitmap loses nothing on either axis.
            val exceptHeight = if(source.width > source.height){
                (source.width - source.height) / 2
            } else{
                0
            }

            val exceptWidth = if(source.height > source.width){
                (source.height - source.width) / 2
            } else{
                0
            }

            // toInt truncates toward zero, and a point inside the padding can come out negative.
            return Position(
                x = (position.x * resizeRatio - exceptWidth).toInt(),
                y = (position.y * resizeRatio - exceptHeight).toInt()
            )
        }

        /**
         * Applies the same scale and padding removal as convertPosition to each edge but keeps
         * fractional results; the padding offsets are still integer halves, so an odd difference
         * such as 1281 - 720 gives 280.
         */
        fun convertRecognitionRect(location: RectF, source: Bitmap): RectF {
            val resizeRatio = if(source.width > source.height){
                source.width.toFloat() / Position.MODEL_INPUT_SIZE
            } else {
                source.height.toFloat() / Position.MODEL_INPUT_SIZE
            }

            val exceptHeight = if(source.width > source.height){
                (source.width - source.height) / 2
            } else{
                0
            }

            val exceptWidth = if(source.height > source.width){
                (source.height - source.width) / 2
            } else{
                0
            }

            // Inside apply, left, top, right and bottom refer to the new RectF, not to the class's
            // left field.
            return RectF().apply {
                left = (location.left * resizeRatio - exceptWidth)
                top = (location.top * resizeRatio - exceptHeight)
                right = (location.right * resizeRatio - exceptWidth)
                bottom = (location.bottom * resizeRatio - exceptHeight)
            }
        }
    }
}
