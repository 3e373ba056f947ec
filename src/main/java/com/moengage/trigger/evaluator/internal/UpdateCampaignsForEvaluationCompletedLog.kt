package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class UpdateCampaignsForEvaluationCompletedLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // A fixed completion message, with only the tag varying.
        return "${handler.tag} updateCampaignsForEvaluation() : all campaign added to list"
    }
}
