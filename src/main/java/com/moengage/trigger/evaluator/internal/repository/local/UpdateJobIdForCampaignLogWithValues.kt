/*
 * Supplies, when invoked, the updateJobIdForCampaign() log text: the repository tag, then the
 * campaign id and job id, comma separated.
 */
package com.moengage.trigger.evaluator.internal.repository.local

internal class UpdateJobIdForCampaignLogWithValues(
    private val repository: LocalRepositoryImpl,
    private val campaignId: String,
    private val jobId: Int
) : Function0<String> {
    override fun invoke(): String {
        return "${repository.tag} updateJobIdForCampaign() : $campaignId, $jobId"
    }
}
