/*
 * Converts an event to and from a JSON object that holds its name and attributes under two fixed
 * keys, so both functions must keep using the same key constants.
 */
package com.moengage.trigger.evaluator.internal.repository.local

import com.moengage.core.internal.model.Event
import org.json.JSONObject

private const val EVENT_NAME_KEY = "enrichedEventName"

private const val EVENT_ATTRIBUTE_KEY = "enrichedEventAttribute"

internal fun eventToJson(event: Event?): JSONObject {
    // A null event becomes an empty object, which jsonToEvent() turns back into null because the
    // name key is absent.
    if (event == null) return JSONObject()

    return JSONObject()
        .put(EVENT_NAME_KEY, event.name)
        .put(EVENT_ATTRIBUTE_KEY, event.attributes)
}

internal fun jsonToEvent(event: JSONObject): Event? {
    if (!event.has(EVENT_NAME_KEY)) return null

    val name: String = event.getString(EVENT_NAME_KEY)
    val attributes: JSONObject = event.optJSONObject(EVENT_ATTRIBUTE_KEY) ?: JSONObject()
    return Event(name, attributes)
}
