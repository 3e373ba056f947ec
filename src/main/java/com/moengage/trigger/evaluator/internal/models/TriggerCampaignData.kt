package com.moengage.trigger.evaluator.internal.models

import org.json.JSONObject

/**
 * Raw campaign input, parsed from trigger JSON into event nodes and path info before evaluation.
 */
internal data class TriggerCampaignData(
    /**
     * Unique campaign id
     */
    val campaignId: String,

    /**
     * Trigger json contains details of events such as event name, attributes, etc
     */
    val triggerJson: JSONObject,

    /**
     * Expiry time of campaign in mills.
     */
    val expiryTime: Long
)
