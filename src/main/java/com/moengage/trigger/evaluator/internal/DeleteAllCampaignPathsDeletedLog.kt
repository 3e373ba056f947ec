package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class DeleteAllCampaignPathsDeletedLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // The tag is read from the handler on each call, so a changed tag shows up in later
        // messages.
        return "${handler.tag} deleteAllCampaignPaths() : campaigns deleted"
    }
}
