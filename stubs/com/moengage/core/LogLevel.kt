/*
 * Stand-in for the host SDK's core, written for this module: the log levels its callers pass.
 */
package com.moengage.core

object LogLevel {
    const val ERROR = 1
    const val WARN = 2
    const val INFO = 3
    const val DEBUG = 4
    const val VERBOSE = 5
}
