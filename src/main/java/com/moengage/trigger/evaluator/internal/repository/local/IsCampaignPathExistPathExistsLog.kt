/*
 * Supplies, when invoked, the isCampaignPathExist() log text stating that a path exists for the
 * given campaign id.
 */
package com.moengage.trigger.evaluator.internal.repository.local

internal class IsCampaignPathExistPathExistsLog(
    private val repository: LocalRepositoryImpl,
    private val campaignId: String
) : Function0<String> {
    override fun invoke(): String {
        return "${repository.tag} isCampaignPathExist() : path for $campaignId exists"
    }
}
