package com.moengage.trigger.evaluator.internal

import com.moengage.core.internal.model.Event

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class OnEventPerformedLogWithEvent(
    private val handler: CampaignHandler,
    private val event: Event
) : Function0<String> {

    override fun invoke(): String {
        // The event is formatted through its toString each time the message is built.
        return "${handler.tag} onEventPerformed() : event = $event"
    }
}
