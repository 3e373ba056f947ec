/*
 * Stand-in for the host SDK's core, written for this module: the SDK instances the host has made.
 */
package com.moengage.core.internal

import com.moengage.core.internal.model.SdkInstance

object SdkInstanceManager {
    private val instances = mutableMapOf<String, SdkInstance>()

    fun addInstance(sdkInstance: SdkInstance) = synchronized(instances) {
        instances[sdkInstance.instanceMeta.instanceId] = sdkInstance
    }

    fun getAllInstances(): Map<String, SdkInstance> = synchronized(instances) { instances.toMap() }
}
