package com.moengage.trigger.evaluator.internal

import org.json.JSONObject

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class UpdateCampaignsForEvaluationLogWithValues(
    private val handler: CampaignHandler,
    private val campaignId: String,
    private val triggers: JSONObject,
    private val campaignExpiryTime: Long
) : Function0<String> {

    override fun invoke(): String {
        // The triggers JSON is rendered in full via toString, and the expiry is printed as a raw
        // long with no formatting.
        return "${handler.tag} updateCampaignsForEvaluation() : campaignId = $campaignId, trigger = $triggers, " +
                "expiryTime = $campaignExpiryTime"
    }
}
