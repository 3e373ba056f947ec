/*
 * Stand-in for the host SDK's core, written for this module: the SDK state changes that observers
 * hear of.
 */
package com.moengage.core.internal.notifier.sdkstate

enum class SdkTrackingState { SDK_STORAGE_STATE_CHANGED, SDK_DE_INITIALISED }

class SdkTrackingStateData(val state: SdkTrackingState, val shouldHandleAsync: Boolean)

interface SdkTrackingStateObserver {
    fun onStateChange(data: SdkTrackingStateData)
}
