package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class UpdateCampaignsForEvaluationLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // The message ends after the colon; error details come from the logging call.
        return "${handler.tag} updateCampaignsForEvaluation() : "
    }
}
