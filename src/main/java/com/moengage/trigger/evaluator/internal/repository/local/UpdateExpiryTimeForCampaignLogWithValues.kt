/*
 * Supplies, when invoked, the updateExpiryTimeForCampaign() log text: the repository tag, then the
 * campaign id and expiry time, comma separated.
 */
package com.moengage.trigger.evaluator.internal.repository.local

internal class UpdateExpiryTimeForCampaignLogWithValues(
    private val repository: LocalRepositoryImpl,
    private val campaignId: String,
    private val expiryTime: Long
) : Function0<String> {
    override fun invoke(): String {
        return "${repository.tag} updateExpiryTimeForCampaign() : $campaignId, $expiryTime"
    }
}
