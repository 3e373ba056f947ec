/*
 * Listens for SDK tracking-state changes for one SDK instance and acts on two of them. A
 * storage-state change goes to the shared storage handler along with a TriggerEvaluatorHandlerImpl.
 * De-initialisation removes this instance's trigger evaluator and its observer from their caches,
 * either inline or through the instance's task handler. The companion keeps one observer per
 * instance id and registers it with Notifier only when it is first created, so setupStateObserver
 * must run before any state change can reach it.
 */
package com.moengage.trigger.evaluator.internal

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.notifier.model.TaskData
import com.moengage.core.internal.notifier.model.TaskType
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingState
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingStateData
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingStateObserver
import com.moengage.core.internal.storage.handleStorageConfigurationChange

internal class TriggerEvaluatorStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : SdkTrackingStateObserver {

    private val tag = "TriggerEvaluator_2.5.0_TriggerEvaluatorStateObserver"

    override fun onStateChange(data: SdkTrackingStateData) {
        try {
            sdkInstance.logger.log { "$tag onStateChange() : " }

            when (data.state) {
                SdkTrackingState.SDK_STORAGE_STATE_CHANGED -> {
                    // The tag and a fresh TriggerEvaluatorHandlerImpl are passed along, so the shared
                    // storage logic logs under this component's tag and uses this module's
                    // migration hook.
                    handleStorageConfigurationChange(
                        context,
                        sdkInstance,
                        data,
                        tag,
                        TriggerEvaluatorHandlerImpl()
                    )
                }

                SdkTrackingState.SDK_DE_INITIALISED -> {
                    // The task type is fixed here, so asynchronous de-initialisation always goes
                    // through the SUBMIT_RUNNABLE branch, and the job branches below are never
                    // reached from this code.
                    val taskType = TaskType.SUBMIT_RUNNABLE
                    val taskData: TaskData = TaskData.EmptyTaskData()
                    // Runs inline unless the state change asks for asynchronous handling
                    if (!data.shouldHandleAsync) {
                        deInitialise()
                    } else {
                        when (taskType) {
                            TaskType.SUBMIT_JOB -> {
                                val jobData = taskData as TaskData.JobTaskData
                                sdkInstance.taskHandler.submit(
                                    Job(jobData.jobTag, jobData.isSingleInstanceJob) { deInitialise() }
                                )
                            }

                            TaskType.SUBMIT_RUNNABLE -> {
                                // Submitting lets onStateChange return before the cache removals
                                // run, so they happen later on the task handler rather than on the
                                // notifying thread.
                                sdkInstance.taskHandler.submitRunnable { deInitialise() }
                            }

                            TaskType.EXECUTE_JOB -> {
                                val jobData = taskData as TaskData.JobTaskData
                                sdkInstance.taskHandler.execute(
                                    Job(jobData.jobTag, jobData.isSingleInstanceJob) { deInitialise() }
                                )
                            }

                            TaskType.EXECUTE_RUNNABLE -> {
                                sdkInstance.taskHandler.executeRunnable { deInitialise() }
                            }
                        }
                    }
                }

                else -> Unit
            }
        } catch (t: Throwable) {
            // Every Throwable is caught and logged, so a failure while handling one state change
            // never propagates back to the notifier that delivered it.
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag onStateChange(): " }
        }
    }

    /**
     * Both removals use the same instance id, so the evaluator and its observer leave their caches
     * together. A later setupStateObserver call for that id then builds and registers a new
     * observer.
     */
    private fun deInitialise() {
        try {
            sdkInstance.logger.log { "$tag deInitialise(): " }
            TriggerEvaluatorInstanceProvider.removeInstance(sdkInstance.instanceMeta.instanceId)
            TriggerEvaluatorStateObserver.removeInstance(sdkInstance.instanceMeta.instanceId)
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag deInitialise() : " }
        }
    }

    companion object {
        private const val TAG = "TriggerEvaluator_2.5.0_TriggerEvaluatorObserverCompanion"

        /**
         * Keyed by instance id, so each SDK instance has at most one cached observer.
         */
        private val stateObserverCache = CachedInstanceProvider<TriggerEvaluatorStateObserver>()

        fun setupStateObserver(context: Context, sdkInstance: SdkInstance) {
            sdkInstance.logger.log { "$TAG setupStateObserver() : " }
            // The factory block, and with it the Notifier registration, runs only when no observer
            // is cached for this id. Repeated setup calls for the same instance therefore do not
            // register a second listener.
            stateObserverCache.getOrPut(sdkInstance.instanceMeta.instanceId) {
                TriggerEvaluatorStateObserver(context, sdkInstance).also {
                    sdkInstance.logger.log {
                        "$TAG setupStateObserver() : setting up trigger evaluator event listener for instance ${sdkInstance.instanceMeta.instanceId}"
                    }
                    Notifier.addSdkTrackingStateObserver(sdkInstance, it)
                }
            }
        }

        fun removeInstance(instanceId: String) {
            // Only drops the cached entry, which is what allows setupStateObserver to create a
            // fresh observer for this id later.
            stateObserverCache.removeInstance(instanceId)
        }
    }
}
