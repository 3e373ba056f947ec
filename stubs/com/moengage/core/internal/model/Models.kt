/*
 * Stand-in for the host SDK's core, written for this module: the core's plain models that the
 * module reads and builds.
 */
package com.moengage.core.internal.model

import android.app.job.JobParameters
import com.moengage.core.internal.listeners.OnJobCompleteListener
import org.json.JSONObject

class Event(val name: String, val attributes: JSONObject) {
    override fun toString() = "Event(name=$name, attributes=$attributes)"
}

data class ModuleInfo(val moduleName: String, val version: String, val isEnabled: Boolean)

data class AppMeta(val versionName: String, val versionCode: Int)

class JobMeta(val jobParameters: JobParameters, val isRescheduleRequired: Boolean)

class MoEJobParameters(val jobParameters: JobParameters, val jobCompleteListener: OnJobCompleteListener)
