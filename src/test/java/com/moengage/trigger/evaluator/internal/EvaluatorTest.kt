/*
 * Checks the order in which Evaluator.evaluateCampaign picks its result, and the window rule that
 * hasCampaignSecondaryPathExpired applies. Every case starts from a one-event primary path that is
 * already matched on open. It is wrapped in a CampaignPathInfo with a chosen expiry, a primary
 * event time moved back by a chosen number of millis, and a 30-second secondary window.
 */
package com.moengage.trigger.evaluator.internal

import com.moengage.core.internal.utils.currentMillis
import com.moengage.trigger.evaluator.internal.models.CampaignEvaluationResult
import com.moengage.trigger.evaluator.internal.models.CampaignModule
import com.moengage.trigger.evaluator.internal.models.CampaignPathInfo
import com.moengage.trigger.evaluator.internal.models.EnrichedEvent
import com.moengage.trigger.evaluator.internal.models.EvaluationTriggerPoint.EVENT_PERFORMED
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EvaluatorTest {

    private val sdkInstance = newSdkInstance()
    private val evaluator = Evaluator(sdkInstance)
    /**
     * The allowed secondary duration in millis, which is 30 seconds.
     */
    private val window = 30_000L

    /** A campaign whose primary event came [primaryAgo] millis ago and whose path is complete. */
    private fun completedCampaign(expiryTime: Long, primaryAgo: Long): CampaignPathInfo {
        val manager = CampaignPathManager(sdkInstance)
        val path = manager.buildCampaignTriggeredPath(trigger(group("or", filter("open"))))
        manager.markMatchingPrimaryNodesForEvent(path, EnrichedEvent("open", org.json.JSONObject()))
        return CampaignPathInfo(CampaignModule.IN_APP, "c", expiryTime, path, currentMillis() - primaryAgo, window)
    }

    @Test
    fun expiryComesBeforeTheSecondaryWindowAndTheCompletePath() {
        val future = currentMillis() + 60_000
        assertEquals(CampaignEvaluationResult.SUCCESS, evaluator.evaluateCampaign(EVENT_PERFORMED, completedCampaign(future, 0)))
        // An expiry in the past decides the result, even though the secondary window has also run
        // out.
        assertEquals(
            CampaignEvaluationResult.CAMPAIGN_EXPIRED,
            evaluator.evaluateCampaign(EVENT_PERFORMED, completedCampaign(currentMillis() - 1, window + 120_000))
        )
        // Here the expiry is in the future. The primary event was 150 s ago and the window is 30
        // s, so the result is SECONDARY_PATH_EXPIRED even though the path is complete.
        assertEquals(
            CampaignEvaluationResult.SECONDARY_PATH_EXPIRED,
            evaluator.evaluateCampaign(EVENT_PERFORMED, completedCampaign(future, window + 120_000))
        )
    }

    @Test
    fun secondaryWindowRunsOutOneMinuteAfterTheAllowedDuration() {
        // 80 s after the primary event is within 30 s plus one minute, so the window has not
        // expired. At 100 s it has.
        assertFalse(evaluator.hasCampaignSecondaryPathExpired(completedCampaign(0, window + 50_000)))
        assertTrue(evaluator.hasCampaignSecondaryPathExpired(completedCampaign(0, window + 70_000)))
        // When the primary event time is -1, or the allowed duration is -1, the check reports the
        // window as not expired.
        assertFalse(evaluator.hasCampaignSecondaryPathExpired(completedCampaign(0, window + 70_000).copy(primaryEventTime = -1)))
        assertFalse(
            evaluator.hasCampaignSecondaryPathExpired(
                completedCampaign(0, window + 70_000).copy(allowedDurationForSecondaryCondition = -1)
            )
        )
    }
}
