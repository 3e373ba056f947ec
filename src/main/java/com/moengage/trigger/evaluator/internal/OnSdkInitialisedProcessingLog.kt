package com.moengage.trigger.evaluator.internal

import com.moengage.trigger.evaluator.internal.models.CampaignPathInfo

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class OnSdkInitialisedProcessingLog(
    private val handler: CampaignHandler,
    private val campaignPath: CampaignPathInfo
) : Function0<String> {

    override fun invoke(): String {
        // The campaign path is rendered via its toString, so its content depends on that model.
        return "${handler.tag} onSdkInitialised() : processing $campaignPath"
    }
}
