/*
 * Converts between in-memory CampaignPathInfo objects and stored TriggerCampaignEntity records,
 * and hands every other storage call to the wrapped LocalRepository through Kotlin class
 * delegation. Saving turns the path into a trigger-condition JSON with CampaignPathManager, then
 * inserts or updates depending on whether the campaign id is already stored. Reading does the
 * reverse, rebuilding a triggered path from each stored JSON. Both methods catch every Throwable
 * and only log it, so a failed save changes nothing and a failed read returns an empty list.
 */
package com.moengage.trigger.evaluator.internal.repository

import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.trigger.evaluator.internal.CampaignPathManager
import com.moengage.trigger.evaluator.internal.models.CampaignModule
import com.moengage.trigger.evaluator.internal.models.CampaignPathInfo
import com.moengage.trigger.evaluator.internal.models.entity.TriggerCampaignEntity
import com.moengage.trigger.evaluator.internal.repository.local.LocalRepository

internal class TriggerEvaluatorRepository (
    private val sdkInstance: SdkInstance, private val localRepository: LocalRepository
) : LocalRepository by localRepository {

    private val tag = "TriggerEvaluator_1.3.0_TriggerEvaluatorRepository"


    fun saveCampaignForModule(campaignPathInfo: CampaignPathInfo){
        try {
            sdkInstance.logger.log {
                "$tag saveCampaignForModule() : pathInfo = $campaignPathInfo"
            }
            // The stored campaignPath is this condition JSON, not the in-memory path, which is why
            // reads must rebuild it.
            val requiredTriggerCondition = CampaignPathManager(sdkInstance).buildTriggerCondition(campaignPathInfo = campaignPathInfo)
            val campaignEntity = TriggerCampaignEntity(
                campaignId = campaignPathInfo.campaignId,
                campaignModule = campaignPathInfo.campaignModule,
                campaignPath = requiredTriggerCondition,
                primaryEventTime = campaignPathInfo.primaryEventTime,
                campaignExpiryTime = campaignPathInfo.campaignExpiryTime,
                allowedDurationForSecondaryCondition = campaignPathInfo.allowedDurationForSecondaryCondition,
                jobId = campaignPathInfo.jobId,
                lastPerformedPrimaryEvent = campaignPathInfo.lastPerformedPrimaryEvent
            )
            // This is an upsert keyed on campaignId alone, so saving the same campaign twice
            // replaces the earlier record instead of adding a second one.
            if (isCampaignPathExist(campaignEntity.campaignId)){
                updateCampaignForModule(campaignEntity)
            }else{
                // This resolves to the delegated LocalRepository overload that takes a
                // TriggerCampaignEntity, not a recursive call, because the argument type differs.
                saveCampaignForModule(campaignEntity)
            }
        }catch (e: Throwable){
            sdkInstance.logger.log(LogLevel.ERROR, e){
                "$tag saveCampaignForModule() : "
            }
        }
    }

    fun getActiveCampaignsPathInfo(module: CampaignModule): List<CampaignPathInfo>{
        return try {
            sdkInstance.logger.log {
                "$tag getActiveCampaignsPathInfo() : module = $module"
            }
            val allActiveCampaigns = getActiveCampaignsForModule(module)

            val activeCampaignPaths = mutableListOf<CampaignPathInfo>()
            val campaignPathManager = CampaignPathManager(sdkInstance)
            // The result keeps the stored order and count, and copies each field unchanged except
            // campaignPath, which is converted back from JSON.
            allActiveCampaigns.forEach {
                val triggeredPath =
                    campaignPathManager.buildCampaignTriggeredPath(it.campaignPath)
                activeCampaignPaths.add(
                    CampaignPathInfo(
                        campaignModule = it.campaignModule,
                        campaignId = it.campaignId,
                        campaignExpiryTime = it.campaignExpiryTime,
                        campaignPath = triggeredPath,
                        primaryEventTime = it.primaryEventTime,
                        allowedDurationForSecondaryCondition = it.allowedDurationForSecondaryCondition,
                        jobId = it.jobId,
                        lastPerformedPrimaryEvent = it.lastPerformedPrimaryEvent
                    )
                )
            }
            sdkInstance.logger.log {
                "$tag getActiveCampaignsPathInfo() : activeCampaignPaths = $activeCampaignPaths"
            }
            activeCampaignPaths
        }catch (e: Throwable){
            sdkInstance.logger.log(LogLevel.ERROR, e){
                "$tag getActiveCampaignsPathInfo() : "
            }
            // One campaign that fails to rebuild makes the whole result empty rather than partial.
            emptyList()
        }
    }
}
