package com.moengage.trigger.evaluator.internal

import com.moengage.trigger.evaluator.internal.models.CampaignPathInfo

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class RemoveNonActiveCampaignLogWithCampaigns(
    private val handler: CampaignHandler,
    private val nonActiveCampaigns: List<CampaignPathInfo>
) : Function0<String> {

    override fun invoke(): String {
        // The entire list is rendered via toString, so the message grows with the number of
        // non-active campaigns.
        return "${handler.tag} removeNonActiveCampaign() : non-active campaigns $nonActiveCampaigns"
    }
}
