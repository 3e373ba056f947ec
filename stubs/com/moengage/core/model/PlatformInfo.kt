/*
 * Stand-in for the host SDK's core, written for this module: the platform the app runs on.
 */
package com.moengage.core.model

data class PlatformInfo(val platformType: String, val osType: String)
