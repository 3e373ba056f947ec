package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class RemoveNonActiveCampaignLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // The message ends after the colon; an attached throwable carries the failure.
        return "${handler.tag} removeNonActiveCampaign() : "
    }
}
