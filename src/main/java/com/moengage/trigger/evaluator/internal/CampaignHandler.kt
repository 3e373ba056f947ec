package com.moengage.trigger.evaluator.internal

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.currentMillis
import com.moengage.trigger.evaluator.internal.models.CampaignEvaluationResult
import com.moengage.trigger.evaluator.internal.models.CampaignFailureReason
import com.moengage.trigger.evaluator.internal.models.CampaignModule
import com.moengage.trigger.evaluator.internal.models.CampaignPathInfo
import com.moengage.trigger.evaluator.internal.models.EnrichedEvent
import com.moengage.trigger.evaluator.internal.models.EvaluationTriggerPoint
import com.moengage.trigger.evaluator.internal.models.TriggerCampaignData

/**
 * Runs the evaluation of one module's campaigns: loads and stores their paths, marks them with the
 * events performed, schedules the job that waits out a has-not-executed condition and tells the
 * module's listener which campaigns became eligible or failed.
 */
internal class CampaignHandler(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    val module: CampaignModule
) {

    val tag = "TriggerEvaluator_1.3.0_CampaignHandler"

    private val repository =
        TriggerEvaluatorInstanceProvider.getRepositoryForInstance(context, sdkInstance)
    private val moduleCacheManager =
        TriggerEvaluatorInstanceProvider.getModuleCacheManagerForInstance(sdkInstance)
    private val campaignPathManager = CampaignPathManager(sdkInstance)
    private val evaluator = Evaluator(sdkInstance)

    /**
     * Loads the stored paths into the cache, reporting those whose secondary window ran out, then
     * runs the events and campaigns that waited for the paths.
     */
    fun onSdkInitialised() {
        try {
            sdkInstance.logger.log(OnSdkInitialisedLogWithModule(this))
            val expiredCampaigns = mutableSetOf<String>()
            for (campaignPath in repository.getActiveCampaignsPathInfo(module)) {
                sdkInstance.logger.log(OnSdkInitialisedProcessingLog(this, campaignPath))
                if (evaluator.hasCampaignSecondaryPathExpired(campaignPath)) {
                    sdkInstance.logger.log(OnSdkInitialisedPathExpiredLog(this))
                    resetCampaignPath(campaignPath)
                    expiredCampaigns.add(campaignPath.campaignId)
                }
                moduleCacheManager.addCacheForCampaignPath(campaignPath)
            }
            if (expiredCampaigns.isNotEmpty()) {
                moduleCacheManager.notifyCampaignEvaluationFailed(
                    module,
                    CampaignFailureReason.SECONDARY_PATH_TIME_EXPIRED,
                    expiredCampaigns
                )
            }
            moduleCacheManager.updateEvaluationPathAvailableStatus(module, true)
            moduleCacheManager.getPendingEvents(module).toList().forEach { onEventPerformed(it) }
            moduleCacheManager.getPendingCampaigns(module).toMap().forEach { (campaignId, triggerPoint) ->
                evaluateHasNotExecutedCampaign(campaignId, triggerPoint)
            }
            moduleCacheManager.removePendingCache(module)
            sdkInstance.logger.log(OnSdkInitialisedCompletedLog(this))
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, OnSdkInitialisedLog(this))
        }
    }

    /**
     * Builds, caches and stores the path of each new campaign, takes a new expiry time for a known
     * one, and removes the campaigns that are no longer in the list.
     */
    fun updateCampaignsForEvaluation(campaignsData: List<TriggerCampaignData>) {
        try {
            for (campaignData in campaignsData) {
                val campaignId = campaignData.campaignId
                sdkInstance.logger.log(
                    UpdateCampaignsForEvaluationLogWithValues(
                        this,
                        campaignId,
                        campaignData.triggerJson,
                        campaignData.expiryTime
                    )
                )
                val cachedPath = moduleCacheManager.getCampaignPath(module, campaignId)
                if (cachedPath == null) {
                    sdkInstance.logger.log(UpdateCampaignsForEvaluationNotCachedLog(this))
                    val campaignPath =
                        campaignPathManager.buildCampaignTriggeredPath(campaignData.triggerJson)
                    sdkInstance.logger.log(UpdateCampaignsForEvaluationPathBuiltLog(this, campaignPath))
                    val campaignPathInfo = CampaignPathInfo(
                        campaignModule = module,
                        campaignId = campaignId,
                        campaignExpiryTime = campaignData.expiryTime,
                        campaignPath = campaignPath,
                        allowedDurationForSecondaryCondition =
                            getAllowedDurationForSecondaryEvent(campaignData.triggerJson)
                    )
                    moduleCacheManager.addCacheForCampaignPath(campaignPathInfo)
                    repository.saveCampaignForModule(campaignPathInfo)
                    sdkInstance.logger.log(UpdateCampaignsForEvaluationAddedLog(this))
                } else if (cachedPath.campaignExpiryTime == campaignData.expiryTime) {
                    sdkInstance.logger.log(UpdateCampaignsForEvaluationIgnoredLog(this, campaignId))
                } else {
                    sdkInstance.logger.log(UpdateCampaignsForEvaluationExpiryUpdateLog(this, campaignId))
                    cachedPath.campaignExpiryTime = campaignData.expiryTime
                    repository.updateExpiryTimeForCampaign(campaignId, campaignData.expiryTime)
                }
            }
            removeNonActiveCampaign(campaignsData)
            sdkInstance.logger.log(UpdateCampaignsForEvaluationCompletedLog(this))
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, UpdateCampaignsForEvaluationLog(this))
        }
    }

    private fun removeNonActiveCampaign(campaignsData: List<TriggerCampaignData>) {
        try {
            val activeCampaignIds = campaignsData.map { it.campaignId }.toSet()
            val nonActiveCampaigns = moduleCacheManager.getAllCampaignPaths(module).values
                .filter { it.campaignId !in activeCampaignIds }
            sdkInstance.logger.log(RemoveNonActiveCampaignLogWithCampaigns(this, nonActiveCampaigns))
            for (campaignPath in nonActiveCampaigns) {
                removeCampaign(campaignPath)
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, RemoveNonActiveCampaignLog(this))
        }
    }

    /**
     * Marks the secondary and then the primary nodes that the event matches, so that a path whose
     * secondary event is its primary event again needs two events, and reports the campaigns of
     * the event that are now complete or failed.
     */
    fun onEventPerformed(event: Event) {
        try {
            sdkInstance.logger.log(OnEventPerformedLogWithEvent(this, event))
            if (!moduleCacheManager.isEvaluationPathAvailable(module)) {
                sdkInstance.logger.log(OnEventPerformedPathNotReadyLog(this))
                moduleCacheManager.addEventToPendingEvents(module, event)
                return
            }
            val enrichedEvent = EnrichedEvent(
                event.name,
                enrichAttributesForTriggeredEvaluation(
                    event.attributes,
                    CoreUtils.getAppMeta(context),
                    CoreUtils.getPlatformInfo(context)
                )
            )
            sdkInstance.logger.log(OnEventPerformedProcessingLog(this, enrichedEvent))
            val touchedCampaigns = linkedMapOf<String, CampaignPathInfo>()
            for (campaignId in moduleCacheManager.getCampaignsForSecondaryEvent(module, event.name)) {
                val campaignPath = moduleCacheManager.getCampaignPath(module, campaignId) ?: continue
                campaignPathManager.markMatchingSecondaryNodesForEvent(campaignPath.campaignPath, enrichedEvent)
                touchedCampaigns[campaignId] = campaignPath
            }
            for (campaignId in moduleCacheManager.getCampaignsForPrimaryEvent(module, event.name)) {
                val campaignPath = moduleCacheManager.getCampaignPath(module, campaignId) ?: continue
                campaignPathManager.resetNonMatchingPrimaryEvent(campaignPath.campaignPath, enrichedEvent)
                if (campaignPathManager.markMatchingPrimaryNodesForEvent(campaignPath.campaignPath, enrichedEvent)) {
                    campaignPath.lastPerformedPrimaryEvent = event
                    campaignPath.primaryEventTime = currentMillis()
                    if (campaignPathManager.doesContainHasNotEvent(campaignPath.campaignPath)) {
                        scheduleEvaluationJob(campaignPath)
                    }
                }
                touchedCampaigns[campaignId] = campaignPath
            }
            touchedCampaigns.values.forEach { repository.saveCampaignForModule(it) }
            val successfulCampaigns =
                evaluateCampaigns(EvaluationTriggerPoint.EVENT_PERFORMED, touchedCampaigns.values)
            if (successfulCampaigns.isNotEmpty()) {
                sdkInstance.logger.log(OnEventPerformedSuccessLog(this, successfulCampaigns))
            }
            sdkInstance.logger.log(OnEventPerformedCompletedLog(this, event))
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, OnEventPerformedLog(this))
        }
    }

    /**
     * Evaluates a campaign whose has-not-executed wait is over; its path then starts over.
     */
    fun evaluateHasNotExecutedCampaign(campaignId: String, triggerPoint: EvaluationTriggerPoint) {
        try {
            sdkInstance.logger.log(EvaluateHasNotExecutedCampaignLogWithId(this, campaignId))
            if (!moduleCacheManager.isEvaluationPathAvailable(module)) {
                sdkInstance.logger.log(EvaluateHasNotExecutedCampaignPathNotAvailableLog(this))
                moduleCacheManager.addCampaignToPendingCampaigns(module, campaignId, triggerPoint)
                return
            }
            val campaignPath = moduleCacheManager.getCampaignPath(module, campaignId) ?: return
            sdkInstance.logger.log(EvaluateHasNotExecutedCampaignProcessingLog(this))
            if (evaluateCampaigns(triggerPoint, listOf(campaignPath)).isNotEmpty()) {
                sdkInstance.logger.log(EvaluateHasNotExecutedCampaignSuccessLog(this))
            }
            sdkInstance.logger.log(EvaluateHasNotExecutedCampaignCompletedLog(this))
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, EvaluateHasNotExecutedCampaignLog(this))
        }
    }

    fun deleteAllCampaignPaths() {
        try {
            sdkInstance.logger.log(DeleteAllCampaignPathsDeletingLog(this))
            repository.getAllJobIdsForModule(module).forEach { jobScheduler().cancel(it) }
            repository.deleteAllCampaignsForModule(module)
            moduleCacheManager.deleteCache(module)
            sdkInstance.logger.log(DeleteAllCampaignPathsDeletedLog(this))
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, DeleteAllCampaignPathsLog(this))
        }
    }

    /**
     * Evaluates the campaigns at the trigger point and tells the listener of the outcome: a
     * complete path is reported with its last primary event and starts over, an expired campaign
     * is removed, a path whose secondary window ran out starts over, and so does an incomplete one
     * at the scheduled job, whose wait is over.
     *
     * @return the campaigns that were reported eligible, campaign id to event
     */
    private fun evaluateCampaigns(
        triggerPoint: EvaluationTriggerPoint,
        campaignPaths: Collection<CampaignPathInfo>
    ): Map<String, Event> {
        val successfulCampaigns = mutableMapOf<String, Event>()
        val expiredCampaigns = mutableSetOf<String>()
        val secondaryPathExpiredCampaigns = mutableSetOf<String>()
        for (campaignPath in campaignPaths) {
            when (evaluator.evaluateCampaign(triggerPoint, campaignPath)) {
                CampaignEvaluationResult.SUCCESS -> {
                    campaignPath.lastPerformedPrimaryEvent?.let {
                        successfulCampaigns[campaignPath.campaignId] = it
                    }
                    resetCampaignPath(campaignPath)
                }

                CampaignEvaluationResult.CAMPAIGN_EXPIRED -> {
                    expiredCampaigns.add(campaignPath.campaignId)
                    removeCampaign(campaignPath)
                }

                CampaignEvaluationResult.SECONDARY_PATH_EXPIRED -> {
                    secondaryPathExpiredCampaigns.add(campaignPath.campaignId)
                    resetCampaignPath(campaignPath)
                }

                CampaignEvaluationResult.PATH_NOT_COMPLETED -> {
                    if (triggerPoint == EvaluationTriggerPoint.SCHEDULED_JOB) {
                        resetCampaignPath(campaignPath)
                    }
                }
            }
        }
        if (successfulCampaigns.isNotEmpty()) {
            moduleCacheManager.notifyCampaignEvaluationSuccess(module, successfulCampaigns)
        }
        if (expiredCampaigns.isNotEmpty()) {
            moduleCacheManager.notifyCampaignEvaluationFailed(
                module,
                CampaignFailureReason.CAMPAIGN_EXPIRED,
                expiredCampaigns
            )
        }
        if (secondaryPathExpiredCampaigns.isNotEmpty()) {
            moduleCacheManager.notifyCampaignEvaluationFailed(
                module,
                CampaignFailureReason.SECONDARY_PATH_TIME_EXPIRED,
                secondaryPathExpiredCampaigns
            )
        }
        return successfulCampaigns
    }

    /**
     * Starts the campaign's path over: no node matched, no primary event time and no job.
     */
    private fun resetCampaignPath(campaignPath: CampaignPathInfo) {
        campaignPathManager.resetCampaignNodes(campaignPath.campaignPath)
        campaignPath.primaryEventTime = -1L
        jobScheduler().cancel(campaignPath.jobId)
        campaignPath.jobId = -1
        repository.saveCampaignForModule(campaignPath)
    }

    private fun removeCampaign(campaignPath: CampaignPathInfo) {
        jobScheduler().cancel(campaignPath.jobId)
        moduleCacheManager.removeCampaignFromCache(module, campaignPath.campaignId)
        repository.deleteCampaign(campaignPath.campaignId)
    }

    /**
     * Schedules the [CampaignEvaluationJob] that evaluates the campaign once its secondary window
     * is over, in place of an earlier job of the campaign. The caller stores the job id with the
     * campaign's path.
     */
    private fun scheduleEvaluationJob(campaignPath: CampaignPathInfo) {
        jobScheduler().cancel(campaignPath.jobId)
        val jobId = repository.getLastScheduledJobId() + 1
        val extras = PersistableBundle()
        extras.putString("campaign_id", campaignPath.campaignId)
        extras.putString("campaign_module", module.name)
        jobScheduler().schedule(
            JobInfo.Builder(jobId, ComponentName(context, CampaignEvaluationJob::class.java))
                .setExtras(extras)
                .setMinimumLatency(campaignPath.allowedDurationForSecondaryCondition)
                .build()
        )
        repository.saveLastScheduledJobId(jobId)
        campaignPath.jobId = jobId
    }

    private fun jobScheduler() = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
}
