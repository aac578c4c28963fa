/*
 * Interface requiring implementers to expose one File, videoTrimOutFile.
 */
package com.calvoto.ai.core.video

import java.io.File

interface AIVideo {
    val videoTrimOutFile: File
}
