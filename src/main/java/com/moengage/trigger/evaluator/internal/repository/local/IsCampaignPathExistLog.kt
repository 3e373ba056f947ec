/*
 * Supplies, when invoked, the isCampaignPathExist() log text with only the repository tag and
 * method name.
 */
package com.moengage.trigger.evaluator.internal.repository.local

internal class IsCampaignPathExistLog(
    private val repository: LocalRepositoryImpl
) : Function0<String> {
    override fun invoke(): String {
        return "${repository.tag} isCampaignPathExist() : "
    }
}
