/*
 * Callbacks for evaluation results: a String-to-Event map on success, or a CampaignFailureReason
 * with campaign IDs on failure.
 */
package com.moengage.trigger.evaluator.internal.models

import com.moengage.core.internal.model.Event

interface CampaignEvaluationListener {

    fun onCampaignEvaluationSuccess(eligibleCampaigns: Map<String, Event>)

    fun onCampaignEvaluationFailed(
        campaignFailureReason: CampaignFailureReason,
        campaignIds: Set<String>
    )
}
