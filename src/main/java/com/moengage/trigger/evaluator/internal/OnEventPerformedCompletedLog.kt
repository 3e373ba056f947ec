package com.moengage.trigger.evaluator.internal

import com.moengage.core.internal.model.Event

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class OnEventPerformedCompletedLog(
    private val handler: CampaignHandler,
    private val event: Event
) : Function0<String> {

    override fun invoke(): String {
        // Puts the event text before the word evaluation, unlike the other messages, which end
        // with the method name.
        return "${handler.tag} onEventPerformed() : $event evaluation completed"
    }
}
