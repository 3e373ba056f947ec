package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class DeleteAllCampaignPathsDeletingLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // Built only when the message is requested, so the handler tag is read at log time, not at
        // construction.
        return "${handler.tag} deleteAllCampaignPaths() : deleting campaigns & cancelling th scheduled job"
    }
}
