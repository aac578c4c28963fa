/*
 * Base for TensorFlow Lite detectors: a subclass names a model asset, a device and a thread count,
 * and construction maps that asset and builds an Interpreter with options for the device. The
 * options are built lazily on first use, which happens inside the interpreter initializer. The GPU
 * branch stores its delegate in gpuDelegate so that a subclass can close it. If building fails,
 * the GPU case retries once with CPU threads; otherwise interpreter stays null, so callers must
 * check it.
 */
package com.calvoto.ai.core.analysis.detector

import android.content.Context
import android.util.Log
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.CompatibilityList
import org.tensorflow.lite.gpu.GpuDelegate

abstract class BaseDetector<T, R>(
    val context: Context
) : Detector<T, R>, AutoCloseable {

    enum class Device {
        CPU,
        NNAPI,
        GPU
    }

    /**
     * This is read while the base constructor runs, as are modelFilename and device, so overrides
     * must be plain getters; an override backed by a field would still be unset (0 or null) at
     * that point.
     */
    abstract val NUM_LITE_THREADS: Int

    abstract val modelFilename: String

    abstract val device: Device

    val TAG: String = this.javaClass.name

    /**
     * Stays -1 until a subclass records a run.
     */
    var lastInferenceTimeNanos : Long = -1

    var isModelQuantized = true

    /**
     * Declared before options and interpreter so that its null initializer runs before the lazy
     * block assigns the delegate; declared later, it would overwrite the delegate.
     */
    protected var gpuDelegate: GpuDelegate? = null

    val options: Interpreter.Options by lazy {
        Interpreter.Options().apply {
            when (device) {
                Device.CPU -> {
                    Log.e(TAG, "device CPU")
                    setNumThreads(NUM_LITE_THREADS)
                }

                Device.GPU -> {
                    val compatList = CompatibilityList()
                    Log.e(TAG, "device GPU ${compatList.isDelegateSupportedOnThisDevice}")
                    gpuDelegate = GpuDelegate(
                        GpuDelegate.Options().apply {
                            setPrecisionLossAllowed(true)
                            setQuantizedModelsAllowed(false)
                        }
                    )
                    addDelegate(gpuDelegate)
                    Log.e(TAG, "device GPU")
                }

                Device.NNAPI -> {
                    setUseNNAPI(true)
                    Log.e(TAG, "device NNAPI")
                }

            }
        }
    }

    abstract fun initInputArray(input: T): ByteBuffer

    abstract fun initOutputMap(interpreter: Interpreter): HashMap<Int, Any>

    val interpreter: Interpreter? = try {
        Interpreter(loadModelFile(modelFilename, context), options)
    } catch (e: Exception) {
        e.printStackTrace()
        // Retry on the CPU when the GPU delegate could not be used
        if (Device.GPU == device) {
            try {
                Log.e(TAG, "device CPU cause GPU Error")
                Interpreter(loadModelFile(modelFilename, context), Interpreter.Options().apply {
                    setNumThreads(NUM_LITE_THREADS)
                })
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    @Throws(IOException::class)
    fun loadModelFile(path: String, context: Context): MappedByteBuffer {
        // openFd works only on assets stored uncompressed in the package and throws otherwise,
        // which the interpreter initializer catches.
        val fileDescriptor = context.assets.openFd(path)
        val inputStream = FileInputStream(fileDescriptor.fileDescriptor)
        val fileChannel = inputStream.channel
        // The mapping stays valid after the stream and the descriptor are closed.
        return fileDescriptor.use {
            inputStream.use {
                fileChannel.map(
                    FileChannel.MapMode.READ_ONLY,
                    fileDescriptor.startOffset,
                    fileDescriptor.declaredLength
                )
            }
        }
    }
}
