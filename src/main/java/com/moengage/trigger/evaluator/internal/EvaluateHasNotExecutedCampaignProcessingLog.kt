package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class EvaluateHasNotExecutedCampaignProcessingLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // Has no parameters; only the handler tag varies between calls of this message.
        return "${handler.tag} evaluateHasNotExecutedCampaign() : processing campaign"
    }
}
