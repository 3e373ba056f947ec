package com.moengage.trigger.evaluator.internal

import com.moengage.trigger.evaluator.internal.models.EventNode

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class UpdateCampaignsForEvaluationPathBuiltLog(
    private val handler: CampaignHandler,
    private val triggerCampaignPath: Set<EventNode>
) : Function0<String> {

    override fun invoke(): String {
        // Renders the built set of event nodes via toString; the order follows that set's
        // iteration.
        return "${handler.tag} updateCampaignsForEvaluation() : path built $triggerCampaignPath"
    }
}
