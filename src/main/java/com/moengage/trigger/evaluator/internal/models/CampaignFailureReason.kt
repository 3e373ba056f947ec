/*
 * Public failure reason passed to onCampaignEvaluationFailed with the campaign IDs.
 */
package com.moengage.trigger.evaluator.internal.models

enum class CampaignFailureReason {
    CAMPAIGN_EXPIRED,
    SECONDARY_PATH_TIME_EXPIRED
}
