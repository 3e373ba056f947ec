/*
 * Keeps evaluation state for trigger campaigns separately for each CampaignModule and sends
 * evaluation results back to that module's listener. A module must first be registered through
 * addModuleForCampaignEvaluation. Every other method looks up the module's CampaignModuleCache and
 * throws ModuleNotInitialisedException if none is registered. Path info, event-to-campaign
 * indexes, pending events, pending campaigns and the path-available flag all live in that one
 * cache object. Getters return the cache's own collections without copying them, so callers see
 * later additions and clears.
 */
package com.moengage.trigger.evaluator.internal

import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance
import com.moengage.trigger.evaluator.internal.exceptions.ModuleNotInitialisedException
import com.moengage.trigger.evaluator.internal.models.CampaignEvaluationListener
import com.moengage.trigger.evaluator.internal.models.CampaignFailureReason
import com.moengage.trigger.evaluator.internal.models.CampaignModule
import com.moengage.trigger.evaluator.internal.models.CampaignPathInfo
import com.moengage.trigger.evaluator.internal.models.EvaluationTriggerPoint

internal class ModuleCacheManager(private val sdkInstance: SdkInstance) {

    private val tag = "TriggerEvaluator_1.3.0_ModuleCacheManager"

    /**
     * Holds at most one cache per module, and an entry is only ever added, never removed. Both
     * reset methods below empty the cache but leave the entry in place.
     */
    private val moduleCaches = mutableMapOf<CampaignModule, CampaignModuleCache>()

    fun addModuleForCampaignEvaluation(
        module: CampaignModule,
        campaignEvaluationListener: CampaignEvaluationListener
    ) {
        sdkInstance.logger.log {
            "$tag addModuleForCampaignEvaluation() : module = $module"
        }
        // Registering the same module again replaces its cache. That drops the old listener and
        // every path, index and pending item stored for that module.
        moduleCaches[module] = CampaignModuleCache(sdkInstance, campaignEvaluationListener)
    }

    /**
     * The module is read from campaignPathInfo.campaignModule rather than passed in, so that
     * module must already be registered.
     */
    fun addCacheForCampaignPath(campaignPathInfo: CampaignPathInfo) {
        sdkInstance.logger.log {
            "$tag addCacheForCampaignPath() : ${campaignPathInfo.campaignId}"
        }
        (moduleCaches[campaignPathInfo.campaignModule] ?: throw ModuleNotInitialisedException())
            .addCacheForCampaignPath(campaignPathInfo)
    }

    /**
     * deleteCache sets this flag back to false, so it has to be set again after every cache reset.
     */
    fun updateEvaluationPathAvailableStatus(module: CampaignModule, isPathAvailable: Boolean) {
        sdkInstance.logger.log {
            "$tag updateEvaluationPathAvailableStatus() : module = $module, isPathAvailable = $isPathAvailable"
        }
        (moduleCaches[module] ?: throw ModuleNotInitialisedException())
            .isPathAvailableForEvaluation = isPathAvailable
    }

    fun isEvaluationPathAvailable(module: CampaignModule): Boolean {
        sdkInstance.logger.log {
            "$tag isEvaluationPathAvailable() : module = $module"
        }
        // The elvis operator only catches a missing module. A registered module whose flag is
        // false returns false and does not throw.
        return moduleCaches[module]?.isPathAvailableForEvaluation
            ?: throw ModuleNotInitialisedException()
    }

    /**
     * Queues the event in the module's pending set. getPendingEvents returns it until
     * removePendingCache or deleteCache clears it.
     */
    fun addEventToPendingEvents(module: CampaignModule, event: Event) {
        sdkInstance.logger.log {
            "$tag addEventToPendingEvents() : module = $module, event = $event"
        }
        (moduleCaches[module] ?: throw ModuleNotInitialisedException())
            .pendingEventsForEvaluation.add(event)
    }

    /**
     * Pending campaigns are keyed by id. Queuing campaign "c1" with one trigger point and then
     * another keeps only the second one.
     */
    fun addCampaignToPendingCampaigns(
        module: CampaignModule,
        campaignId: String,
        triggerPoint: EvaluationTriggerPoint
    ) {
        sdkInstance.logger.log {
            "$tag addCampaignToPendingCampaigns() : module = $module, campaignId = $campaignId, triggerPoint = $triggerPoint"
        }
        (moduleCaches[module] ?: throw ModuleNotInitialisedException())
            .pendingCampaignsForEvaluation[campaignId] = triggerPoint
    }

    fun getPendingEvents(module: CampaignModule): Set<Event> {
        sdkInstance.logger.log {
            "$tag getPendingEvents() :"
        }
        // Returns the live set and does not snapshot it, so a clear made later through this
        // manager empties what the caller is holding.
        return moduleCaches[module]?.pendingEventsForEvaluation
            ?: throw ModuleNotInitialisedException()
    }

    fun getPendingCampaigns(module: CampaignModule): Map<String, EvaluationTriggerPoint> {
        sdkInstance.logger.log {
            "$tag getPendingCampaigns() : module = $module"
        }
        return moduleCaches[module]?.pendingCampaignsForEvaluation
            ?: throw ModuleNotInitialisedException()
    }

    fun getCampaignPath(module: CampaignModule, campaignId: String): CampaignPathInfo? {
        sdkInstance.logger.log {
            "$tag getCampaignPath() : module = $module, campaignId = $campaignId"
        }
        // An unknown campaign id returns null instead of throwing. Only a missing module throws.
        return (moduleCaches[module] ?: throw ModuleNotInitialisedException())
            .campaignPaths[campaignId]
    }

    fun getAllCampaignPaths(module: CampaignModule): Map<String, CampaignPathInfo> {
        sdkInstance.logger.log {
            "$tag getCampaignPath() : module = $module"
        }
        // Returns the live map of all paths keyed by campaign id.
        return moduleCaches[module]?.campaignPaths ?: throw ModuleNotInitialisedException()
    }

    fun getCampaignsForPrimaryEvent(module: CampaignModule, eventName: String): Set<String> {
        sdkInstance.logger.log {
            "$tag getCampaignsForPrimaryEvent() : module = $module, event = $eventName"
        }
        // An event name with no indexed campaigns gives an empty set, so callers never have to
        // handle null.
        return (moduleCaches[module] ?: throw ModuleNotInitialisedException())
            .primaryEvents[eventName] ?: setOf()
    }

    fun getCampaignsForSecondaryEvent(module: CampaignModule, eventName: String): Set<String> {
        sdkInstance.logger.log {
            "$tag getCampaignsForSecondaryEvent() : module = $module, event = $eventName"
        }
        // This method works like getCampaignsForPrimaryEvent but reads the secondary-event index.
        return (moduleCaches[module] ?: throw ModuleNotInitialisedException())
            .secondaryEvents[eventName] ?: setOf()
    }

    /**
     * Passes the map to the module's registered listener unchanged. No cached state is updated
     * here.
     */
    fun notifyCampaignEvaluationSuccess(
        module: CampaignModule,
        campaignIds: Map<String, Event>
    ) {
        sdkInstance.logger.log {
            "$tag notifyCampaignEvaluationSuccess() : module = $module, campaignIds = $campaignIds"
        }
        (moduleCaches[module] ?: throw ModuleNotInitialisedException())
            .campaignEvaluationListener
            .onCampaignEvaluationSuccess(campaignIds)
    }

    /**
     * Passes the reason and the ids unchanged to the module's listener. Nothing is removed from
     * the cache here, so that stays a separate call.
     */
    fun notifyCampaignEvaluationFailed(
        module: CampaignModule,
        failureReason: CampaignFailureReason,
        campaignIds: Set<String>
    ) {
        sdkInstance.logger.log {
            "$tag notifyCampaignEvaluationFailed() : module = $module, failureReason = $failureReason, campaignIds = $campaignIds"
        }
        (moduleCaches[module] ?: throw ModuleNotInitialisedException())
            .campaignEvaluationListener
            .onCampaignEvaluationFailed(failureReason, campaignIds)
    }

    /**
     * Removal for a single campaign happens inside CampaignModuleCache.removeCacheForCampaign.
     */
    fun removeCampaignFromCache(module: CampaignModule, campaignId: String) {
        sdkInstance.logger.log {
            "$tag removeCampaignFromCache() : module = $module, campaignId = $campaignId"
        }
        (moduleCaches[module] ?: throw ModuleNotInitialisedException())
            .removeCacheForCampaign(campaignId)
    }

    fun deleteCache(module: CampaignModule) {
        sdkInstance.logger.log {
            "$tag deleteCache() : module = $module"
        }
        // Everything is cleared, but the cache entry and its listener are kept. The module stays
        // registered, so later calls do not throw.
        val moduleCache = moduleCaches[module] ?: throw ModuleNotInitialisedException()
        moduleCache.primaryEvents.clear()
        moduleCache.secondaryEvents.clear()
        moduleCache.campaignPaths.clear()
        moduleCache.pendingCampaignsForEvaluation.clear()
        moduleCache.pendingEventsForEvaluation.clear()
        moduleCache.isPathAvailableForEvaluation = false
    }

    fun removePendingCache(module: CampaignModule) {
        sdkInstance.logger.log {
            "$tag removePendingCache() : module = $module"
        }
        // Only the two pending queues are cleared. Campaign paths, both event indexes and the
        // path-available flag are left as they are.
        val moduleCache = moduleCaches[module] ?: throw ModuleNotInitialisedException()
        moduleCache.pendingCampaignsForEvaluation.clear()
        moduleCache.pendingEventsForEvaluation.clear()
    }
}
