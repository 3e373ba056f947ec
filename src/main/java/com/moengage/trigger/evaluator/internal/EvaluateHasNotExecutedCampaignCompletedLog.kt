package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class EvaluateHasNotExecutedCampaignCompletedLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // The message is produced lazily, so no string work happens when logging is off.
        return "${handler.tag} evaluateHasNotExecutedCampaign() : evaluation completed"
    }
}
