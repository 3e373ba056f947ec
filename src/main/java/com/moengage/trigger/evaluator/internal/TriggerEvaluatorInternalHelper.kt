/*
 * Provides the entry points that drive trigger evaluation. Each method fetches the per-instance
 * object from TriggerEvaluatorInstanceProvider and delegates to it. Module registration goes to
 * the module cache manager, while initialisation, campaign updates, events and data deletion go to
 * the instance's campaign handler. evaluateCampaign runs on the shared executor across every SDK
 * instance and then reports job completion. migrateDataForModule hands database migration to
 * DatabaseMigrationHandler.
 */
package com.moengage.trigger.evaluator.internal

import android.content.Context
import androidx.annotation.WorkerThread
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.JobMeta
import com.moengage.core.internal.model.MoEJobParameters
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.trigger.evaluator.internal.models.CampaignEvaluationListener
import com.moengage.trigger.evaluator.internal.models.CampaignModule
import com.moengage.trigger.evaluator.internal.models.EvaluationTriggerPoint
import com.moengage.trigger.evaluator.internal.models.TriggerCampaignData
import com.moengage.trigger.evaluator.internal.repository.local.DatabaseMigrationHandler

internal object TriggerEvaluatorInternalHelper {

    fun addModuleForCampaignEvaluation(
        sdkInstance: SdkInstance,
        module: CampaignModule,
        campaignEvaluationListener: CampaignEvaluationListener
    ) {
        TriggerEvaluatorInstanceProvider.getModuleCacheManagerForInstance(sdkInstance)
            .addModuleForCampaignEvaluation(module, campaignEvaluationListener)
    }

    fun onSdkInitialised(
        context: Context,
        sdkInstance: SdkInstance,
        module: CampaignModule
    ) {
        // If no handler exists yet for this instance, it is created here with this module.
        // Otherwise the existing handler is reused.
        TriggerEvaluatorInstanceProvider.getCampaignHandlerForInstance(context, sdkInstance, module)
            .onSdkInitialised()
        // The state observer is set up only after the handler's initialisation call returns.
        TriggerEvaluatorStateObserver.setupStateObserver(context, sdkInstance)
    }

    fun updateCampaignsForEvaluation(
        context: Context,
        sdkInstance: SdkInstance,
        module: CampaignModule,
        campaignsData: List<TriggerCampaignData>
    ) {
        TriggerEvaluatorInstanceProvider.getCampaignHandlerForInstance(context, sdkInstance, module)
            .updateCampaignsForEvaluation(campaignsData)
    }

    fun onEventPerformed(
        context: Context,
        sdkInstance: SdkInstance,
        module: CampaignModule,
        event: Event
    ) {
        TriggerEvaluatorInstanceProvider.getCampaignHandlerForInstance(context, sdkInstance, module)
            .onEventPerformed(event)
    }

    fun deleteData(
        context: Context,
        sdkInstance: SdkInstance,
        module: CampaignModule
    ) {
        TriggerEvaluatorInstanceProvider.getCampaignHandlerForInstance(context, sdkInstance, module)
            .deleteAllCampaignPaths()
    }

    fun evaluateCampaign(
        context: Context,
        campaignId: String,
        moduleName: String,
        evaluationTriggerPoint: EvaluationTriggerPoint,
        jobParameters: MoEJobParameters? = null
    ) {
        // Work is submitted to the shared executor, so this method returns before any evaluation
        // runs.
        GlobalResources.executor.submit {
            // Evaluates the campaign in every SDK instance, not just one. CampaignModule.valueOf
            // throws IllegalArgumentException when moduleName matches no constant, which ends the
            // task before job completion is reported.
            SdkInstanceManager.getAllInstances().forEach {
                TriggerEvaluatorInstanceProvider.getCampaignHandlerForInstance(
                    context,
                    it.value,
                    CampaignModule.valueOf(moduleName)
                ).evaluateHasNotExecutedCampaign(campaignId, evaluationTriggerPoint)
            }
            // Completion is reported only after all instances have been evaluated, and only when
            // the call came with job parameters.
            jobParameters?.let {
                it.jobCompleteListener.jobComplete(
                    JobMeta(
                        it.jobParameters,
                        false
                    )
                )
            }
        }
    }

    @WorkerThread
    fun migrateDataForModule(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        // A new migration handler is built for each call, holding both instances and both
        // adapters.
        DatabaseMigrationHandler(
            context, unencryptedSdkInstance,
            encryptedSdkInstance, unencryptedDbAdapter, encryptedDbAdapter
        ).migrateTriggeredCampaignPathForModule()
    }
}
