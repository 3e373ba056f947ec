/*
 * Supplies, when invoked, the updateCampaignForModule() log text: the repository tag followed by
 * the campaign entity as rendered by its toString().
 */
package com.moengage.trigger.evaluator.internal.repository.local

import com.moengage.trigger.evaluator.internal.models.entity.TriggerCampaignEntity

internal class UpdateCampaignForModuleLogWithEntity(
    private val repository: LocalRepositoryImpl,
    private val campaignEntity: TriggerCampaignEntity
) : Function0<String> {
    override fun invoke(): String {
        return "${repository.tag} updateCampaignForModule() : $campaignEntity"
    }
}
