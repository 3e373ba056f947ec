/*
 * Value of EventNode.eventType: whether the event must be executed or not executed.
 */
package com.moengage.trigger.evaluator.internal.models

internal enum class EventType {
    HAS_EXECUTED,
    HAS_NOT_EXECUTED
}
