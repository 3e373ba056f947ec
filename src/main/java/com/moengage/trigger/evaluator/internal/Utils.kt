/*
 * Helper functions that read trigger-condition JSON and add device and app details to attributes
 * before triggered evaluation.
 */
package com.moengage.trigger.evaluator.internal

import com.moengage.core.internal.model.AppMeta
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.secondsToMillis
import com.moengage.core.model.PlatformInfo
import com.moengage.trigger.evaluator.internal.models.EventType
import org.json.JSONObject

internal fun JSONObject.getEventType(): EventType {
    // getBoolean throws JSONException when "executed" is missing or not a boolean. For example,
    // {"executed":true} yields HAS_EXECUTED.
    return if (getBoolean("executed")) EventType.HAS_EXECUTED else EventType.HAS_NOT_EXECUTED
}

/**
 * Returns the wait period in milliseconds, or -1 when no wait time is configured.
 */
internal fun getAllowedDurationForSecondaryEvent(triggerConditions: JSONObject): Long {
    // For example, a wait_period of 30 seconds becomes 30000 ms. If trigger_wait_time exists
    // without wait_period, getLong throws instead of returning -1.
    return if (triggerConditions.has("trigger_wait_time")) {
        secondsToMillis(
            triggerConditions.getJSONObject("trigger_wait_time")
                .getLong("wait_period")
        )
    } else {
        -1L
    }
}

internal fun enrichAttributesForTriggeredEvaluation(
    attributes: JSONObject,
    appMeta: AppMeta,
    platformInfo: PlatformInfo
): JSONObject {
    // Copies the input through a string round trip so the caller's object stays unchanged. The
    // keys below overwrite any attributes with the same names.
    val enrichedAttributes = JSONObject(attributes.toString())
    enrichedAttributes.put("sdkVersion", CoreUtils.getSdkVersion().toString())
    enrichedAttributes.put("os", platformInfo.platformType)
    enrichedAttributes.put("moe_os_type", platformInfo.osType)
    // The numeric version code is stored as a string.
    enrichedAttributes.put("appVersion", appMeta.versionCode.toString())
    enrichedAttributes.put("appVersionName", appMeta.versionName)
    return enrichedAttributes
}
