/*
 * Public marker of what started an evaluation: a scheduled job or an event.
 */
package com.moengage.trigger.evaluator.internal.models

enum class EvaluationTriggerPoint {
    SCHEDULED_JOB,
    EVENT_PERFORMED
}
