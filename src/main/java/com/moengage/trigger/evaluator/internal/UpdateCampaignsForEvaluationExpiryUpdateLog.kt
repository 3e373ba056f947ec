package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class UpdateCampaignsForEvaluationExpiryUpdateLog(
    private val handler: CampaignHandler,
    private val campaignId: String
) : Function0<String> {

    override fun invoke(): String {
        // The message is split across two literals; it reports that a cached campaign only gets
        // its expiry updated.
        return "${handler.tag} updateCampaignsForEvaluation(): $campaignId already available " +
                "in cache, will update the expiry time"
    }
}
