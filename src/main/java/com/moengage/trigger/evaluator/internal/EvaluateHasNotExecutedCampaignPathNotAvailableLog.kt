package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class EvaluateHasNotExecutedCampaignPathNotAvailableLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // The text says the campaign goes to the pending list because its path is unavailable.
        return "${handler.tag} evaluateHasNotExecutedCampaign() : campaign path not available, adding to pending list"
    }
}
