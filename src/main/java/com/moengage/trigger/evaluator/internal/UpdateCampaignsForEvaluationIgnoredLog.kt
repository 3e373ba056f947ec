package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class UpdateCampaignsForEvaluationIgnoredLog(
    private val handler: CampaignHandler,
    private val campaignId: String
) : Function0<String> {

    override fun invoke(): String {
        // The text says a campaign already in the cache is ignored and not rebuilt.
        return "${handler.tag} updateCampaignsForEvaluation(): $campaignId already available in cache, ignoring campaign"
    }
}
