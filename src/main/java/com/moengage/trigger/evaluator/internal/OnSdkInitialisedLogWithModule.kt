package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class OnSdkInitialisedLogWithModule(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // Reads both tag and module from the handler when the message is built.
        return "${handler.tag} onSdkInitialised() : ${handler.module}"
    }
}
