/*
 * Stand-in for TensorFlow Lite's Interpreter: the real one is native Android code that cannot load
 * on this machine, and the pose model cannot be had. It reads the plain placeholder model in
 * assets (one line per tensor: "input|output" and its shape), finds the subject in the input image
 * (the pixels that differ from the background at the image corners) and lays a standing golfer's
 * 22 key points over the subject's box, so the points follow the subject; the club and the upper
 * body swing with the subject's place across the frame. Output 0 scores 16 views, and the best
 * score also follows the subject's place across the frame.
 */
package org.tensorflow.lite

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class Interpreter(model: ByteBuffer, options: Options) : AutoCloseable {

    class Options {
        internal var delegates = 0

        fun setNumThreads(numThreads: Int) = this

        fun setUseNNAPI(useNNAPI: Boolean) = this

        fun addDelegate(delegate: Delegate?) = apply { delegates++ }
    }

    private class Shape(private val dims: IntArray, private val index: Int) : Tensor {
        override fun dataType() = DataType.FLOAT32
        override fun numDimensions() = dims.size
        override fun numBytes() = numElements() * 4
        override fun numElements() = dims.fold(1) { a, b -> a * b }
        override fun shape() = dims.clone()
        override fun shapeSignature() = dims.clone()
        override fun index() = index
        override fun name() = "tensor$index"
        override fun quantizationParams() = Tensor.QuantizationParams(0f, 0)
        override fun asReadOnlyBuffer(): ByteBuffer = ByteBuffer.allocate(0)
    }

    private val inputs: List<Tensor>
    private val outputs: List<Tensor>

    init {
        require(options.delegates == 0) { "GPU delegate is not supported on this device" }
        val text = ByteArray(model.remaining()).also { model.duplicate().get(it) }.toString(StandardCharsets.UTF_8)
        val lines = text.lines().map { it.trim().split(Regex("\\s+")) }.filter { it.size > 1 }
        val shapes = lines.map { it[0] to it.drop(1).map(String::toInt).toIntArray() }
        inputs = shapes.filter { it.first == "input" }.mapIndexed { i, s -> Shape(s.second, i) }
        outputs = shapes.filter { it.first == "output" }.mapIndexed { i, s -> Shape(s.second, i) }
        require(inputs.size == 1 && outputs.size == 2) { "not a pose model" }
    }

    fun getInputTensor(index: Int): Tensor = inputs[index]

    fun getOutputTensor(index: Int): Tensor = outputs[index]

    val outputTensorCount: Int get() = outputs.size

    fun runForMultipleInputsOutputs(inputs: Array<out Any>, outputs: Map<Int, Any>) {
        val shape = this.inputs[0].shape()
        val height = shape[1]
        val width = shape[2]
        val pixels = (inputs[0] as ByteBuffer).duplicate().order(ByteOrder.nativeOrder()).apply { rewind() }.asFloatBuffer()
        fun px(x: Int, y: Int, c: Int) = pixels.get((y * width + x) * 3 + c)
        // The frame lies inside zero padding: its region is where any pixel is not black.
        var left = width; var top = height; var right = -1; var bottom = -1
        for (y in 0 until height) for (x in 0 until width) {
            if (px(x, y, 0) + px(x, y, 1) + px(x, y, 2) > 0f) {
                left = minOf(left, x); right = maxOf(right, x); top = minOf(top, y); bottom = maxOf(bottom, y)
            }
        }
        if (right < 0) { left = 0; top = 0; right = width - 1; bottom = height - 1 }
        val corners = listOf(left to top, right to top, left to bottom, right to bottom)
        val background = FloatArray(3) { c -> corners.map { px(it.first, it.second, c) }.average().toFloat() }
        var minX = width; var minY = height; var maxX = -1; var maxY = -1; var count = 0
        for (y in top..bottom) for (x in left..right) {
            val diff = (0..2).sumOf { c -> abs(px(x, y, c) - background[c]).toDouble() }
            if (diff > 96) {
                count++
                minX = minOf(minX, x); maxX = maxOf(maxX, x); minY = minOf(minY, y); maxY = maxOf(maxY, y)
            }
        }
        if (count == 0) { minX = left; minY = top; maxX = right; maxY = bottom }
        val boxWidth = (maxX - minX + 1).toFloat()
        val boxHeight = (maxY - minY + 1).toFloat()
        // How much of the box the subject fills is the confidence of every point.
        val score = count / (boxWidth * boxHeight)
        val centre = ((minX + maxX) / 2f - left) / (right - left + 1)
        // The club swings with the subject's place in the frame: hanging down at the centre.
        val angle = (centre - 0.5f) * Math.PI
        // the upper body leans and turns with the club
        val lean = sin(angle).toFloat()
        val points = TEMPLATE.mapIndexed { i, (u, v) ->
            when (i) {
                3 -> u + 0.06f * lean to v + 0.04f * lean // shoulders tilt
                4 -> u + 0.06f * lean to v - 0.04f * lean
                in 5..8 -> u + 0.06f * lean to v // elbows and wrists
                else -> u to v
            }
        }.toMutableList()
        points[20] = 0.5f + 0.25f * sin(angle).toFloat() to 0.52f + 0.23f * cos(angle).toFloat()
        points[21] = 0.5f + 0.5f * sin(angle).toFloat() to 0.52f + 0.46f * cos(angle).toFloat()
        val keyPoints = (outputs[1] as ByteBuffer).order(ByteOrder.nativeOrder()).asFloatBuffer()
        points.forEachIndexed { i, (u, v) ->
            keyPoints.put(i * 3, (minY + v * boxHeight) / height)
            keyPoints.put(i * 3 + 1, (minX + u * boxWidth) / width)
            keyPoints.put(i * 3 + 2, score)
        }
        val views = (outputs[0] as ByteBuffer).order(ByteOrder.nativeOrder()).asFloatBuffer()
        val viewCount = this.outputs[0].numElements()
        val view = (centre * viewCount).toInt().coerceIn(0, viewCount - 1)
        for (i in 0 until viewCount) views.put(i, 1f - abs(i - view).toFloat() / viewCount)
    }

    override fun close() {}

    private companion object {
        /** A standing golfer in box units (x, y), in the 22-point with-shaft order of BodyPart. */
        val TEMPLATE = listOf(
            0.5f to 0f, 0.58f to 0.07f, 0.42f to 0.07f, 0.72f to 0.2f, 0.28f to 0.2f, 0.66f to 0.36f,
            0.34f to 0.36f, 0.54f to 0.5f, 0.46f to 0.5f, 0.64f to 0.52f, 0.36f to 0.52f, 0.66f to 0.74f,
            0.34f to 0.74f, 0.68f to 0.94f, 0.32f to 0.94f, 0.64f to 0.98f, 0.36f to 0.98f, 0.76f to 1f,
            0.24f to 1f, 0.5f to 0.52f, 0.5f to 0.75f, 0.5f to 0.98f,
        )
    }
}
