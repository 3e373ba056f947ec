package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class UpdateCampaignsForEvaluationNotCachedLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // The text reports that a campaign missing from the cache will go to the evaluation list.
        return "${handler.tag} updateCampaignsForEvaluation() : campaign not available, will add to evaluation list"
    }
}
