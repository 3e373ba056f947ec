package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class OnSdkInitialisedPathExpiredLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // A fixed message with no campaign detail; only the tag varies.
        return "${handler.tag} onSdkInitialised() : secondary path expired"
    }
}
