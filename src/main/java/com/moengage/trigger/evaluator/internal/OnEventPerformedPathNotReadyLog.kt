package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class OnEventPerformedPathNotReadyLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // The message reports that the event was added to the pending list because the path is not
        // ready.
        return "${handler.tag} onEventPerformed() : path not ready for evaluation, adding event to pending list"
    }
}
