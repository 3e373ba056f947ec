/*
 * Stand-in for the host SDK's core, written for this module: the utilities the module calls.
 */
package com.moengage.core.internal.utils

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import com.moengage.core.internal.model.AppMeta
import com.moengage.core.model.PlatformInfo
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract
import org.json.JSONObject

fun currentMillis(): Long = System.currentTimeMillis()

fun secondsToMillis(seconds: Long): Long = seconds * 1000

@OptIn(ExperimentalContracts::class)
fun JSONObject?.isNullOrEmpty(): Boolean {
    contract { returns(false) implies (this@isNullOrEmpty != null) }
    return this == null || length() == 0
}

object CoreUtils {
    /** This stand-in core's own version number. */
    private const val SDK_VERSION = 130000

    fun getSdkVersion(): Int = SDK_VERSION

    fun getAppMeta(context: Context): AppMeta {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return AppMeta(packageInfo.versionName ?: "", packageInfo.longVersionCode.toInt())
    }

    fun getPlatformInfo(context: Context): PlatformInfo {
        val isTv = context.getSystemService(UiModeManager::class.java)?.currentModeType ==
            Configuration.UI_MODE_TYPE_TELEVISION
        return PlatformInfo("ANDROID", if (isTv) "ANDROID_TV" else "ANDROID")
    }
}
