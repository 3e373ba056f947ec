/*
 * Supplies, when invoked, the getJobIdForCampaign() log text: the repository tag followed by the
 * campaign id.
 */
package com.moengage.trigger.evaluator.internal.repository.local

internal class GetJobIdForCampaignLogWithId(
    private val repository: LocalRepositoryImpl,
    private val campaignId: String
) : Function0<String> {
    override fun invoke(): String {
        return "${repository.tag} getJobIdForCampaign() : $campaignId"
    }
}
