package com.moengage.trigger.evaluator.internal

import android.app.job.JobParameters
import android.os.PersistableBundle
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.trigger.evaluator.internal.models.CampaignEvaluationListener
import com.moengage.trigger.evaluator.internal.models.CampaignFailureReason
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

/** A new SDK instance for each test, so no cached object of another test is reused. */
internal fun newSdkInstance() = SdkInstance(InstanceMeta(UUID.randomUUID().toString()))

internal fun filter(name: String, executed: Boolean = true, attributes: JSONObject? = null): JSONObject =
    JSONObject().put("action_name", name).put("executed", executed).put("attributes", attributes)

internal fun group(operator: String, vararg filters: JSONObject): JSONObject =
    JSONObject().put("filter_operator", operator).put("filters", JSONArray(filters.toList()))

/** A campaign trigger as the server sends it: primary condition, then an optional secondary one. */
internal fun trigger(primary: JSONObject, secondary: JSONObject? = null, waitSeconds: Long = 60): JSONObject {
    val trigger = JSONObject().put("primary_condition", JSONObject().put("included_filters", primary))
    if (secondary == null) return trigger
    return trigger.put("secondary_condition", JSONObject().put("included_filters", secondary))
        .put("trigger_wait_time", JSONObject().put("wait_period", waitSeconds).put("unit", "seconds"))
}

internal class RecordingListener : CampaignEvaluationListener {
    val successes = mutableListOf<Map<String, Event>>()
    val failures = mutableListOf<Pair<CampaignFailureReason, Set<String>>>()

    override fun onCampaignEvaluationSuccess(eligibleCampaigns: Map<String, Event>) {
        successes.add(eligibleCampaigns)
    }

    override fun onCampaignEvaluationFailed(campaignFailureReason: CampaignFailureReason, campaignIds: Set<String>) {
        failures.add(campaignFailureReason to campaignIds)
    }

    /** Campaign id to the name of the event it became eligible on, one map a callback. */
    fun successNames() = successes.map { success -> success.mapValues { it.value.name } }
}

/** Starts a CampaignEvaluationJob as JobScheduler would, and waits until it reports finished. */
internal fun runEvaluationJob(extras: PersistableBundle): Pair<Boolean, CampaignEvaluationJob> {
    val service = Robolectric.setupService(CampaignEvaluationJob::class.java)
    val params = Shadow.newInstanceOf(JobParameters::class.java)
    ReflectionHelpers.setField(params, "extras", extras)
    val runsOn = service.onStartJob(params)
    val deadline = System.currentTimeMillis() + 10_000
    while (runsOn && !shadowOf(service).isJobFinished && System.currentTimeMillis() < deadline) Thread.sleep(10)
    return runsOn to service
}
