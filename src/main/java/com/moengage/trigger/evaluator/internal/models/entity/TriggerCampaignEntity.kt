/*
 * Stores one trigger campaign as saved for a module: its id, module, trigger-condition JSON,
 * timing values, job id and last primary event.
 */
package com.moengage.trigger.evaluator.internal.models.entity

import com.moengage.core.internal.model.Event
import com.moengage.trigger.evaluator.internal.models.CampaignModule
import org.json.JSONObject

/**
 * Only lastPerformedPrimaryEvent is mutable; every other field is fixed at construction.
 */
internal data class TriggerCampaignEntity(
    val campaignId: String,
    val campaignModule: CampaignModule,
    val campaignPath: JSONObject,
    val primaryEventTime: Long,
    val campaignExpiryTime: Long,
    val allowedDurationForSecondaryCondition: Long,
    val jobId: Int,
    var lastPerformedPrimaryEvent: Event?,
)
