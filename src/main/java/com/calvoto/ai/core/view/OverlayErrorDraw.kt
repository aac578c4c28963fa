/*
 * Builds a canvas-drawing callback that paints lists of Draw items (lines, points, rectangles and
 * paths) over a view, mapping source-image coordinates onto the canvas. A caller sets the source
 * size, then calls drawError to get a lambda; each time that lambda runs it recomputes the scale
 * ratios from the current canvas size and then draws every item. Each item's base Paint is built
 * from its define block, and every shape works on its own copy, so per-shape colour, thickness and
 * dash overrides do not leak into later shapes. The computed ratios, left offset, crop rectangle
 * and pointRadius are instance state shared by every draw method.
 */
package com.calvoto.ai.core.view

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.TypedValue

import com.calvoto.ai.core.draw.Draw

/**
 * Each instance serves one drawError call; cropRect defaults to an empty Rect, so the crop offsets
 * are zero unless a crop is supplied.
 */
class OverlayErrorDraw(
	var pointRadius: Float,
	var cropRect: Rect = Rect()
) {

	/**
	 * Source image size that coordinates are given in; it must be set before the callback runs,
	 * because with the default zeros setRatio divides by zero and the ratios come out infinite or
	 * NaN.
	 */
	var sourceWidth: Int = 0
	var sourceHeight: Int = 0

	fun setSourceSize(width: Int, height: Int) {
		sourceWidth = width
		sourceHeight = height
	}

	var drawCallback: ((Canvas) -> Unit) = {}

	/**
	 * The lambda captures drawItems and is also kept in drawCallback; ratios are recomputed on
	 * every invocation, so a resized canvas is picked up on the next frame.
	 */
	fun drawError(drawItems: List<Draw>): ((Canvas) -> Unit) {
		drawCallback = { canvas: Canvas ->
			setRatio(canvas)
			if (drawItems.isNotEmpty()) {
				for (draw in drawItems) {
					drawItem(canvas, draw)
				}
			}
		}
		return drawCallback
	}

	fun drawItem(canvas: Canvas, draw: Draw) {
		val drawingPaint = Paint()
		// Alpha is a 0..1 fraction scaled to 0..255 and truncated, e.g. 0.5 gives 127; it is
		// applied after the colour because setting the colour also resets alpha.
		drawingPaint.color = Color.parseColor(draw.define.color.rgb)
		draw.define.color.alpha?.let {
			drawingPaint.alpha = (255 * it).toInt()
		}

		// The define thickness is in dp and is converted to pixels with the system display
		// density, for example 2dp becomes 6px at density 3.
		val strokeWidth = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP,
			draw.define.thickness,
			Resources.getSystem().displayMetrics
		)

		drawingPaint.style = Paint.Style.STROKE
		drawingPaint.strokeCap = Paint.Cap.ROUND
		drawingPaint.strokeWidth = strokeWidth

		// Shapes are drawn in this fixed order, so paths end up on top of rectangles, which end up
		// on top of points and lines.
		draw.data.line.forEach { drawLineItem(canvas, drawingPaint, it) }
		draw.data.point.forEach { drawPointItem(canvas, drawingPaint, it) }
		draw.data.rect.forEach { drawRectItem(canvas, drawingPaint, it) }
		draw.data.path.forEach { drawPathItem(canvas, drawingPaint, it) }
	}

	var widthRatio = 0f
	var heightRatio = 0f
	/**
	 * Horizontal offset added to every x, used to centre the scaled source on portrait sources; it
	 * is only assigned in the portrait branch of setRatio, so it otherwise keeps its previous
	 * value.
	 */
	var left = 0f

	/**
	 * Landscape or square sources stretch each axis on its own, e.g. 1920x1080 on a 960x540 canvas
	 * gives 0.5 and 0.5. Portrait sources keep their aspect ratio by using the height ratio for
	 * both axes and centring horizontally, e.g. 1080x1920 on 1440x1280 gives ratio 0.667 and left
	 * (1440 - 720) / 2 = 360.
	 */
	fun setRatio(canvas: Canvas) {
		val width = canvas.width
		val height = canvas.height
		if (sourceWidth >= sourceHeight) {
			widthRatio = width / sourceWidth.toFloat() // x축 비율
			heightRatio =
				height / sourceHeight.toFloat() // y축 비율
		} else {
			heightRatio =
				height / sourceHeight.toFloat() // y축 비율
			widthRatio = heightRatio
			left =
				(width - sourceWidth * heightRatio) / 2f // left, top, right, bottom 의 margin 을 구하기 위해 x축의 margin 을 구해야함

		}

	}


	/**
	 * line item drawing
	 * @param definePaint : draw define paint property
	 * @param lineItem : 라인아이템
	 */
	fun drawLineItem(
		canvas: Canvas,
		definePaint: Paint,
		lineItem: Draw.Data.Line
	) {
		// Working on a copy keeps this line's overrides off the shared define paint, which later
		// shapes of the same item still use.
		val drawPaint = copyPaint(definePaint)
		lineItem.color?.let { color ->
			color.rgb?.let { drawPaint.color = Color.parseColor(it) }
			color.alpha?.let { drawPaint.alpha = (255 * it).toInt() }
		}
		lineItem.thickness?.let {
			// The thickness is truncated to whole dp before conversion, so 2.7 becomes 2dp.
			drawPaint.strokeWidth = convertDp(it.toInt())
		}
		val startPoint =
			convertPoint(Point(lineItem.sx.toInt(), lineItem.sy.toInt()), sourceWidth, sourceHeight)
		val endPoint = convertPoint(Point(lineItem.ex.toInt(), lineItem.ey.toInt()), sourceWidth, sourceHeight)

		// Style 3 selects a dashed stroke of 15px on and 10px off, starting at phase 1; other
		// style values leave the stroke solid.
		if (lineItem.style.toInt() == 3) {
			drawPaint.pathEffect = DashPathEffect(floatArrayOf(15f, 10f), 1f)
		}
		// Each coordinate is moved into the crop's frame and then scaled, e.g. x 500 with crop
		// left 100, ratio 0.5 and left 0 lands at (500 - 100) * 0.5 = 200.
		canvas.drawLine(
			(startPoint.x - cropRect.left) * widthRatio + left,
			(startPoint.y - cropRect.top) * heightRatio,
			(endPoint.x - cropRect.left) * widthRatio + left,
			(endPoint.y - cropRect.top) * heightRatio,
			drawPaint
		)
	}


	/**
	 * rectangle item drawing
	 * @param definePaint : draw define paint property
	 * @param rectItem : 사각형 아이템
	 */
	fun drawRectItem(
		canvas: Canvas,
		definePaint: Paint,
		rectItem: Draw.Data.Rect
	) {
		val drawPaint = copyPaint(definePaint)
		// A fill value of 1 switches the rectangle to a solid fill; any other value keeps the
		// stroked outline from the define paint.
		if (rectItem.fill.toInt() == 1) drawPaint.style = Paint.Style.FILL
		if (rectItem.style.toInt() == 3) drawPaint.pathEffect = DashPathEffect(floatArrayOf(15f, 10f), 1f)
		rectItem.color?.let { color ->
			color.rgb?.let { drawPaint.color = Color.parseColor(it) }
			color.alpha?.let { drawPaint.alpha = (255 * it).toInt() }
		}
		rectItem.thickness?.let {
			drawPaint.strokeWidth = convertDp(it.toInt())
		}
		val startPoint =
			convertPoint(Point(rectItem.sx.toInt(), rectItem.sy.toInt()), sourceWidth, sourceHeight)
		val endPoint = convertPoint(Point(rectItem.ex.toInt(), rectItem.ey.toInt()), sourceWidth, sourceHeight)
		val dataRect = RectF(
			(startPoint.x - cropRect.left) * widthRatio + left,
			(startPoint.y - cropRect.top) * heightRatio,
			(endPoint.x - cropRect.left) * widthRatio + left,
			(endPoint.y - cropRect.top) * heightRatio
		)
		canvas.drawRect(dataRect, drawPaint)
	}

	/**
	 * point item drawing
	 * @param definePaint : draw define paint property
	 * @param pointItem : 점아이템
	 */
	fun drawPointItem(
		canvas: Canvas,
		definePaint: Paint,
		pointItem: Draw.Data.Point
	) {
		val drawPaint = copyPaint(definePaint)
		// Points are always solid dots, regardless of the define paint's stroke style.
		drawPaint.style = Paint.Style.FILL
		pointItem.color?.let { color ->
			color.rgb?.let { drawPaint.color = Color.parseColor(it) }
			color.alpha?.let { drawPaint.alpha = (255 * it).toInt() }
		}
		// An item thickness overwrites the shared pointRadius field, so later points without their
		// own thickness reuse this radius rather than the constructor value.
		pointItem.thickness?.let { pointRadius = convertDp(it.toInt()) }
		val point =
			convertPoint(Point(pointItem.x.toInt(), pointItem.y.toInt()), sourceWidth, sourceHeight)
		canvas.drawCircle(
			(point.x - cropRect.left) * widthRatio + left,
			(point.y - cropRect.top) * heightRatio,
			pointRadius, drawPaint
		)
	}

	/**
	 * circle item drawing
	 * @param definePaint : draw define paint property
	 * @param circleItem : 원 아이템
	 */
	fun drawCircleItem(
		canvas: Canvas,
		definePaint: Paint,
		circleItem: Draw.Data.Circle
	) {
		val drawPaint = copyPaint(definePaint)
		if (circleItem.fill.toInt() == 1) drawPaint.style = Paint.Style.FILL
		if (circleItem.style.toInt() == 3) drawPaint.pathEffect = DashPathEffect(floatArrayOf(15f, 10f), 1f)
		circleItem.color?.let { color ->
			color.rgb?.let { drawPaint.color = Color.parseColor(it) }
			color.alpha?.let { drawPaint.alpha = (255 * it).toInt() }
		}
		circleItem.thickness?.let { drawPaint.strokeWidth = convertDp(it.toInt()) }
		val point =
			convertPoint(Point(circleItem.x.toInt(), circleItem.y.toInt()), sourceWidth, sourceHeight)
		canvas.drawCircle(
			(point.x - cropRect.left) * widthRatio + left,
			(point.y - cropRect.top) * heightRatio, (circleItem.d * widthRatio), drawPaint
		)
	}

	/**
	 * path item drawing
	 * @param definePaint : draw define paint property
	 * @param pathItem : 곡선 아이템
	 */
	fun drawPathItem(
		canvas: Canvas,
		definePaint: Paint,
		pathItem: Draw.Data.Path
	) {
		val drawPaint = copyPaint(definePaint)
		pathItem.color?.let { color ->
			color.rgb?.let { drawPaint.color = Color.parseColor(it) }
			color.alpha?.let { drawPaint.alpha = (255 * it).toInt() }
		}
		pathItem.thickness?.let { drawPaint.strokeWidth = convertDp(it.toInt()) }
		val path = Path()
		// Points are a flat x, y sequence, so 5 values give 2 vertices and the trailing odd value
		// is ignored; fewer than 2 values leave the path empty.
		val count = pathItem.points.size / 2
		for (i in 0 until count) {
			val x = pathItem.points[i * 2]
			val y = pathItem.points[i * 2 + 1]
			val point = convertPoint(Point(x.toInt(), y.toInt()), sourceWidth, sourceHeight)
			val dotX = (point.x - cropRect.left) * widthRatio + left
			val dotY = (point.y - cropRect.top) * heightRatio
			// The first vertex both starts the path and adds a zero-length segment; every later
			// vertex appends a straight segment, so the curve is a polyline.
			if (i == 0) path.moveTo(dotX, dotY)
			path.lineTo(dotX, dotY)
		}
		// Closing the path joins the last vertex back to the first before it is filled with the
		// winding rule.
		if (pathItem.fill == 1f) {
			drawPaint.style = Paint.Style.FILL
			path.fillType = Path.FillType.WINDING
			path.close()
		}
		if (pathItem.style.toInt() == 3) drawPaint.pathEffect =
			DashPathEffect(floatArrayOf(15f, 10f), 1f)
		canvas.drawPath(path, drawPaint)
	}

	/**
	 * source <-> analysis 좌표 변환
	 * @param point 변환하려는 point
	 * @param width 원본 width
	 * @param height 원본 height
	 * @return 변환된 x, y
	 */
	fun convertPoint(point: Point, width: Int, height: Int): Point {
		val xPadding: Int
		val yPadding: Int

		val convertedVideoRatio = height.toFloat() / width
		if (convertedVideoRatio > 1) {
			// height > width
			xPadding = (height - width) / 2
			yPadding = 0
		} else {
			// height < width
			xPadding = 0
			yPadding = (width - height) / 2
		}
		// The result is a fresh Point with the input's x and y, so callers never share the
		// instance they passed in.
		val newPoint = Point()
		newPoint.x = point.x
		newPoint.y = point.y
		return newPoint
	}

	fun convertLengthPoint(x: Int, width: Int, height: Int): Float {
		val xPadding: Int

		if (height > width) {
			// height > width
			xPadding = (height - width) / 2
		}
		return x.toFloat()
	}

	/**
	 * paint property 복사
	 * @param paint : 원본 paint
	 */
	fun copyPaint(paint: Paint): Paint {
		// Only style, colour, alpha, stroke width and cap are copied; the path effect is not, so a
		// dashed shape never makes the next one dashed.
		val newPaint = Paint()
		newPaint.style = paint.style
		newPaint.color = paint.color
		newPaint.alpha = paint.alpha
		newPaint.strokeWidth = paint.strokeWidth
		newPaint.strokeCap = paint.strokeCap
		return newPaint
	}

	/**
	 * dp -> px 변환
	 * @param thickness dp 수치
	 * @return 변환된 px
	 */
	fun convertDp(thickness: Int): Float {
		// Same dp-to-pixel conversion as in drawItem, applied to whole-number per-shape
		// thicknesses.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thickness.toFloat(), Resources.getSystem().displayMetrics)
	}
}
