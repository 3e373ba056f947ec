package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class OnSdkInitialisedLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // The message ends after the colon so a throwable passed with it follows.
        return "${handler.tag} onSdkInitialised() : "
    }
}
