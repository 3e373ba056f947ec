/*
 * Stand-in for the host SDK's core, written for this module: keeps each instance's state observers
 * and tells them of a state change when the host reports one. Once an instance's observers have
 * heard of its de-initialisation they are forgotten, so a later initialisation registers anew.
 */
package com.moengage.core.internal.notifier

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingState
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
        val instanceId = sdkInstance.instanceMeta.instanceId
        val told = synchronized(observers) { observers[instanceId]?.toList() } ?: return
        told.forEach { it.onStateChange(data) }
        if (data.state == SdkTrackingState.SDK_DE_INITIALISED) {
            synchronized(observers) { observers[instanceId]?.removeAll(told) }
        }
    }
}
