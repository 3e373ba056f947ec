/*
 * Runs a scheduled campaign evaluation as an Android JobService. onStartJob reads the campaign id
 * and module name from the job extras and passes them to
 * TriggerEvaluatorInternalHelper.evaluateCampaign, along with a MoEJobParameters that wraps this
 * service as the listener. The job stays open until jobComplete is called back, which calls
 * jobFinished with the reschedule flag from JobMeta.
 */
package com.moengage.trigger.evaluator.internal

import android.app.job.JobParameters
import android.app.job.JobService
import com.moengage.core.LogLevel
import com.moengage.core.internal.listeners.OnJobCompleteListener
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.JobMeta
import com.moengage.core.internal.model.MoEJobParameters
import com.moengage.trigger.evaluator.internal.models.EvaluationTriggerPoint

class CampaignEvaluationJob : JobService(), OnJobCompleteListener {

    private val tag = "TriggerEvaluator_1.3.0_CampaignEvaluationJob"

    override fun onStartJob(params: JobParameters): Boolean {
        try {
            Logger.print { "$tag onStartJob() : " }

            val campaignId = params.extras.getString("campaign_id")
            // A missing value returns false, telling the system no work remains, so jobFinished is
            // not needed on this path.
            if (campaignId == null) {
                Logger.print(LogLevel.WARN) { "$tag onStartJob() : campaignId can't be null" }
                return false
            }

            val campaignModuleName = params.extras.getString("campaign_module")
            if (campaignModuleName == null) {
                Logger.print(LogLevel.WARN) { "$tag onStartJob() : campaignModuleName can't be null" }
                return false
            }

            // Evaluation runs asynchronously and reports back through jobComplete().
            TriggerEvaluatorInternalHelper.evaluateCampaign(
                applicationContext,
                campaignId,
                campaignModuleName,
                EvaluationTriggerPoint.SCHEDULED_JOB,
                MoEJobParameters(params, this),
            )
            return true
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag onStartJob() : " }
            // The job is finished here without rescheduling, because true is returned but
            // evaluation never started.
            jobFinished(params, false)
            return true
        }
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Logger.print { "$tag onStopJob() : " }
        // Returning false asks the system not to reschedule a job it stops early.
        return false
    }

    override fun jobComplete(jobMeta: JobMeta) {
        try {
            Logger.print { "$tag jobComplete() : Job completed. Releasing lock." }
            jobFinished(jobMeta.jobParameters, jobMeta.isRescheduleRequired)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag jobComplete() : " }
        }
    }
}
