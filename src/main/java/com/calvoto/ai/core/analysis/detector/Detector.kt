/*
 * Turns an input T into a result R; close frees held resources.
 */
package com.calvoto.ai.core.analysis.detector

interface Detector<T, R> {
    fun processDetect(input : T) : R
    fun close()
}
