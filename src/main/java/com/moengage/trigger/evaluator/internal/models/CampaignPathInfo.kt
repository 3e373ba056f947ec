package com.moengage.trigger.evaluator.internal.models

import com.moengage.core.internal.model.Event

/**
 * This stores the details of each campaign. The details includes
 * [CampaignPathInfo.campaignExpiryTime], [CampaignPathInfo.allowedDurationForSecondaryCondition],
 * [CampaignPathInfo.campaignPath], [CampaignPathInfo.primaryEventTime], etc.
 */
internal data class CampaignPathInfo(
    val campaignModule: CampaignModule,
    val campaignId: String,
    /**
     * Campaign expiry time in mills.
     */
    var campaignExpiryTime: Long,
    val campaignPath: Set<EventNode>,

    /** This is the time in millis at which the primary event was performed.*/
    var primaryEventTime: Long = -1L,

    /**
     * Allowed duration in millis in which secondary or tertiary conditions must be met.
     */
    val allowedDurationForSecondaryCondition: Long = -1L,

    /**
     * Job ID associated with this campaign.
     */
    var jobId: Int = -1,

    /**
     * Last primary event for which this campaign was evaluated.
     */
    var lastPerformedPrimaryEvent: Event? = null
)
