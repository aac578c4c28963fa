/*
 * Replacement for FFmpegKit (not served here): the same calls, handed on to Debian's ffmpeg and
 * ffprobe binaries. A command string is split into arguments as FFmpegKit splits it (on spaces,
 * keeping quoted parts whole); a session keeps the tool's output and its exit code.
 */
package com.arthenica.ffmpegkit

class ReturnCode(val value: Int) {
    override fun toString() = value.toString()

    companion object {
        @JvmStatic
        fun isSuccess(returnCode: ReturnCode?) = returnCode?.value == 0
    }
}

open class FFmpegSession internal constructor(val arguments: Array<String>, private val binary: String) {
    /** What the tool printed (ffprobe: its standard output), trimmed; empty until the session has run. */
    var output = ""
        private set
    var returnCode: ReturnCode? = null
        private set

    internal fun run() {
        val process = ProcessBuilder(listOf(binary, "-hide_banner") + (if (binary == "ffmpeg") listOf("-nostdin") else emptyList()) + arguments)
            .apply { if (binary == "ffmpeg") redirectErrorStream(true) else redirectError(ProcessBuilder.Redirect.DISCARD) }
            .start()
        process.outputStream.close()
        output = process.inputStream.bufferedReader().readText().trim()
        returnCode = ReturnCode(process.waitFor())
    }

    companion object {
        @JvmStatic
        fun create(arguments: Array<String>) = FFmpegSession(arguments, "ffmpeg")
    }
}

class FFprobeSession internal constructor(arguments: Array<String>) : FFmpegSession(arguments, "ffprobe")

object FFmpegKitConfig {
    @JvmStatic
    fun ffmpegExecute(session: FFmpegSession) = session.run()

    /** Splits on spaces; text in single or double quotes stays one argument, without its quotes. */
    @JvmStatic
    fun parseArguments(command: String): Array<String> {
        val arguments = mutableListOf<String>()
        val current = StringBuilder()
        var quote: Char? = null
        for (c in command) {
            when {
                quote != null && c == quote -> quote = null
                quote == null && (c == '\'' || c == '"') -> quote = c
                quote == null && c == ' ' -> if (current.isNotEmpty()) arguments += current.toString().also { current.clear() }
                else -> current.append(c)
            }
        }
        if (current.isNotEmpty()) arguments += current.toString()
        return arguments.toTypedArray()
    }
}

object FFmpegKit {
    @JvmStatic
    fun execute(command: String) = FFmpegSession.create(FFmpegKitConfig.parseArguments(command)).also { it.run() }
}

object FFprobeKit {
    @JvmStatic
    fun execute(command: String) = FFprobeSession(FFmpegKitConfig.parseArguments(command)).also { it.run() }
}
