/*
 * Plays the part of the module's callers, so that the module runs as they run it: the host SDK's
 * core (a stand-in SDK instance), the in-app module (a listener and its calls) and the system's
 * JobScheduler (starting each scheduled CampaignEvaluationJob). It asserts nothing; it prints.
 *
 *   mvn -q -Pexample test -Dcampaigns=example/campaigns.json -Devents=example/events.json
 */
package com.moengage.trigger.evaluator.example

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.storage.database.contract.PROJECTION_TRIGGERED_CAMPAIGN_PATHS
import com.moengage.core.internal.storage.database.contract.TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS
import com.moengage.trigger.evaluator.internal.CampaignEvaluationJob
import com.moengage.trigger.evaluator.internal.TriggerEvaluatorInternalHelper
import com.moengage.trigger.evaluator.internal.models.CampaignEvaluationListener
import com.moengage.trigger.evaluator.internal.models.CampaignFailureReason
import com.moengage.trigger.evaluator.internal.models.CampaignModule
import com.moengage.trigger.evaluator.internal.models.TriggerCampaignData
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric runs this class as a JUnit test with Android SDK level 35, so the application
 * context, services and the job scheduler are simulated on the JVM, and the module's calls run as
 * they would on a device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TriggerEvaluatorExample {

    @Test
    fun run() {
        // This one application context is passed to every call below, so the database, preferences
        // and job scheduler read at the end are the ones the module wrote to.
        val context = RuntimeEnvironment.getApplication()
        val sdkInstance = SdkInstance(InstanceMeta("example-app"))
        // The instance is registered with the manager before any helper call, and the same object
        // is passed to every helper call afterwards.
        SdkInstanceManager.addInstance(sdkInstance)
        val campaigns = readArray("campaigns")
        val events = readArray("events")

        // The listener is registered before initialisation, campaign updates or events. Success
        // prints each eligible campaign id with the event that completed it. Failure prints the
        // reason and the affected ids.
        TriggerEvaluatorInternalHelper.addModuleForCampaignEvaluation(
            sdkInstance,
            CampaignModule.IN_APP,
            object : CampaignEvaluationListener {
                override fun onCampaignEvaluationSuccess(eligibleCampaigns: Map<String, Event>) {
                    eligibleCampaigns.forEach { (campaignId, event) ->
                        println("eligible: $campaignId (on event ${event.name})")
                    }
                }

                override fun onCampaignEvaluationFailed(
                    campaignFailureReason: CampaignFailureReason,
                    campaignIds: Set<String>
                ) {
                    println("failed: $campaignFailureReason $campaignIds")
                }
            }
        )
        // The calls follow the order the callers use: initialise, then hand over campaigns, then
        // report events.
        TriggerEvaluatorInternalHelper.onSdkInitialised(context, sdkInstance, CampaignModule.IN_APP)
        TriggerEvaluatorInternalHelper.updateCampaignsForEvaluation(
            context,
            sdkInstance,
            CampaignModule.IN_APP,
            campaigns.map {
                // Each campaign object needs campaign_id, a trigger object and a numeric
                // expiry_time. getString, getJSONObject and getLong throw JSONException when a key
                // is missing, so one malformed entry stops the run.
                TriggerCampaignData(it.getString("campaign_id"), it.getJSONObject("trigger"), it.getLong("expiry_time"))
            }
        )
        // Events are sent one at a time in file order. optJSONObject returns null when attributes
        // is missing or is not an object, and such an event gets an empty attribute object.
        for (event in events) {
            println("event: ${event.getString("name")}")
            TriggerEvaluatorInternalHelper.onEventPerformed(
                context,
                sdkInstance,
                CampaignModule.IN_APP,
                Event(event.getString("name"), event.optJSONObject("attributes") ?: JSONObject())
            )
        }

        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // After all events, each job the module left pending is started at once, so the printed
        // latency is only reported and is not waited for.
        for (jobInfo in jobScheduler.allPendingJobs) {
            println(
                "job ${jobInfo.id}: campaign ${jobInfo.extras.getString("campaign_id")}, " +
                    "due after ${jobInfo.minLatencyMillis} ms, started now"
            )
            // A new service is created and set up for each job.
            val service = Robolectric.setupService(CampaignEvaluationJob::class.java)
            // JobParameters has no public constructor, so a blank instance is made and its jobId
            // and extras fields are set to the pending job's values. The job then sees the id and
            // extras it was scheduled with.
            val params = Shadow.newInstanceOf(JobParameters::class.java)
            ReflectionHelpers.setField(params, "jobId", jobInfo.id)
            ReflectionHelpers.setField(params, "extras", jobInfo.extras)
            service.onStartJob(params)
            // The loop polls the shadow every 10 ms until the service reports jobFinished. If
            // jobFinished is never called, the loop does not end.
            while (!shadowOf(service).isJobFinished) Thread.sleep(10)
            println("job ${jobInfo.id}: finished")
        }

        // Each stored row is printed as name=value pairs for every projected column. Every value
        // is read with getString, so numbers print as text, and use closes the cursor even if
        // printing throws.
        println("stored rows of $TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS:")
        CoreInternalHelper.getDataAccessor(context, sdkInstance).dbAdapter
            .query(TABLE_NAME_TRIGGERED_CAMPAIGN_PATHS, QueryParams(PROJECTION_TRIGGERED_CAMPAIGN_PATHS, null))
            .use { cursor ->
                while (cursor.moveToNext()) {
                    println(PROJECTION_TRIGGERED_CAMPAIGN_PATHS.indices.joinToString(", ") {
                        "${cursor.getColumnName(it)}=${cursor.getString(it)}"
                    })
                }
            }
    }

    /**
     * The system property names the file, as set with -D in the header's command. A missing
     * property gives File a null path, which throws NullPointerException, and every array element
     * must be an object.
     */
    private fun readArray(property: String): List<JSONObject> {
        val array = JSONArray(File(System.getProperty(property)).readText())
        return (0 until array.length()).map { array.getJSONObject(it) }
    }
}
