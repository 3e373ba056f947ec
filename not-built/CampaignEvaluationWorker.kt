/*
 * Runs as a WorkManager job that evaluates one campaign, reading the campaign id, module name and
 * app id from its input data. It looks up the SDK instance for that app id and passes everything
 * to TriggerEvaluatorInternalHelper with SCHEDULED_JOB as the trigger point. Every outcome,
 * including missing input, a missing instance or a thrown error, returns success, so WorkManager
 * does not retry the job.
 */
package com.moengage.trigger.evaluator.internal.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.moengage.core.LogLevel
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.logger.Logger
import com.moengage.trigger.evaluator.internal.TriggerEvaluatorInternalHelper
import com.moengage.trigger.evaluator.internal.models.EvaluationTriggerPoint

internal class CampaignEvaluationWorker(
    private val context: Context,
    private val parameters: WorkerParameters
) : Worker(context, parameters) {

    private val tag = "TriggerEvaluator_1.4.0_CampaignEvaluationWorker"

    override fun doWork(): Result {
        try {
            // A missing key ends with success rather than failure, because a retry would read the
            // same input data.
            val campaignId = parameters.inputData.getString("campaign_id") ?: kotlin.run {
                Logger.print { "$tag doWork() : Cannot evaluate without campaign-id, aborting." }
                return Result.success()
            }
            val moduleName = parameters.inputData.getString("campaign_module") ?: kotlin.run {
                Logger.print { "$tag doWork() : Cannot evaluate without module name, aborting." }
                return Result.success()
            }
            val appId = parameters.inputData.getString("moe_app_id") ?: kotlin.run {
                Logger.print(LogLevel.ERROR) { "$tag doWork() : Cannot evaluate, instance id not found, aborting" }
                return Result.success()
            }
            // A null instance also ends with success, logged at error level.
            val sdkInstance = SdkInstanceManager.getInstanceForAppId(appId) ?: kotlin.run {
                Logger.print(LogLevel.ERROR) { "$tag doWork() : Cannot evaluate, instance not initialised, aborting" }
                return Result.success()
            }
            TriggerEvaluatorInternalHelper.evaluateCampaign(
                applicationContext,
                sdkInstance,
                campaignId,
                moduleName,
                EvaluationTriggerPoint.SCHEDULED_JOB
            )
        } catch (throwable: Throwable) {
            // This catches every Throwable, including Errors, so a failed evaluation is logged and
            // still reaches the success return below.
            Logger.print(LogLevel.ERROR, throwable) { "$tag doWork() : " }
        }
        return Result.success()
    }
}
