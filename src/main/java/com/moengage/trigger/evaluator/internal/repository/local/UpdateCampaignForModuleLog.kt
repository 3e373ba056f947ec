/*
 * Supplies, when invoked, the updateCampaignForModule() log text with only the repository tag and
 * method name.
 */
package com.moengage.trigger.evaluator.internal.repository.local

internal class UpdateCampaignForModuleLog(
    private val repository: LocalRepositoryImpl
) : Function0<String> {
    override fun invoke(): String {
        return "${repository.tag} updateCampaignForModule() : "
    }
}
