/*
 * Pairs an event name with its JSONObject attributes, with data-class value equality.
 */
package com.moengage.trigger.evaluator.internal.models

import org.json.JSONObject

internal data class EnrichedEvent(val name: String, val attributes: JSONObject)
