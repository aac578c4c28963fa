/*
 * Stand-in for TensorFlow Lite's GPU delegate: this machine has no GPU for it, so the stand-in
 * Interpreter refuses any delegate and BaseDetector falls back to the CPU.
 */
package org.tensorflow.lite.gpu

import org.tensorflow.lite.Delegate

class GpuDelegate(options: Options) : Delegate {
    class Options {
        fun setPrecisionLossAllowed(precisionLossAllowed: Boolean) = this

        fun setQuantizedModelsAllowed(quantizedModelsAllowed: Boolean) = this
    }

    override fun getNativeHandle() = 0L
}

class CompatibilityList {
    val isDelegateSupportedOnThisDevice = false
}
