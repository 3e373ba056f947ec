/*
 * Stand-in for the host SDK's core, written for this module: a logger that writes to
 * android.util.Log. Messages are built only when written, so a () -> String class passes as one.
 */
package com.moengage.core.internal.logger

import android.util.Log
import com.moengage.core.LogLevel

class Logger(private val tag: String) {

    fun log(level: Int = LogLevel.VERBOSE, throwable: Throwable? = null, message: () -> String) {
        val priority = when (level) {
            LogLevel.ERROR -> Log.ERROR
            LogLevel.WARN -> Log.WARN
            LogLevel.INFO -> Log.INFO
            LogLevel.DEBUG -> Log.DEBUG
            else -> Log.VERBOSE
        }
        val text = message()
        Log.println(priority, tag, if (throwable == null) text else text + "\n" + Log.getStackTraceString(throwable))
    }

    fun log(message: () -> String) = log(LogLevel.VERBOSE, null, message)

    companion object {
        private val logger = Logger("MoEngage")

        fun print(level: Int = LogLevel.VERBOSE, throwable: Throwable? = null, message: () -> String) =
            logger.log(level, throwable, message)
    }
}
