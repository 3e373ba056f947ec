/*
 * Supplies, when invoked, the updatePrimaryEventTimeForCampaign() log text: the repository tag,
 * then the campaign id and primary event time, comma separated.
 */
package com.moengage.trigger.evaluator.internal.repository.local

internal class UpdatePrimaryEventTimeForCampaignLogWithValues(
    private val repository: LocalRepositoryImpl,
    private val campaignId: String,
    private val primaryEventTime: Long
) : Function0<String> {
    override fun invoke(): String {
        return "${repository.tag} updatePrimaryEventTimeForCampaign() : $campaignId, $primaryEventTime"
    }
}
