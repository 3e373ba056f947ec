/*
 * Supplies, when invoked, the isCampaignPathExist() log text: the repository tag followed by the
 * campaign id.
 */
package com.moengage.trigger.evaluator.internal.repository.local

internal class IsCampaignPathExistLogWithId(
    private val repository: LocalRepositoryImpl,
    private val campaignId: String
) : Function0<String> {
    override fun invoke(): String {
        return "${repository.tag} isCampaignPathExist() : $campaignId"
    }
}
