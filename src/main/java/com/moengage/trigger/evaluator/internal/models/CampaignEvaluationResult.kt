/*
 * Four internal evaluation outcomes: one success and three non-success states.
 */
package com.moengage.trigger.evaluator.internal.models

internal enum class CampaignEvaluationResult {
    SUCCESS,
    CAMPAIGN_EXPIRED,
    SECONDARY_PATH_EXPIRED,
    PATH_NOT_COMPLETED
}
