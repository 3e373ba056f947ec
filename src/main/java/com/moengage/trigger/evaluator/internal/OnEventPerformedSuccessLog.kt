package com.moengage.trigger.evaluator.internal

import com.moengage.core.internal.model.Event

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class OnEventPerformedSuccessLog(
    private val handler: CampaignHandler,
    private val successfulEvaluatedCampaigns: Map<String, Event>
) : Function0<String> {

    override fun invoke(): String {
        // The whole map is printed; a large map gives a long message, built only on request.
        return "${handler.tag} onEventPerformed() : successfully evaluated campaign - $successfulEvaluatedCampaigns"
    }
}
