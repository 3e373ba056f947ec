/*
 * Runs the module end to end through TriggerEvaluatorInternalHelper. The tests register a listener
 * for IN_APP, initialise, hand over campaigns and send events. They then check the listener's
 * callbacks, the stored rows, JobScheduler's pending jobs and the per-instance cache. start fixes
 * the order as register, initialise, update. One test sends events before initialise instead, to
 * show they are evaluated once initialisation runs. primary_only completes on app_open alone.
 * has_not needs add_to_cart followed by no purchase until its job runs. sequence needs app_open
 * and then a shoes search and an add_to_cart.
 */
package com.moengage.trigger.evaluator.internal

import android.app.job.JobScheduler
import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.ModuleInfo
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingState
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingStateData
import com.moengage.core.internal.storage.database.contract.PROJECTION_TRIGGERED_CAMPAIGN_PATHS
import com.moengage.core.internal.storage.database.contract.TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS
import com.moengage.core.internal.utils.currentMillis
import com.moengage.trigger.evaluator.internal.models.CampaignFailureReason
import com.moengage.trigger.evaluator.internal.models.CampaignModule
import com.moengage.trigger.evaluator.internal.models.TriggerCampaignData
import com.moengage.trigger.evaluator.internal.models.entity.TriggerCampaignEntity
import com.moengage.trigger.evaluator.internal.repository.local.MarshallingHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** One test for each job of the module, started where its callers start it. */
@RunWith(RobolectricTestRunner::class)
class TriggerEvaluatorJobsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val sdkInstance = newSdkInstance()
    private val module = CampaignModule.IN_APP
    private val listener = RecordingListener()
    private val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    /**
     * One day ahead, so none of the campaigns below expires during a test.
     */
    private val future = currentMillis() + 86_400_000

    private val primaryOnly = TriggerCampaignData("primary_only", trigger(group("or", filter("app_open"))), future)
    private val hasNot = TriggerCampaignData(
        "has_not",
        trigger(group("or", filter("add_to_cart")), group("or", filter("purchase", executed = false))),
        future
    )
    private val sequence = TriggerCampaignData(
        "sequence",
        trigger(
            group("or", filter("app_open")),
            group("and", filter("search", attributes = JSONObject().put("query", "shoes")), filter("add_to_cart"))
        ),
        future
    )

    /**
     * Defaults to the class's listener. The reload test registers a new listener after clearing
     * the cache.
     */
    private fun register(listener: RecordingListener = this.listener) =
        TriggerEvaluatorInternalHelper.addModuleForCampaignEvaluation(sdkInstance, module, listener)

    private fun initialise() = TriggerEvaluatorInternalHelper.onSdkInitialised(context, sdkInstance, module)

    private fun update(vararg campaigns: TriggerCampaignData) =
        TriggerEvaluatorInternalHelper.updateCampaignsForEvaluation(context, sdkInstance, module, campaigns.toList())

    private fun start(vararg campaigns: TriggerCampaignData) {
        register()
        initialise()
        update(*campaigns)
    }

    private fun event(name: String, attributes: JSONObject = JSONObject()) =
        TriggerEvaluatorInternalHelper.onEventPerformed(context, sdkInstance, module, Event(name, attributes))

    /**
     * Reads every row in the instance's table straight from the database, keyed by campaign id.
     */
    private fun storedRows(instance: SdkInstance = sdkInstance): Map<String, TriggerCampaignEntity> =
        CoreInternalHelper.getDataAccessor(context, instance).dbAdapter
            .query(TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS, QueryParams(PROJECTION_TRIGGERED_CAMPAIGN_PATHS, null))
            .use { cursor -> MarshallingHelper(context, instance).triggerCampaignEntitiesFromCursor(cursor) }
            .associateBy { it.campaignId }

    /**
     * Reads whether the first primary filter is stored as matched, using the
     * has_condition_satisfied flag in the persisted path JSON.
     */
    private fun TriggerCampaignEntity.primaryMatched() = campaignPath.getJSONObject("primary_condition")
        .getJSONObject("included_filters").getJSONArray("filters").getJSONObject(0)
        .getBoolean("has_condition_satisfied")

    @Test
    fun initialisingLoadsStoredPathsRunsQueuedEventsAndReportsExpiredWindows() {
        start(sequence, hasNot)
        event("app_open")
        event("add_to_cart")
        // Moving has_not's primary event back two hours puts it far past its secondary window.
        TriggerEvaluatorInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            .updatePrimaryEventTimeForCampaign("has_not", currentMillis() - 7_200_000)
        // A new process: nothing cached, the paths come from storage.
        TriggerEvaluatorInstanceProvider.clearCache()
        // Registers again on the emptied cache. The two events sent before initialise bring no
        // callback.
        val listener = RecordingListener()
        register(listener)
        event("search", JSONObject().put("query", "shoes"))
        event("add_to_cart")
        assertTrue(listener.successes.isEmpty())

        // Initialising reports has_not's expired window. It also runs the queued search and
        // add_to_cart, which complete sequence from its stored app_open match, and the success
        // names that primary event.
        initialise()

        assertEquals(listOf(CampaignFailureReason.SECONDARY_PATH_TIME_EXPIRED to setOf("has_not")), listener.failures)
        assertEquals(listOf(mapOf("sequence" to "app_open")), listener.successNames())
    }

    @Test
    fun updatingCampaignsKeepsKnownPathsTakesNewExpiryAndRemovesMissingOnes() {
        start(sequence, hasNot)
        event("app_open")
        event("add_to_cart")
        // add_to_cart matched has_not's primary event, so one job is pending.
        assertEquals(1, jobScheduler.allPendingJobs.size)

        // Only sequence is sent, now with a later expiry.
        update(sequence.copy(expiryTime = future + 1000))

        assertEquals(setOf("sequence"), storedRows().keys)
        assertEquals(future + 1000, storedRows().getValue("sequence").campaignExpiryTime)
        // has_not's row is gone and its job was cancelled along with it.
        assertTrue(jobScheduler.allPendingJobs.isEmpty())
        // sequence's stored app_open match survived the update, so these two secondary events
        // complete it.
        event("search", JSONObject().put("query", "shoes"))
        event("add_to_cart")
        assertEquals(listOf(mapOf("sequence" to "app_open")), listener.successNames())
    }

    @Test
    fun performedEventMarksPathsReportsCompleteAndExpiredCampaignsAndSchedulesHasNotJob() {
        // Its expiry was one second ago.
        val expired = TriggerCampaignData("expired", trigger(group("or", filter("app_open"))), currentMillis() - 1000)
        start(primaryOnly, hasNot, sequence, expired)

        event("app_open")

        // primary_only succeeds at once. expired is reported as a failure and is no longer stored.
        assertEquals(listOf(mapOf("primary_only" to "app_open")), listener.successNames())
        assertEquals(listOf(CampaignFailureReason.CAMPAIGN_EXPIRED to setOf("expired")), listener.failures)
        assertEquals(setOf("primary_only", "has_not", "sequence"), storedRows().keys)
        // After its success, primary_only's path is stored unmatched. sequence keeps its app_open
        // match while it waits for the secondary events.
        assertFalse(storedRows().getValue("primary_only").primaryMatched())
        assertTrue(storedRows().getValue("sequence").primaryMatched())
        // app_open is not has_not's primary event, so no job is scheduled yet.
        assertTrue(jobScheduler.allPendingJobs.isEmpty())

        event("add_to_cart")

        // add_to_cart schedules has_not's job. The job carries the campaign id and module name,
        // has the 60-second wait as its latency, and its id is saved in the row.
        val job = jobScheduler.allPendingJobs.single()
        assertEquals("has_not", job.extras.getString("campaign_id"))
        assertEquals("IN_APP", job.extras.getString("campaign_module"))
        assertEquals(60_000, job.minLatencyMillis)
        assertEquals(job.id, storedRows().getValue("has_not").jobId)
        // add_to_cart matched part of sequence's and-group, but search is still missing, so no new
        // success comes.
        assertEquals(1, listener.successes.size)
    }

    @Test
    fun scheduledJobCompletesHasNotExecutedCampaign() {
        // The instance is added to SdkInstanceManager before the job service runs, since no other
        // test starts the service.
        SdkInstanceManager.addInstance(sdkInstance)
        start(hasNot)
        event("add_to_cart", JSONObject().put("price", 80))

        // The service is started with the pending job's own extras.
        val (runsOn, service) = runEvaluationJob(jobScheduler.allPendingJobs.single().extras)

        assertTrue(runsOn)
        assertTrue(shadowOf(service).isJobFinished)
        assertEquals(listOf(mapOf("has_not" to "add_to_cart")), listener.successNames())
        // The success passes on the primary event that was performed, with its price attribute of
        // 80.
        assertEquals(80, listener.successes.single().getValue("has_not").attributes.getInt("price"))
    }

    @Test
    fun deletingDataCancelsJobsDeletesStoredCampaignsAndEmptiesCache() {
        start(primaryOnly, hasNot)
        // add_to_cart schedules has_not's job, so deleteData has a job to cancel.
        event("add_to_cart")

        TriggerEvaluatorInternalHelper.deleteData(context, sdkInstance, module)

        assertTrue(jobScheduler.allPendingJobs.isEmpty())
        assertTrue(storedRows().isEmpty())
        assertTrue(
            TriggerEvaluatorInstanceProvider.getModuleCacheManagerForInstance(sdkInstance)
                .getAllCampaignPaths(module).isEmpty()
        )
    }

    @Test
    fun databaseMigrationCopiesStoredCampaignsEncrypted() {
        start(sequence)
        event("app_open")
        // Same instance id with encryption on. CoreInternalHelper maps this to a separate database
        // file.
        val encryptedInstance = SdkInstance(sdkInstance.instanceMeta, isStorageEncryptionEnabled = true)

        TriggerEvaluatorHandlerImpl().onDatabaseMigration(
            context,
            sdkInstance,
            encryptedInstance,
            CoreInternalHelper.getDataAccessor(context, sdkInstance).dbAdapter,
            CoreInternalHelper.getDataAccessor(context, encryptedInstance).dbAdapter
        )

        assertMigrated(encryptedInstance)
    }

    private fun assertMigrated(encryptedInstance: SdkInstance) {
        val rawPath = CoreInternalHelper.getDataAccessor(context, encryptedInstance).dbAdapter
            .query(TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS, QueryParams(arrayOf("trigger_campaign_path"), null))
            .use { it.moveToFirst(); it.getString(0) }
        // The stored column no longer holds the plain key primary_condition. Reading it back
        // through MarshallingHelper still restores the app_open match and the last primary event.
        assertFalse(rawPath.contains("primary_condition"))
        val migrated = storedRows(encryptedInstance).getValue("sequence")
        assertTrue(migrated.primaryMatched())
        assertEquals("app_open", migrated.lastPerformedPrimaryEvent?.name)
    }

    @Test
    fun moduleInfoNamesModuleAndVersion() {
        assertEquals(listOf(ModuleInfo("trigger-evaluator", "1.3.0", true)), TriggerEvaluatorHandlerImpl().getModuleInfo())
    }

    @Test
    fun stateChangesReachTheObserverRegisteredAtInitialisation() {
        start(sequence)
        event("app_open")

        // A storage-state change, handled synchronously, runs the same migration into encrypted
        // storage.
        Notifier.notifySdkTrackingStateChange(
            sdkInstance,
            SdkTrackingStateData(SdkTrackingState.SDK_STORAGE_STATE_CHANGED, shouldHandleAsync = false)
        )
        assertMigrated(SdkInstance(sdkInstance.instanceMeta, isStorageEncryptionEnabled = true))

        val handler = TriggerEvaluatorInstanceProvider.getCampaignHandlerForInstance(context, sdkInstance, module)
        Notifier.notifySdkTrackingStateChange(
            sdkInstance,
            SdkTrackingStateData(SdkTrackingState.SDK_DE_INITIALISED, shouldHandleAsync = false)
        )
        // After de-initialisation the provider hands out a different handler, so the cached
        // handler was dropped.
        assertNotSame(handler, TriggerEvaluatorInstanceProvider.getCampaignHandlerForInstance(context, sdkInstance, module))
    }
}
