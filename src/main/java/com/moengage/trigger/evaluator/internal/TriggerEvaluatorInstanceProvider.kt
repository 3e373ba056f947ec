/*
 * Keeps one repository, one module cache manager and one campaign handler per SDK instance, keyed
 * by instance id, and creates each lazily on its first request. Each getter first reads its map
 * without a lock. On a miss it locks that same map, checks again and stores a new object, so
 * concurrent first calls share one object. removeInstance drops all three objects for a single
 * instance, while clearCache empties every map.
 */
package com.moengage.trigger.evaluator.internal

import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.trigger.evaluator.internal.models.CampaignModule
import com.moengage.trigger.evaluator.internal.repository.TriggerEvaluatorRepository
import com.moengage.trigger.evaluator.internal.repository.local.LocalRepositoryImpl

internal object TriggerEvaluatorInstanceProvider {

    /**
     * Each repository wraps a local repository built from the instance's data accessor.
     */
    private val repositoryCache = mutableMapOf<String, TriggerEvaluatorRepository>()

    private val moduleCacheManagerCache = mutableMapOf<String, ModuleCacheManager>()

    private val campaignHandlerCache =
        mutableMapOf<String, CampaignHandler>()

    internal fun getRepositoryForInstance(
        context: Context,
        sdkInstance: SdkInstance
    ): TriggerEvaluatorRepository {
        // The second lookup inside the lock stops a second repository from being built when
        // another thread stored one between the two reads.
        return repositoryCache[sdkInstance.instanceMeta.instanceId] ?: synchronized(repositoryCache) {
            (
                repositoryCache[sdkInstance.instanceMeta.instanceId]
                    ?: TriggerEvaluatorRepository(
                        sdkInstance,
                        LocalRepositoryImpl(
                            context,
                            CoreInternalHelper.getDataAccessor(context, sdkInstance),
                            sdkInstance
                        )
                    )
                ).also {
                repositoryCache[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }

    internal fun getModuleCacheManagerForInstance(sdkInstance: SdkInstance): ModuleCacheManager {
        return moduleCacheManagerCache[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            moduleCacheManagerCache
        ) {
            (
                moduleCacheManagerCache[sdkInstance.instanceMeta.instanceId]
                    ?: ModuleCacheManager(sdkInstance)
                ).also {
                moduleCacheManagerCache[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }

    internal fun getCampaignHandlerForInstance(
        context: Context,
        sdkInstance: SdkInstance,
        module: CampaignModule
    ): CampaignHandler {
        // The module argument only matters when the handler is first created. Later calls for the
        // same instance return the cached handler whatever module they pass.
        return campaignHandlerCache[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            campaignHandlerCache
        ) {
            (
                campaignHandlerCache[sdkInstance.instanceMeta.instanceId]
                    ?: CampaignHandler(context, sdkInstance, module)
                ).also {
                campaignHandlerCache[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }

    /**
     * After removal, the next getter call for this id builds fresh objects.
     */
    internal fun removeInstance(instanceId: String) {
        synchronized(repositoryCache) { repositoryCache.remove(instanceId) }
        synchronized(moduleCacheManagerCache) { moduleCacheManagerCache.remove(instanceId) }
        synchronized(campaignHandlerCache) { campaignHandlerCache.remove(instanceId) }
    }

    internal fun clearCache() {
        repositoryCache.clear()
        moduleCacheManagerCache.clear()
        campaignHandlerCache.clear()
    }
}
