package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class EvaluateHasNotExecutedCampaignSuccessLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // Returns a fixed message after the tag; the text is built each time it is invoked.
        return "${handler.tag} evaluateHasNotExecutedCampaign() : evaluation success"
    }
}
