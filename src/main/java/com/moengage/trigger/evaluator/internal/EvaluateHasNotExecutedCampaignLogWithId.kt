package com.moengage.trigger.evaluator.internal

/**
 * @suppress - For internal use only! May change in any version, even in a minor or patch release.
 */
internal class EvaluateHasNotExecutedCampaignLogWithId(
    private val handler: CampaignHandler,
    private val campaignId: String
) : Function0<String> {

    /**
     * The campaign id is captured at construction and interpolated as given, so null-free text is
     * assumed.
     */
    override fun invoke(): String {
        return "${handler.tag} evaluateHasNotExecutedCampaign() : campaignId = $campaignId"
    }
}
