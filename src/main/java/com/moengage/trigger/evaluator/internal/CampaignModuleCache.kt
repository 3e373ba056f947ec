package com.moengage.trigger.evaluator.internal

import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance
import com.moengage.trigger.evaluator.internal.models.CampaignEvaluationListener
import com.moengage.trigger.evaluator.internal.models.CampaignPathInfo
import com.moengage.trigger.evaluator.internal.models.EventNode
import com.moengage.trigger.evaluator.internal.models.EvaluationTriggerPoint
import java.util.Stack

/**
 * One module's campaign paths, indexed by the names of their primary and secondary events, with
 * the events and campaigns that wait until the module's paths are available.
 */
internal class CampaignModuleCache(
    private val sdkInstance: SdkInstance,
    val campaignEvaluationListener: CampaignEvaluationListener
) {

    private val tag = "TriggerEvaluator_1.3.0_CampaignModuleCache"

    var isPathAvailableForEvaluation = false

    val campaignPaths = mutableMapOf<String, CampaignPathInfo>()

    /** Event name to the ids of the campaigns with a primary node for it. */
    val primaryEvents = mutableMapOf<String, MutableSet<String>>()

    /** Event name to the ids of the campaigns with a secondary node for it. */
    val secondaryEvents = mutableMapOf<String, MutableSet<String>>()

    val pendingEventsForEvaluation = mutableSetOf<Event>()

    val pendingCampaignsForEvaluation = mutableMapOf<String, EvaluationTriggerPoint>()

    fun addCacheForCampaignPath(campaignPathInfo: CampaignPathInfo) {
        sdkInstance.logger.log { "$tag addCacheForCampaignPath() : ${campaignPathInfo.campaignId}" }
        val campaignId = campaignPathInfo.campaignId
        campaignPaths[campaignId] = campaignPathInfo
        val secondaryNodes = Stack<EventNode>()
        for (primaryNode in campaignPathInfo.campaignPath) {
            primaryEvents.getOrPut(primaryNode.eventName) { mutableSetOf() }.add(campaignId)
            secondaryNodes.addAll(primaryNode.nextNodes)
        }
        while (secondaryNodes.isNotEmpty()) {
            val node = secondaryNodes.pop()
            secondaryEvents.getOrPut(node.eventName) { mutableSetOf() }.add(campaignId)
            secondaryNodes.addAll(node.nextNodes)
        }
    }

    fun removeCacheForCampaign(campaignId: String) {
        sdkInstance.logger.log { "$tag removeCacheForCampaign() : $campaignId" }
        campaignPaths.remove(campaignId)
        primaryEvents.values.forEach { it.remove(campaignId) }
        secondaryEvents.values.forEach { it.remove(campaignId) }
    }
}
