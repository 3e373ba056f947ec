package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class OnSdkInitialisedCompletedLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // The two parts are joined with a plus, and the module is read from the handler on each
        // call.
        return "${handler.tag} onSdkInitialised() : initialisation setup for " +
                "${handler.module} completed"
    }
}
