package com.moengage.trigger.evaluator.internal

import com.moengage.trigger.evaluator.internal.models.EnrichedEvent

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class OnEventPerformedProcessingLog(
    private val handler: CampaignHandler,
    private val enrichedEvent: EnrichedEvent
) : Function0<String> {

    override fun invoke(): String {
        // The enriched event is rendered through its toString only when the message is requested.
        return "${handler.tag} onEventPerformed() : processing event $enrichedEvent"
    }
}
