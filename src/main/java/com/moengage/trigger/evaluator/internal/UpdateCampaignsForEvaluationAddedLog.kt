package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class UpdateCampaignsForEvaluationAddedLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // A fixed message; built only when the logger asks for it.
        return "${handler.tag} updateCampaignsForEvaluation() : campaign added in evaluation list"
    }
}
