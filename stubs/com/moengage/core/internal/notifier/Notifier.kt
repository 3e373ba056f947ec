/*
 * Stand-in for the host SDK's core, written for this module: keeps each instance's state observers
 * and tells them of a state change when the host reports one.
 */
package com.moengage.core.internal.notifier

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingStateData
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingStateObserver

object Notifier {
    private val observers = mutableMapOf<String, MutableList<SdkTrackingStateObserver>>()

    fun addSdkTrackingStateObserver(sdkInstance: SdkInstance, observer: SdkTrackingStateObserver) {
        synchronized(observers) {
            observers.getOrPut(sdkInstance.instanceMeta.instanceId) { mutableListOf() }.add(observer)
        }
    }

    fun notifySdkTrackingStateChange(sdkInstance: SdkInstance, data: SdkTrackingStateData) {
        synchronized(observers) { observers[sdkInstance.instanceMeta.instanceId]?.toList() }
            ?.forEach { it.onStateChange(data) }
    }
}
