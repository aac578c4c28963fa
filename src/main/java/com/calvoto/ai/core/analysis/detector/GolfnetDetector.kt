/*
 * Runs a pose model on a bitmap and returns an AIPerson with keypoints, a mean score and a view
 * class. The bitmap is padded to a square and resized as floats to the interpreter's input size.
 * Each call then allocates one buffer per output tensor, runs inference and records timing. Output
 * 0 is reduced to its highest-scoring index, and output 1 is read as per-keypoint triples.
 */
package com.calvoto.ai.core.analysis.detector

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import com.calvoto.ai.core.analysis.model.AIPerson
import com.calvoto.ai.core.analysis.model.BodyPart
import com.calvoto.ai.core.analysis.model.KeyPoint
import com.calvoto.ai.core.analysis.model.Position
import dagger.hilt.android.qualifiers.ApplicationContext
import java.nio.ByteBuffer
import javax.inject.Inject
import javax.inject.Singleton
import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.Tensor
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.image.ops.ResizeOp
import org.tensorflow.lite.support.image.ops.ResizeWithCropOrPadOp
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer

@Singleton
class GolfnetDetector @Inject constructor(
    @ApplicationContext context: Context
) : BaseDetector<Bitmap, AIPerson>(context) {

    /**
     * These are set after the base constructor has built interpreter; with no interpreter the
     * sizes are 0 and outputShape is empty, which processDetect never indexes because it returns
     * early.
     */
    private val inputWidth = interpreter?.getInputTensor(0)?.shape()?.get(1) ?: 0

    private val inputHeight = interpreter?.getInputTensor(0)?.shape()?.get(2) ?: 0
    private val outputShape = interpreter?.getOutputTensor(1)?.shape() ?: intArrayOf()

    override val modelFilename: String
        get() = "Golfnet_v1_6_2.tflite"

    override val device: Device
        get() = Device.GPU

    override val NUM_LITE_THREADS: Int
        get() = 4

    override fun close() {
        interpreter?.close()
        gpuDelegate?.close()
    }

    override fun initInputArray(bitmap: Bitmap): ByteBuffer {
        var width = bitmap.width
        val height = bitmap.height

        // The square side is the longer edge: a 1080x1920 bitmap gives 1920, so the crop-or-pad
        // step pads the narrow side instead of cutting the image before scaling.
        if (height > width) width = height

        val imageProcessor = ImageProcessor.Builder()
            .add(ResizeWithCropOrPadOp(width, width))
            .add(ResizeOp(inputWidth, inputHeight, ResizeOp.ResizeMethod.BILINEAR))
            .build()

        // Pixels are loaded as floats, with no normalization step in this pipeline.
        val tensorImage = TensorImage(DataType.FLOAT32)
        tensorImage.load(bitmap)
        return imageProcessor.process(tensorImage).buffer
    }

    override fun initOutputMap(interpreter: Interpreter): HashMap<Int, Any> {
        val outputs = HashMap<Int, Any>()
        val outputTensorBuffers: MutableList<TensorBuffer> = ArrayList()
        for (i in 0 until interpreter.outputTensorCount) {
            val tensor: Tensor = interpreter.getOutputTensor(i)
            // Every buffer takes output 0's data type, and each map key is the output index that
            // runForMultipleInputsOutputs fills.
            val tensorBuffer = TensorBuffer.createFixedSize(
                tensor.shape(),
                interpreter.getOutputTensor(0).dataType()
            )
            outputTensorBuffers.add(tensorBuffer)
            outputs[i] = tensorBuffer.buffer
        }
        return outputs
    }

    /**
     * count starts at 1 and grows once per run, so after n runs it is n+1; min starts high so that
     * the first run replaces it.
     */
    private var count = 1
    private var sum = 0L
    private var max = 0L
    private var min = 100000000000000L
    override fun processDetect(bitmap: Bitmap): AIPerson {
        if (interpreter == null) return AIPerson()
        val numKeyPoints = outputShape[2]
        val keyPointList = mutableListOf<KeyPoint>()
        val inputArray = arrayOf(initInputArray(bitmap))

        val outputs = HashMap<Int, Any>()
        // This is built inline rather than through initOutputMap because the TensorBuffer list is
        // needed afterwards to read the results as float arrays.
        val outputTensorBuffers: MutableList<TensorBuffer> = ArrayList()
        for (i in 0 until interpreter.outputTensorCount) {
            val tensor: Tensor = interpreter.getOutputTensor(i)
            val tensorBuffer = TensorBuffer.createFixedSize(
                tensor.shape(),
                interpreter.getOutputTensor(0).dataType()
            )
            outputTensorBuffers.add(tensorBuffer)
            outputs[i] = tensorBuffer.buffer
        }

        val answerPoint = mutableListOf<Float>()
        val start = SystemClock.elapsedRealtimeNanos()

        interpreter.runForMultipleInputsOutputs(
            inputArray,
            outputs
        )

        lastInferenceTimeNanos = SystemClock.elapsedRealtimeNanos() - start
        sum += lastInferenceTimeNanos
        count++
        max = max.coerceAtLeast(lastInferenceTimeNanos)
        min = min.coerceAtMost(lastInferenceTimeNanos)

        // Index of the highest score in the first output, -1 if none exceeds Float.MIN_VALUE
        val viewType = outputTensorBuffers[0].floatArray.run {
            // For example, scores [0.1, 0.7, 0.2] give 1, while zero or negative scores never win,
            // since Float.MIN_VALUE is the smallest positive float.
            foldIndexed(-1 to Float.MIN_VALUE) { index, best, score ->
                (if (best.second < score) index to score else best)
            }.first
        }

        val outputFloatArray = outputTensorBuffers[1].floatArray

        var probability = 0f
        for (i in 0 until numKeyPoints) {
            // Each keypoint is a triple of y, x and score at 3i, 3i+1 and 3i+2, scaled to
            // model-input pixels, not bitmap pixels; keypoint 2 reads indices 6 to 8, and x 0.5
            // with inputWidth 256 gives 128.
            val x: Float = outputFloatArray[3 * i + 1] * inputWidth
            val y: Float = outputFloatArray[3 * i + 0] * inputHeight
            val score: Float = outputFloatArray[3 * i + 2]
            probability += score
            answerPoint.add(x)
            answerPoint.add(y)
            keyPointList.add(KeyPoint(BodyPart.fromInt(numKeyPoints, i), Position(x.toInt(), y.toInt()), score))
        }
        // This replaces the time with one that includes post-processing, while sum, max and min
        // keep the inference-only time.
        lastInferenceTimeNanos = SystemClock.elapsedRealtimeNanos() - start

        // The score is the mean of the keypoint scores.
        return AIPerson(keyPoints = keyPointList, score = probability / numKeyPoints, pose = viewType)
    }
}
