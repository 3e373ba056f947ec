package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class EvaluateHasNotExecutedCampaignLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // The message ends after the colon so an attached throwable can follow it.
        return "${handler.tag} evaluateHasNotExecutedCampaign() : "
    }
}
