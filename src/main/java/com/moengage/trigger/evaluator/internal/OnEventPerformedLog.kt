package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class OnEventPerformedLog(
    private val handler: CampaignHandler
) : Function0<String> {

    override fun invoke(): String {
        // The message ends after the method name and colon; the logger appends any error detail.
        return "${handler.tag} onEventPerformed() : "
    }
}
